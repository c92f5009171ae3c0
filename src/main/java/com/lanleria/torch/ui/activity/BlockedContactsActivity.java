/*
 * Supplies FragmentContainerActivity with what it needs to host the blocked contacts list: the one
 * fragment to show, the settings title string, MainActivity as the up target, and the generic
 * event observer.
 */
package com.lanleria.torch.ui.activity;

import android.support.v4.app.Fragment;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.ui.fragment.BlockedContactsFragment;
import com.solsavia.chat.R;

/**
 * The list of blocked contacts, opened from the settings.
 */
public class BlockedContactsActivity extends FragmentContainerActivity {

    /**
     * Created with the activity and returned on every call, so the container always gets the same
     * fragment instance.
     */
    private final BlockedContactsFragment blockedContactsFragment = new BlockedContactsFragment();

    @Override
    protected Fragment getCurrentFragment() {
        return blockedContactsFragment;
    }

    @Override
    protected Integer getTitleId() {
        return R.string.settings_blocked_contacts;
    }

    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver() {
        return UserTriggeredEventObserver.getGenericEventObserver(this);
    }
}
