/*
 * Main screen that shows one fragment per mode in its container: a conversation list, a contacts
 * pager or settings. The parent class calls onCurrentModeChange on every resume and on each real
 * mode change. Each call builds a new fragment and replaces the old one. In contacts mode the
 * pager reports back through ViewPagerListener, adding action bar tabs and keeping the selected
 * tab in line with the visible page.
 */
package com.lanleria.torch.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.ui.fragment.ConversationListFragment;
import com.lanleria.torch.ui.fragment.MainPagerFragment;
import com.lanleria.torch.ui.fragment.SettingsFragment;
import com.lanleria.torch.ui.listener.ViewPagerListener;
import com.solsavia.chat.R;

public class MainActivity extends CustomActionBarActivity implements ViewPagerListener {

    /**
     * Replaced by a new instance on each mode change, including each resume.
     */
    private Fragment fragment;

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver() {
        return UserTriggeredEventObserver.getGenericEventObserver(this);
    }

    @Override
    protected Integer getTitleId() {
        return null;
    }

    @Override
    protected Class getParentActivityClass() {
        return null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Marks that the main screen has been reached; ProfileActivity reads this flag to decide
        // whether to show the up arrow.
        Preference.AppUsedOnce.save(true);
    }

    @Override
    protected void onCurrentModeChange(final CurrentMode aCurrentMode) {
        switch (aCurrentMode) {
            case EModeConversations:
                fragment = new ConversationListFragment();
                break;

            case EModeContacts:
                fragment = new MainPagerFragment();
                ((MainPagerFragment) fragment).setListener(this);
                break;

            case EModeSettings:
                fragment = new SettingsFragment();
                break;
            }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment);
        // Allowing state loss keeps the commit from failing when the mode is applied after
        // instance state was saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onPageChanged(int position) {
        // Tabs exist only in contacts mode, so page changes in other modes leave the action bar
        // alone.
        if (mCurrentMode == CurrentMode.EModeContacts) {
            actionBar.setSelectedNavigationItem(position);
        }
    }

    @Override
    public void addPage(int position, View customView, ActionBar.TabListener listener) {
        ActionBar.Tab tab = actionBar.newTab();
        actionBar.addTab(tab.setCustomView(customView).setTabListener(listener));
        // The tab at the saved position (0 if none is saved) is selected as soon as it is added.
        if (position == Preference.MainActivityCurrentTab.get(0)) {
            actionBar.selectTab(tab);
        }
    }

    @Override
    public void updatePageTitle(int position, View customView) {
        if (position < actionBar.getTabCount()) {
            ActionBar.Tab tab = actionBar.getTabAt(position);
            // The custom view is cleared before the new one is set, replacing the old view.
            tab.setCustomView(null);
            tab.setCustomView(customView);
        }
    }
}
