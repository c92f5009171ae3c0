/*
 * Content user header without a menu icon that only supplies the left-side layout; user, date and
 * badge binding come from BaseContentUserHeaderView.
 */
package com.pritanix.versyplus.view.header.content;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.header.BaseContentUserHeaderView;

public class Lev1LeftContentHeaderView extends BaseContentUserHeaderView {

    public Lev1LeftContentHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev1_content_header_left;
    }
}
