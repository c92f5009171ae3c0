/*
 * Adds nothing to BaseSearchContentDb but a toString that wraps the parent text as
 * SearchContentByTagDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.content;

public final class SearchContentByTagDb extends BaseSearchContentDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchContentByTagDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
