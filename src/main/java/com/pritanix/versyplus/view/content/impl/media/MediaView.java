/*
 * Plain media content row that keeps the base media binding as it is and only names its own layout
 * resource.
 */
package com.pritanix.versyplus.view.content.impl.media;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class MediaView extends BaseMediaContentView 
{
    public MediaView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.lev_content_type_media;
    }
}
