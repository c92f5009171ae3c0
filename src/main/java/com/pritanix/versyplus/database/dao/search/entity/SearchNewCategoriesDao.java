/*
 * Data access object for SearchNewCategoriesDb rows, built on BaseDao, with a delete that removes
 * all rows saved for one search query.
 */
package com.pritanix.versyplus.database.dao.search.entity;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.search.entity.SearchNewCategoriesDb;

import java.sql.SQLException;

public final class SearchNewCategoriesDao extends BaseDao<SearchNewCategoriesDb, String>  {

	public SearchNewCategoriesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SearchNewCategoriesDb.class);
    }
	
	/**
	 * Passing the query as a SelectArg makes ORMLite bind it as a statement parameter; rows whose
	 * query column equals it are deleted and their count is returned, 0 when none match.
	 */
	public int deleteAllQuery(String query) throws SQLException {
		SelectArg queryArg = new SelectArg(query);
		DeleteBuilder<SearchNewCategoriesDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("query", queryArg).prepare();
		return this.delete(deleteBuilder.prepare());
	}

}
