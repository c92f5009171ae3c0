package com.pritanix.versyplus.database.pojo.stream;

/**
 * Adds no fields to BaseStreamDb; toString wraps the parent text as VersyStreamDb{...}.
 */
public final class VersyStreamDb extends BaseStreamDb {

    @Override
    public String toString() {
        return (new StringBuilder("VersyStreamDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
