/*
 * Adds no fields to BaseSearchEntityDb; its only member is a toString wrapping the parent text as
 * SearchAllEntitiesDb{...}.
 */
package com.pritanix.versyplus.database.pojo.search.entity;

import com.pritanix.versyplus.database.pojo.search.BaseSearchEntityDb;

public final class SearchAllEntitiesDb extends BaseSearchEntityDb {
	
    @Override
    public String toString() {
        return (new StringBuilder("SearchAllEntitiesDb{"))
    		.append(super.toString())
			.append("}").toString();
    }
}
