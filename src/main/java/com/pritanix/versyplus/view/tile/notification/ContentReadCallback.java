/*
 * Receives a content item's read state so a tile can update its marker.
 */
package com.pritanix.versyplus.view.tile.notification;

public interface ContentReadCallback {
    
    public void onShowContentRead(boolean isRead);

}
