/*
 * Wraps MessageDao for the rest of the app. Each write builds or changes a DbMessage, fills in its
 * conversation, sender, text or media, timestamp and MessageState, then stores it with create or
 * update. Own messages go in as ESending and later get their server id and a sent or failed state.
 * Received messages are looked up by server id first, so a repeated delivery stores nothing new.
 * Conversations and friends missing from the database are created on the way through
 * ConversationManager and FriendManager. Database errors are logged and swallowed, so callers get
 * null, zero or an empty list, and a failed save still returns the object.
 */
package com.lanleria.torch.manager;

import android.os.Bundle;

import com.lanleria.torch.ServiceLocator;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.api.event.SerializableMedia;
import com.lanleria.torch.data.ConversationType;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.app.Message;
import com.lanleria.torch.data.db.dao.MessageDao;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.DateUtils;
import com.lanleria.torch.util.L;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solsavia.chat.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stores and reads the messages of the conversations: own messages from sending to sent or
 * failed, received ones, control messages (conversation created, friend joined or left) and the
 * media files of image messages.
 */
public enum MessageManager {
    INSTANCE;

    /** The most messages a conversation screen loads. */
    public static final int MAX_NUMBER_OF_MESSAGES_PER_CONV = 200;

    private final MessageDao messageDao;

    private MessageManager() {
        // The DAO is fetched once, when the enum constant is first used, so ServiceLocator must
        // already hold it before any call is made here.
        messageDao = ServiceLocator.INSTANCE.messageDao;
    }

