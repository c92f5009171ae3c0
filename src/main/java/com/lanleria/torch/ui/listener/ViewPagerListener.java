package com.lanleria.torch.ui.listener;

import android.support.v7.app.ActionBar;
import android.view.View;

/**
 * Host of a pager whose pages are shown as action bar tabs.
 */
public interface ViewPagerListener {

    /** Adds the page at this position as a tab with the given title view. */
    void addPage(int position, View customView, ActionBar.TabListener listener);

    /** Replaces the title view of the page's tab. */
    void updatePageTitle(int position, View customView);

    /** The pager moved to this page. */
    void onPageChanged(int position);
}
