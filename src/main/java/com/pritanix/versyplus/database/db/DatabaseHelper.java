/*
 * Owns the app's SQLite database through ORMLite: the name and version come from app resources,
 * the file is opened as soon as the shared instance is built, and each class in databaseTables
 * gets a table on first install. A higher stored version is handed to DatabaseUpdateHelper, which
 * runs the migration steps in order. The same table list drives truncateTables, which empties
 * tables but keeps the schema. Callers reach the helper through getInstance, and
 * DatabaseVersyApplication.instance must already be set when this class is first used.
 */
package com.pritanix.versyplus.database.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;
import com.pritanix.versyplus.database.pojo.bookmark.BookmarkDb;
import com.pritanix.versyplus.database.pojo.category.CategoryLeaderboardDb;
import com.pritanix.versyplus.database.pojo.category.FirstUseCategoryDb;
import com.pritanix.versyplus.database.pojo.category.UserCategoryDb;
import com.pritanix.versyplus.database.pojo.content.ContentFeedDb;
import com.pritanix.versyplus.database.pojo.content.MyBroadcastFeedDb;
import com.pritanix.versyplus.database.pojo.content.PendingContentDb;
import com.pritanix.versyplus.database.pojo.dm.DirectMessagingFeedDb;
import com.pritanix.versyplus.database.pojo.dm.DirectMessagingUserDb;
import com.pritanix.versyplus.database.pojo.follow.VersyFollowersDb;
import com.pritanix.versyplus.database.pojo.follow.VersyFollowingDb;
import com.pritanix.versyplus.database.pojo.follow.VersyInterestsDb;
import com.pritanix.versyplus.database.pojo.geo.PlaceDetailsDb;
import com.pritanix.versyplus.database.pojo.geo.PlaceDiscoveryDb;
import com.pritanix.versyplus.database.pojo.search.content.SearchContentByCategoryDb;
import com.pritanix.versyplus.database.pojo.search.content.SearchContentByTagDb;
import com.pritanix.versyplus.database.pojo.search.entity.SearchCategoriesDb;
import com.pritanix.versyplus.database.pojo.search.entity.SearchNewCategoriesDb;
import com.pritanix.versyplus.database.pojo.search.trending.SearchCategoriesTrendingDb;
import com.pritanix.versyplus.database.pojo.search.trending.SearchNewCategoriesTrendingDb;
import com.pritanix.versyplus.database.pojo.search.user.SearchConnectedUsersDb;
import com.pritanix.versyplus.database.pojo.stream.VersyNotificationsDb;
import com.pritanix.versyplus.database.pojo.stream.VersyStreamDb;

import java.sql.SQLException;

/**
 * ORMLite class that handles all our database creation and migration.
 * <p/>
 * The two methods which MUST be overridden are onCreate and onUpgrade
 *
 */
