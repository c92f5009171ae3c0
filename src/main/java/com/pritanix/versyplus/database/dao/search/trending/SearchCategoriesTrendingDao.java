/*
 * Data access object for SearchCategoriesTrendingDb rows, built on BaseDao, with a delete that
 * removes all rows saved for one search query.
 */
package com.pritanix.versyplus.database.dao.search.trending;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.search.trending.SearchCategoriesTrendingDb;

import java.sql.SQLException;

public final class SearchCategoriesTrendingDao extends BaseDao<SearchCategoriesTrendingDb, String>  {

	public SearchCategoriesTrendingDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SearchCategoriesTrendingDb.class);
    }
	
	/**
	 * The query is bound through a SelectArg instead of being written into the SQL text; all rows
	 * whose query column equals it are deleted and the number removed is returned, 0 when none
	 * match.
	 */
	public int deleteAllQuery(String query) throws SQLException {
		SelectArg queryArg = new SelectArg(query);
		DeleteBuilder<SearchCategoriesTrendingDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("query", queryArg).prepare();
		return this.delete(deleteBuilder.prepare());
	}

}
