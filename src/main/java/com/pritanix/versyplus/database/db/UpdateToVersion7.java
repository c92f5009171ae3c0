/*
 * Brings the schema to version 7 by creating two direct-messaging tables through ORMLite, each
 * only if it is missing. The two creations run in order in separate try blocks. An error on the
 * feed table is logged and the user table is still created, and no exception leaves update.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.database.pojo.dm.DirectMessagingFeedDb;
import com.pritanix.versyplus.database.pojo.dm.DirectMessagingUserDb;

class UpdateToVersion7 {
		
		private static final Class DIRECT_MESSAGING_FEED_DB_CLASS = DirectMessagingFeedDb.class;
		private static final Class DIRECT_MESSAGING_USER_DB_CLASS = DirectMessagingUserDb.class;
		
		public static void update(SQLiteDatabase db, ConnectionSource connectionSource) {
				
				L.d("Database-Versy", "UpdateToVersion7.update - Updating database to version 7...");
				
				// add new DirectMessagingFeedDb table
				try {
						TableUtils.createTableIfNotExists(connectionSource, DIRECT_MESSAGING_FEED_DB_CLASS);
				} catch (Exception e) {
						L.e("Database-Versy", "UpdateToVersion7.update - An error occurred creating table: "+DIRECT_MESSAGING_FEED_DB_CLASS, e, true, true);
				}
				
				// add new DirectMessagingUserDb table
				try {
						// This runs whether or not the feed table above was created, because each
						// step catches its own exception.
						TableUtils.createTableIfNotExists(connectionSource, DIRECT_MESSAGING_USER_DB_CLASS);
				} catch (Exception e) {
						L.e("Database-Versy", "UpdateToVersion7.update - An error occurred creating table: "+DIRECT_MESSAGING_USER_DB_CLASS, e, true, true);
				}
				
				L.d("Database-Versy", "UpdateToVersion7.update - Updating database to version 7...done");
				
		}
}
