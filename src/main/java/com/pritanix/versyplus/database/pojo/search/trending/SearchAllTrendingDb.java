/*
 * Adds no fields to BaseSearchEntityDb; its only member is a toString wrapping the parent text as
 * SearchAllTrendingDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.trending;

import com.pritanix.versyplus.database.pojo.search.BaseSearchEntityDb;

public final class SearchAllTrendingDb extends BaseSearchEntityDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchAllTrendingDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
