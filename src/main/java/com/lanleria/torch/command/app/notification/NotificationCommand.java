/*
 * Shows the system notification for new messages in a conversation. With no message id it builds
 * an inbox-style notification listing the new text messages. Given a message id, it builds a
 * big-picture notification for that image message. Image messages met while building the text
 * notification are not drawn inline. Instead they are handed to NotificationCommandBuffer as
 * separate commands carrying the image's local id. Nothing is shown while the app is active and
 * the user is viewing this conversation or the conversation list. Two commands for the same
 * conversation and message compare equal and hash alike.
 */
package com.lanleria.torch.command.app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Pair;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.core.AppManager;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Conversation;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.manager.MessageManager;
import com.lanleria.torch.ui.activity.ConversationActivity;
import com.lanleria.torch.ui.fragment.ConversationListFragment;
import com.lanleria.torch.ui.util.cropping.CroppedImageViewDelegate;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

import java.io.File;
import java.util.List;

public class NotificationCommand extends Command {

    private static final long serialVersionUID = -1658197193205327837L;

    /**
     * These are static, set once at class load and shared by every command.
     */
    private static final TorchApplication context = TorchApplication.instance;
    private static final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private static final ConversationManager conversationManager = ConversationManager.INSTANCE;
    private static final MessageManager messageManager = MessageManager.INSTANCE;

    private final String mConversationId;
    /**
     * Null selects text mode; a value selects image mode for that message.
     */
    private final Long messageLocalId;

    public NotificationCommand(String conversationId) {
        this(conversationId, null);
    }

    public NotificationCommand(String conversationId, Long messageId) {
        super(CommandType.DB);
        mConversationId = conversationId;
        messageLocalId = messageId;
    }

