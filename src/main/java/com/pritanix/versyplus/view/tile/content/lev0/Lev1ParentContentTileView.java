/*
 * Conversation parent tile that reuses the level-0 binding with its own header, footer and layout,
 * adding a view-more-replies link below the content. It casts currentFragment to
 * ConversationFragment, so it works only inside that fragment, where any other fragment type
 * causes a ClassCastException during bindData. Impressions are never recorded for it.
 */
package com.pritanix.versyplus.view.tile.content.lev0;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.conversation.ConversationFragment;
import com.pritanix.versyplus.view.footer.Lev1ParentFooterView;
import com.pritanix.versyplus.view.header.content.Lev1ParentHeaderView;

public class Lev1ParentContentTileView extends BaseLev0ContentTileView {

    @Nullable
    @Bind(R.id.view_more_replies_layout)
    protected RelativeLayout viewMoreRepliesLayout;

    @Nullable
    @Bind(R.id.view_more_replies)
    protected TextView viewMoreReplies;

    public Lev1ParentContentTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
        header = new Lev1ParentHeaderView(currentFragment);
        footer = new Lev1ParentFooterView(currentFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev1_parent_tile;
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        if(!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        // Show the "view more replies" link only when older replies exist
        if(((ConversationFragment) currentFragment).hasOlderReplies()) {
            viewMoreRepliesLayout.setVisibility(View.VISIBLE);
            viewMoreReplies.setOnClickListener(((ConversationFragment) currentFragment).getViewOlderRepliesListener());
        } else {
            viewMoreRepliesLayout.setVisibility(View.GONE);
            viewMoreReplies.setOnClickListener(null);
        }

        return true;
    }

    @Override
    public boolean isRecordableImpression() {
        return false;
    }
}
