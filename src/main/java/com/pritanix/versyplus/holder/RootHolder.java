/*
 * Base RecyclerView holder that uses a tile view's root view as its item view. It forwards
 * binding, resource release and content queries to that tile.
 */
package com.pritanix.versyplus.holder;

import android.support.v7.widget.RecyclerView;

import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.view.tile.BaseTileView;

public abstract class RootHolder extends RecyclerView.ViewHolder {

    protected BaseTileView baseTileView;

    RootHolder(BaseTileView baseTileView) {
        super(baseTileView.getView());
        this.baseTileView = baseTileView;
    }

    public void bindData(IFeedEntryWrapper iFeedEntryWrapper) {
		this.baseTileView.bindData(iFeedEntryWrapper);
	}

    public void freeResources() {
        this.baseTileView.freeResources();
    }

    public boolean hasContent() {
        return this.baseTileView.hasContent();
    }

    /**
     * Both the image check and the media check require hasContent first, so a tile without content
     * reports false without being asked about its type.
     */
    public boolean hasImageContent() {
        return hasContent() && this.baseTileView.isImageContent();
    }

    public boolean hasMediaContent() {
        return hasContent() && this.baseTileView.isMediaContent();
    }

}
