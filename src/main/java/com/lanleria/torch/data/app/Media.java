/*
 * Holds an immutable media reference made of a MIME type, a media id and a local file name, with a
 * null-preserving conversion from SerializableMedia and value equality over all three fields.
 */
package com.lanleria.torch.data.app;

import com.lanleria.torch.api.event.SerializableMedia;

import java.io.Serializable;

public class Media implements Serializable {

    /**
     * Changing this value makes previously serialized Media objects fail to deserialize.
     */
    private static final long serialVersionUID = -7039561127L;

    private final String mimeType;
    private final String mediaId;
    private final String localMediaFilename;

    public Media(final String mimeType, final String mediaId, final String localMediaFilename) {
        this.mimeType = mimeType;
        this.mediaId = mediaId;
        this.localMediaFilename = localMediaFilename;
    }

    /**
     * A null source gives null; otherwise its three values are passed straight into the
     * constructor.
     */
    public static Media from(SerializableMedia serializableMedia) {
        return serializableMedia == null ? null : new Media(serializableMedia.getMimeType(), serializableMedia.getMediaId(), serializableMedia.getLocalMediaFilename());
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getLocalMediaFilename() {
        return localMediaFilename;
    }

    /**
     * Two Media are equal only when the file name, media id and MIME type all match, with null
     * matching null; the getClass check keeps subclass instances unequal to a plain Media.
     */
    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final Media media = (Media) o;
            if (localMediaFilename != null ? localMediaFilename.equals(media.localMediaFilename) : media.localMediaFilename == null) {
                if (mediaId != null ? mediaId.equals(media.mediaId) : media.mediaId == null) {
                    if (mimeType != null ? mimeType.equals(media.mimeType) : media.mimeType == null) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Uses the same three fields as equals, so equal Media always hash alike; null fields add 0.
     */
    @Override
    public int hashCode() {
        int result = mimeType != null ? mimeType.hashCode() : 0;
        result = 31 * result + (mediaId != null ? mediaId.hashCode() : 0);
        result = 31 * result + (localMediaFilename != null ? localMediaFilename.hashCode() : 0);
        return result;
    }
}
