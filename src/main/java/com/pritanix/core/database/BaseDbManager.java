/*
 * Wraps a DAO with table-wide operations that turn ORMLite SQLException into DatabaseException. A
 * Handler bound to the main looper is kept for posting results back to the UI thread. AsyncDbTask
 * is the base for background database work, with empty hooks so subclasses need only
 * doInBackground.
 */
package com.pritanix.core.database;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.table.TableUtils;
import com.pritanix.core.common.database.DatabaseException;

import java.sql.SQLException;

public abstract class BaseDbManager {

    protected Handler handler;

    protected final BaseDao dao;

    protected BaseDbManager(final BaseDao dao) {
        // Bound to the main looper, so posts reach the UI thread whatever thread builds the
        // manager.
        handler = new Handler(Looper.getMainLooper());
        this.dao = dao;
    }

    public abstract boolean reset();


    public final int deleteAll() throws DatabaseException {
        try {
            // Empties the DAO's table and returns the row count ORMLite reports.
            return TableUtils.clearTable(dao.getConnectionSource(), dao.getDataClass());
        } catch (final SQLException e) {
            throw new DatabaseException("An error occurred deleting all rows", e);
        }
    }

    public final boolean isEmpty() throws DatabaseException {
        // Runs a full count query rather than fetching any rows.
        return getCount() == 0L;
    }

    public final long getCount() throws DatabaseException {
        try {
            return dao.countOf();
        } catch (final SQLException e) {
            throw new DatabaseException("An error occurred getting count of rows", e);
        }
    }

    /**
     * Not static, so each task keeps a reference to its manager and can use dao and handler.
     */
    public abstract class AsyncDbTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected abstract Void doInBackground(Void... params);

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