    @Override
    public CommandResult execute() {
        CommandResult ret;
        
        // A null conversation id is reported as an unexpected error and is not retried.
        if (mConversationId == null) {
            ret = unexpectedError("Could not show notification, conversation ID was null");
        } else if (AppManager.INSTANCE.getMode().isActive()
                && (mConversationId.equals(conversationManager.getCurrentConversationId()) || ConversationListFragment.class.equals(Preference.CurrentFragment.get()))) {
            // The user can already see the messages, so success is returned without showing
            // anything.
            ret = CommandResult.ESuccess;
        } else {
            // The lookup and build run only while updateRetryCount allows another attempt.
            ret = updateRetryCount();
            if (ret.isRetry()) {
                Conversation conversation = conversationManager.getConversation(mConversationId);
                if (conversation == null) {
                    ret = unexpectedError("Could not show notification, conversation was not created in DB");
                } else {
                    DbMessage dbMessage = messageManager.get(messageLocalId);
                    // A null message selects the inbox-style text path further down.
                    Message message = Message.from(dbMessage, conversation.getType());
                    // Loads as many recent messages as the conversation reports as new.
                    List<Message> messages = messageManager.getMessages(mConversationId, conversation.getNumberNewMessages(), true, false);
                    if (messages.isEmpty()) {
                        // No new messages yields EFailed, so no empty notification is built.
                        ret = CommandResult.EFailed;
                    } else {
                        // Text notifications share the conversation's id and replace one another,
                        // while each image gets its own id from its message.
                        int notificationId = message == null ? conversation.getNotificationId() : message.getNotificationId();
                        int numNewMessages = getNumberOfNewMessages(messages);
                        // In text mode, when no new text exists but the newest loaded message has
                        // media, only an image command for that message is buffered. For example,
                        // two new images and no text give a text count of 0, so one command is
                        // buffered for messages.get(0) and nothing is shown now.
                        if (numNewMessages == 0 && messages.size() != 0 && messages.get(0).getMedia() != null) {
                            NotificationCommandBuffer.INSTANCE.buffer(new NotificationCommand(conversation.getId(), messages.get(0).getLocalId()));
                        } else {
                            Notification notification;
                            if (message == null) {
                                String title = getMessageTitle(messages);
                                NotificationCompat.Builder builder = getBuilder(conversation, title, numNewMessages, notificationId);
                                notification = buildMessageNotification(conversation, messages, builder);
                            } else {
                                String title = getImageTitle(message);
                                NotificationCompat.Builder builder = getBuilder(conversation, title, numNewMessages, notificationId);
                                notification = buildImageNotification(message, builder);
                            }
                            // A zero count, or an image file that was not found, means nothing is
                            // shown, though the command still succeeds.
                            if (numNewMessages > 0 && notification != null) {
                                showNotification(notification, notificationId);
                            }
                        }
                        ret = CommandResult.ESuccess;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Counts the loaded messages of the kind this command is for. For example, three texts and one
     * image give 3 in text mode and 1 in image mode.
     */
    private int getNumberOfNewMessages(List<Message> messages) {
        int textMessages = 0;
        int imageMessages = 0;
        for (Message message : messages) {
            if (message.getMedia() == null) {
                textMessages++;
            } else {
                imageMessages++;
            }     
        }

        return (messageLocalId == null) ? textMessages : imageMessages;
    }

    /**
     * One-to-one chats use a plain image prefix; other chats name the sender in the title.
     */
    private String getImageTitle(Message message) {
        return message.getConversationType().isOneToOne()
                ? TorchApplication.instance.getString(R.string.message_image_prefix)
                : TorchApplication.instance.getString(R.string.user_sent_an_image, message.getSender().getNickName());
    }

    /**
     * The builder carries the conversation icon, the conversation name, the given text, the count
     * as the badge number, auto-cancel on tap, and a tap intent tied to the notification id.
     */
    private NotificationCompat.Builder getBuilder(Conversation conversation, String message, int numNewMessages, int notificationId) {
        BitmapDrawable conversationIcon = CroppedImageViewDelegate.getConversationIcon(mConversationId, CroppedImageViewDelegate.IconType.Notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(TorchApplication.instance)
                .setLargeIcon(conversationIcon.getBitmap())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(conversation.getName())
                .setContentText(message)
                .setNumber(numNewMessages)
                .setAutoCancel(true);

        PendingIntent pendingIntent = getPendingIntent(notificationId);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    private String getMessageTitle(List<Message> messages) {
        // The collapsed text is that of the first loaded message, or null when the list is empty.
        return messages == null || messages.isEmpty() ? null : getMessageText(messages.get(0));
    }

    private Notification buildImageNotification(Message message, NotificationCompat.Builder builder) {
        Notification notification;
        File imageFile = FileHelper.INSTANCE.getAlbumFile(message.getMedia().getLocalMediaFilename(), false);
        if (imageFile != null) {

            // The image is loaded scaled to the screen's size and resolution before it is set as
            // the big picture.
            Pair<Integer, Integer> dimensions = BitmapHelper.getScreenDimensions();
            Bitmap bitmap = BitmapHelper.INSTANCE.loadResizedBitmapFromFile(imageFile.getAbsolutePath(), dimensions.first, dimensions.second, BitmapHelper.getScreenResolution());
            notification = new NotificationCompat
                    .BigPictureStyle(builder)
                    .bigPicture(bitmap)
                    .setSummaryText(getImageTitle(message))
                    .build();
        } else {
            notification = null;
        }
        return notification;
    }

    /**
     * Builds one inbox line per text message and sends each media message to the buffer as its own
     * image command. In one-to-one chats each line is plain text, and the expanded title becomes
     * the nickname of the last message whose sender is non-null. In other chats each line is
     * prefixed with the sender's name in bold, parsed through Html.fromHtml.
     */
    private Notification buildMessageNotification(Conversation conversation, List<Message> messages, NotificationCompat.Builder builder) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String messageSender = "";
        CharSequence message = null;
        for (Message m : messages) {
            if (m.getMedia() == null) {
                String messageText = getMessageText(m);
                if (conversation.getType().isOneToOne()) {
                    Contact sender = m.getSender();
                    if (sender != null) {
                        inboxStyle.setBigContentTitle(sender.getNickName());
                    }
                    if (message == null) { // Set message to first text message if not first message already
                        message = messageText;
                    }
                    inboxStyle.addLine(messageText);
                } else {
                    String currentMessageSender = getMessageSender(m);
                    if (!messageSender.equals(currentMessageSender)) {
                        messageSender = currentMessageSender;
                    }
                    CharSequence text = Html.fromHtml(String.format("<b>%1$s</b> %2$s", currentMessageSender, messageText));
                    if (message == null) { // Set message to first text message if not first message already
                        message = text;
                    }
                    inboxStyle.addLine(text);
                }
            } else {
                // Each image in the batch is deferred to the buffer as a separate image-mode
                // command.
                NotificationCommandBuffer.INSTANCE.buffer(new NotificationCommand(conversation.getId(), m.getLocalId()));
            }
        }

        builder.setStyle(inboxStyle);

        return builder.build();
    }

    private PendingIntent getPendingIntent(int notificationId) {
        // The back stack is built so that leaving the opened conversation returns to its parent
        // screen. The notification id serves as the request code, so each notification keeps its
        // own PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
        Intent conversationIntent = ConversationActivity.getIntent(context, mConversationId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(ConversationActivity.class);
        stackBuilder.addNextIntent(conversationIntent);
        return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT);
    }

    private void showNotification(Notification notification, int notificationId) {
        // Adds the default sound, vibration and lights, then sets the LED to the app colour, 300
        // ms on and 1000 ms off.
        notification.defaults |= Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = context.getResources().getColor(R.color.torch_main);
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        mNotificationManager.notify(notificationId, notification);
    }

    private String getMessageSender(Message messageItem) {
        // Messages without a sender are attributed to the app name.
        return messageItem.getSender() == null ? context.getString(R.string.app_name) : messageItem.getSender().getNickName();
    }

    private String getMessageText(Message messageItem) {
        // Media messages show a "sent an image" line naming the sender instead of their URI.
        return messageItem.getMedia() == null ? messageItem.getTextOrUri() : context.getString(R.string.user_sent_an_image, messageItem.getSender().getNickName());
    }

    @Override
    public void handleFailure() {
        L.logCommandFailure(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationCommand that = (NotificationCommand) o;

        if (mConversationId != null ? !mConversationId.equals(that.mConversationId) : that.mConversationId != null)
            return false;
        if (messageLocalId != null ? !messageLocalId.equals(that.messageLocalId) : that.messageLocalId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mConversationId != null ? mConversationId.hashCode() : 0;
        result = 31 * result + (messageLocalId != null ? messageLocalId.hashCode() : 0);
        return result;
    }
}
