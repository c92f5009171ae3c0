/*
 * Migration step to version 4 that adds four trending search tables and then drops the
 * SearchTrendingDb table. Each create and the drop are attempted separately, so one failing does
 * not prevent the rest, and the step never throws. DatabaseUpdateHelper calls it for databases
 * older than version 4, after steps 2 and 3.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.database.pojo.search.trending.SearchAllTrendingDb;
import com.pritanix.versyplus.database.pojo.search.trending.SearchCategoriesTrendingDb;
import com.pritanix.versyplus.database.pojo.search.trending.SearchTagsTrendingDb;
import com.pritanix.versyplus.database.pojo.search.trending.SearchTrendingDb;
import com.pritanix.versyplus.database.pojo.search.trending.SearchUsersTrendingDb;

/**
 *
 * This is a helper class for the DatabaseUpdateHelper to help with the update between version 3 and 4.
 *
 */
class UpdateToVersion4 {

	/**
	 * Four of these classes gain tables in this step; SEARCH_TRENDING_DB_CLASS is the one whose
	 * table is removed.
	 */
	private static final Class SEARCH_ALL_TRENDING_DB_CLASS = SearchAllTrendingDb.class;
	private static final Class SEARCH_TAGS_TRENDING_DB_CLASS = SearchTagsTrendingDb.class;
	private static final Class SEARCH_CATEGORIES_TRENDING_DB_CLASS = SearchCategoriesTrendingDb.class;
	private static final Class SEARCH_USERS_TRENDING_DB_CLASS = SearchUsersTrendingDb.class;
	private static final Class SEARCH_TRENDING_DB_CLASS = SearchTrendingDb.class;
	
	public static void update(SQLiteDatabase db, ConnectionSource connectionSource) {
		L.d("Database-Versy", "UpdateToVersion4.update - Updating database to version 4...");
		
		// Every table gets its own try block so an error on one is logged and the remaining
		// creates and the drop still run.
		try {
			TableUtils.createTableIfNotExists(connectionSource, SEARCH_ALL_TRENDING_DB_CLASS);
		} catch(Exception e) {
			L.e("Database-Versy", "UpdateToVersion4.update - An error occurred creating table: " + SEARCH_ALL_TRENDING_DB_CLASS, e, true, true);
		}
		
		try {
			TableUtils.createTableIfNotExists(connectionSource, SEARCH_TAGS_TRENDING_DB_CLASS);
		} catch(Exception e) {
			L.e("Database-Versy", "UpdateToVersion4.update - An error occurred creating table: " + SEARCH_TAGS_TRENDING_DB_CLASS, e, true, true);
		}
		
		try {
			TableUtils.createTableIfNotExists(connectionSource, SEARCH_CATEGORIES_TRENDING_DB_CLASS);
		} catch(Exception e) {
			L.e("Database-Versy", "UpdateToVersion4.update - An error occurred creating table: " + SEARCH_CATEGORIES_TRENDING_DB_CLASS, e, true, true);
		}
		
		try {
			TableUtils.createTableIfNotExists(connectionSource, SEARCH_USERS_TRENDING_DB_CLASS);
		} catch(Exception e) {
			L.e("Database-Versy", "UpdateToVersion4.update - An error occurred creating table: " + SEARCH_USERS_TRENDING_DB_CLASS, e, true, true);
		}
		
		// The drop comes after the creates, and the true argument tells ORMLite to ignore errors
		// such as the table not existing; any other exception is caught and logged.
		try {
			TableUtils.dropTable(connectionSource, SEARCH_TRENDING_DB_CLASS, true);
		} catch(Exception e) {
			L.e("Database-Versy", "UpdateToVersion4.update - An error occurred dropping table: " + SEARCH_TRENDING_DB_CLASS, e, true, true);
		}
		
		L.d("Database-Versy", "UpdateToVersion4.update - Updating database to version 4...done");
	}
	
}
