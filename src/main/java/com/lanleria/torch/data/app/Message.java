/*
 * Holds one chat message as an immutable, serializable value built from a stored DbMessage. The
 * two static from methods are the only way to create one. They copy the stored fields, convert the
 * media and the sender through Media.from and Contact.from, and attach the conversation type the
 * caller supplies. equals and hashCode cover the same nine fields, so two instances built from
 * identical rows with the same conversation type compare equal and hash alike.
 */
package com.lanleria.torch.data.app;

import com.lanleria.torch.data.ConversationType;
import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.db.pojo.DbMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Message implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled; changing it
     * makes previously serialized messages fail to deserialize.
     */
    private static final long serialVersionUID = 888981601503687834L;

    private final String id;
    private final Long localId;
    private final String textOrUri;
    /**
     * Serializing a Message succeeds only if the Media and Contact values held here are themselves
     * serializable.
     */
    private final Media media;
    private final long timeStamp;
    private final Contact sender;
    private final MessageState state;
    private final Integer notificationId;
    private final ConversationType conversationType;

    /**
     * Private so that instances come only from the from factories. The parameter order puts
     * timeStamp before media, unlike the field order, so positional arguments must follow this
     * signature.
     */
    private Message(String id,
                    Long localId,
                    String textOrUri,
                    long timeStamp,
                    Media media,
                    Contact sender,
                    MessageState state,
                    Integer notificationId,
                    ConversationType conversationType) {
        this.id = id;
        this.localId = localId;
        this.textOrUri = textOrUri;
        this.timeStamp = timeStamp;
        this.media = media;
        this.sender = sender;
        this.state = state;
        this.notificationId = notificationId;
        this.conversationType = conversationType;
    }

    /**
     * Returns null for a null row instead of throwing, so callers mapping optional rows must check
     * the result.
     */
    public static Message from(final DbMessage dbMessage, final ConversationType conversationType) {
        if (dbMessage == null) {
            return null;
        } else {
            return new Message(
                    dbMessage.getId(),
                    dbMessage.getLocalId(),
                    dbMessage.getTextOrUri(),
                    dbMessage.getTimeStamp(),
                    Media.from(dbMessage.getMedia()),
                    Contact.from(dbMessage.getSender()),
                    dbMessage.getState(),
                    dbMessage.getNotificationId(),
                    conversationType);
        }
    }

    /**
     * Maps each row in order with the same conversation type. A null element yields a null entry
     * rather than being skipped, and a null list throws a NullPointerException from the loop. An
     * empty list yields an empty, mutable ArrayList.
     */
    public static List<Message> from(final List<DbMessage> dbMessages, final ConversationType conversationType) {
        List<Message> messages = new ArrayList<>();

        for (DbMessage dbMessage : dbMessages) {
            Message message = Message.from(dbMessage, conversationType);
            messages.add(message);
        }

        return messages;
    }

    public String getTextOrUri() {
        return textOrUri;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public Contact getSender() {
        return sender;
    }

    public MessageState getState() {
        return state;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public Media getMedia() {
        return media;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        // Primitive and enum fields are compared with != first; the other object fields use
        // null-safe equals, where two nulls count as equal.
        if (timeStamp != message.timeStamp) return false;
        if (conversationType != message.conversationType) return false;
        if (id != null ? !id.equals(message.id) : message.id != null) return false;
        if (localId != null ? !localId.equals(message.localId) : message.localId != null)
            return false;
        if (media != null ? !media.equals(message.media) : message.media != null) return false;
        if (notificationId != null ? !notificationId.equals(message.notificationId) : message.notificationId != null)
            return false;
        if (sender != null ? !sender.equals(message.sender) : message.sender != null) return false;
        if (state != message.state) return false;
        return !(textOrUri != null ? !textOrUri.equals(message.textOrUri) : message.textOrUri != null);

    }

    @Override
    public int hashCode() {
        // Seeds with state and folds in each later field with the factor 31, so field order
        // changes the hash, while the set of fields matches equals.
        int result = state != null ? state.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (localId != null ? localId.hashCode() : 0);
        result = 31 * result + (textOrUri != null ? textOrUri.hashCode() : 0);
        result = 31 * result + (media != null ? media.hashCode() : 0);
        // Folds the high 32 bits into the low 32 before the int cast. For timeStamp 2^32 + 5 the
        // shift gives 1, the XOR gives 2^32 + 4, and the cast keeps 4.
        result = 31 * result + (int) (timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        result = 31 * result + (notificationId != null ? notificationId.hashCode() : 0);
        result = 31 * result + (conversationType != null ? conversationType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out id, localId and notificationId, so two log lines can match for messages that
        // are not equal.
        return "Message{" +
                "state=" + state +
                ", textOrUri='" + textOrUri + '\'' +
                ", media=" + media +
                ", timeStamp=" + timeStamp +
                ", sender=" + sender +
                ", conversationType=" + conversationType +
                '}';
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public String getId() {
        return id;
    }

    public Long getLocalId() {
        return localId;
    }
}
