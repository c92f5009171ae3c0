/*
 * ORMLite DAO for the DbAndroidContact table, keyed by a String id, using only the base class's
 * generic queries.
 */
package com.lanleria.torch.data.db.dao;

import com.lanleria.torch.data.db.pojo.DbAndroidContact;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class AndroidContactDao extends BaseDao<DbAndroidContact, String> {

    public AndroidContactDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DbAndroidContact.class);
    }
}
