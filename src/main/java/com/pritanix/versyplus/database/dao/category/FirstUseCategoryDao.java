/*
 * ORMLite data access for FirstUseCategoryDb rows keyed by String. The constructor only hands the
 * connection source and entity class to BaseDao and can throw SQLException.
 */
package com.pritanix.versyplus.database.dao.category;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.category.FirstUseCategoryDb;

import java.sql.SQLException;

public final class FirstUseCategoryDao extends BaseDao<FirstUseCategoryDb, String>{

	public FirstUseCategoryDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, FirstUseCategoryDb.class);
	}
}
