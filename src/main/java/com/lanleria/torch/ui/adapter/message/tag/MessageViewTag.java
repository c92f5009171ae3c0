/*
 * Contract for message row tags. MessageViewTagFactory casts each recycled tag to this interface
 * and calls populate with the message's media, the message, its list index and the alignment flag.
 * The nested listener reports a tap on a message image, together with that index and message.
 */
package com.lanleria.torch.ui.adapter.message.tag;

import android.app.Activity;
import android.widget.ImageView;

import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Media;
import com.lanleria.torch.data.app.Message;

public interface MessageViewTag {
    void populate(final UserTriggeredEventObserver userTriggeredEventObserver, final Activity activity,
                  final Media media, final Message message, final int position, final boolean topAligned,
                  final MediaMessageClickListener mediaMessageClickListener);

    interface MediaMessageClickListener {
        void onMediaClick(ImageView imageView, int messageIndex, Message message);
    }
}
