/*
 * MessengerResponse subtype holding one IMediaUpload; the annotation on its getter makes Jackson
 * build a concrete MediaUpload when it reads this interface-typed property.
 */
package com.pritanix.messenger.model.impl.media;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.media.IMediaUpload;

public class RequestMediaUploadResponse extends MessengerResponse {

	private IMediaUpload mediaUpload;

	@JsonDeserialize(as = MediaUpload.class)
	public IMediaUpload getMediaUpload() {
		return mediaUpload;
	}

	public void setMediaUpload(IMediaUpload mediaUpload) {
		this.mediaUpload = mediaUpload;
	}
}
