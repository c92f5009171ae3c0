/*
 * ORMLite data access for VersyInterestsDb rows keyed by String, with one bulk delete by user.
 */
package com.pritanix.versyplus.database.dao.follow;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.follow.VersyInterestsDb;

import java.sql.SQLException;

public final class VersyInterestsDao extends BaseDao<VersyInterestsDb, String>{

	public VersyInterestsDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, VersyInterestsDb.class);
	}

	/**
	 * Removes every row whose user_id equals id in a single DELETE and returns the number of rows
	 * removed, which is 0 when none match.
	 */
	public int deleteAllUserId(String id) throws SQLException{
		DeleteBuilder<VersyInterestsDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("user_id", id);
		return deleteBuilder.delete();
	}
}
