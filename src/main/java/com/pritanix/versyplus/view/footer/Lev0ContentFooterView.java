/*
 * Footer for a top-level content entry: a replies counter that opens the conversation, a like
 * heart with its count, and a share icon. bindData first lets the base class accept the entry. It
 * then fills each control from the inherited iUserFeedContent and attaches click listeners that
 * carry this footer plus the content id or object. reset and setEnabled mirror the base enabled
 * flag onto the footer root.
 */
package com.pritanix.versyplus.view.footer;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

import io.swagger.client.model.IUserFeedContent;

public class Lev0ContentFooterView extends BaseContentFooterView {

	@Nullable @Bind(R.id.footer_root) protected RelativeLayout footerRoot;

	@Nullable @Bind(R.id.replies_text) protected TextView repliesText;
	@Nullable @Bind(R.id.replies_layout) protected RelativeLayout repliesLayout;
	@Nullable @Bind(R.id.replies_arrow) protected ImageView repliesArrow;
	@Nullable @Bind(R.id.textView_vote_count) protected TextView voteHeartTextView;
    @Nullable @Bind(R.id.imageView_voting_heart) protected ImageView voteHeartImageView;
    @Nullable @Bind(R.id.imageView_share_content) protected ImageView shareImageView;

	public Lev0ContentFooterView(BaseNavigationListFragment currentFragment) {
		super(currentFragment);
	}

	@Override
	public int getLayoutId() {
		return R.layout.lev0_content_footer;
	}

	@Override
    public void reset() {
		super.reset();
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
        // The heart tint follows the user's own like: purple when liked, black otherwise. The
        // count is shown as plain digits, so a like count of 12 becomes "12".
        boolean isLiked = iUserFeedContent.getHasLiked();
        if (isLiked) {
            voteHeartImageView.setImageResource(R.drawable.ic_boost_purple);
        }
        else {
            voteHeartImageView.setImageResource(R.drawable.ic_boost_black);
        }
        voteHeartTextView.setText(String.valueOf(iUserFeedContent.getLikeCount()));
	}

	/**
	 * Exposes the replies row to subclasses and to other classes in the package.
	 */
	protected RelativeLayout getRepliesLayout() {
		return repliesLayout;
	}

	@Override
    public boolean bindData(final IFeedEntryWrapper iFeedEntryWrapper, Object ... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        // The Long child count is narrowed to int before formatting. Unlike Lev1ParentFooterView,
        // this footer keeps the replies row visible even when the count is zero.
        String replyText = getRepliesText((int) iUserFeedContent.getChildCount().longValue());

        repliesText.setVisibility(View.VISIBLE);
        repliesText.setText(replyText);
        repliesArrow.setVisibility(View.VISIBLE);
        // The conversation listener receives only the content id, so tapping the row needs no
        // other state from this binding.
        repliesLayout.setOnClickListener(new ReplaceWithConversationFragmentListenerImpl(this, iUserFeedContent.getId()));

        displayVotingView(iUserFeedContent);
        voteHeartImageView.setOnClickListener(new LikeVoteListener(this, iUserFeedContent));
        shareImageView.setVisibility(View.VISIBLE);
        // The share listener gets the id and URL read at bind time; rebinding the footer replaces
        // this listener with one for the new entry.
        shareImageView.setOnClickListener(new ExternalShareListenerImpl(this, iUserFeedContent.getId(), iUserFeedContent.getUrl()));

        return true;
    }

}
