/*
 * Gives the VersyNotificationsDb entity a data access object by handing the connection source and
 * entity class to BaseDao, adding no queries of its own.
 */
package com.pritanix.versyplus.database.dao.stream;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.stream.VersyNotificationsDb;

import java.sql.SQLException;

public final class VersyNotificationsDao extends BaseDao<VersyNotificationsDb, String> {
	
	public VersyNotificationsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, VersyNotificationsDb.class);
    }

}
