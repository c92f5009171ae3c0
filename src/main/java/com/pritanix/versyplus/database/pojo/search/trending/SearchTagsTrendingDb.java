/*
 * Adds no fields to BaseSearchEntityDb; its only member is a toString wrapping the parent text as
 * SearchTagsTrendingDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.trending;

import com.pritanix.versyplus.database.pojo.search.BaseSearchEntityDb;

public final class SearchTagsTrendingDb extends BaseSearchEntityDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchTagsTrendingDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
