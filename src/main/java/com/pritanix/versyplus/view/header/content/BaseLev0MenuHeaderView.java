/*
 * Adds a more-menu icon to the user content header. A MenuViewProxy is created on inflation around
 * the bound icon, and each successful bind refreshes it with the entry wrapper and the repost
 * flag. inflateView must run before bindData, because menuViewProxy stays null until inflation.
 */
package com.pritanix.versyplus.view.header.content;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.header.BaseContentUserHeaderView;
import com.pritanix.versyplus.view.menu.MenuViewProxy;

abstract public class BaseLev0MenuHeaderView extends BaseContentUserHeaderView {

    @Nullable @Bind(R.id.more_menu_icon) protected ImageView menuIcon;

    protected MenuViewProxy menuViewProxy;

    protected BaseLev0MenuHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public View inflateView(ViewGroup parent) {
        View view = super.inflateView(parent);

        // Created after super.inflateView so that menuIcon already holds whatever view the
        // inflation produced.
        menuViewProxy = new MenuViewProxy(currentFragment, this, menuIcon);

        return view;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        // Runs only after the user part binds successfully, using the repost flag stored by
        // BaseContentHeaderView.
        menuViewProxy.setMenuDisplay(iFeedEntryWrapper, isOuterRepostContent);

        return true;
    }
}
