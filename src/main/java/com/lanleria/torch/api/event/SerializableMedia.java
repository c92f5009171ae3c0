/*
 * Serializable media value holding a mime type, a media id and an optional local file name,
 * compared and hashed on all three fields.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.message.IMedia;

import java.io.Serializable;

/**
 * Serializable API model object for our internal {@link IMedia} model
 * objects.
 *
 */
public class SerializableMedia implements IMedia, Serializable{
	
	private static final long serialVersionUID = -7039561108027L;
	
    private String mimeType;
    private String localMediaFilename;
    private String mediaId;
    
    
    /**
     * The constructor takes the media id before the local file name, which differs from the field
     * order; swapping the arguments would store them in the wrong fields.
     */
    public SerializableMedia(String mimeType, String mediaId, String localMediaFileName) {
    	super();
    	this.mimeType = mimeType;
    	this.localMediaFilename = localMediaFileName;
    	this.mediaId = mediaId;
    }

    public String getMimeType() {
        return mimeType;
    }

	/**
	 * The setters from the media interface ignore their argument, so nothing changes these values
	 * after construction.
	 */
	@Override
	public void setMimeType(String mimeType) {
		// no-op
	}

    public String getMediaId() {
        return mediaId;
    }

	@Override
	public void setMediaId(String mediaId) {
		// no-op
	}
    
    public String getLocalMediaFilename() {
        return localMediaFilename;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SerializableMedia that = (SerializableMedia) o;

		// Two instances are equal only if all three fields match, with null matching null; copies
		// made from received messages have a null file name, so they equal each other whenever
		// type and id match.
		if (localMediaFilename != null ? !localMediaFilename.equals(that.localMediaFilename) : that.localMediaFilename != null)
			return false;
		if (mediaId != null ? !mediaId.equals(that.mediaId) : that.mediaId != null) return false;
		if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash combines mime type, media id and file name in that order with multiplier 31,
		// counting null as 0, so all-null fields hash to 0, in line with equals.
		int result = mimeType != null ? mimeType.hashCode() : 0;
		result = 31 * result + (mediaId != null ? mediaId.hashCode() : 0);
		result = 31 * result + (localMediaFilename != null ? localMediaFilename.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "SerializableMedia{" +
				"mimeType='" + mimeType + '\'' +
				", mediaId='" + mediaId + '\'' +
				", localMediaFilename='" + localMediaFilename + '\'' +
				'}';
	}
}
