/*
 * Migration step to version 2 that adds the PendingContentDb table when it is missing.
 * DatabaseUpdateHelper calls it for any database older than version 2.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.database.pojo.content.PendingContentDb;

/**
 *
 * This is a helper class for the DatabaseUpdateHelper to help with the update between version 1 and 2.
 *
 */
class UpdateToVersion2 {

	private static final Class PENDING_CONTENT_DB_CLASS = PendingContentDb.class;
	
	public static void update(SQLiteDatabase db, ConnectionSource connectionSource) {
		L.d("Database-Versy", "UpdateToVersion2.update - Updating database to version 2...");
		
		// A failure is logged and swallowed, so the upgrade continues to later steps;
		// createTableIfNotExists also makes a rerun harmless when the table already exists.
		try {
			TableUtils.createTableIfNotExists(connectionSource, PENDING_CONTENT_DB_CLASS);
		} catch(Exception e) {
			L.e("Database-Versy", "UpdateToVersion2.update - An error occurred creating table: " + PENDING_CONTENT_DB_CLASS, e, true, true);
		}
		
		L.d("Database-Versy", "UpdateToVersion2.update - Updating database to version 2...done");
	}
	
}
