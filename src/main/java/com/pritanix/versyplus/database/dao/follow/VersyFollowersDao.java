/*
 * ORMLite data access for VersyFollowersDb rows keyed by String, with one bulk delete by user.
 */
package com.pritanix.versyplus.database.dao.follow;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.follow.VersyFollowersDb;

import java.sql.SQLException;

public final class VersyFollowersDao extends BaseDao<VersyFollowersDb, String>{

	public VersyFollowersDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, VersyFollowersDb.class);
	}

	/**
	 * Removes every row whose user_id equals id in a single DELETE and returns the number of rows
	 * removed, which is 0 when none match.
	 */
	public int deleteAllForId(String id) throws SQLException{
		DeleteBuilder<VersyFollowersDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("user_id", id);
		return deleteBuilder.delete();
	}
}
