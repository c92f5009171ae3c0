/*
 * Migration step to version 3 that adds the CategoryLeaderboardDb table when it is missing.
 * DatabaseUpdateHelper calls it for databases older than version 3, after the version 2 step.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.database.pojo.category.CategoryLeaderboardDb;

/**
 * This is a helper class for the DatabaseUpdateHelper to help with the update between version 2 and 3.
 *
 */
class UpdateToVersion3 {

    private static final Class CATEGORY_LEADERBOARD_DB_CLASS = CategoryLeaderboardDb.class;

    public static void update(SQLiteDatabase db, ConnectionSource connectionSource) {
        L.d("Database-Versy", "UpdateToVersion3.update - Updating database to version 3...");

        // Errors are only logged, so a failed create does not stop the later migration steps; if
        // the table already exists the call leaves it untouched.
        try {
            TableUtils.createTableIfNotExists(connectionSource, CATEGORY_LEADERBOARD_DB_CLASS);
        } catch (Exception e) {
            L.e("Database-Versy", "UpdateToVersion3.update - An error occurred creating table: " + CATEGORY_LEADERBOARD_DB_CLASS, e, true, true);
        }

        L.d("Database-Versy", "UpdateToVersion3.update - Updating database to version 3...done");
    }
}
