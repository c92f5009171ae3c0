/*
 * Maps a row of the conversation table, keyed by a caller-supplied string id, with a display name,
 * image URIs, a last-seen time, a required notification id and a temporary flag. Its messages are
 * not a column: ORMLite fills the lazy collection from DbMessage rows whose conversation column
 * holds this id, ordered by their local ids. Equality combines the id with the temporary flag.
 */
package com.lanleria.torch.data.db.pojo;

import com.j256.ormlite.dao.LazyForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * DbConversation provide the following functionality
 *
 * 1. Conversation model for DAO
 * 2. Define the schema for the Conversation
 * 3. Getter, setter for Conversation Database Object
 *
 *
 */


@DatabaseTable(tableName = "conversation")
public class DbConversation {

    public static final String ID = "conversation_id";
    public static final String NAME = "name";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String IS_TEMPORARY = "is_temporary";

    /**
     * Primary key given by the caller; the column is named conversation_id.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = ID)
    private String id;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField
    private String thumbnailUri;

    @DatabaseField
    private String picUri;

    @DatabaseField
    private long lastTimeSeen;

    /**
     * Required and indexed; being an Integer, it stays null until set, and a null value makes the
     * insert fail on the non-null column.
     */
    @DatabaseField(columnName = NOTIFICATION_ID, canBeNull = false, index = true)
    private Integer notificationId;

    public Integer getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Lazy: each iteration queries the message table, and rows come back in ascending local_id
     * order, the keys the database generated on insert.
     */
    @ForeignCollectionField(orderAscending = true, orderColumnName = DbMessage.ID_LOCAL)
    private LazyForeignCollection<DbMessage, Integer> messages;

    @DatabaseField(columnName = IS_TEMPORARY)
    private boolean isTemporary;

    public DbConversation() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public String getPicUri() {
        return picUri;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLastTimeSeen() {
        return lastTimeSeen;
    }

    public void setLastTimeSeen(long lastMessageTime) {
        this.lastTimeSeen = lastMessageTime;
    }

    public boolean isTemporary() {
        return isTemporary;
    }

    public void setTemporary(boolean isTemporary) {
        this.isTemporary = isTemporary;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbConversation that = (DbConversation) o;

        // A temporary and a non-temporary conversation with the same id are not equal.
        if (isTemporary != that.isTemporary) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the id hash with 1 or 0 for the flag; for an id hashing to 10, a temporary
        // conversation gives 31*10+1 = 311 and a non-temporary one 310.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (isTemporary ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DbConversation{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", thumbnailUri='" + thumbnailUri + '\'' +
                ", picUri='" + picUri + '\'' +
                ", lastTimeSeen=" + lastTimeSeen +
                ", notificationId=" + notificationId +
                ", isTemporary=" + isTemporary +
                ", messages=" + messages +
                '}';
    }
}
