package com.pritanix.versyplus.holder.gallery;

import com.pritanix.versyplus.common.upload.UploadMedia;

/**
 * Upload view types are 11 to 14, apart from the feed holder codes 1 to 9.
 */
public class MediaViewHolderUtils {

    private MediaViewHolderUtils() {

    }

    // returns the adapter view type for the given upload item
    public static int getUploadViewHolder(UploadMedia uploadMedia) {
        int vh;
        // Order decides overlaps: camera preview beats image, image beats video, and anything else
        // is 13.
        if (uploadMedia.getCameraPreview()) {
            vh = 11;
        } else if (uploadMedia.getImageGallery()) {
            vh = 12;
        } else if (uploadMedia.getVideoGallery()) {
            vh = 14;
        } else {
            vh = 13;
        }

        return vh;
    }
}
