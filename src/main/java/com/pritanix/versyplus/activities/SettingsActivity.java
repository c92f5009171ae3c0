/*
 * Shows the settings screen: a toolbar with an up arrow and seven tappable rows. onCreate wires
 * each row to a handler that opens another screen or, for logout, hands off to Utils.logoutDialog.
 * Every forward navigation plays the in_from_right/out_to_left slide. Every way back, whether the
 * hardware back key or the toolbar up arrow, goes through onBackPressed, so it plays the mirrored
 * in_from_left/out_to_right slide. Edit profile is the only row started for a result.
 */
package com.pritanix.versyplus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.service.ServiceManager;

public class SettingsActivity extends BaseAppCompatActivity {

    /**
     * Holds this activity so the anonymous logout listener can pass it on; inside that listener,
     * this would refer to the listener itself.
     */
    private Activity mActivity;
    private TextView mSettingTitle;
    private RelativeLayout mEditProfileLayout;
    private RelativeLayout mAboutLayout;
    private RelativeLayout mManageBlockedLayout;
    private RelativeLayout mLanguageLayout;
    private RelativeLayout mVideoLayout;
    private RelativeLayout mLogoutLayout;
    private RelativeLayout mDeleteAccountLayout;

    /**
     * Shared singleton fetched once when the activity is constructed; only the logout row uses it.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mActivity = this;
        Toolbar tb = (Toolbar) findViewById(R.id.about_tool_bar);
        // setSupportActionBar must run before getSupportActionBar, or the following calls have no
        // action bar to configure.
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The built-in title is hidden; the visible screen title is the separate settings_textview
        // below, styled with Roboto Regular.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mSettingTitle = (TextView) findViewById(R.id.settings_textview);
        mSettingTitle.setTypeface(Utils.RobotoRegular(this));
        mEditProfileLayout = (RelativeLayout) findViewById(R.id.setting_edit_profile_layout);
        mAboutLayout = (RelativeLayout) findViewById(R.id.setting_about_layout);
        mManageBlockedLayout = (RelativeLayout) findViewById(R.id.setting_managed_blocked_users);
        mLanguageLayout = (RelativeLayout) findViewById(R.id.setting_language);
        mVideoLayout = (RelativeLayout) findViewById(R.id.setting_video);
        mLogoutLayout = (RelativeLayout) findViewById(R.id.setting_logout);
        mDeleteAccountLayout = (RelativeLayout) findViewById(R.id.delete_account_layout);

        // Each row listener only delegates to a private launcher, which starts the destination and
        // then sets its transition.
        mEditProfileLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                launchEditProfile();
            }
        });
        mAboutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchAbout();

            }
        });

        mManageBlockedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchManageBlockedUsers();
            }
        });

        mLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLanguageSettings();
            }
        });

        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchVideoSettings();
            }
        });

        mLogoutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logout opens no activity from here; the activity and the service manager are
                // passed to Utils.logoutDialog, which decides what follows.
                Utils.logoutDialog(mActivity, serviceManager);
            }
        });

        mDeleteAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDeleteAccountActivity();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;
        switch (item.getItemId()) {
            // The toolbar up arrow arrives as android.R.id.home. Routing it to onBackPressed gives
            // it the same reverse slide as the hardware back key, and returning true marks the
            // item as handled.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // overridePendingTransition must follow the finish done by super.onBackPressed to replace
        // the default exit animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void launchAbout() {

        final Intent aboutIntent = new Intent(this, AboutActivity.class);
        startActivity(aboutIntent);
        // Called right after startActivity so the slide replaces the default opening animation;
        // each launcher below repeats this pairing.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void launchEditProfile() {

        final Intent profileIntent = new Intent(this, ProfileActivity.class);
        // Started for a result, so the outcome comes back to this activity under this request
        // code, unlike every other row.
        startActivityForResult(profileIntent, VersyConstants.PROFILE_ACTIVITY_REQUEST_ID);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void launchLanguageSettings() {

        final Intent languageSettingsIntent = new Intent(this, LanguageSettingsActivity.class);
        startActivity(languageSettingsIntent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void launchManageBlockedUsers() {

        final Intent manageBlockedUsersIntent = new Intent(this, ManageBlockedUsersActivity.class);
        startActivity(manageBlockedUsersIntent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void launchVideoSettings() {

        final Intent videoSettingsIntent = new Intent(this, VideoSettingsActivity.class);
        startActivity(videoSettingsIntent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void launchDeleteAccountActivity() {

        final Intent deleteAccountIntent = new Intent(this, DeleteAccountActivity.class);
        startActivity(deleteAccountIntent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
