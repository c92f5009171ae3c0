/*
 * Adds the is_invite_sent column to the friend table during the upgrade to version 6. It runs raw
 * SQL through the friend DAO and logs the start and end of the step.
 */
package com.lanleria.torch.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.lanleria.torch.data.db.dao.FriendDao;
import com.lanleria.torch.util.L;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Version 6 of the database adds the is_invite_sent column to the friend table
 */
class UpdateToVersion6 {

    public static void update(SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {

        L.d(UpdateToVersion6.class, "Updating database to version 6...");
        FriendDao friendDao;
        try {
            friendDao = new FriendDao(connectionSource);
        } catch (SQLException e) {
            L.e(DatabaseUpdateHelper.class, e, "An issue occurred while creating the internal friend DAO", true, true);
            return;
        }

        try {
            // Existing rows get false from the DEFAULT. An SQLException, such as when the column
            // already exists, is logged, and the step still logs completion.
            String sql = "ALTER TABLE `friend` ADD COLUMN is_invite_sent BOOLEAN DEFAULT false";
            friendDao.executeRaw(sql);
        } catch (SQLException e) {
            L.e(UpdateToVersion6.class, e, e.getMessage());
        }
        L.d(UpdateToVersion6.class, "Updating database to version 6...done");
    }
}
