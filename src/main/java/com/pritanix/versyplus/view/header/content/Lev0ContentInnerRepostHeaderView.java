/*
 * Content user header without a menu icon that only supplies the inner repost layout; all binding
 * logic comes from BaseContentUserHeaderView.
 */
package com.pritanix.versyplus.view.header.content;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.header.BaseContentUserHeaderView;

public class Lev0ContentInnerRepostHeaderView extends BaseContentUserHeaderView {

    public Lev0ContentInnerRepostHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev0_content_inner_repost_header;
    }
}
