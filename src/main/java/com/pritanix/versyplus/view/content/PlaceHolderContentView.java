/*
 * Content view that adds nothing to BaseContentView except supplying the lev_content_placeholder
 * layout as its layout id.
 */
package com.pritanix.versyplus.view.content;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

public class PlaceHolderContentView extends BaseContentView {

    public PlaceHolderContentView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev_content_placeholder;
    }

}
