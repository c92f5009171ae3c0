/*
 * Lets the user report a content item or a user for one of three reasons; the id of the item or
 * user arrives in the intent extras under "objectId". onCreate wires each reason row to an
 * OnClickListenerImpl that carries the id and the reason. A click classifies the id through
 * ModelUtils, calls the matching ReportManager method and shows a progress overlay.
 * ReportListenerImpl receives the reply: on success it hides the overlay, shows a toast and closes
 * the screen; on error it shows a failure snackbar unless AppServerResponseUtils handles the
 * error.
 */
package com.pritanix.versyplus.activities;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.report.ReportListener;
import com.pritanix.versyplus.common.type.report.ReportManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserPrivate;

import java.lang.ref.WeakReference;

public class ReportActivity extends BaseAppCompatActivity {

    private RelativeLayout mDownloadingLayout;

    /**
     * Fetched from the ServiceManager singleton at construction and shared by all three click
     * listeners.
     */
    private ReportManager reportManager = ServiceManager.getInstance().getReportManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        TextView mInappropriate_tv = (TextView) findViewById(R.id.report_for_inappropriate);
        TextView mAbusive_tv = (TextView) findViewById(R.id.report_for_abuse);
        TextView mSpam_tv = (TextView) findViewById(R.id.report_for_spam);
        TextView mReportTitle = (TextView) findViewById(R.id.username_textview);
        mReportTitle.setTypeface(Utils.RobotoRegular(this));

        mDownloadingLayout = (RelativeLayout) findViewById(R.id.download_layout_root);

        IUserPrivate userPrivate = UserHelper.getInstance().getUser();
        // The toolbar becomes the action bar, with an up arrow and no title, only when UserHelper
        // returns a user.
        if (userPrivate != null){
            userPrivate.getDisplayName();
            Toolbar tb = (Toolbar) findViewById(R.id.block_tool_bar);
            setSupportActionBar(tb);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }

        Bundle bundle = getIntent().getExtras();
        // Both checks close the screen when the id is absent or empty, using the same slide-out
        // animation as back navigation.
        if (!bundle.containsKey("objectId")) {
            L.e("App-Versy", "ReportActivity.onCreate - bundle is missing object id");
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        String objectId = bundle.getString("objectId");
        if (TextUtils.isEmpty(objectId)) {
            L.e("App-Versy", "ReportActivity.onCreate - object id is null");
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

        // Each row gets its own listener bound to the same id and a fixed reason; for example,
        // clicking the spam row sends Reason.Spam for this objectId.
        mInappropriate_tv.setOnClickListener(new OnClickListenerImpl(objectId, ReportManager.Reason.InappropriateContent));
        mAbusive_tv.setOnClickListener(new OnClickListenerImpl(objectId, ReportManager.Reason.AbusiveBehaviour));
        mSpam_tv.setOnClickListener(new OnClickListenerImpl(objectId, ReportManager.Reason.Spam));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {

            // The action bar's up arrow behaves like back, with the matching exit animation.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        private final String objectId;
        private final ReportManager.Reason reason;

        private OnClickListenerImpl(String objectId, ReportManager.Reason reason) {
            this.objectId = objectId;
            this.reason = reason;
        }

        @Override
        public void onClick(View v) {
            // No request is made without a network, and the toast is the only feedback.
            if (!isNetworkAvailable()) {
                displayNoNetworkToast();
                return;
            }
            try {
                AsyncTaskId asyncTaskId;
                // The id is tried first as reportable content and then as a user id; an id
                // matching neither is logged and dropped, and the overlay stays hidden.
                if (ModelUtils.isAnyReportableContentId(objectId)) { // content
                    L.i("App-Versy", "ReportActivity.OnClickListenerImpl.onClick - report content, objectId: " + objectId + ", reason: " + reason);
                    // The call returns only an id for the async task, and the outcome comes back
                    // through the new ReportListenerImpl.
                    asyncTaskId = reportManager.reportContent(new ReportListenerImpl(ReportActivity.this), objectId, reason);
                } else if (ModelUtils.isUserId(objectId)) { // user
                    L.i("App-Versy", "ReportActivity.OnClickListenerImpl.onClick - report user, objectId: " + objectId + ", reason: " + reason);
                    asyncTaskId = reportManager.reportUser(new ReportListenerImpl(ReportActivity.this), objectId, reason);
                } else { // if it is something else, then we have a bug. everything must be either content or user
                    L.e("App-Versy", "ReportActivity.OnClickListenerImpl.onClick - object id must be user/content/share/direct id, objectId: " + objectId);
                    return;
                }

                // The overlay is shown only after the report call returns without throwing; the
                // listener hides it again when the reply arrives.
                mDownloadingLayout.setVisibility(View.VISIBLE);

                L.d("App-Versy", "ReportActivity.OnClickListenerImpl.onClick - report content/user, asyncTaskId: " + asyncTaskId);
            } catch (Exception e) {
                L.e("App-Versy", "ReportActivity.OnClickListenerImpl.onClick - unable to report content/user", e);

                mDownloadingLayout.setVisibility(View.GONE);

                // The snackbar is anchored on the clicked row's view.
                Snackbar
                        .make(v, getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Static and holding the activity only weakly, so a reply that arrives after the activity is
     * destroyed or finishing is ignored.
     */
    private static class ReportListenerImpl implements ReportListener {

        private final WeakReference<ReportActivity> activityWeakRef;

        private ReportListenerImpl(ReportActivity reportActivity) {
            activityWeakRef = new WeakReference<>(reportActivity);
        }

        @Override
        public void onContentReported(AsyncTaskId asyncTaskId, String contentId, boolean isReported) {
            L.i("App-Versy", "ReportActivity.ReportListenerImpl.onContentReported - asyncTaskId: " + asyncTaskId + ", contentId: " + contentId + ", isReported: " + isReported);

            final ReportActivity activity = activityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.mDownloadingLayout.setVisibility(View.GONE);

            // On success the overlay is hidden, a confirmation toast is shown and the screen
            // closes with the slide-out animation.
            Utils.displayToast(activity.getString(R.string.report_content_success), activity);

            activity.finish();
            activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

        @Override
        public void onUserReported(AsyncTaskId asyncTaskId, String userId, boolean isReported) {
            L.i("App-Versy", "ReportActivity.ReportListenerImpl.onUserReported - asyncTaskId: " + asyncTaskId + ", userId: " + userId + ", isReported: " + isReported);

            final ReportActivity activity = activityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.mDownloadingLayout.setVisibility(View.GONE);

            // Follows the same success path as a content report, but with the user-report message.
            Utils.displayToast(activity.getString(R.string.report_user_success), activity);

            activity.finish();
            activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "ReportActivity.ReportListenerImpl.onError - error: " + error);

            final ReportActivity activity = activityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.mDownloadingLayout.setVisibility(View.GONE);

            // The failure snackbar is shown only when handleServerError returns false; the screen
            // stays open so the user can pick a reason again.
            if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, activity)) {
                Snackbar
                        .make(activity.findViewById(R.id.report_root), activity.getString(R.string.report_failed), Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
