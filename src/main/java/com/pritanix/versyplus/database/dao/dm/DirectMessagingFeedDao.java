/*
 * ORMLite data access for DirectMessagingFeedDb rows keyed by String, adding a head lookup and a
 * bulk delete that both filter on the user_id column.
 */
package com.pritanix.versyplus.database.dao.dm;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.dm.DirectMessagingFeedDb;

import java.sql.SQLException;

public final class DirectMessagingFeedDao extends BaseDao<DirectMessagingFeedDb ,String>{

	public DirectMessagingFeedDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DirectMessagingFeedDb.class);
	}

	/**
	 * Returns the row with the largest start for this user_id, because false sorts descending.
	 * queryForFirst gives null when no row matches.
	 */
	public DirectMessagingFeedDb getHead(String id) throws SQLException{
		QueryBuilder<DirectMessagingFeedDb, String> queryBuilder = this.queryBuilder();
		queryBuilder.where().eq("user_id", id);
		queryBuilder.orderBy("start", false);
		return queryBuilder.queryForFirst();
	}


	/**
	 * Deletes every row with this user_id and returns the count, which is 0 if none matched. The
	 * column name must match the entity's mapping.
	 */
	public int deleteAllUserId(String id) throws SQLException{
		DeleteBuilder<DirectMessagingFeedDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("user_id", id);
		return deleteBuilder.delete();
	}

}
