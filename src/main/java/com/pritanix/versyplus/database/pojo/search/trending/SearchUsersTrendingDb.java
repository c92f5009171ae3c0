/*
 * Adds no fields to BaseSearchEntityDb; its only member is a toString wrapping the parent text as
 * SearchUsersTrendingDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.trending;

import com.pritanix.versyplus.database.pojo.search.BaseSearchEntityDb;

public final class SearchUsersTrendingDb extends BaseSearchEntityDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchUsersTrendingDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
