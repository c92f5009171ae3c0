/*
 * Adds no fields to BaseSearchEntityDb; its only member is a toString wrapping the parent text as
 * SearchNewCategoriesTrendingDb{...}, naming the concrete type.
 */
package com.pritanix.versyplus.database.pojo.search.trending;

import com.pritanix.versyplus.database.pojo.search.BaseSearchEntityDb;

public final class SearchNewCategoriesTrendingDb extends BaseSearchEntityDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchNewCategoriesTrendingDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
