/*
 * Request bean carrying only the MIME type of the media to upload, which is null until set.
 */
package com.pritanix.messenger.model.impl.media;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class RequestMediaUploadRequest extends MessengerRequest {

	private String mimeType;

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
