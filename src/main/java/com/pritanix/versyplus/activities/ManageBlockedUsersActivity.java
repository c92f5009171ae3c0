/*
 * Shows the blocked-users screen by placing its fragment into the layout's container on first
 * creation, and plays a slide-back animation when the user leaves with the back button.
 */
package com.pritanix.versyplus.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.blocked.ManageBlockedUsersFragment;

/**
 * Hosts the list of blocked users opened from the settings screen; the fragment sets up the
 * toolbar itself.
 */
public class ManageBlockedUsersActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_blocked_users);

        // a recreated activity gets its fragment back from the fragment manager
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // at the cost of the change possibly not being restored.
            ft.replace(R.id.fragment_container, ManageBlockedUsersFragment.newInstance()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that this animation replaces the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
