/*
 * Adds no fields to BaseSearchEntityDb; its only member is a toString wrapping the parent text as
 * SearchTrendingDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.trending;

import com.pritanix.versyplus.database.pojo.search.BaseSearchEntityDb;

public final class SearchTrendingDb extends BaseSearchEntityDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchTrendingDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
