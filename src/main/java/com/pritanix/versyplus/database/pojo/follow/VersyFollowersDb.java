/*
 * Adds nothing to BaseFollowDb except a toString that names this class.
 */
package com.pritanix.versyplus.database.pojo.follow;

public final class VersyFollowersDb extends BaseFollowDb {
	public VersyFollowersDb() {}

    @Override
    public String toString() {
        return "VersyFollowersDb{" + super.toString() + "}";
    }
}
