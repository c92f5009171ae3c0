/*
 * Holder for notification tiles that adds nothing beyond RootHolder's behaviour.
 */
package com.pritanix.versyplus.holder;

import com.pritanix.versyplus.view.tile.BaseTileView;

public class NotificationHolder extends RootHolder {

	NotificationHolder(BaseTileView baseTileView) {
		super(baseTileView);
	}

}
