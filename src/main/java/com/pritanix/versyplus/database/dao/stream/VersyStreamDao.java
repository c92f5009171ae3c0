/*
 * Gives the VersyStreamDb entity a data access object by passing the connection source and entity
 * class to BaseDao, adding no queries of its own.
 */
package com.pritanix.versyplus.database.dao.stream;

import com.j256.ormlite.support.ConnectionSource;
import com.pritanix.core.database.BaseDao;
import com.pritanix.versyplus.database.pojo.stream.VersyStreamDb;

import java.sql.SQLException;

public final class VersyStreamDao extends BaseDao<VersyStreamDb, String>  {
	
	public VersyStreamDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, VersyStreamDb.class);
    }
	
}
