/*
 * Default content tile: it records no impressions and has no id, returning null, until a subclass
 * overrides these.
 */
package com.pritanix.versyplus.view.tile.content;

import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.view.tile.BaseTileView;

public abstract class BaseContentTileView extends BaseTileView {

    protected BaseContentTileView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    public boolean isRecordableImpression() {
        return false;
    }

    public String getId() {
        return null;
    }
}
