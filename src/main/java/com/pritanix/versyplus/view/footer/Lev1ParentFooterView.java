/*
 * Footer for the parent entry shown above its replies: a replies count, a like heart with its
 * count, and a share icon, with no footer root or menu. bindData lets the base class accept the
 * entry first. It then reads the inherited iUserFeedContent to fill each control and attaches the
 * like and share listeners.
 */
package com.pritanix.versyplus.view.footer;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

import io.swagger.client.model.IUserFeedContent;

public class Lev1ParentFooterView extends BaseContentFooterView {

	@Nullable @Bind(R.id.replies_text) protected TextView repliesText;
	@Nullable @Bind(R.id.textView_vote_count) protected TextView voteHeartTextView;
    @Nullable @Bind(R.id.imageView_voting_heart) protected ImageView voteHeartImageView;
    @Nullable @Bind(R.id.imageView_share_content) protected ImageView shareImageView;

	public Lev1ParentFooterView(BaseNavigationListFragment currentFragment) {
		super(currentFragment);
	}

	@Override
	public int getLayoutId() {
		return R.layout.lev1_parent_footer;
	}

	@Override
	protected void displayVotingView(IUserFeedContent iUserFeedContent) {
        // Purple heart when the user has liked the content, black otherwise. The count text is the
        // decimal form of the like count.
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

        // Formatted before the zero check, so it is computed even when the row ends up hidden.
        String replyText = getRepliesText((int) iUserFeedContent.getChildCount().longValue());

        // The Long count unboxes for this comparison. A count of 0 hides the replies text
        // entirely, while a count of 3 shows getRepliesText(3).
        if (iUserFeedContent.getChildCount() == 0) {
            repliesText.setVisibility(View.GONE);
        }
        else {
            repliesText.setText(replyText);
            repliesText.setVisibility(View.VISIBLE);
        }

        displayVotingView(iUserFeedContent);

        // The listener holds this footer and the content object bound here, not a copy of the
        // current counts.
        voteHeartImageView.setOnClickListener(new LikeVoteListener(this, iUserFeedContent));

        shareImageView.setVisibility(View.VISIBLE);
        shareImageView.setOnClickListener(new ExternalShareListenerImpl(this, iUserFeedContent.getId(), iUserFeedContent.getUrl()));

        return true;
    }

}
