/*
 * Row tag for an image message with a null sender in its top-aligned variant, selected by
 * MessageViewTagFactory. Its image and text views are looked up by id in field initialisers from
 * the layout that getLayoutId names. populate first loads the image through ImageViewTagDelegate,
 * then writes the stamp and status icon through TextViewTagDelegate.
 */
package com.lanleria.torch.ui.adapter.message.tag.image;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Media;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.ui.adapter.message.tag.MessageViewTag;
import com.lanleria.torch.ui.adapter.message.tag.TextViewTagDelegate;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

public class ImageLocalFirstViewTag extends ViewTag implements MessageViewTag {
    private final ImageView image = (ImageView) getView(R.id.image_local_first);
    private final TextView message = (TextView) getView(R.id.message_local_first);

    protected ImageLocalFirstViewTag() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_message_image_local_first;
    }

    @Override
    public void populate(UserTriggeredEventObserver userTriggeredEventObserver, Activity activity, Media media, Message message,
                         int position, boolean topAligned, MediaMessageClickListener mediaMessageClickListener) {
        // The factory selects this tag only for messages with media, so media is non-null here as
        // ImageViewTagDelegate requires. topAligned is true, so the bitmap is requested at the
        // first width and height.
        ImageViewTagDelegate.populate(this.image, media, message, position, topAligned, mediaMessageClickListener);
        TextViewTagDelegate.populate(activity, this.message, message);
    }
}
