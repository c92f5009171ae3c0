/*
 * Plain level-0 feed tile that supplies the feed header and footer the base class requires, plus
 * the lev0_content_tile layout, and leaves all binding to the base class.
 */
package com.pritanix.versyplus.view.tile.content.lev0;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.footer.Lev0ContentFooterView;
import com.pritanix.versyplus.view.header.content.Lev0ContentHeaderView;

public class Lev0ContentTileView extends BaseLev0ContentTileView {

    public Lev0ContentTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
        header = new Lev0ContentHeaderView(currentFragment);
        footer = new Lev0ContentFooterView(currentFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev0_content_tile;
    }

}
