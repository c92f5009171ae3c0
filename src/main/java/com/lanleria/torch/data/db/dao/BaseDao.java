/*
 * Passes the connection source and entity class straight to ORMLite's BaseDaoImpl, which builds
 * the table mapping from the class; construction throws SQLException when that fails.
 */
package com.lanleria.torch.data.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Base of the Torch DAOs: an ORMLite DAO for one table, where each subclass adds the queries
 * its managers name.
 */
public abstract class BaseDao<T, ID> extends BaseDaoImpl<T, ID> {

    protected BaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
