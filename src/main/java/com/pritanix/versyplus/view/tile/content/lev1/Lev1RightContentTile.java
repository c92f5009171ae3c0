/*
 * Level-1 tile for the right-hand side: it sets the right header view, uses the right tile layout,
 * and colours messageLayout purple by default or turquoise for the user's own content.
 */
package com.pritanix.versyplus.view.tile.content.lev1;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.header.content.Lev1RightContentHeaderView;

public class Lev1RightContentTile extends BaseLev1ContentTileView {

    public Lev1RightContentTile(BaseNavigationListFragment currentFragment) {
        super(currentFragment);

        this.header = new Lev1RightContentHeaderView(currentFragment);
    }

    @Override
    protected void setBackground(int newBackgroundType) {
        // Any other type value matches no case, so it leaves both the drawable and backgroundType
        // unchanged.
        switch(newBackgroundType) {
            case DEFAULT_BACKGROUND:
                messageLayout.setBackgroundResource(R.drawable.message_purple_right);
                backgroundType = newBackgroundType;
                break;
            case MY_BACKGROUND:
                messageLayout.setBackgroundResource(R.drawable.message_turquoise_right);
                backgroundType = newBackgroundType;
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lev1_content_tile_right;
    }
}
