/*
 * Copies the id and URL of an IMediaUpload into final fields, giving an immutable value that Java
 * serialization can write out and read back.
 */
package com.lanleria.torch.command.app.media;

import com.pritanix.messenger.model.media.IMediaUpload;

import java.io.Serializable;

/**
 * Serializable copy of the upload slot the server handed out, so a persisted upload command can
 * resume after a restart.
 */
public class SerializableMediaUpload implements IMediaUpload, Serializable {

    private static final long serialVersionUID = 6224395870521340727L;

    private final String id;
    private final String url;

    /**
     * Both values are read once at construction, and the source must not be null.
     */
    public SerializableMediaUpload(IMediaUpload mediaUpload) {
        this.id = mediaUpload.getId();
        this.url = mediaUpload.getUrl();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
