/*
 * Bean holding a media id and a MIME type, with an empty constructor and a copy constructor.
 */
package com.pritanix.messenger.model.impl.message;

import com.pritanix.messenger.model.message.IMedia;

/**
 * Media attached to a message: the server's media id and the MIME type.
 */
public class Media implements IMedia {

    private String mediaId;
    private String mimeType;

    public Media() {
    }

    /**
     * Copies both fields from any IMedia; a null argument throws NullPointerException, and later
     * changes to the source do not reach this copy.
     */
    public Media(IMedia media) {
        this.mediaId = media.getMediaId();
        this.mimeType = media.getMimeType();
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
