/*
 * Media content row with a heading: after the base media binding succeeds, it toggles the heading
 * for the same content.
 */
package com.pritanix.versyplus.view.content.impl.media;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class HeadingMediaView extends BaseMediaContentView 
{
    public HeadingMediaView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }
    
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        // Returns false only when the base binding fails. Missing media alone does not stop the
        // heading, because the media base still returns true.
        if(!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }
        
        toggleHeading(iUserFeedContent);
        
        return true;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.lev_content_type_heading_media;
    }
}
