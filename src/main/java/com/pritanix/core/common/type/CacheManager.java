/*
 * Cache contract: count and emptiness queries may throw DatabaseException, reset reports success,
 * and cached entries expose a timestamp.
 */
package com.pritanix.core.common.type;

import com.pritanix.core.common.database.DatabaseException;

public interface CacheManager {

    public interface CachedTemporalEntity {

        public long getTimestamp();
    }

    public long getCacheCount() throws DatabaseException;

    public boolean isCacheEmpty() throws DatabaseException;

    public boolean reset();
}
