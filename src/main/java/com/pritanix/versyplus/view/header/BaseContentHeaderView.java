/*
 * Checks and stores the three positional bindData arguments shared by content headers: the feed
 * entry, the user feed content and the outer-repost flag. The superclass check runs first, then
 * each argument is cast and tested in order, and the first one that is missing, null or of the
 * wrong type logs an error and returns false. Fields assigned before that failure keep their new
 * values. Subclasses call this first and read the protected fields only after it returns true.
 */
package com.pritanix.versyplus.view.header;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

public abstract class BaseContentHeaderView extends BaseHeaderView {

    protected IFeedEntry iFeedEntry;
    protected IUserFeedContent iUserFeedContent;
    protected boolean isOuterRepostContent;

    protected BaseContentHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        // verify objects
        try {
            // Too few arguments or a wrong type throws here and is caught below, so a missing
            // value and a mismatched value both fail the bind.
            iFeedEntry = (IFeedEntry) args[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "BaseContentHeaderView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentHeaderView.bindData - IFeedEntry not specified");
            return false;
        }

        try {
            iUserFeedContent = (IUserFeedContent) args[1];
            if (iUserFeedContent == null) {
                L.e("App-Versy", "BaseContentHeaderView.bindData - IUserFeedContent is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentHeaderView.bindData - IUserFeedContent not specified");
            return false;
        }

        try {
            // Unboxing a null Boolean throws NullPointerException, which the catch turns into a
            // failed bind, so a null flag is rejected like a missing one.
            isOuterRepostContent = (Boolean) args[2];
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentHeaderView.bindData - isOuterRepostContent not specified");
            return false;
        }

        return true;
    }
}
