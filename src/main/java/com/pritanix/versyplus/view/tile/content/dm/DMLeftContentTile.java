/*
 * Left-hand variant of the DM content tile: it supplies a left content header and the
 * dm_content_tile_left layout. It colours the message layout grey by default or turquoise for the
 * user's own content.
 */
package com.pritanix.versyplus.view.tile.content.dm;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.header.content.Lev1LeftContentHeaderView;

public class DMLeftContentTile extends BaseDMContentTileView {

	public DMLeftContentTile(BaseNavigationListFragment currentFragment) {
		super(currentFragment);
		header = new Lev1LeftContentHeaderView(currentFragment);
	}
	
	@Override
	protected void setBackground(int newBackgroundType) {
		// Any value other than the two constants is ignored and leaves backgroundType unchanged,
		// so bindData would call again on the next bind.
		switch(newBackgroundType) {
		case DEFAULT_BACKGROUND: {
			messageLayout.setBackgroundResource(R.drawable.message_grey_left);
			backgroundType = newBackgroundType;
			break;
		}
		case MY_BACKGROUND: {
			messageLayout.setBackgroundResource(R.drawable.message_turquoise_left);
			backgroundType = newBackgroundType;
			break;
		}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.dm_content_tile_left;
	}

}
