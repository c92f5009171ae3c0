/*
 * ORMLite data access for UserCategoryDb rows keyed by String. The constructor only hands the
 * connection source and entity class to BaseDao and can throw SQLException.
 */
package com.pritanix.versyplus.database.dao.category;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.category.UserCategoryDb;

import java.sql.SQLException;

public final class UserCategoryDao extends BaseDao<UserCategoryDb, String>{

	public UserCategoryDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserCategoryDb.class);
	}
}
