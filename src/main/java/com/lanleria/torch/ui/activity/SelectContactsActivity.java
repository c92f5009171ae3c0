/*
 * Hosts only the contact selection fragment, passing it the launching intent's extras, with a
 * light title colour, a dark fake-menu item background and the CLOSE overflow type.
 */
package com.lanleria.torch.ui.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.ui.fragment.SelectContactsFragment;
import com.solsavia.chat.R;

/**
 * Activity container for the contact selection fragment.
 *
 */
public class SelectContactsActivity extends FragmentContainerActivity {

    @Override
    protected Fragment getCurrentFragment() {
        // The fragment already shown is kept, with its selection. Selection options come from the
        // launching intent's extras.
        if (this.fragment != null) {
            return this.fragment;
        }
        SelectContactsFragment fragment = new SelectContactsFragment();
        // The launch extras become the fragment's arguments, so the caller sets selection options
        // through the intent.
        fragment.setArguments(getIntent().getExtras());

        return fragment;
    }

    @Override
    protected Class getParentActivityClass() {
        // With no parent class there is no up target for this screen.
        return null;
    }

    @Override
    protected Integer getTitleId() {
        return R.string.select_contact;
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver() {
        // Returns null, so this screen has no event observer.
        return null;
    }

    @Override
    protected int getActionBarTitleColour() {
        return getResources().getColor(R.color.torch_font_light);
    }

    @Override
    protected Drawable getFakeMenuItemBackground() {
        return getResources().getDrawable(R.drawable.fake_menu_item_bg_dark);
    }

    @Override
    protected BaseActionBarActivity.FakeMenuOverflowType getFakeMenuOverflowType() {
        // CLOSE is used here, while GroupProfileActivity returns NONE.
        return FakeMenuOverflowType.CLOSE;
    }
}