public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Read once during class initialisation, so DatabaseVersyApplication.instance must be non-null
     * by then or the class fails to load.
     */
    static final String DATABASE_NAME = DatabaseVersyApplication.instance.getResources().getString(R.string.database_name);
    /**
     * Raising this resource value is what makes SQLite call onUpgrade with the stored version as
     * oldVersion.
     */
    static final int DATABASE_VERSION = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.database_version);
    
    /**
     * Shared by createTables and truncateTables and walked in this order; an entity left out here
     * gets no table on a fresh install and is not cleared on truncate, while existing installs
     * only gain tables through the UpdateToVersion steps.
     */
    static final Class[] databaseTables = {
    	
    	MyBroadcastFeedDb.class,
    	ContentFeedDb.class,
    	VersyStreamDb.class,
    	VersyNotificationsDb.class,
    	FirstUseCategoryDb.class,
    	BookmarkDb.class,
    	VersyInterestsDb.class,
    	VersyFollowingDb.class,
    	VersyFollowersDb.class,
    	SearchContentByCategoryDb.class,
    	SearchContentByTagDb.class,
    	SearchCategoriesDb.class,
    	SearchNewCategoriesTrendingDb.class,
    	PendingContentDb.class,
    	CategoryLeaderboardDb.class,
    	SearchCategoriesTrendingDb.class,
    	SearchNewCategoriesDb.class,
    	SearchConnectedUsersDb.class,
    	PlaceDetailsDb.class,
    	PlaceDiscoveryDb.class,
    	UserCategoryDb.class,
    	DirectMessagingFeedDb.class,
    	DirectMessagingUserDb.class
    	
    };

    /**
     * Set by the first getInstance call and reused afterwards.
     */
    private static DatabaseHelper instance;

    /**
     * Constructor.
     */
    public DatabaseHelper() {
        // Passes the application context, resource name and version, no cursor factory, and the
        // raw ORMLite table config resource.
        super(DatabaseVersyApplication.instance, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        // Forcing the writable database here opens the file right away, so onCreate or onUpgrade
        // runs during construction instead of on the first query.
        this.getWritableDatabase();
    	L.i("Database-Versy", "DatabaseHelper.constructor - database name: " + DATABASE_NAME + ", version: " + DATABASE_VERSION);
        
    }
    
    /**
     * Create all the tables.
     *
     * @param database       the SQL database instance pointing to our database instance.
     * @param connectionSource the connection source.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Any table failing to create is turned into a RuntimeException, so opening the database
        // fails rather than carrying on with tables missing.
        try {
            createTables();
        } catch (SQLException e) {
            L.e("Database-Versy", "DatabaseHelper.onCreate - unable to create tables", e);
            throw new RuntimeException("Database initialisation failed", e);
        }
    }

    /**
     * Upgrade from one version of our OrmLite database to another.
     *
     * @param database       The SQLite database.
     * @param connectionSource The connection source.
     * @param oldVersion       The old DB version.
     * @param newVersion       The updated DB version we are aiming for.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only a higher target version triggers migrations; equal or lower versions do nothing
        // here.
        if (newVersion > oldVersion) {
            DatabaseUpdateHelper.handleDatabaseUpgrade(database, connectionSource, oldVersion, newVersion);
        }
    }
    
    /**
     * Truncates all database tables.
     */
    public void truncateTables() {
    	
    	L.i("Database-Versy", "DatabaseHelper.truncateTables - truncating database tables...");
    	
    	// Each table is cleared in its own try block, so a failure is only logged and the loop
    	// moves on; callers never see an SQLException from this method.
    	for(Class table : databaseTables) {
    		
    		L.i("Database-Versy", "DatabaseHelper.truncateTables - truncating database table: " + table);
    		
			try {
				TableUtils.clearTable(this.connectionSource, table);
			} catch (SQLException e) {
				L.e("Database-Versy", "DatabaseHelper.truncateTables - an error occurred truncating the table: " + table, e);
			}
    		
    	}
    	
    }

    /**
     * @return The singleton instance of this class.
     */
    public synchronized static DatabaseHelper getInstance() {
        // Synchronized so concurrent first calls build only one helper; the first call also opens
        // the database on the calling thread.
        if (instance == null) {
            instance = new DatabaseHelper();
        }

        return instance;
    }

    /**
     * Create the database tables.
     *
     * @throws SQLException for failure to create tables or schemas.
     */
    public void createTables() throws SQLException {
    	
        L.i("Database-Versy", "DatabaseHelper.createTables - creating database tables...");
        
        // Unlike truncateTables, an exception here stops the loop and leaves later tables
        // uncreated, propagating to the caller.
        for(Class table : databaseTables) {
        	
            L.i("Database-Versy", "DatabaseHelper.createTables - creating database table: " + table);
    		// Existing tables are skipped, so running this again on a populated database leaves it
    		// unchanged.
    		TableUtils.createTableIfNotExists(this.connectionSource, table);
    		
    	}

    }

}
