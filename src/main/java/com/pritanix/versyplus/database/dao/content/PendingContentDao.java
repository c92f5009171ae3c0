/*
 * ORMLite data access for PendingContentDb rows keyed by String. The constructor only hands the
 * connection source and entity class to BaseDao.
 */
package com.pritanix.versyplus.database.dao.content;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.content.PendingContentDb;

import java.sql.SQLException;

public final class PendingContentDao extends BaseDao<PendingContentDb, String>{

	public PendingContentDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, PendingContentDb.class);
	}
}
