/*
 * Holder for content tiles that remembers when its view was attached to the window and forwards
 * impression and id queries to its tile.
 */
package com.pritanix.versyplus.holder;

import com.pritanix.versyplus.view.tile.content.BaseContentTileView;

public class ContentHolder extends RootHolder {

	/**
	 * Stays 0 until setAttachedToWindowAtTime is called.
	 */
	private long mAttachedToWindowAtTime = 0;

	ContentHolder(BaseContentTileView baseTileView) {
		super(baseTileView);
	}

	public void setAttachedToWindowAtTime(long attachedToWindowAtTime) {
		this.mAttachedToWindowAtTime = attachedToWindowAtTime;
	}

	public long getAttachedToWindowAtTime() {
		return mAttachedToWindowAtTime;
	}

	public boolean isRecordableImpression() {
		// The cast holds because the only constructor accepts a BaseContentTileView.
		return ((BaseContentTileView) baseTileView).isRecordableImpression();
	}

	public String getId() {
		return ((BaseContentTileView) baseTileView).getId();
	}
}
