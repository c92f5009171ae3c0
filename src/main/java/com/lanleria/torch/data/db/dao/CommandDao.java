/*
 * ORMLite DAO for stored DbCommand rows, keyed by a Long id, using only the inherited queries.
 */
package com.lanleria.torch.data.db.dao;

import com.lanleria.torch.data.db.pojo.DbCommand;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CommandDao extends BaseDao<DbCommand, Long> {

    public CommandDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DbCommand.class);
    }
}
