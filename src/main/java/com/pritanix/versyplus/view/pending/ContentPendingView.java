/*
 * Concrete pending-content row built from the lev_content_pending layout. After the base class
 * validates the args, it passes its banner widgets to togglePending and shows the outer
 * pendingRoot only when a failed upload was detected. reset and setVisible(false) hide the banner
 * again.
 */
package com.pritanix.versyplus.view.pending;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class ContentPendingView extends BaseContentPendingView {

    @Nullable
    @Bind(R.id.pending_root)
    protected RelativeLayout pendingRoot;

    @Nullable
    @Bind(R.id.pending_details_root)
    protected RelativeLayout pendingDetailsRoot;

    @Nullable
    @Bind(R.id.pending_icon)
    protected ImageView pendingIcon;

    @Nullable
    @Bind(R.id.pending_heading)
    protected TextView pendingHeading;

    public ContentPendingView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        boolean rtn = false;
        if (super.bindData(iFeedEntryWrapper, args)) {
            // The cast expects a PendingIFeedEntryWrapper; this step sits outside any try, so any
            // other wrapper type throws ClassCastException out of bindData.
            PendingIFeedEntryWrapper pendingIFeedEntryWrapper = (PendingIFeedEntryWrapper) iFeedEntryWrapper;
            //toggle pending and set the root visibility from the result
            if (!togglePending(pendingIFeedEntryWrapper, pendingDetailsRoot, pendingHeading, pendingIcon)) {
                pendingRoot.setVisibility(View.GONE);
            } else {
                pendingRoot.setVisibility(View.VISIBLE);
            }

            // True even when the banner was hidden; false only when the base validation fails, and
            // then pendingRoot keeps its previous visibility.
            rtn = true;
        }

        return rtn;
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        // Showing the view also shows the banner, whatever togglePending decided at the last bind.
        if (isVisible) {
            pendingRoot.setVisibility(View.VISIBLE);
        } else {
            pendingRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void reset() {
        super.reset();

        pendingRoot.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_content_pending;
    }

}
