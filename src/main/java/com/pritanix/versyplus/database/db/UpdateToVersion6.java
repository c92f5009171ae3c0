/*
 * Brings the schema to version 6 by creating the user-category table through ORMLite, only if it
 * is missing. A failure is logged rather than thrown, so the method still writes its completion
 * line.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.database.pojo.category.UserCategoryDb;

class UpdateToVersion6 {
		
		private static final Class USER_CATEGORY_DB_CLASS = UserCategoryDb.class;
		
		public static void update(SQLiteDatabase db, ConnectionSource connectionSource) {
				
				L.d("Database-Versy", "UpdateToVersion6.update - Updating database to version 6...");
				
				// add new UserCategoryDb table
				try {
						// An existing table is left as it is, so a repeated run makes no change.
						TableUtils.createTableIfNotExists(connectionSource, USER_CATEGORY_DB_CLASS);
				} catch (Exception e) {
						L.e("Database-Versy", "UpdateToVersion6.update - An error occurred creating table: "+USER_CATEGORY_DB_CLASS, e, true, true);
				}
				
				L.d("Database-Versy", "UpdateToVersion6.update - Updating database to version 6...done");
				
		}
}
