/*
 * Brings the schema to version 5 by creating three ORMLite-mapped tables, one after another,
 * through the given connection source. Each creation sits in its own try block. A failure on one
 * table is therefore logged and the remaining tables are still attempted, and update itself never
 * throws for these errors. Because createTableIfNotExists leaves an existing table alone, running
 * this step again on an upgraded database changes nothing.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.database.pojo.geo.PlaceDetailsDb;
import com.pritanix.versyplus.database.pojo.geo.PlaceDiscoveryDb;
import com.pritanix.versyplus.database.pojo.search.user.SearchConnectedUsersDb;

class UpdateToVersion5 {
		
		/**
		 * The class literals are kept as constants so the same value feeds both the create call
		 * and the error message that names the table.
		 */
		private static final Class SEARCH_CONNECTED_USERS_DB_CLASS = SearchConnectedUsersDb.class;
		private static final Class PLACE_DISCOVERY_DB_CLASS = PlaceDiscoveryDb.class;
		private static final Class PLACE_DETAILS_DB_CLASS = PlaceDetailsDb.class;
		
		public static void update(SQLiteDatabase db, ConnectionSource connectionSource) {
				
				L.d("Database-Versy", "UpdateToVersion5.update - Updating database to version 5...");
				
				// add new SearchConnectedUsersDb table
				try {
						// If this call fails, the table stays missing, but the method carries on
						// and still logs its completion line.
						TableUtils.createTableIfNotExists(connectionSource, SEARCH_CONNECTED_USERS_DB_CLASS);
				} catch (Exception e) {
						L.e("Database-Versy", "UpdateToVersion5.update - An error occurred creating table: "+SEARCH_CONNECTED_USERS_DB_CLASS, e, true, true);
				}
				
				// add new PlaceDiscoveryDb table
				try {
						TableUtils.createTableIfNotExists(connectionSource, PLACE_DISCOVERY_DB_CLASS);
				} catch (Exception e) {
						L.e("Database-Versy", "UpdateToVersion5.update - An error occurred creating table: "+PLACE_DISCOVERY_DB_CLASS, e, true, true);
				}
				
				// add new PlaceDetailsDb table
				try {
						TableUtils.createTableIfNotExists(connectionSource, PLACE_DETAILS_DB_CLASS);
				} catch (Exception e) {
						L.e("Database-Versy", "UpdateToVersion5.update - An error occurred creating table: "+PLACE_DETAILS_DB_CLASS, e, true, true);
				}
				
				L.d("Database-Versy", "UpdateToVersion5.update - Updating database to version 5...done");
				
		}
}
