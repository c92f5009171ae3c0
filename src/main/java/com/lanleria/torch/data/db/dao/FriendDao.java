/*
 * Ties BaseDao to DbFriend with String as its second type, handing it the ORMLite connection
 * source and the DbFriend class.
 */
package com.lanleria.torch.data.db.dao;

import com.lanleria.torch.data.db.pojo.DbFriend;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FriendDao extends BaseDao<DbFriend, String> {

    public FriendDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DbFriend.class);
    }
}
