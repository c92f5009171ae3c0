package com.lanleria.torch.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.lanleria.torch.util.L;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Runs every migration step newer than oldVersion, in ascending order. For example, an upgrade
 * from 3 runs steps 4, 5 and 6. Each step assumes the schema left by the previous one, so the
 * order must be kept and a new version needs a new block at the end.
 */
class DatabaseUpdateHelper {

    @SuppressWarnings("PMD.MethodTooLong")
    public static void handleDatabaseUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        L.d(DatabaseUpdateHelper.class, "Upgrading database from version " + oldVersion + " to version " + newVersion);

        if (oldVersion < 2) {
            // Upgrade to version 2 if on version 1 or lower
            UpdateToVersion2.update(sqLiteDatabase, connectionSource);
        }

        if (oldVersion < 3) {
            // Upgrade to version 3 if on version 2 or lower
            UpdateToVersion3.update(sqLiteDatabase, connectionSource);
        }

        if (oldVersion < 4) {
            // Upgrade to version 4 if on version 3 or lower
            UpdateToVersion4.update(sqLiteDatabase, connectionSource);
        }

        if (oldVersion < 5) {
            // Upgrade to version 5 if on version 4 or lower
            UpdateToVersion5.update(sqLiteDatabase, connectionSource);
        }

        if (oldVersion < 6) {
            // Upgrade to version 6 if on version 5 or lower
            UpdateToVersion6.update(sqLiteDatabase, connectionSource);
        }
    }
}
