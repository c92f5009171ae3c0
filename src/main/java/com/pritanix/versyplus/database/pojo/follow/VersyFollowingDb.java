/*
 * Reuses every BaseFollowDb column, changing only toString to show this class.
 */
package com.pritanix.versyplus.database.pojo.follow;

public final class VersyFollowingDb extends BaseFollowDb {
	public VersyFollowingDb() {}

    @Override
    public String toString() {
        return "VersyFollowingDb{" + super.toString() + "}";
    }
}
