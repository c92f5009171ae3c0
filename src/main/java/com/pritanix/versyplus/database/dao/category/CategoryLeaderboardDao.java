/*
 * ORMLite data access for CategoryLeaderboardDb rows keyed by String. The constructor only hands
 * the connection source and entity class to BaseDao and can throw SQLException.
 */
package com.pritanix.versyplus.database.dao.category;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.category.CategoryLeaderboardDb;

import java.sql.SQLException;

public final class CategoryLeaderboardDao extends BaseDao<CategoryLeaderboardDb, String>{

	public CategoryLeaderboardDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, CategoryLeaderboardDb.class);
	}
}
