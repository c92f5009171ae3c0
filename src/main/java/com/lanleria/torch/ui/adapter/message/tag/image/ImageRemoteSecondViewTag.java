/*
 * Row tag for the non-top-aligned variant of an incoming image message, holding only the image and
 * stamp views. Unlike the top-aligned variant it shows no sender photo or nickname. populate loads
 * the image at the second dimensions and then writes the stamp.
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

public class ImageRemoteSecondViewTag extends ViewTag implements MessageViewTag {
    private final ImageView image = (ImageView) getView(R.id.image_remote_second);
    private final TextView message = (TextView) getView(R.id.message_remote_second);

    protected ImageRemoteSecondViewTag() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_message_image_remote_second;
    }

    @Override
    public void populate(UserTriggeredEventObserver userTriggeredEventObserver, Activity activity, Media media, Message message,
                         int position, boolean topAligned, MediaMessageClickListener mediaMessageClickListener) {
        ImageViewTagDelegate.populate(this.image, media, message, position, topAligned, mediaMessageClickListener);
        // The sender is non-null for Remote tags, so the text holds only the stamp, with no status
        // icon.
        TextViewTagDelegate.populate(activity, this.message, message);
    }
}
