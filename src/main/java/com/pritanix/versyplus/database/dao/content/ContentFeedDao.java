/*
 * ORMLite data access for ContentFeedDb rows keyed by String, adding two queries that work on all
 * rows sharing one parent_id value.
 */
package com.pritanix.versyplus.database.dao.content;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.content.ContentFeedDb;

import java.sql.SQLException;

public final class ContentFeedDao extends BaseDao<ContentFeedDb, String>{

	public ContentFeedDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ContentFeedDb.class);
	}

	/**
	 * Returns the row with the largest start among those with this parent_id, or null when there
	 * are none, because the false flag sorts descending.
	 */
	public ContentFeedDb getHead(String id) throws SQLException{
		QueryBuilder<ContentFeedDb, String> queryBuilder = this.queryBuilder();
		queryBuilder.where().eq("parent_id", id);
		queryBuilder.orderBy("start", false);
		return queryBuilder.queryForFirst();
	}

	/**
	 * Returns how many rows were removed, which is 0 when no row has this parent_id.
	 */
	public int deleteAllParentId(String id) throws SQLException{
		DeleteBuilder<ContentFeedDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("parent_id", id);
		return deleteBuilder.delete();
	}
}
