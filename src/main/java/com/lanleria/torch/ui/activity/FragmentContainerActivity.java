package com.lanleria.torch.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solsavia.chat.R;

/**
 * Abstract activity base class that provides a single view containing
 * a fragment to the view hierarchy.  This enables us to use fragment
 * manager to manage the life cycle of the fragment part of the app.
 *
 */
public abstract class FragmentContainerActivity extends BaseActionBarActivity {

    /**
     * Set in onPostResume, so it is null before the first resume.
     */
    protected View container;
    protected Fragment fragment;


    //-----------------------------
    // Activity lifecycle
    //-----------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        container = findViewById(R.id.container);

        // The fragment is chosen again on every resume, so subclasses decide it from their current
        // state.
        Fragment upFragment = getCurrentFragment();
        replaceCurrentFragment(upFragment, false);
    }

    protected void replaceCurrentFragment(Fragment upFragment, boolean animated) {
        // Skips the swap when finishing, when the fragment is already attached, or when it is the
        // one already shown, so repeated resumes do not commit duplicate transactions.
        if (!isFinishing() && !upFragment.isAdded() && (fragment == null || !fragment.equals(upFragment))) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (animated) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            }
            // Commit allowing state loss, because this can run after the instance state has been
            // saved.
            transaction.replace(container.getId(), upFragment).commitAllowingStateLoss();

            fragment = upFragment;
        }
    }

    protected abstract Fragment getCurrentFragment();
}
