package com.pritanix.versyplus.view.header.content;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.header.BaseContentUserHeaderView;

/**
 * Right-aligned content header without menu, using lev1_content_header_right.
 */
public class Lev1RightContentHeaderView extends BaseContentUserHeaderView {

    public Lev1RightContentHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev1_content_header_right;
    }
}
