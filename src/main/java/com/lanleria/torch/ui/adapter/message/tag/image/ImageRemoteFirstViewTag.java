/*
 * Row tag for the top-aligned variant of an incoming image message. Besides the image and stamp
 * views it holds the sender photo and nickname views, all looked up from the layout that
 * getLayoutId names. populate loads the image, fills the sender header through
 * RemoteFirstMessageDelegate, and then writes the stamp.
 */
package com.lanleria.torch.ui.adapter.message.tag.image;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Media;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.ui.adapter.message.tag.MessageViewTag;
import com.lanleria.torch.ui.adapter.message.tag.RemoteFirstMessageDelegate;
import com.lanleria.torch.ui.adapter.message.tag.TextViewTagDelegate;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.ui.util.cropping.CroppedNetworkImageView;
import com.solsavia.chat.R;

public class ImageRemoteFirstViewTag extends ViewTag implements MessageViewTag {
    private final ImageView image = (ImageView) getView(R.id.image_remote_first);
    private final CroppedNetworkImageView contactPhoto = (CroppedNetworkImageView) getView(R.id.contact_photo);
    private final TextView contactNickname = (TextView) getView(R.id.contact_nickname_remote_first);
    private final TextView message = (TextView) getView(R.id.message_remote_first);

    protected ImageRemoteFirstViewTag() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_message_image_remote_first;
    }

    @Override
    public void populate(UserTriggeredEventObserver userTriggeredEventObserver, Activity activity, Media media, Message message,
                         int position, boolean topAligned, MediaMessageClickListener mediaMessageClickListener) {
        ImageViewTagDelegate.populate(this.image, media, message, position, topAligned, mediaMessageClickListener);
        // The sender is non-null here because the factory chose a Remote class, which
        // RemoteFirstMessageDelegate requires.
        RemoteFirstMessageDelegate.populate(this.contactPhoto, this.contactNickname, userTriggeredEventObserver, activity, message);
        // Since the sender is non-null, TextViewTagDelegate adds no status icon, only the white
        // stamp.
        TextViewTagDelegate.populate(activity, this.message, message);
    }
}
