/*
 * Adds nothing to BaseSearchContentDb but a toString that wraps the parent text as
 * SearchContentByCategoryDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.content;

public final class SearchContentByCategoryDb extends BaseSearchContentDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchContentByCategoryDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
