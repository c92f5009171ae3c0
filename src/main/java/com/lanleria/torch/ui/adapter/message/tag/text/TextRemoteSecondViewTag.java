/*
 * Renders a plain-text chat message in the "remote second" row layout. The layout comes from
 * getLayoutId, the message TextView is looked up by id, and populate hands that view, the activity
 * and the message to the shared TextViewTagDelegate.
 */
package com.lanleria.torch.ui.adapter.message.tag.text;

import android.app.Activity;
import android.widget.TextView;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Media;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.ui.adapter.message.tag.MessageViewTag;
import com.lanleria.torch.ui.adapter.message.tag.TextViewTagDelegate;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

public class TextRemoteSecondViewTag extends ViewTag implements MessageViewTag {

    /**
     * Looked up once per tag, during construction, after the ViewTag constructor has run, and
     * reused on every rebind.
     */
    private final TextView message = (TextView) getView(R.id.message_remote_second);

    protected TextRemoteSecondViewTag() {
    }

    protected int getLayoutId() {
        return R.layout.list_message_text_remote_second;
    }

    public void populate(UserTriggeredEventObserver observer, Activity activity, Media media, Message data, int idx, boolean shouldLoadWideImage, MediaMessageClickListener listener) {
        TextViewTagDelegate.populate(activity, message, data);
    }
}
