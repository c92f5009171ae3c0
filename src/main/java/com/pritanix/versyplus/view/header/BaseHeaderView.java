/*
 * Root header view whose bindData always succeeds, so every subclass chain starts from true and
 * adds its own checks.
 */
package com.pritanix.versyplus.view.header;

import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.BaseView;

public abstract class BaseHeaderView extends BaseView {

    protected BaseHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        return true;
    }
}
