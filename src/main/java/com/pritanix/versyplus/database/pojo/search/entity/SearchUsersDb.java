/*
 * Adds no fields to BaseSearchEntityDb; its only member is a toString wrapping the parent text as
 * SearchUsersDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.entity;

import com.pritanix.versyplus.database.pojo.search.BaseSearchEntityDb;

public final class SearchUsersDb extends BaseSearchEntityDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchUsersDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
