/*
 * Lets the user toggle video autoplay with a switch loaded from the stored value in
 * PreferenceUtils.isAutoplayEnabled. A change starts an asynchronous update through
 * UserPreferencesManager and shows a progress overlay. The nested listener hides that overlay when
 * the update is set or fails. When a change cannot go through (no network, an exception while
 * starting the update, or a server error left unhandled), the switch is reset to the stored value.
 * The equality guard in onCheckedChanged makes that reset a no-op.
 */
package com.pritanix.versyplus.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesListener;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesManager;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import java.lang.ref.WeakReference;

public class VideoSettingsActivity extends BaseAppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ServiceManager serviceManager = ServiceManager.getInstance();
    /**
     * The preferences manager comes from the shared ServiceManager and is fetched once, at
     * construction.
     */
    private UserPreferencesManager userPreferencesManager = serviceManager.getUserPreferencesManager();

    private Switch videoSwitch;
    private RelativeLayout downloadingLayout;
    private TextView downloadProgressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_video);
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar_video_settings);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        ImageView upArrowImageView = (ImageView)toolBar.findViewById(R.id.imageView_video_settings_back_arrow);
        upArrowImageView.setImageDrawable(upArrow);
        upArrowImageView.setOnClickListener(this);

        videoSwitch = (Switch)this.findViewById(R.id.video_switch);
        // The listener is attached before setChecked, so the initial setChecked can fire
        // onCheckedChanged. Because the value then equals the stored one, no update is sent.
        videoSwitch.setOnCheckedChangeListener(this);
        videoSwitch.setChecked(PreferenceUtils.isAutoplayEnabled());
        downloadingLayout = (RelativeLayout)this.findViewById(R.id.download_layout_root);
        downloadProgressText = (TextView)this.findViewById(R.id.download_progress_text);
    }

    /**
     * The only view registered with this listener is the toolbar back arrow, so any click means go
     * back.
     */
    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // A value equal to the stored one comes from code, either the initial load or a revert,
        // not from a new user choice, so no request is made.
        if(isChecked == PreferenceUtils.isAutoplayEnabled()) {
            L.d("App-Versy", "VideoSettingsActivity.onCheckedChanged - no change, do nothing...");
        }
        else if(!isNetworkAvailable()) {
            // The revert re-enters this method and stops at the first branch, since the switch
            // then matches the stored value again.
            videoSwitch.setChecked(PreferenceUtils.isAutoplayEnabled());
            displayNoNetworkToast();
        }
        else {
            try {
                // The update runs asynchronously and its result arrives later on the listener. The
                // overlay is shown only after this call returns without throwing.
                AsyncTaskId asyncTaskId = userPreferencesManager.updateAutoplay(new UserPreferencesListenerImpl(this), isChecked);
                downloadProgressText.setText(getString(R.string.updating_progress));
                downloadingLayout.setVisibility(View.VISIBLE);
                L.d("App-Versy", "VideoSettingsActivity.onCheckedChanged - asyncTaskId: " + asyncTaskId);
            }
            catch(Exception e) {
                L.e("App-Versy", "VideoSettingsActivity.onCheckedChanged - unable to update autoplay", e);

                // Hiding is harmless when the overlay was never shown, which is the case if
                // updateAutoplay itself threw.
                downloadingLayout.setVisibility(View.GONE);

                videoSwitch.setChecked(PreferenceUtils.isAutoplayEnabled());
                Snackbar.make(findViewById(R.id.video_layout_root), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private static class UserPreferencesListenerImpl implements UserPreferencesListener {

        /**
         * A weak reference, so a pending update does not keep the activity reachable. Each
         * callback checks for null and isFinishing before touching views.
         */
        private final WeakReference<VideoSettingsActivity> activityWeakRef;

        private UserPreferencesListenerImpl(VideoSettingsActivity videoSettingsActivity) {
            activityWeakRef = new WeakReference<VideoSettingsActivity>(videoSettingsActivity);
        }

        @Override
        public void onAutoplayUpdated(AsyncTaskId asyncTaskId, boolean isAutoplayEnabled) {

        }

        @Override
        public void onAutoplaySet(AsyncTaskId asyncTaskId, boolean isAutoplayEnabled) {

            L.d("App-Versy", "VideoSettingsActivity.UserPreferencesListenerImpl.onAutoplaySet - isAutoplayEnabled: " + isAutoplayEnabled);

            VideoSettingsActivity activity = activityWeakRef.get();
            if(activity != null && !activity.isFinishing()) {

                activity.downloadingLayout.setVisibility(View.GONE);
                // Pushes the stored preference, not the callback argument, into the static
                // autoplay setting of BaseNavigationListFragment.
                BaseNavigationListFragment.setIsAutoPlayEnabled(PreferenceUtils.isAutoplayEnabled());

            }

        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {

            L.e("App-Versy", "VideoSettingsActivity.UserPreferencesListenerImpl.onError - error: " + error);

            VideoSettingsActivity activity = activityWeakRef.get();
            if(activity != null && !activity.isFinishing()) {

                activity.downloadingLayout.setVisibility(View.GONE);

                // Assumes every error passed here is a VersyAsyncTaskError; the cast throws
                // otherwise. When handleServerError returns false, the switch is reverted and a
                // generic connection message is shown.
                if(!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, activity)) {
                    activity.videoSwitch.setChecked(PreferenceUtils.isAutoplayEnabled());
                    Snackbar.make(activity.findViewById(R.id.video_layout_root), activity.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
                }
            }

        }
    }
}
