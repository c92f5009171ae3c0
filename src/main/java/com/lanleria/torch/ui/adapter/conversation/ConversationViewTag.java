/*
 * Binds one conversation to a list row. The row shows the name, a last message preview with a
 * sender prefix in group chats, an unread count badge, the formatted time, a thumbnail or group
 * icon, and read or unread colours. The shown time starts as the conversation's last seen time and
 * becomes the last message's timestamp when the preview view exists. The colours are static and
 * are resolved once from the application resources when the class loads.
 */
package com.lanleria.torch.ui.adapter.conversation;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.ui.util.cropping.CroppedNetworkImageView;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.DateUtils;
import com.lanleria.torch.util.UserUtils;
import com.solsavia.chat.R;

/**
 * Contains the various subviews that make up a conversation as well as their behaviour.
 * Supports both one to one and many to many.
 *
 * @see ViewTag
 */

public class ConversationViewTag extends ViewTag {

    /**
     * Resolved at class load through the application instance, so that instance must exist before
     * this class is first touched.
     */
    private static final Resources resources                   = TorchApplication.instance.getResources();
    private static final int       unreadBackgroundColour      = resources.getColor(R.color.torch_list_item_background_unread);
    private static final int       unreadMessageColour         = resources.getColor(R.color.torch_font_dark);
    private static final int       defaultBackgroundColour     = resources.getColor(R.color.torch_list_item_background);
    private static final int       defaultMessageColour        = resources.getColor(R.color.torch_font_medium);

    private final TextView contactName      = (TextView) getView(R.id.textview_contact_name);
    private final TextView lastMessage      = (TextView) getView(R.id.textview_last_msg);
    private final TextView newMessageCount  = (TextView) getView(R.id.textview_newmsg_count);
    private final TextView lastMessageTime  = (TextView) getView(R.id.textview_chat_time);

    private final CroppedNetworkImageView image       = (CroppedNetworkImageView) getView(R.id.chat_brief_pic);

    protected ImageView activeImageView = (ImageView) getView(R.id.imageview_active_user);

    protected ConversationViewTag() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_conversation_brief;
    }

    public void populate(Conversation conversation) {
        String name = conversation.getName();
        contactName.setText(name);

        // Fallback time, kept only when the layout has no last message view.
        long time = conversation.getLastSeenTime();
        // The preview is skipped if the layout lacks that view. Otherwise the last message is
        // dereferenced directly, so it must not be null.
        if (lastMessage != null) {
            Message message = conversation.getLastMessage();
            Contact sender = message.getSender();
            String prefix;

            // A prefix is added only for one-to-many conversations and only for non-control
            // messages. A null sender takes the string for the user's own messages, and any other
            // sender takes the shortened nickname, each followed by ": ".
            if (conversation.getType().isOneToMany()  && !message.getState().isControlType()) {
                if (sender == null) {
                    prefix = TorchApplication.instance.getString(R.string.me) + ": ";
                } else {
                    prefix = UserUtils.getShortDisplayName(sender.getNickName()) + ": ";
                }
            } else {
                prefix = "";
            }

            String messageString;
            // Messages with media show a fixed image label instead of their text or URI.
            if (message.getMedia() == null){
                messageString = message.getTextOrUri();
            } else {
                messageString = resources.getString(R.string.message_image_prefix);
            }
            lastMessage.setText(prefix + messageString);
            // Once a preview is shown, the time reflects the last message rather than the last
            // seen time.
            time = message.getTimeStamp();
        }

        int numberNewMessages = conversation.getNumberNewMessages();
        if (numberNewMessages > 0) {

            String s;
            // Counts above 99 are capped, so 150 shows as "99+" while 7 shows as "7".
            if (numberNewMessages > 99) {
                s = "99+";
            } else {
                s = "" + numberNewMessages;
            }

            newMessageCount.setText(s);
            newMessageCount.setVisibility(View.VISIBLE);
        } else {
            newMessageCount.setVisibility(View.GONE);
        }

        String convUpdateTime = DateUtils.getFormattedEffectiveDate(time);
        lastMessageTime.setText(convUpdateTime);

        // Only one-to-one conversations load a thumbnail URL, with the one-to-one default image
        // set first. For groups the URL is cleared and the group icon becomes the default.
        if (ConversationUtils.isOneToOneConversation(conversation.getId())) {
            image.setDefaultImageResId(R.drawable.icon_default_1_1);
            image.setImageUrl(conversation.getThumbnailUrl());
        } else {
            image.setImageUrl(null);
            image.setDefaultImageResId(R.drawable.icon_default_group);
        }

        // This uses the same count test as the badge, so a row that shows a badge also gets the
        // unread background and text colours.
        if (numberNewMessages > 0) {
            getView().setBackgroundColor(unreadBackgroundColour);
            if (lastMessage != null) {
                lastMessage.setTextColor(unreadMessageColour);
            }
            lastMessageTime.setTextColor(unreadMessageColour);
        } else {
            getView().setBackgroundColor(defaultBackgroundColour);
            if (lastMessage != null) {
                lastMessage.setTextColor(defaultMessageColour);
            }
            lastMessageTime.setTextColor(defaultMessageColour);
        }
        // The active user indicator is hidden for every conversation row.
        activeImageView.setVisibility(View.GONE);
    }

}
