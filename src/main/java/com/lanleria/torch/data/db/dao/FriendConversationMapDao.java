/*
 * Maintains the join table between DbConversation and DbFriend. Each link row's id is built from
 * both ids, and the queries walk the table in either direction: to list a conversation's friends
 * or a friend's conversations. Every method passes SQLException on to the caller.
 */
package com.lanleria.torch.data.db.dao;

import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.data.db.pojo.DbFriendConversationMap;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Who takes part in which conversation: one row per conversation and friend.
 */
public class FriendConversationMapDao extends BaseDao<DbFriendConversationMap, String> {

    public FriendConversationMapDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DbFriendConversationMap.class);
    }

    /**
     * Adds the friend to the conversation; adding a friend already in it changes nothing.
     */
    public void create(DbConversation conversation, DbFriend friend) throws SQLException {
        DbFriendConversationMap map = new DbFriendConversationMap();
        // Conversation conv1 and friend f7 give the id "conv1_f7". Because the pair always maps to
        // the same key, createIfNotExists can find and skip an existing link.
        map.setId(conversation.getId() + "_" + friend.getId());
        map.setConversation(conversation);
        map.setParticipant(friend);
        createIfNotExists(map);
    }

    public void deleteMappingByFriend(DbConversation conversation, DbFriend friend) throws SQLException {
        DeleteBuilder<DbFriendConversationMap, String> deleteBuilder = deleteBuilder();
        // The delete matches on both columns, so only this one pair is removed, and the friend's
        // links to other conversations stay.
        deleteBuilder.where().eq(DbFriendConversationMap.CONVERSATION_COLUMN, conversation.getId())
                .and().eq(DbFriendConversationMap.FRIEND_COLUMN, friend.getId());
        deleteBuilder.delete();
    }

    public List<DbFriend> getConversationFriends(DbConversation conversation) throws SQLException {
        List<DbFriend> friends = new ArrayList<DbFriend>();
        for (DbFriendConversationMap map : queryForEq(DbFriendConversationMap.CONVERSATION_COLUMN, conversation.getId())) {
            // An empty result gives an empty list, never null; friends appear in the order the
            // rows come back.
            friends.add(map.getParticipant());
        }
        return friends;
    }

    public List<DbConversation> getFriendConversations(DbFriend friend) throws SQLException {
        List<DbConversation> conversations = new ArrayList<DbConversation>();
        for (DbFriendConversationMap map : queryForEq(DbFriendConversationMap.FRIEND_COLUMN, friend.getId())) {
            conversations.add(map.getConversation());
        }
        return conversations;
    }
}
