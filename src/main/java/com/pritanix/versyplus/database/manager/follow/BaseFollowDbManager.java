/*
 * Holds what the follower and following managers share: a constructor that passes the DAO up to
 * BaseDbManager, and CacheKey. CacheKey is the value type both managers use to key their in-memory
 * page caches, so each cached page is identified by a user id plus its sequence start.
 */
package com.pritanix.versyplus.database.manager.follow;

import com.pritanix.core.database.BaseDao;
import com.pritanix.core.database.BaseDbManager;

public abstract class BaseFollowDbManager extends BaseDbManager {

    protected BaseFollowDbManager(BaseDao dao) {
        super(dao);
    }

    /**
     * Two keys are equal when their userId values match (with null allowed) and their start values
     * match, so new CacheKey("u", 2) built in a later call finds the entry stored under an earlier
     * key with the same fields.
     */
    protected static class CacheKey {
        private String userId;
        private long   start;

        protected CacheKey(String userId, long start) {
            this.userId = userId;
            this.start = start;
        }

        protected String getUserId() {
            return userId;
        }

        protected long getStart() {
            return start;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheKey that = (CacheKey) o;
            return (userId != null ? userId.equals(that.userId) : that.userId == null) && start == that.start;
        }

        @Override
        public int hashCode() {
            int result = userId != null ? userId.hashCode() : 0;
            // Folds the 64-bit start into 32 bits by XOR-ing its high and low halves; for start 1
            // the result is 31 times the userId hash plus 1.
            result = 31 * result + (int) (start ^ (start >>> 32));
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CacheKey").append("{");
            sb.append("userId=").append(userId).append(",");
            sb.append("start=").append(start).append(",");
            sb.append("}");
            return sb.toString();
        }
    }
}
