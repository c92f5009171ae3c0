/*
 * Plain image content row that adds nothing to the base image binding and only supplies its own
 * layout resource.
 */
package com.pritanix.versyplus.view.content.impl.image;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class ImageView extends BaseImageContentView 
{
    public ImageView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_content_type_image;
    }
}
