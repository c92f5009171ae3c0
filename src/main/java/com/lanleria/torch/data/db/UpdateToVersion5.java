/*
 * Runs once during the upgrade to version 5. It loads conversations whose name is null and keeps
 * those that ConversationUtils treats as one-to-one. For each one it derives the friend id from
 * the conversation id. When that friend exists and is not a ghost, it stores a name built from
 * that friend alone.
 */
package com.lanleria.torch.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.lanleria.torch.data.FriendStatus;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.data.db.dao.ConversationDao;
import com.lanleria.torch.data.db.dao.FriendDao;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.util.ConversationUtils;
import com.lanleria.torch.util.L;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Gives one-to-one conversations without a name the name of the other participant,
 * so that they show a name in the conversations list.
 */
class UpdateToVersion5 {

    public static void update(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {

        // DAO creation sits in the same try as the queries, so any SQLException, including one
        // raised while creating the DAOs, ends the whole step and is only logged.
        try {
            ConversationDao conversationDao = new ConversationDao(connectionSource);
            FriendDao friendDao = new FriendDao(connectionSource);

            List<DbConversation> conversations;
            conversations = conversationDao.queryBuilder().where().isNull("name").query();
            for (DbConversation conversation : conversations) {
                String id = conversation.getId();

                if (ConversationUtils.isOneToOneConversation(id)) {
                    // Convert to FriendId
                    String friendId = ConversationUtils.getFriendIdFromOneToOneConvId(id);

                    DbFriend dbFriend = friendDao.queryForId(friendId);

                    // A missing friend or a ghost friend is skipped, and that conversation stays
                    // nameless.
                    if (dbFriend != null &&
                            dbFriend.getFriendStatus() != FriendStatus.EGhost) {
                        Contact contact = Contact.from(dbFriend);
                        // The name is built from a one-element list, so it is whatever
                        // getConversationName gives for this contact alone.
                        List<Contact> contacts = Arrays.asList(contact);
                        String contactName = ConversationUtils.getConversationName(contacts);

                        conversation.setName(contactName);
                        L.d(UpdateToVersion5.class, "Renaming nameless 121 conversation to " +
                                conversation.getName());

                        conversationDao.createOrUpdate(conversation);
                    }
                }
            }
        } catch (SQLException e) {
            L.e(UpdateToVersion5.class, e, e.getMessage());
        }
    }
}
