/*
 * Queries on stored messages for the conversation list and for notifications: one message by local
 * id, the latest message, the count of unseen received messages and the notification ids. Each
 * method catches SQLException, logs it through L and returns its empty result (null, 0 or an empty
 * list) instead of throwing.
 */
package com.lanleria.torch.data.db.dao;

import com.lanleria.torch.data.MessageState;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.util.L;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao<DbMessage, Long> {

    public MessageDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DbMessage.class);
    }

    /**
     * @return the message with this local id, or null
     */
    public DbMessage getMessage(Long localId) {
        DbMessage message = null;
        try {
            message = queryForId(localId);
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        return message;
    }

    /**
     * The latest message of the conversation, leaving out the control messages (created, joined,
     * left) when asked to; null when there is none.
     */
    public DbMessage getConversationLastMessage(DbConversation conversation, boolean ignoreControlMessages) {
        DbMessage message = null;
        try {
            QueryBuilder<DbMessage, Long> queryBuilder = queryBuilder();
            Where<DbMessage, Long> where = queryBuilder.where().eq(DbMessage.CONVERSATION_ID, conversation.getId());
            if (ignoreControlMessages) {
                where.and().notIn(DbMessage.MSG_STATE, (Object[]) MessageState.getControlTypes());
            }
            // Sorting by timestamp descending makes the first row the newest, and the local id
            // breaks ties between messages stamped in the same millisecond.
            message = queryBuilder.orderBy(DbMessage.MSG_TIMESTAMP, false).orderBy(DbMessage.ID_LOCAL, false).queryForFirst();
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        return message;
    }

    /**
     * The number of messages received in the conversation since the user last looked at it,
     * counting the control messages too unless asked not to.
     */
    public int getNumberOfNewMessages(DbConversation conversation, boolean ignoreControlMessages) {
        List<Object> states = new ArrayList<Object>();
        // Only the received state counts as new, so messages in any other state are never counted.
        states.add(MessageState.EReceived.getDatabaseValue());
        if (!ignoreControlMessages) {
            for (Integer state : MessageState.getControlTypes()) {
                states.add(state);
            }
        }
        long count = 0;
        try {
            // The timestamp must be strictly later than getLastTimeSeen, so a message stamped at
            // exactly that moment counts as already seen.
            count = queryBuilder().where().eq(DbMessage.CONVERSATION_ID, conversation.getId())
                    .and().gt(DbMessage.MSG_TIMESTAMP, conversation.getLastTimeSeen())
                    .and().in(DbMessage.MSG_STATE, states)
                    .countOf();
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        // countOf returns a long, and the cast assumes the count fits in an int.
        return (int) count;
    }

    /**
     * The notification ids of the conversation's messages that have one.
     */
    public List<Integer> getMessageNotificationIds(DbConversation conversation) {
        List<Integer> notificationIds = new ArrayList<Integer>();
        try {
            // Only the notification id is needed, so only that column is selected, and rows
            // without one are filtered out in the query itself.
            List<DbMessage> messages = queryBuilder().selectColumns(DbMessage.NOTIFICATION_ID)
                    .where().eq(DbMessage.CONVERSATION_ID, conversation.getId())
                    .and().isNotNull(DbMessage.NOTIFICATION_ID)
                    .query();
            for (DbMessage message : messages) {
                notificationIds.add(message.getNotificationId());
            }
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
        return notificationIds;
    }
}
