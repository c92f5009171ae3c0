/*
 * Picks one of eight row tag classes for a message, then binds the message to it. Whether the
 * message has media chooses the image or text family, a null sender selects the Local classes and
 * a non-null sender the Remote ones, and topAligned selects the First or Second variant. The
 * chosen class and the convertView go to ViewTag.recycleView, and the tag it returns is cast to
 * MessageViewTag and populated before being handed back.
 */
package com.lanleria.torch.ui.adapter.message.tag;

import android.app.Activity;
import android.view.View;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.ui.adapter.message.tag.image.ImageLocalFirstViewTag;
import com.lanleria.torch.ui.adapter.message.tag.image.ImageLocalSecondViewTag;
import com.lanleria.torch.ui.adapter.message.tag.image.ImageRemoteFirstViewTag;
import com.lanleria.torch.ui.adapter.message.tag.image.ImageRemoteSecondViewTag;
import com.lanleria.torch.ui.adapter.message.tag.text.TextLocalFirstViewTag;
import com.lanleria.torch.ui.adapter.message.tag.text.TextLocalSecondViewTag;
import com.lanleria.torch.ui.adapter.message.tag.text.TextRemoteFirstViewTag;
import com.lanleria.torch.ui.adapter.message.tag.text.TextRemoteSecondViewTag;
import com.lanleria.torch.ui.util.ViewTag;

public class MessageViewTagFactory {

    public static ViewTag getTag(final View convertView, final UserTriggeredEventObserver userTriggeredEventObserver, final Activity activity,
                                        final Message message, final MessageViewTag.MediaMessageClickListener mediaMessageClickListener, final int messageIndex,
                                        final boolean topAligned) {

        // Example: a message with media, a null sender and topAligned false goes to
        // getImageViewTag(true, false), which yields ImageLocalSecondViewTag.
        @SuppressWarnings("unchecked") final Class<? extends ViewTag> tagClass =
                message.getMedia() == null
                        ? getTextViewTag(message.getSender() == null, topAligned)
                        : getImageViewTag(message.getSender() == null, topAligned);
        // The cast on the next line requires the tag returned here to implement MessageViewTag;
        // otherwise it throws ClassCastException.
        final ViewTag viewTag = ViewTag.recycleView(tagClass, convertView);
        ((MessageViewTag) viewTag).populate(userTriggeredEventObserver, activity, message.getMedia(),
                message, messageIndex, topAligned, mediaMessageClickListener);
        return viewTag;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends ViewTag> getImageViewTag(final boolean isLocal, final boolean topAligned) {
        // The outer test is isLocal and the inner one is topAligned: (true, true) gives
        // LocalFirst, (true, false) LocalSecond, (false, true) RemoteFirst and (false, false)
        // RemoteSecond.
        return isLocal
                ? topAligned
                ? ImageLocalFirstViewTag.class
                : ImageLocalSecondViewTag.class
                : topAligned
                ? ImageRemoteFirstViewTag.class
                : ImageRemoteSecondViewTag.class;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends ViewTag> getTextViewTag(final boolean isLocal, final boolean topAligned) {
        // The same two-level choice as getImageViewTag, applied to the text tag classes.
        return isLocal
                ? topAligned
                ? TextLocalFirstViewTag.class
                : TextLocalSecondViewTag.class
                : topAligned
                ? TextRemoteFirstViewTag.class
                : TextRemoteSecondViewTag.class;
    }
}
