/*
 * Adds the is_temporary column to the conversation table during the upgrade to version 3, using
 * the conversation DAO only to run raw SQL.
 */
package com.lanleria.torch.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.lanleria.torch.data.db.dao.ConversationDao;
import com.lanleria.torch.util.L;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Adds 'is_temporary' column to the 'conversation' table
 */
class UpdateToVersion3 {
    public static void update(SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {

        ConversationDao conversationDao = null;

        try {
            conversationDao = new ConversationDao(connectionSource);
        } catch (SQLException e) {
            L.e(DatabaseUpdateHelper.class, e, "An issue occurred while creating the internal conversation DAO", true, true);
            return;
        }

        try {
            // The DEFAULT gives every existing row false. An SQLException, such as when the column
            // already exists, is logged and the upgrade carries on.
            String sql = "ALTER TABLE `conversation` ADD COLUMN is_temporary BOOLEAN DEFAULT false";
            conversationDao.executeRaw(sql);
        } catch (SQLException e) {
            L.e(UpdateToVersion3.class, e, e.getMessage());
        }
    }
}
