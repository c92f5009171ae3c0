/*
 * Menu-bearing content header that only supplies its layout; binding and menu handling come from
 * BaseLev0MenuHeaderView.
 */
package com.pritanix.versyplus.view.header.content;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class Lev0ContentHeaderView extends BaseLev0MenuHeaderView {

    public Lev0ContentHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev0_content_header;
    }
}
