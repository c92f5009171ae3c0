/*
 * Checks DatabaseHelper's create and upgrade paths by reading the table names SQLite really holds
 * from sqlite_master. One test opens a fresh database and expects every class in databaseTables to
 * have its table and the version to be DATABASE_VERSION. The other writes a version 3 file under
 * the same name with a plain SQLiteOpenHelper, closes it, and then opens it with DatabaseHelper so
 * that helper's upgrade runs. It expects the trending table to be split into newer tables and the
 * old one to be dropped.
 */
package com.pritanix.versyplus.database.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.table.DatabaseTableConfig;
import com.pritanix.core.common.CommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void newDatabaseGetsEveryTable() {
        DatabaseHelper helper = new DatabaseHelper();
        // Opening the database is what makes SQLiteOpenHelper run the create step; the helper is
        // not used before this.
        Set<String> tables = tableNames(helper.getReadableDatabase());
        for (Class table : DatabaseHelper.databaseTables) {
            // extractTableName gives the table name ORMLite uses for the class, so the check holds
            // however the class names its table; the simple class name labels a failure.
            assertTrue(table.getSimpleName(), tables.contains(DatabaseTableConfig.extractTableName(table)));
        }
        assertEquals(DatabaseHelper.DATABASE_VERSION, helper.getReadableDatabase().getVersion());
        helper.close();
    }

    @Test
    public void upgradeFromVersion3AddsTheLaterTablesAndDropsTheOldTrendingTable() {
        // Deleting the file first makes the version 3 helper create its tables rather than open a
        // file already at a later version.
        CommonApplication.instance.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        SQLiteOpenHelper version3 = new SQLiteOpenHelper(CommonApplication.instance, DatabaseHelper.DATABASE_NAME, null, 3) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE searchtrendingdb (id VARCHAR PRIMARY KEY)");
                db.execSQL("CREATE TABLE pendingcontentdb (id VARCHAR PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The file and its version stamp are written only when a database is opened; closing it
        // lets DatabaseHelper open the same file next.
        version3.getWritableDatabase();
        version3.close();

        DatabaseHelper helper = new DatabaseHelper();
        Set<String> tables = tableNames(helper.getReadableDatabase());
        assertFalse(tables.contains("searchtrendingdb"));
        for (String table : new String[] {"searchalltrendingdb", "searchtagstrendingdb", "searchcategoriestrendingdb", "searchuserstrendingdb",
                "searchconnectedusersdb", "placediscoverydb", "placedetailsdb", "usercategorydb", "directmessagingfeeddb",
                "directmessaginguserdb", "searchnewcategoriesdb", "searchnewcategoriestrendingdb"}) {
            assertTrue(table, tables.contains(table));
        }
        // Hard-coded, unlike the first test: a new database version needs this number and the
        // table list above to be updated together.
        assertEquals(8, helper.getReadableDatabase().getVersion());
        helper.close();
    }

    private static Set<String> tableNames(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        // sqlite_master also lists indexes and views, so only rows of type table are taken; a set
        // keeps the checks to plain membership.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
