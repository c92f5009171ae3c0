/*
 * ORMLite data access for MyBroadcastFeedDb rows keyed by Long.
 */
package com.pritanix.versyplus.database.dao.content;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.content.MyBroadcastFeedDb;

import java.sql.SQLException;

public final class MyBroadcastFeedDao extends BaseDao<MyBroadcastFeedDb, Long>{

	public MyBroadcastFeedDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MyBroadcastFeedDb.class);
	}

	/**
	 * Scans the whole table with no filter and returns the row with the largest start, because
	 * false means descending, or null when the table is empty.
	 */
	public MyBroadcastFeedDb getHead() throws SQLException{
		QueryBuilder<MyBroadcastFeedDb, Long> queryBuilder = this.queryBuilder();
		queryBuilder.orderBy("start", false);
		return queryBuilder.queryForFirst();
	}
}
