/*
 * Base for feed-item views that show a place tag. bindData reads three positional args: the feed
 * entry, the user content, and a flag that is true when the item is the outer part of a repost.
 * Subclasses read these fields only after super.bindData returns true.
 */
package com.pritanix.versyplus.view.place;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.BaseView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

public abstract class BaseContentPlaceView extends BaseView {

    protected IFeedEntry iFeedEntry;

    protected IUserFeedContent iUserFeedContent;

    protected boolean isOuterRepostContent;

    protected BaseContentPlaceView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        try {
            // A missing or null entry or content returns false at once, so later fields keep the
            // values from an earlier bind.
            iFeedEntry = (IFeedEntry) args[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "BaseContentPlaceView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentPlaceView.bindData - IFeedEntry not specified");
            return false;
        }

        try {
            iUserFeedContent = (IUserFeedContent) args[1];
            if (iUserFeedContent == null) {
                L.e("App-Versy", "BaseContentPlaceView.bindData - IUserFeedContent is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentPlaceView.bindData - IUserFeedContent not specified");
            return false;
        }

        boolean rtn = true;
        try {
            // A null Boolean throws NullPointerException on unboxing and is caught like a missing
            // arg. For example, args {entry, content} sets both fields, leaves the flag unchanged
            // and returns false.
            isOuterRepostContent = (Boolean) args[2];
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentPlaceView.bindData - isOuterRepostContent not specified");
            rtn = false;
        }

        return rtn;
    }

}
