/*
 * Join table that links one DbFriend to one DbConversation per row, keyed by a caller-supplied
 * string. A conversation with several participants takes one row for each friend, and reading a
 * row loads both ends fully. Equality and hashing use the key alone.
 */
package com.lanleria.torch.data.db.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * DbFriendConversationMap provide the following functionality
 *
 * 1. Friend to Conversation Map model for DAO
 * 2. Define the schema for the Friend to Conversation Map
 * 3. Getter, setter for Friend to Conversation Map Database Object
 *
 *
 */


@DatabaseTable(tableName = "friend_conversation_map")
public class DbFriendConversationMap {

    public static final String FRIEND_COLUMN = "friend_column";
    public static final String CONVERSATION_COLUMN = "conversation_column";

    /**
     * Primary key set through setId; nothing here generates it, so each row needs a distinct value
     * before it is created.
     */
    @DatabaseField(id = true)
    private String uniqueId;

    /**
     * foreignAutoCreate lets ORMLite insert the referenced friend when the map row is created, and
     * foreignAutoRefresh loads it fully when the map row is read. The conversation field below is
     * set up the same way.
     */
    @DatabaseField (columnName = FRIEND_COLUMN, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private DbFriend participant;

    @DatabaseField (columnName = CONVERSATION_COLUMN, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private DbConversation conversation;

    public DbFriendConversationMap() {

    }

    public String getId() {
        return uniqueId;
    }

    public DbFriend getParticipant() {
        return participant;
    }

    public void setParticipant(DbFriend friend) {
        this.participant = friend;
    }

    public DbConversation getConversation() {
        return conversation;
    }

    public void setConversation(DbConversation conversation) {
        this.conversation = conversation;
    }

    public void setId(String id) {
        this.uniqueId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbFriendConversationMap that = (DbFriendConversationMap) o;

        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return uniqueId != null ? uniqueId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DbFriendConversationMap{" +
                "uniqueId='" + uniqueId + '\'' +
                ", participant=" + participant +
                ", conversation=" + conversation +
                '}';
    }
}
