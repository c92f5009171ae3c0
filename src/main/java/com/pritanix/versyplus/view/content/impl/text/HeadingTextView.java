/*
 * Text-only content row with heading and body, built on the URL-summary base view: once the base
 * binding succeeds, it toggles the heading and then the body for the current content.
 */
package com.pritanix.versyplus.view.content.impl.text;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.content.impl.BaseUrlSummaryContentView;

public class HeadingTextView extends BaseUrlSummaryContentView 
{
    public HeadingTextView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        // Any false from the base chain stops here and leaves heading and body as they were.
        if(!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }
        
        toggleHeading(iUserFeedContent);
        toggleBody(iUserFeedContent);
        
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_content_type_heading_text;
    }
}
