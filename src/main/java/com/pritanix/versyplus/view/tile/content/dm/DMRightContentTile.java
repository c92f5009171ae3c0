/*
 * Right-hand variant of the DM content tile: it supplies a right content header and the
 * dm_content_tile_right layout. It colours the message layout purple by default or turquoise for
 * the user's own content.
 */
package com.pritanix.versyplus.view.tile.content.dm;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.header.content.Lev1RightContentHeaderView;

public class DMRightContentTile extends BaseDMContentTileView {

	public DMRightContentTile(BaseNavigationListFragment currentFragment) {
		super(currentFragment);
		header = new Lev1RightContentHeaderView(currentFragment);
	}

	@Override
	protected void setBackground(int newBackgroundType) {
		// Any value other than the two constants is ignored and leaves backgroundType unchanged,
		// so bindData would call again on the next bind.
		switch(newBackgroundType) {
		case DEFAULT_BACKGROUND: {
			messageLayout.setBackgroundResource(R.drawable.message_purple_right);
			backgroundType = newBackgroundType;
			break;
		}
		case MY_BACKGROUND: {
			messageLayout.setBackgroundResource(R.drawable.message_turquoise_right);
			backgroundType = newBackgroundType;
			break;
		}
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.dm_content_tile_right;
	}

}
