/*
 * Menu-bearing parent header that also shows a back-navigation icon when the hosting conversation
 * screen asks for an up arrow. The icon and its click listener come from ConversationFragment, so
 * this view works only inside that fragment type.
 */
package com.pritanix.versyplus.view.header.content;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.fragments.conversation.ConversationFragment;

public class Lev1ParentHeaderView extends BaseLev0MenuHeaderView {

    @Nullable @Bind(R.id.back_nav_icon) protected ImageView backNavIcon;

    public Lev1ParentHeaderView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        if (!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        // Casting currentFragment throws ClassCastException under any other fragment type. The
        // check runs only after the inherited bind succeeds.
        if (((ConversationFragment)currentFragment).isShowNavUpArrow()) {
            backNavIcon.setVisibility(View.VISIBLE);
            backNavIcon.setOnClickListener(((ConversationFragment)currentFragment).getNavTreeUpLevelListener());
        } else {
            backNavIcon.setVisibility(View.GONE);
            // Clearing the listener when hiding the icon keeps a listener set by an earlier bind
            // from staying attached.
            backNavIcon.setOnClickListener(null);
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev1_parent_header;
    }
}
