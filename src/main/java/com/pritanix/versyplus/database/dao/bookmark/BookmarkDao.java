/*
 * ORMLite data access for BookmarkDb rows keyed by String. It passes the connection source and
 * entity class to BaseDao and adds no queries of its own.
 */
package com.pritanix.versyplus.database.dao.bookmark;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.bookmark.BookmarkDb;

import java.sql.SQLException;

public final class BookmarkDao extends BaseDao<BookmarkDb, String>{

	public BookmarkDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, BookmarkDb.class);

	}
}
