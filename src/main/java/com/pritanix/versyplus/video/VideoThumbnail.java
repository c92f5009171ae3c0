/*
 * Holds a video location string as the model for loading thumbnails.
 */
package com.pritanix.versyplus.video;

public class VideoThumbnail {

	final String url;

	public VideoThumbnail(final String url) {
		this.url = url;
	}

}
