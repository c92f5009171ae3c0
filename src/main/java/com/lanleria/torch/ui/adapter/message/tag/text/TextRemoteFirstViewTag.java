/*
 * Renders a plain-text chat message in the "remote first" row layout, which also shows the
 * sender's photo and nickname. populate first fills the message text through TextViewTagDelegate,
 * then passes the photo and nickname views, the observer and the message to
 * RemoteFirstMessageDelegate to fill in the sender header.
 */
package com.lanleria.torch.ui.adapter.message.tag.text;

import android.app.Activity;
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

public class TextRemoteFirstViewTag extends ViewTag implements MessageViewTag {

    /**
     * All three views are looked up by id once per tag, during construction after the ViewTag
     * constructor, and are reused each time the row is rebound.
     */
    private final TextView message = (TextView) getView(R.id.message_remote_first);
    private final CroppedNetworkImageView contactPhoto = (CroppedNetworkImageView) getView(R.id.contact_photo);
    private final TextView contactNickname = (TextView) getView(R.id.contact_nickname_remote_first);

    protected TextRemoteFirstViewTag() {
    }

    protected int getLayoutId() {
        return R.layout.list_message_text_remote_first;
    }


    public void populate(UserTriggeredEventObserver observer, Activity activity, Media media, Message data, int idx, boolean shouldLoadWideImage, MediaMessageClickListener listener) {
        TextViewTagDelegate.populate(activity, message, data);
        RemoteFirstMessageDelegate.populate(contactPhoto, contactNickname, observer, activity, data);
    }
}
