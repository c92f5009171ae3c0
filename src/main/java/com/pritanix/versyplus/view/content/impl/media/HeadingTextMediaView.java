/*
 * Media content row with heading and body text, toggled in that order once the base media binding
 * has succeeded.
 */
package com.pritanix.versyplus.view.content.impl.media;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class HeadingTextMediaView extends BaseMediaContentView 
{
    public HeadingTextMediaView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }
    
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        // Returns false only when the root binding fails; the media warnings in the base class
        // still let heading and body be applied.
        if(!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }

        toggleHeading(iUserFeedContent);
        toggleBody(iUserFeedContent);
        
        return true;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.lev_content_type_heading_text_media;
    }
}
