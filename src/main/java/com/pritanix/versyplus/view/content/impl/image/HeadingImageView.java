/*
 * Image content row whose layout also carries a heading: it reuses the base image binding and then
 * toggles the heading for the same content.
 */
package com.pritanix.versyplus.view.content.impl.image;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class HeadingImageView extends BaseImageContentView 
{
    public HeadingImageView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... args) {
        // Stops if the base binding failed, so the heading is toggled only after thumbnail binding
        // has run.
        if(!super.bindData(iFeedEntryWrapper, args)) {
            return false;
        }
        
        toggleHeading(iUserFeedContent);
        
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_content_type_heading_image;
    }
}
