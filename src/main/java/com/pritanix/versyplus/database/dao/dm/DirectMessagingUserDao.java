/*
 * ORMLite data access for DirectMessagingUserDb rows keyed by String. The constructor only hands
 * the connection source and entity class to BaseDao.
 */
package com.pritanix.versyplus.database.dao.dm;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.dm.DirectMessagingUserDb;

import java.sql.SQLException;

public final class DirectMessagingUserDao extends BaseDao<DirectMessagingUserDb, String>{

	public DirectMessagingUserDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DirectMessagingUserDb.class);
	}

}
