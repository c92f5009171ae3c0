/*
 * Opens the app's SQLite database through ORMLite, creating every table in databaseTables on a
 * fresh install and handing version upgrades to DatabaseUpdateHelper. The database name and
 * version come from ApplicationUtils. The constructor opens the database at once, so creation or
 * upgrade runs during construction rather than on the first query. A separate debug method copies
 * the database file to external storage.
 */
package com.lanleria.torch.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.data.db.pojo.DbAndroidContact;
import com.lanleria.torch.data.db.pojo.DbCommand;
import com.lanleria.torch.data.db.pojo.DbConversation;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.data.db.pojo.DbFriendConversationMap;
import com.lanleria.torch.data.db.pojo.DbMessage;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.util.ApplicationUtils;
import com.lanleria.torch.util.L;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solsavia.chat.R;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Database helper class for loading table information into DB.  All new tables *MUST* be loaded
 * into this class.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each class listed here gets its table from createTables on a fresh install; a table left out
     * would exist only if some upgrade step creates it.
     */
    private final Class[] databaseTables = {
            DbAndroidContact.class,
            DbFriend.class,
            DbConversation.class,
            DbFriendConversationMap.class,
            DbCommand.class,
            DbMessage.class};

    public DatabaseHelper() {
        super(TorchApplication.instance,
                ApplicationUtils.INSTANCE.getDatabaseName(),
                null,
                ApplicationUtils.INSTANCE.getDatabaseVersion(),
                R.raw.ormlite_config
        );
        // Forces the database open now; with SQLiteOpenHelper this is when onCreate or onUpgrade
        // runs, so their failures surface in this constructor.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            createTables();
        } catch (SQLException e) {
            L.e(this, e, "Unable to create tables");
            // Rethrown unchecked so that opening the database fails outright instead of carrying
            // on with missing tables.
            throw new RuntimeException("Database initialisation failed");
        }
    }

    private void createTables() throws SQLException {
        L.d(this, "Creating database tables");

        for (Class tableClass : databaseTables) {
            // createTableIfNotExists makes the call harmless for tables that already exist.
            TableUtils.createTableIfNotExists(connectionSource, tableClass);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only upward version changes are forwarded, and the old version decides which steps
        // DatabaseUpdateHelper runs.
        if (newVersion > oldVersion) {
            DatabaseUpdateHelper.handleDatabaseUpgrade(sqLiteDatabase, connectionSource, oldVersion, newVersion);
        }
    }

    public void backupDatabaseForDebugging() {
        String dbName = ApplicationUtils.INSTANCE.getDatabaseName();
        File data = Environment.getDataDirectory();
        String packageName = TorchApplication.instance.getPackageName();
        // Rebuilds the app's private database path as the data directory followed by data, the
        // package name, databases and the database name.
        File currentDb = new File(data.getPath() + "/data/" + packageName + "/databases/" + dbName);
        File sdCard = Environment.getExternalStorageDirectory();

        if (sdCard.canWrite()) {
            File directory = new File(sdCard + "/backup");
            // An existing backup folder is reused; if mkdirs fails, the method returns without
            // copying or logging anything.
            if (directory.exists() || directory.mkdirs()) {
                File backupDB = new File(directory + "/" + dbName);

                L.d(this, "Backing up database to: " + backupDB.getAbsolutePath());
                try {
                    FileHelper.INSTANCE.copyFile(currentDb, backupDB);
                } catch (IOException e) {
                    // Copy failures are only logged, so callers get no signal that the backup was
                    // not written.
                    L.e(this, e, "Could not backup database");
                }
            }
        } else {
            L.d(this, "Could not write to sd card so database was not backed up.");
        }
    }
}