    /**
     * @return the message with this server id, or null
     */
    public DbMessage get(String messageId) {
        DbMessage dbMessage = null;
        try {
            // The server id is looked up with a plain column query; if several rows share it, the
            // first one returned is used.
            List<DbMessage> messages = messageDao.queryForEq(DbMessage.ID, messageId);
            if (!messages.isEmpty()) {
                dbMessage = messages.get(0);
            }
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        return dbMessage;
    }

    /**
     * @return the message with this local id, or null
     */
    public DbMessage get(Long localId) {
        // A null local id gives null without querying.
        return localId == null ? null : messageDao.getMessage(localId);
    }

    /**
     * Messages of a conversation, at most limit of them: the newest ones or the oldest ones,
     * returned oldest first or newest first.
     */
    public List<Message> getMessages(String conversationId, int limit, boolean newest, boolean ascending) {
        // The conversation type comes from the id alone and decides how the rows are turned into
        // Message objects.
        ConversationType conversationType = ConversationUtils.isOneToOneConversation(conversationId) ? ConversationType.ONE_TO_ONE : ConversationType.ONE_TO_MANY;
        return Message.from(getDbMessages(conversationId, limit, newest, ascending), conversationType);
    }

    public List<DbMessage> getDbMessages(String conversationId, int limit, boolean newest, boolean ascending) {
        List<DbMessage> messages = new ArrayList<DbMessage>();
        try {
            QueryBuilder<DbMessage, Long> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq(DbMessage.CONVERSATION_ID, conversationId);
            // When newest is true the order is descending, so limit keeps the latest rows;
            // otherwise it is ascending and keeps the earliest. Example: with 500 messages, limit
            // 200 and newest true, the query returns messages 500 down to 301.
            queryBuilder.orderBy(DbMessage.MSG_TIMESTAMP, !newest).orderBy(DbMessage.ID_LOCAL, !newest).limit((long) limit);
            messages = queryBuilder.query();
            // The query returns rows newest first exactly when newest is true, so the list is
            // reversed when that differs from the order asked for. Example: newest true and
            // ascending true gives rows newest first, reversed to oldest first; newest false and
            // ascending false gives oldest first, reversed to newest first.
            if (newest == ascending) {
                Collections.reverse(messages);
            }
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        return messages;
    }

    public int getNumberOfMessagesForTheLast24Hours(String conversationId) {
        long count = 0;
        try {
            // Counts messages stamped after now minus DateUtils.MILLS_IN_DAY, on the same
            // millisecond clock the save methods use. An unknown conversation id counts 0.
            count = messageDao.queryBuilder().where().eq(DbMessage.CONVERSATION_ID, conversationId)
                    .and().gt(DbMessage.MSG_TIMESTAMP, new Date().getTime() - DateUtils.MILLS_IN_DAY)
                    .countOf();
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        return (int) count;
    }

    /**
     * Stores an own message before it is sent: no sender, state sending, the time now.
     */
    public DbMessage saveMessageSending(SerializableMedia media, String text, String conversationId) {
        DbMessage dbMessage = new DbMessage();
        // A conversation that is not stored yet is created as a placeholder, so the message has a
        // row to point to.
        dbMessage.setConversation(ConversationManager.INSTANCE.getDbConversationOrCreateTemp(conversationId));
        dbMessage.setTextOrUri(text);
        dbMessage.setMedia(media);
        dbMessage.setHasMedia(media != null);
        // No server id is set yet; setMessageSentOrFailed adds it later, finding the message by
        // its local id.
        dbMessage.setTimeStamp(new Date().getTime());
        dbMessage.setState(MessageState.ESending);
        return save(dbMessage);
    }

    /**
     * Stores a received message. A message already stored under its server id is not stored
     * again. Image messages get their own notification id.
     */
    public DbMessage saveMessageReceived(String messageId, SerializableMedia media, String senderId, String text,
                                         String conversationId, long timeStamp) {
        // Because the server id is checked first, a repeated delivery returns the stored row
        // unchanged, even if the new text or timestamp differ.
        DbMessage dbMessage = get(messageId);
        if (dbMessage == null) {
            dbMessage = new DbMessage();
            dbMessage.setId(messageId);
            dbMessage.setSender(FriendManager.INSTANCE.getOrCreateFriend(senderId, true));
            // a one-to-one conversation is made for real (with the ghost friend just created), as
            // ProcessMessageCommand does; only an unknown group gets a placeholder to import
            dbMessage.setConversation(ConversationUtils.isOneToOneConversation(conversationId)
                    ? ConversationManager.INSTANCE.getOrCreateOneToOneConversation(conversationId)
                    : ConversationManager.INSTANCE.getDbConversationOrCreateTemp(conversationId));
            dbMessage.setTextOrUri(text);
            dbMessage.setMedia(media);
            dbMessage.setHasMedia(media != null);
            dbMessage.setTimeStamp(timeStamp);
            dbMessage.setState(MessageState.EReceived);
            if (media != null) {
                // Messages without media get no notification id, so
                // MessageDao.getMessageNotificationIds skips them.
                dbMessage.setNotificationId(ConversationManager.INSTANCE.getNextNotificationId());
            }
            save(dbMessage);
        }
        return dbMessage;
    }

    /**
     * Stores a control message about the conversation, from the friend it is about (none for
     * "conversation created"), with the text that the state and the friend's nickname give.
     */
    public DbMessage createAndSaveControlMessage(Bundle bundle, DbConversation conversation, MessageState state,
                                                 long timeStamp, DbFriend friend) {
        DbMessage dbMessage = new DbMessage();
        dbMessage.setConversation(conversation);
        dbMessage.setSender(friend);
        dbMessage.setState(state);
        dbMessage.setTimeStamp(timeStamp);
        dbMessage.setHasMedia(false);
        // Any state other than created or joined gets the "left" text, so callers must pass one of
        // the three control states.
        int text = state == MessageState.ECntrlConversationCreated ? R.string.control_conversation_created
                : state == MessageState.ECntrlFriendJoined ? R.string.control_friend_joined : R.string.control_friend_left;
        // Contact.from is called only when there is a friend; for a null friend, null is passed as
        // the format argument.
        dbMessage.setTextOrUri(TorchApplication.instance.getString(text, friend == null ? null : Contact.from(friend).getNickName()));
        return save(dbMessage);
    }

    public DbMessage createAndSaveControlMessage(Bundle bundle, DbConversation conversation, MessageState state,
                                                 long timeStamp, Contact contact) {
        // The contact's id is looked up, or made into a friend, before the DbFriend overload runs.
        return createAndSaveControlMessage(bundle, conversation, state, timeStamp,
                FriendManager.INSTANCE.getOrCreateFriend(contact.getId(), true));
    }

    /**
     * An own message is sent (with the id the server gave it) or failed.
     */
    public void setMessageSentOrFailed(Long localId, MessageState state, String messageId) {
        DbMessage dbMessage = get(localId);
        // An unknown local id is ignored without any sign to the caller.
        if (dbMessage != null) {
            dbMessage.setState(state);
            // A failed send comes with no server id, so a null messageId leaves the stored id as
            // it was.
            if (messageId != null) {
                dbMessage.setId(messageId);
            }
            update(dbMessage);
        }
    }

    public void setMessageDelivered(String messageId) {
        DbMessage dbMessage = get(messageId);
        if (dbMessage != null) {
            dbMessage.setState(MessageState.EDelivered);
            update(dbMessage);
        }
    }

    /**
     * The image of the message now has a media id on the server and a file on the phone.
     */
    public void updateMediaMessageWithMediaId(String mediaId, String fileName, DbMessage dbMessage) {
        SerializableMedia media = dbMessage.getMedia();
        // The mime type is carried over from the old media, or is null when the message had none,
        // while the id and file name are replaced.
        dbMessage.setMedia(new SerializableMedia(media == null ? null : media.getMimeType(), mediaId, fileName));
        dbMessage.setHasMedia(true);
        update(dbMessage);
    }

    /**
     * Copies a message into another conversation (when a chat becomes a group).
     */
    public DbMessage copyMessage(DbMessage message, String conversationId) {
        DbMessage copy = new DbMessage();
        // The copy is a new row in the target conversation without the server id, so get(String)
        // still finds only the original.
        copy.setConversation(ConversationManager.INSTANCE.getDbConversationOrCreateTemp(conversationId));
        copy.setSender(message.getSender());
        copy.setTextOrUri(message.getTextOrUri());
        copy.setMedia(message.getMedia());
        copy.setHasMedia(message.isHasMedia());
        copy.setTimeStamp(message.getTimeStamp());
        copy.setState(message.getState());
        return save(copy);
    }

    private DbMessage save(DbMessage dbMessage) {
        try {
            messageDao.create(dbMessage);
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        return dbMessage;
    }

    private void update(DbMessage dbMessage) {
        try {
            messageDao.update(dbMessage);
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
    }
}
