/*
 * MessengerResponse subtype that carries one media URL string through a plain getter and setter.
 */
package com.pritanix.messenger.model.impl.media;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class RequestMediaDownloadResponse extends MessengerResponse {
	String mediaURL;

	public String getMediaURL() {
		return mediaURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}
}
