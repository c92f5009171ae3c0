/*
 * Uninstantiable static helper that chooses which holder layout an upload item gets.
 */
package com.pritanix.versyplus.holder.gallery;

import com.pritanix.versyplus.common.upload.UploadMedia;
import com.pritanix.versyplus.misc.VersyConstants;

public class MediaViewHolderUtils {

    private MediaViewHolderUtils() {

    }

    // returns the adapter view type for the given upload item
    public static int getUploadViewHolder(UploadMedia uploadMedia) {
        int vh;
        // Flags are checked in the order camera preview, image gallery, video gallery, so an item
        // with several flags set takes the first; an item with none becomes a gallery preview.
        if (uploadMedia.getCameraPreview()) {
            vh = VersyConstants.HOLDER_TYPE_CAMERA_PREVIEW;
        } else if (uploadMedia.getImageGallery()) {
            vh = VersyConstants.HOLDER_TYPE_IMAGE_GALLERY_SELECT;
        } else if (uploadMedia.getVideoGallery()) {
            vh = VersyConstants.HOLDER_TYPE_VIDEO_GALLERY_SELECT;
        } else {
            vh = VersyConstants.HOLDER_TYPE_GALLERY_PREVIEW;
        }

        return vh;
    }
}
