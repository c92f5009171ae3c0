/*
 * Gives ORMLite DAOs an optional LRU object cache and a count helper. The cache switch and size
 * come from app resources, read once when the class loads. The constructor calls setObjectCache,
 * which asks the overridable isCacheEnabled and getCacheSize. Overrides of those two run before
 * subclass fields are assigned.
 */
package com.pritanix.core.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.common.CommonApplication;

import java.sql.SQLException;

public abstract class BaseDao<T, I> extends BaseDaoImpl<T, I> {

    /**
     * Both constants are read from CommonApplication.instance during class initialisation, so that
     * instance must exist before any BaseDao subclass is first used.
     */
    final static boolean IS_CACHE_ENABLED = CommonApplication.instance.getResources().getBoolean(R.bool.ormlite_lru_cache_enabled);
    final static int CACHE_SIZE = CommonApplication.instance.getResources().getInteger(R.integer.ormlite_lru_cache_size);

    private LruObjectCache objectCache;

    protected BaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
        setObjectCache();
    }

    protected void setObjectCache() throws SQLException {
        boolean cacheEnabled = isCacheEnabled();
        // The flag is passed first so that disabling turns off any cache the DAO already holds;
        // when enabled, the LRU cache then replaces whatever the boolean call installed.
        setObjectCache(cacheEnabled);
        if (cacheEnabled) {
            objectCache = new LruObjectCache(getCacheSize());
            setObjectCache(objectCache);
        }
    }

    protected boolean isCacheEnabled() {
        return IS_CACHE_ENABLED;
    }

    protected int getCacheSize() {
        return CACHE_SIZE;
    }

    public void clearCache() {
        // Only the LRU cache created here is cleared; with caching disabled this does nothing.
        if (objectCache != null) {
            objectCache.clearAll();
        }
    }

    protected int getCount(Where<T, I> where) throws SQLException {
        // The caller's where clause is attached to a fresh count query, and the long result of
        // countOf is narrowed to int.
        QueryBuilder<T, I> builder = queryBuilder().setCountOf(true);
        builder.setWhere(where);
        PreparedQuery<T> query = builder.prepare();
        return (int) countOf(query);
    }
}
