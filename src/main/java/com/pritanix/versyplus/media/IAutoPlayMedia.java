/*
 * Media item that scroll handling can match by tag, start and stop.
 */
package com.pritanix.versyplus.media;

public interface IAutoPlayMedia {

    public int getTextureViewTagId();

    public boolean isAutoPlayMediaPlaying();

    public void startAutoPlayMedia();

    public void stopAutoPlayMedia();
}
