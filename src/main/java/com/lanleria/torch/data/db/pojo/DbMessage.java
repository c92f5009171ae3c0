/*
 * Maps one message row: a database-generated local key, an optional server-side id, text or a URI,
 * a timestamp, a state stored as an int, and optional media kept as a serialized object. Each
 * message must belong to a DbConversation and may name a DbFriend sender. These foreign links are
 * what fill the lazy message collections of those two classes. Equality compares content rather
 * than keys.
 */
package com.lanleria.torch.data.db.pojo;

import com.lanleria.torch.api.event.SerializableMedia;
import com.lanleria.torch.data.MessageState;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * DbMessage provide the following functionality
 *
 * 1. Message model for DAO
 * 2. Define the schema for the Message
 * 3. Getter, setter for Message Database Object
 *
 *
 */


@DatabaseTable(tableName = "message")
public class DbMessage {

    public static final String ID = "message_id";
    public static final String ID_LOCAL = "local_id";
    public static final String TEXT_OR_URI = "text_or_uri";
    public static final String MSG_TIMESTAMP = "msg_timestamp";
    public static final String SENDER = "sender";
    public static final String MSG_STATE = "msg_state";
    public static final String CONVERSATION_ID = "conv_id_msg";
    public static final String HAS_MEDIA = "has_media";
    public static final String MEDIA = "media";
    public static final String NOTIFICATION_ID = "notification_id";

    /**
     * Generated by the database on insert; it is null on a new object and has no setter.
     * DbConversation orders its messages by this column.
     */
    @DatabaseField(generatedId = true, columnName = ID_LOCAL)
    private Long localId;

    /**
     * Nullable and indexed, so a message can be stored before it has this id and later looked up
     * by it.
     */
    @DatabaseField(columnName = ID , index = true, canBeNull = true)
    private String id;

    @DatabaseField(columnName = TEXT_OR_URI)
    private String textOrUri;

    @DatabaseField(columnName = MSG_TIMESTAMP)
    private long timeStamp;

    /**
     * A null sender is allowed. The friend row is not created here, only referenced by id, and it
     * is loaded fully when the message is read.
     */
    @DatabaseField(index = true,
            foreignAutoRefresh = true,
            columnName = SENDER,
            foreign = true,
            foreignAutoCreate = false,
            canBeNull = true)
    private DbFriend sender;

    @DatabaseField(columnName = MSG_STATE, canBeNull = false)
    private int state;

    /**
     * Required, but without foreignAutoRefresh: a message read from the database carries a
     * conversation object with only its id filled until it is refreshed.
     */
    @DatabaseField(index = true,
            foreign = true,
            columnName = CONVERSATION_ID,
            canBeNull = false)
    private DbConversation conversation;

    @DatabaseField(columnName = NOTIFICATION_ID, canBeNull = true, index = true)
    private Integer notificationId;

    /**
     * Boxed, so isHasMedia returns null when the flag was never set.
     */
    @DatabaseField(columnName = HAS_MEDIA)
    private Boolean hasMedia;

    public Integer getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Kept as a Java-serialized blob, so SerializableMedia must be Serializable for rows to be
     * written and read.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = MEDIA)
    private SerializableMedia media;

    public Boolean isHasMedia() {
        return hasMedia;
    }

    public void setHasMedia(Boolean hasMedia) {
        this.hasMedia = hasMedia;
    }

    public SerializableMedia getMedia() {
        return media;
    }

    public void setMedia(SerializableMedia media) {
        this.media = media;
    }

    public DbMessage() {

    }

    public String getTextOrUri() {
        return textOrUri;
    }

    public void setTextOrUri(String textOrUri) {
        this.textOrUri = textOrUri;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public DbFriend getSender() {
        return sender;
    }

    public void setSender(DbFriend sender) {
        this.sender = sender;
    }

    public MessageState getState() {
        return MessageState.fromValue(state);
    }

    public void setState(MessageState state) {
        this.state = state.getDatabaseValue();
    }

    public DbConversation getConversation() {
        return conversation;
    }

    public void setConversation(DbConversation conversation) {
        this.conversation = conversation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getLocalId() {
        return localId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbMessage message = (DbMessage) o;

        // Database keys are not compared: two rows with the same timestamp, conversation, sender
        // and text are equal even if their localId and id differ.
        if (timeStamp != message.timeStamp) return false;
        if (conversation != null ? !conversation.equals(message.conversation) : message.conversation != null)
            return false;
        if (sender != null ? !sender.equals(message.sender) : message.sender != null) return false;
        if (textOrUri != null ? !textOrUri.equals(message.textOrUri) : message.textOrUri != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = textOrUri != null ? textOrUri.hashCode() : 0;
        // Folds the long timestamp into an int by xoring its high and low words; for example, 1
        // and 4294967296 (2^32) both give 1.
        result = 31 * result + (int) (timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        result = 31 * result + (conversation != null ? conversation.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DbMessage{" +
                "localId=" + localId +
                ", id='" + id + '\'' +
                ", textOrUri='" + textOrUri + '\'' +
                ", timeStamp=" + timeStamp +
                ", sender=" + sender +
                ", state=" + state +
                ", conversation=" + conversation +
                ", media=" + media +
                '}';
    }
}
