/*
 * Data access object for SearchCategoriesDb rows, built on BaseDao, with a delete that removes all
 * rows saved for one search query.
 */
package com.pritanix.versyplus.database.dao.search.entity;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.search.entity.SearchCategoriesDb;

import java.sql.SQLException;

public final class SearchCategoriesDao extends BaseDao<SearchCategoriesDb, String>  {

	public SearchCategoriesDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SearchCategoriesDb.class);
    }
	
	/**
	 * Binds the query through a SelectArg rather than inlining it into the SQL, deletes rows whose
	 * query column equals it, and returns the deleted row count, 0 if none matched.
	 */
	public int deleteAllQuery(String query) throws SQLException {
		SelectArg queryArg = new SelectArg(query);
		DeleteBuilder<SearchCategoriesDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("query", queryArg).prepare();
		return this.delete(deleteBuilder.prepare());
	}

}
