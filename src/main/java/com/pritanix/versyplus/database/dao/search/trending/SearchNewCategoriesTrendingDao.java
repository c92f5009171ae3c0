/*
 * Data access object for SearchNewCategoriesTrendingDb rows, built on BaseDao, with a delete that
 * removes all rows stored under one search query.
 */
package com.pritanix.versyplus.database.dao.search.trending;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.search.trending.SearchNewCategoriesTrendingDb;

import java.sql.SQLException;

public final class SearchNewCategoriesTrendingDao extends BaseDao<SearchNewCategoriesTrendingDb, String>  {

	public SearchNewCategoriesTrendingDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SearchNewCategoriesTrendingDb.class);
    }
	
	/**
	 * Wrapping the query in a SelectArg lets ORMLite bind it as a parameter rather than inline it
	 * in SQL; every row whose query column equals it is deleted, and the count removed is
	 * returned.
	 */
	public int deleteAllQuery(String query) throws SQLException {
		SelectArg queryArg = new SelectArg(query);
		DeleteBuilder<SearchNewCategoriesTrendingDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("query", queryArg).prepare();
		return this.delete(deleteBuilder.prepare());
	}

}
