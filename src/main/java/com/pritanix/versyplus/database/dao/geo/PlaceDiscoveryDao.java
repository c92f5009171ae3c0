/*
 * Data access object for PlaceDiscoveryDb rows, built on BaseDao, that adds one bulk delete keyed
 * on the location column.
 */
package com.pritanix.versyplus.database.dao.geo;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.geo.PlaceDiscoveryDb;

import java.sql.SQLException;

public final class PlaceDiscoveryDao extends BaseDao<PlaceDiscoveryDb, String>  {
	
	public PlaceDiscoveryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PlaceDiscoveryDb.class);
    }

	/**
	 * Builds and runs a DELETE whose only condition is location equal to the argument, and returns
	 * the row count ORMLite reports, 0 when nothing matches.
	 */
	public int deleteAllLocation(String location) throws SQLException {
		DeleteBuilder<PlaceDiscoveryDb, String> deleteBuilder = this.deleteBuilder();
		deleteBuilder.where().eq("location", location);
		return deleteBuilder.delete();
	}

}
