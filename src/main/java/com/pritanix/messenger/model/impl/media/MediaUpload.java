/*
 * Bean holding the two strings a client needs for an upload; both stay null until set, and nothing
 * here checks the form of the URL.
 */
package com.pritanix.messenger.model.impl.media;

import com.pritanix.messenger.model.media.IMediaUpload;

/**
 * Where to upload a media file: the media id and the URL to PUT the file to.
 */
public class MediaUpload implements IMediaUpload {

	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
