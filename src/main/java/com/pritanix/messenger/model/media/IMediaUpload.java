/*
 * Read-only contract for an uploaded media item, exposing its id and URL.
 */
package com.pritanix.messenger.model.media;

public interface IMediaUpload {
	String getId();

	String getUrl();
}
