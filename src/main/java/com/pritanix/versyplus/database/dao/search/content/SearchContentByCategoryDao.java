/*
 * Data access object for SearchContentByCategoryDb rows, built on BaseDao, with a delete that
 * clears all rows stored under one search query.
 */
package com.pritanix.versyplus.database.dao.search.content;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.search.content.SearchContentByCategoryDb;

import java.sql.SQLException;

public final class SearchContentByCategoryDao extends BaseDao<SearchContentByCategoryDb, String>  {

	public SearchContentByCategoryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SearchContentByCategoryDb.class);
    }
	
	/**
	 * Wraps the query in a SelectArg so it is bound as a statement parameter rather than written
	 * into the SQL text, then deletes rows whose query column equals it and returns how many went.
	 */
	public int deleteAllQuery(String query) throws SQLException {
		SelectArg queryArg = new SelectArg(query);
		DeleteBuilder<SearchContentByCategoryDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("query", queryArg).prepare();
		return this.delete(deleteBuilder.prepare());
	}

}
