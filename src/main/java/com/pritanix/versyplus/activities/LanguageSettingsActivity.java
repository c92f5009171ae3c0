/*
 * Lets the user choose which of the server's supported languages they speak, with one switch per
 * language, and saves each change to the server. Loading is a chain: init asks LanguageManager for
 * the supported languages, the listener then requests the spoken languages, and initUI builds the
 * rows only when both have arrived. Each toggle rebuilds updatedSpokenLanguages from the switch
 * states and sends it. onSpokenLanguagesReset then either commits it to spokenLanguages, or
 * discards it and resetUI restores the switches. A progress overlay is shown while a request is
 * pending and hidden on each reply or error.
 */
package com.pritanix.versyplus.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.language.LanguageListener;
import com.pritanix.versyplus.common.type.language.LanguageManager;
import com.pritanix.versyplus.misc.AppServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LanguageSettingsActivity extends BaseAppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout languageLayout;
    private RelativeLayout downloadingLayout;
    private TextView downloadProgressText;

    private ServiceManager serviceManager = ServiceManager.getInstance();
    private LanguageManager languageManager = serviceManager.getLanguageManager();

    /**
     * Holds one entry per row built by initUI, in supportedLanguages order; every method that
     * reads or sets switch states goes through this list.
     */
    private List<SwitchWrapper> switchWrappers = new ArrayList<>();

    /**
     * Replaced by the list delivered from the server and read only by initUI.
     */
    private List<String> supportedLanguages = new ArrayList<>();
    /**
     * Holds the last set the server confirmed; initUI uses it for the initial checked states and
     * resetUI restores the switches to it.
     */
    private List<String> spokenLanguages = new ArrayList<>();
    /**
     * Holds the pending set built from the switches and sent by updateLanguages; it is cleared
     * once the server accepts or rejects it.
     */
    private List<String> updatedSpokenLanguages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_settings);

        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar_language_settings);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        ImageView upArrowImageView = (ImageView) toolBar.findViewById(R.id.imageView_language_settings_back_arrow);
        upArrowImageView.setImageDrawable(upArrow);
        upArrowImageView.setOnClickListener(this);

        languageLayout = (LinearLayout) findViewById(R.id.language_layout);
        downloadingLayout = (RelativeLayout) findViewById(R.id.download_layout_root);
        downloadProgressText = (TextView) findViewById(R.id.download_progress_text);

        init();
    }

    private void init() {
        // Without a network no request is made, so the screen stays with no rows.
        if (!isNetworkAvailable()) {
            displayNoNetworkToast();
            return;
        }

        try {
            // The reply arrives in LanguageListenerImpl.onSupportedLanguagesUpdated, which
            // continues the load; the overlay is shown only after this call returns without
            // throwing.
            AsyncTaskId asyncTaskId = languageManager.getSupportedLanguages(new LanguageListenerImpl(this));
            downloadProgressText.setText(getString(R.string.downloading_progress));
            downloadingLayout.setVisibility(View.VISIBLE);

            L.d("App-Versy", "LanguageSettingsActivity.init - asyncTaskId: " + asyncTaskId);

        } catch (Exception e) {
            L.e("App-Versy", "LanguageSettingsActivity.init - unable to get supported languages", e);

            downloadingLayout.setVisibility(View.GONE);

            Snackbar
                    .make(findViewById(R.id.language_layout_root), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    private void initUI() {
        LayoutInflater layoutInflater = getLayoutInflater();

        Iterator<String> iterator = supportedLanguages.iterator();

        while (iterator.hasNext()) {
            String language = iterator.next();

            SwitchWrapper switchWrapper = new SwitchWrapper();
            switchWrapper.language = language;
            // Each code is turned into its name in the device's default locale; for example, "fr"
            // shows as "French" on an English-language device.
            Locale locale = new Locale(language);
            switchWrapper.displayName = locale.getDisplayLanguage();

            // Inflated with the container as parent so its layout params apply, then added by hand
            // because attachToRoot is false.
            View view = layoutInflater.inflate(R.layout.list_item_language, languageLayout, false);
            languageLayout.addView(view);

            TextView languageNameTextView = (TextView) view.findViewById(R.id.language_name);
            languageNameTextView.setText(switchWrapper.displayName);

            Switch languageSwitch = (Switch) view.findViewById(R.id.language_switch);
            switchWrapper.languageSwitch = languageSwitch;

            switchWrappers.add(switchWrapper);

            // The checked state is set before the listener is attached, so pre-checking the spoken
            // languages does not send an update.
            if (spokenLanguages.contains(language)) {
                languageSwitch.setChecked(true);
            }

            languageSwitch.setOnCheckedChangeListener(this);

            // After next(), the iterator runs out only on the last row, so only the last row's
            // divider is hidden.
            if (!iterator.hasNext()) {
                view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * All matching switches are set on before any are set off, so no moment occurs where every
     * switch is off. It compares against spokenLanguages, the last confirmed set.
     */
    private void resetUI() {
        for (SwitchWrapper switchWrapper : switchWrappers) {
            if (spokenLanguages.contains(switchWrapper.language)) {
                // The listener is removed around setChecked so that restoring a switch does not
                // fire onCheckedChanged and send another update.
                switchWrapper.languageSwitch.setOnCheckedChangeListener(null);
                switchWrapper.languageSwitch.setChecked(true);
                switchWrapper.languageSwitch.setOnCheckedChangeListener(this);
            }
        }
        for (SwitchWrapper switchWrapper : switchWrappers) {
            if (!spokenLanguages.contains(switchWrapper.language)) {
                switchWrapper.languageSwitch.setOnCheckedChangeListener(null);
                switchWrapper.languageSwitch.setChecked(false);
                switchWrapper.languageSwitch.setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back arrow is registered with this listener, so any click here means go
        // back.
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        L.d("App-Versy", "LanguageSettingsActivity.onCheckedChanged - buttonView: " + buttonView + ", isChecked: " + isChecked);

        // Turning off the last checked switch is undone by checking it again and showing an error,
        // so at least one language always stays selected.
        if (!isAtLeastOneLanguageChecked()) {
            L.d("App-Versy", "LanguageSettingsActivity.onCheckedChanged - none checked, recheck buttonView: " + buttonView);

            buttonView.setChecked(true);
            Snackbar.make(findViewById(R.id.language_layout_root), getString(R.string.language_error), Snackbar.LENGTH_SHORT).show();
        }

        L.d("App-Versy", "LanguageSettingsActivity.onCheckedChanged - at least one checked, update server...");

        updateLanguages();
    }

    private void updateLanguages() {
        // The pending list is rebuilt from every switch, not from the single change; for example,
        // switches en on, fr off and de on give [en, de].
        updatedSpokenLanguages.clear();

        for (SwitchWrapper switchWrapper : switchWrappers) {
            if (switchWrapper.languageSwitch.isChecked()) {
                updatedSpokenLanguages.add(switchWrapper.language);
            }
        }

        // An empty set is never sent: the request is skipped and no overlay is shown.
        if (updatedSpokenLanguages.isEmpty()) {
            L.d("App-Versy", "LanguageSettingsActivity.updateLanguages - new language list is empty");
            return;
        }

        L.d("App-Versy", "LanguageSettingsActivity.updateLanguages - new language list: " + updatedSpokenLanguages);

        try {
            // The result arrives in onSpokenLanguagesReset or onError, which commit or roll back
            // this list.
            AsyncTaskId asyncTaskId = languageManager.setSpokenLanguages(new LanguageListenerImpl(this), updatedSpokenLanguages);

            downloadProgressText.setText(getString(R.string.updating_progress));
            downloadingLayout.setVisibility(View.VISIBLE);

            L.d("App-Versy", "LanguageSettingsActivity.updateLanguages - asyncTaskId: " + asyncTaskId);

        } catch (Exception e) {
            L.e("App-Versy", "LanguageSettingsActivity.updateLanguages - unable to get supported languages", e);

            downloadingLayout.setVisibility(View.GONE);

            Snackbar
                    .make(findViewById(R.id.language_layout_root), getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns true as soon as any switch is checked, and false when there are no rows at all.
     */
    private boolean isAtLeastOneLanguageChecked() {
        for (SwitchWrapper switchWrapper : switchWrappers) {
            if (switchWrapper.languageSwitch.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static and holding the activity only weakly, so a pending request does not keep the activity
     * alive; each callback returns early if the activity is gone or finishing.
     */
    private static class LanguageListenerImpl implements LanguageListener {

        private final WeakReference<LanguageSettingsActivity> activityWeakRef;

        private LanguageListenerImpl(LanguageSettingsActivity languageSettingsActivity) {
            activityWeakRef = new WeakReference<>(languageSettingsActivity);
        }

        @Override
        public void onSupportedLanguagesUpdated(AsyncTaskId asyncTaskId, List<String> supportedLanguages) {
            L.d("App-Versy", "LanguageSettingsActivity.LanguageListenerImpl.onSupportedLanguagesUpdated - supportedLanguages: " + supportedLanguages);

            final LanguageSettingsActivity activity = activityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.supportedLanguages = supportedLanguages;

            try {
                // Passes this same listener, so the spoken-language reply lands in
                // onSpokenLanguagesUpdated below.
                AsyncTaskId _asyncTaskId = activity.languageManager.getSpokenLanguages(this);
                L.d("App-Versy", "LanguageSettingsActivity.LanguageListenerImpl.onSupportedLanguagesUpdated - fetch spoken languages, asyncTaskId: " + _asyncTaskId);

            } catch (Exception e) {
                L.e("App-Versy", "LanguageSettingsActivity.LanguageListenerImpl.onSupportedLanguagesUpdated - unable to get spoken languages", e);

                activity.downloadingLayout.setVisibility(View.GONE);

                Snackbar
                        .make(activity.findViewById(R.id.language_layout_root), activity.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onSpokenLanguagesUpdated(AsyncTaskId asyncTaskId, List<String> spokenLanguages) {
            L.d("App-Versy", "LanguageSettingsActivity.LanguageListenerImpl.onSpokenLanguagesUpdated - spokenLanguages: " + spokenLanguages);

            final LanguageSettingsActivity activity = activityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.spokenLanguages = spokenLanguages;

            // The overlay stays up through both fetches and is hidden only here, once
            // spokenLanguages is known.
            activity.downloadingLayout.setVisibility(View.GONE);

            // Rows are built only now because initUI needs both lists to set the initial checked
            // states.
            activity.initUI();
        }

        @Override
        public void onSpokenLanguagesReset(AsyncTaskId asyncTaskId, boolean isUpdated) {
            final LanguageSettingsActivity activity = activityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.downloadingLayout.setVisibility(View.GONE);

            // On success the pending set becomes the confirmed set; the switches already show it,
            // so the UI needs no change.
            if (isUpdated) {
                activity.spokenLanguages.clear();
                activity.spokenLanguages.addAll(activity.updatedSpokenLanguages);
                activity.updatedSpokenLanguages.clear();

            } else {
                // On rejection the pending set is dropped and the switches revert to the last
                // confirmed set.
                activity.updatedSpokenLanguages.clear();
                activity.resetUI();

                Snackbar
                        .make(activity.findViewById(R.id.language_layout_root), activity.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "ReportActivity.ReportListenerImpl.onError - error: " + error);

            final LanguageSettingsActivity activity = activityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.downloadingLayout.setVisibility(View.GONE);

            // When handleServerError returns true, the switches keep their current states and no
            // snackbar is shown; otherwise the change is rolled back as for a rejected update. If
            // the error came from one of the initial fetches, switchWrappers is still empty and
            // the rollback does nothing.
            if (!AppServerResponseUtils.handleServerError((VersyAsyncTaskError) error, activity)) {

                activity.updatedSpokenLanguages.clear();
                activity.resetUI();

                Snackbar
                        .make(activity.findViewById(R.id.language_layout_root), activity.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Ties a language code to its display name and to the switch that shows it.
     */
    private class SwitchWrapper {
        private String language;
        private String displayName;
        private Switch languageSwitch;

    }
}
