/*
 * Gives the PlaceDetailsDb entity a data access object by passing the connection source and entity
 * class up to BaseDao, with no queries of its own.
 */
package com.pritanix.versyplus.database.dao.geo;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.geo.PlaceDetailsDb;

import java.sql.SQLException;

public final class PlaceDetailsDao extends BaseDao<PlaceDetailsDb, String>  {
	
	public PlaceDetailsDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PlaceDetailsDb.class);
    }

}
