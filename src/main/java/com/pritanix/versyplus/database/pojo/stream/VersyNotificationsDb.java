package com.pritanix.versyplus.database.pojo.stream;

/**
 * Adds no fields to BaseStreamDb; toString wraps the parent text as VersyNotificationsDb{...}.
 */
public final class VersyNotificationsDb extends BaseStreamDb {

    @Override
    public String toString() {
        return (new StringBuilder("VersyNotificationsDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
