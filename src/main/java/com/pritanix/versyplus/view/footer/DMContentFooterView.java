/*
 * Footer for a content entry that offers only a more-options menu and draws no voting controls.
 * inflateView wraps the bound menu icon in a MenuViewProxy. bindData hands each entry the base
 * class accepts to that proxy. reset and setEnabled keep the footer root's enabled state in step
 * with the inherited isEnabled flag.
 */
package com.pritanix.versyplus.view.footer;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.menu.MenuViewProxy;

import io.swagger.client.model.IUserFeedContent;

public class DMContentFooterView extends BaseContentFooterView {

	@Nullable @Bind(R.id.footer_root) protected RelativeLayout footerRoot;
    @Nullable @Bind(R.id.more_menu_icon) protected ImageView menuIcon;

	protected MenuViewProxy menuViewProxy;

	public DMContentFooterView(BaseNavigationListFragment currentFragment) {
		super(currentFragment);
	}

	@Override
	public int getLayoutId() {
		return R.layout.dm_content_footer;
	}

	@Override
	public View inflateView(ViewGroup parent) {
		View view = super.inflateView(parent);
        // Created after the base inflation, so it wraps the menu icon present at that point.
        // bindData dereferences this proxy, so inflateView must run before any binding.
        menuViewProxy = new MenuViewProxy(currentFragment, this, menuIcon);
		return view;
	}

	@Override
    public void reset() {
		super.reset();
        // Re-enables a footer that an earlier state left disabled, and skips the call when it is
        // already enabled.
        if (!isEnabled) {
            setEnabled(true);
        }
    }

	@Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        setViewEnabled(footerRoot, isEnabled);
    }

    @Override
	protected void displayVotingView(IUserFeedContent iUserFeedContent) {}

    @Override
    public boolean bindData(final IFeedEntryWrapper iFeedEntryWrapper, Object ... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        menuViewProxy.setMenuDisplay(iFeedEntryWrapper, false);

        return true;
    }

}
