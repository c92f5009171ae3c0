/*
 * Adds no fields to BaseSearchEntityDb; its only member is a toString wrapping the parent text as
 * SearchConnectedUsersDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.user;

import com.pritanix.versyplus.database.pojo.search.BaseSearchEntityDb;

public final class SearchConnectedUsersDb extends BaseSearchEntityDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchConnectedUsersDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
