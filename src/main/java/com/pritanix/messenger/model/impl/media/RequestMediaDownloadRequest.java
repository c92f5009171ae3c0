/*
 * Request bean carrying only the id of the media to download, which is null until set.
 */
package com.pritanix.messenger.model.impl.media;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class RequestMediaDownloadRequest extends MessengerRequest {

	private String mediaId;

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
}
