/*
 * ORMLite DAO for DbConversation rows keyed by a String id. Its helpers log database errors
 * through L and swallow them instead of throwing.
 */
package com.lanleria.torch.data.db.dao;

import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.util.L;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ConversationDao extends BaseDao<DbConversation, String> {

    public ConversationDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DbConversation.class);
    }

    /**
     * @return the conversation, or null when there is none with this id or it cannot be read
     */
    public DbConversation getDbConversation(String conversationId) {
        DbConversation dbConversation = null;
        // A null id skips the query entirely and yields null.
        if (conversationId != null) {
            try {
                dbConversation = queryForId(conversationId);
            } catch (SQLException e) {
                L.e(this, e, e.getMessage());
            }
        }
        return dbConversation;
    }

    public void deleteConversation(String conversationId) {
        try {
            // A failed delete is only logged, so callers get no sign of it; an id that is not
            // stored deletes nothing.
            deleteById(conversationId);
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
    }
}
