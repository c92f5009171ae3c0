/*
 * Base for database managers of paged search results. It passes its DAO through to BaseDbManager
 * and supplies CacheKey, a memory-cache key made of a query string and a page start.
 */
package com.pritanix.versyplus.database.manager.search;

import com.pritanix.core.database.BaseDao;
import com.pritanix.core.database.BaseDbManager;

abstract public class BaseSearchDbManager extends BaseDbManager {

    protected BaseSearchDbManager(BaseDao dao) {
        super(dao);
    }

    /**
     * Wrapper for query/page key
     */
    public static class CacheKey {
        private String query;
        private long start;

        public CacheKey(String query, long start) {
            this.query = query;
            this.start = start;
        }

        protected String getQuery() {
            return query;
        }

        protected long getStart() {
            return start;
        }

        /**
         * Equal only for the same class with equal query (two nulls count as equal) and equal
         * start, which matches the fields hashCode uses.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey that = (CacheKey) o;

            if ((query != null) ? !query.equals(that.query) : that.query != null)
                return false;
            if (start != that.start) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = (query != null ? query.hashCode() : 0);
            // Mixes the upper and lower 32 bits of start into 31 times the query hash; a null
            // query hashes as 0.
            result = 31 * result + (int) (start ^ (start >>> 32));

            return result;
        }

        @Override
        public String toString() {
            return "CacheKey{" +
                    "query=" + query +
                    ",start=" + start +
                    ",}";
        }
    }
}
