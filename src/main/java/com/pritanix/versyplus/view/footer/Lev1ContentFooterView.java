/*
 * Footer for a reply-level content entry: a like heart with count, a share icon and a more-options
 * menu, but no replies counter. inflateView wraps the bound menu icon in a MenuViewProxy. Once the
 * base class accepts an entry, bindData sets the heart and count, attaches the like and share
 * listeners, and finally passes the entry to the menu proxy. reset and setEnabled keep the footer
 * root's enabled state in step with the inherited flag.
 */
package com.pritanix.versyplus.view.footer;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.menu.MenuViewProxy;

import io.swagger.client.model.IUserFeedContent;

public class Lev1ContentFooterView extends BaseContentFooterView {

    @Nullable @Bind(R.id.footer_root) protected RelativeLayout footerRoot;

	@Nullable @Bind(R.id.textView_vote_count) protected TextView voteHeartTextView;
    @Nullable @Bind(R.id.imageView_voting_heart) protected ImageView voteHeartImageView;
    @Nullable @Bind(R.id.imageView_share_content) protected ImageView shareImageView;
    @Nullable @Bind(R.id.more_menu_icon) protected ImageView menuIcon;

    protected MenuViewProxy menuViewProxy;

	public Lev1ContentFooterView(BaseNavigationListFragment currentFragment) {
		super(currentFragment);
	}

	@Override
	public int getLayoutId() {
		return R.layout.lev1_content_footer;
	}

	@Override
	public View inflateView(ViewGroup parent) {
		View view = super.inflateView(parent);
        // Created after the base inflation, so it wraps the menu icon bound at that point.
        // bindData dereferences it, so inflation must come before binding.
        menuViewProxy = new MenuViewProxy(currentFragment, this, menuIcon);
		return view;
	}

	@Override
    public void reset() {
		super.reset();
        // Only re-enables when an earlier state left the footer disabled, which avoids a needless
        // setEnabled pass.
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
	protected void displayVotingView(IUserFeedContent iUserFeedContent) {
        // Liked content gets the purple heart, otherwise the black one. A like count of 0 shows as
        // "0".
        boolean isLiked = iUserFeedContent.getHasLiked();
        if (isLiked) {
            voteHeartImageView.setImageResource(R.drawable.ic_boost_purple);
        }
        else {
            voteHeartImageView.setImageResource(R.drawable.ic_boost_black);
        }
        voteHeartTextView.setText(String.valueOf(iUserFeedContent.getLikeCount()));
	}

    @Override
    public boolean bindData(final IFeedEntryWrapper iFeedEntryWrapper, Object ... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        displayVotingView(iUserFeedContent);
        voteHeartImageView.setOnClickListener(new LikeVoteListener(this, iUserFeedContent));
        shareImageView.setVisibility(View.VISIBLE);
        shareImageView.setOnClickListener(new ExternalShareListenerImpl(this, iUserFeedContent.getId(), iUserFeedContent.getUrl()));

        // The menu is set up last, after the voting and share controls, using the wrapper rather
        // than the unwrapped content.
        menuViewProxy.setMenuDisplay(iFeedEntryWrapper, false);

        return true;
    }

}
