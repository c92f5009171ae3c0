/*
 * Request type carrying one media upload id string, which is null until setMediaUploadId is
 * called.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class UpdateUsersAvatarRequest extends MessengerRequest {

    /**
     * Private, so Jackson reaches it only through the public getter and setter.
     */
    private String mediaUploadId;

    public UpdateUsersAvatarRequest() {
        super();
    }

    public String getMediaUploadId() {
        return mediaUploadId;
    }

    public void setMediaUploadId(String mediaUploadId) {
        this.mediaUploadId = mediaUploadId;
    }
}
