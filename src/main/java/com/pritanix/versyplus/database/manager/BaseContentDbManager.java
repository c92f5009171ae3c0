/*
 * Base for content database managers: it passes the DAO up to BaseDbManager, and reset deletes
 * nothing and always returns true.
 */
package com.pritanix.versyplus.database.manager;

import com.pritanix.core.database.BaseDao;
import com.pritanix.core.database.BaseDbManager;

public abstract class BaseContentDbManager extends BaseDbManager {
	
	protected BaseContentDbManager(BaseDao baseDao) {
		super(baseDao);
	}
	
	// content is kept on reset
	public boolean reset() {
		return true;
	}
	
}
