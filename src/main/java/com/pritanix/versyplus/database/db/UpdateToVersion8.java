/*
 * Brings the schema to version 8 by creating the new-categories search table and its trending
 * counterpart through ORMLite, each only if it is missing. Each creation is wrapped on its own, so
 * a failure is logged and the other table is still tried. The final debug line is written even
 * when a table could not be made.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.database.pojo.search.entity.SearchNewCategoriesDb;
import com.pritanix.versyplus.database.pojo.search.trending.SearchNewCategoriesTrendingDb;

class UpdateToVersion8 {
		
		private static final Class NEW_CATEGORIES_DB_CLASS = SearchNewCategoriesDb.class;
		private static final Class NEW_CATEGORIES_TRENDING_DB_CLASS = SearchNewCategoriesTrendingDb.class;
		
		public static void update(SQLiteDatabase db, ConnectionSource connectionSource) {
				
				L.d("Database-Versy", "UpdateToVersion8.update - Updating database to version 8...");
				
				// add new SearchNewCategoriesDb table
				try {
						// An existing table is left untouched, so running this step on an already
						// upgraded database does nothing.
						TableUtils.createTableIfNotExists(connectionSource, NEW_CATEGORIES_DB_CLASS);
				} catch (Exception e) {
						L.e("Database-Versy", "UpdateToVersion8.update - An error occurred creating table: "+NEW_CATEGORIES_DB_CLASS, e, true, true);
				}
				
				// add new SearchNewCategoriesTrendingDb table
				try {
						TableUtils.createTableIfNotExists(connectionSource, NEW_CATEGORIES_TRENDING_DB_CLASS);
				} catch (Exception e) {
						L.e("Database-Versy", "UpdateToVersion8.update - An error occurred creating table: "+NEW_CATEGORIES_TRENDING_DB_CLASS, e, true, true);
				}
				
				L.d("Database-Versy", "UpdateToVersion8.update - Updating database to version 8...done");
				
		}
}
