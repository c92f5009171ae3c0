/*
 * Inherits all BaseFollowDb mapping and behaviour, prefixing toString with this class name.
 */
package com.pritanix.versyplus.database.pojo.follow;

public final class VersyInterestsDb extends BaseFollowDb {
	public VersyInterestsDb() {}

    @Override
    public String toString() {
        return "VersyInterestsDb{" + super.toString() + "}";
    }
}
