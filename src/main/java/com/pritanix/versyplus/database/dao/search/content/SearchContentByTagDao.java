/*
 * Data access object for SearchContentByTagDb rows, built on BaseDao, with a delete that clears
 * all rows stored under one search query.
 */
package com.pritanix.versyplus.database.dao.search.content;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.search.content.SearchContentByTagDb;

import java.sql.SQLException;

public final class SearchContentByTagDao extends BaseDao<SearchContentByTagDb, String>  {

	public SearchContentByTagDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SearchContentByTagDb.class);
    }
	
	/**
	 * The query travels as a SelectArg, so it is bound as a parameter instead of spliced into the
	 * SQL; the result is the number of rows whose query column matched and were deleted.
	 */
	public int deleteAllQuery(String query) throws SQLException {
		SelectArg queryArg = new SelectArg(query);
		DeleteBuilder<SearchContentByTagDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("query", queryArg).prepare();
		return this.delete(deleteBuilder.prepare());
	}

}
