/*
 * Loads a message image into an ImageView asynchronously and attaches the tap listener. Both steps
 * are skipped when the view already shows the same file. The view's tag records the file name last
 * loaded successfully, and comparing against it avoids reloading when a row is bound again to the
 * same image. Top-aligned rows request the bitmap at the first dimensions and the others at the
 * second.
 */
package com.lanleria.torch.ui.adapter.message.tag.image;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.data.app.Media;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.ui.adapter.message.tag.MessageViewTag;
import com.solsavia.chat.R;

public class ImageViewTagDelegate {
    /**
     * Passed to setPhotoAsync as the animation-duration argument.
     */
    private static final int animationDuration = 300;
    private static final Resources resources = TorchApplication.instance.getResources();
    /**
     * getDimension returns pixels as a float, and the cast truncates them to whole pixels.
     */
    private static final int widthFirst = (int) resources.getDimension(R.dimen.list_message_image_width);
    private static final int heightFirst = (int) resources.getDimension(R.dimen.list_message_image_height);
    private static final int widthSecond = (int) resources.getDimension(R.dimen.list_message_image_second_width);
    private static final int heightSecond = (int) resources.getDimension(R.dimen.list_message_image_second_height);

    public static void populate(final ImageView image, Media media, final Message message, final int position,
                                final boolean topAligned, final MessageViewTag.MediaMessageClickListener mediaMessageClickListener) {
        // Prefers the local file name and falls back to the media id; media must be non-null.
        final String fileName = media.getLocalMediaFilename() == null ? media.getMediaId() : media.getLocalMediaFilename();
        // With a null name nothing is loaded and no listener is set. A name equal to the current
        // tag means the image is already shown.
        if (fileName != null && !fileName.equals(image.getTag())) {
            BitmapHelper.INSTANCE.setPhotoAsync(new BitmapHelper.SetPhotoListener() {
                @Override
                public void onPhotoUnavailable(final String photoName, final BitmapHelper.ProfileImageError error) {
                }

                @Override
                public void onPhotoSet(final int width, final int height) {
                    // The tag is set only on success, so a failed load leaves it unchanged and the
                    // next populate tries again.
                    image.setTag(fileName);
                }
            }, image, topAligned ? widthFirst : widthSecond, topAligned ? heightFirst : heightSecond,
                    null, fileName, false, animationDuration, 0);

            // The listener is set only when a load starts and a listener is supplied; it reports
            // the position and message captured at this call.
            if (mediaMessageClickListener != null) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaMessageClickListener.onMediaClick(image, position, message);
                    }
                });
            }
        }
    }
}
