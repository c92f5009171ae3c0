/*
 * Runs the schema migration steps for a database found at an older version, calling each
 * UpdateToVersion class in ascending order, starting just past the stored version. Only oldVersion
 * decides which steps run; newVersion is logged and nothing more.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.versyplus.common.log.L;

/**
 *
 * This is a helper class for the DatabaseHelper's onUpgrade.
 * There is one class per database update.
 *
 */
final class DatabaseUpdateHelper {

    private static DatabaseUpdateHelper instance;

    static void handleDatabaseUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        L.i("Database-Versy", "DatabaseUpdateHelper.handleDatabaseUpgrade - oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // Plain ifs rather than else-ifs chain the steps: with oldVersion 5, the checks against 2
        // to 5 fail and steps 6, 7 and 8 run in that order, so each step can rely on the ones
        // before it.
        if(oldVersion < 2) {
        	UpdateToVersion2.update(db, connectionSource);
        }

        if(oldVersion < 3) {
        	UpdateToVersion3.update(db, connectionSource);
        }

        if(oldVersion < 4) {
        	UpdateToVersion4.update(db, connectionSource);
        }
        
        if(oldVersion < 5) {
        	UpdateToVersion5.update(db, connectionSource);
        }
        
        if(oldVersion < 6) {
        	UpdateToVersion6.update(db, connectionSource);
        }
        
        if(oldVersion < 7) {
        	UpdateToVersion7.update(db, connectionSource);
        }
        
        if(oldVersion < 8) {
        	UpdateToVersion8.update(db, connectionSource);
        }
    }

    /**
     * @return The singleton instance of this class.
     */
    static synchronized DatabaseUpdateHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseUpdateHelper();
        }

        return instance;
    }

}
