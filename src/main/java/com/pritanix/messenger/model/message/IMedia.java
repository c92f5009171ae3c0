/*
 * Contract for message media, pairing a media id with its MIME type string.
 */
package com.pritanix.messenger.model.message;

public interface IMedia {

    String getMediaId();

    void setMediaId(String mediaId);

    String getMimeType();

    void setMimeType(String mimeType);
    
}
