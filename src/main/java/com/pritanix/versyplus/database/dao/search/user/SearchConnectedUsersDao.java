/*
 * Data access object for SearchConnectedUsersDb rows, built on BaseDao, with a delete that removes
 * all rows saved for one search query.
 */
package com.pritanix.versyplus.database.dao.search.user;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.search.user.SearchConnectedUsersDb;

import java.sql.SQLException;

public final class SearchConnectedUsersDao extends BaseDao<SearchConnectedUsersDb, String>  {
	
	public SearchConnectedUsersDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SearchConnectedUsersDb.class);
    }
	
	/**
	 * Binds the query through a SelectArg instead of placing it in the SQL text, deletes rows
	 * whose query column equals it, and returns the number of rows deleted, 0 when none match.
	 */
	public int deleteAllQuery(String query) throws SQLException {
		SelectArg queryArg = new SelectArg(query);
		DeleteBuilder<SearchConnectedUsersDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("query", queryArg).prepare();
		return this.delete(deleteBuilder.prepare());
	}

}
