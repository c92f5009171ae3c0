/*
 * Contract for a stored media item tied to an object id and a user id, both readable and settable.
 */
package com.pritanix.messenger.model.media;

public interface IMediaObject {
	String getObjectId();

	void setObjectId(String objectId);

	String getUserId();

	void setUserId(String userId);
}
