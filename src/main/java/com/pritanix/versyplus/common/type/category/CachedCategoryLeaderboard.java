/*
 * Pairs a category leaderboard with its cache timestamp and implements
 * CacheManager.CachedTemporalEntity so that cache code can read its age; it has no setters.
 */
package com.pritanix.versyplus.common.type.category;

import com.pritanix.core.common.type.CacheManager;

import io.swagger.client.model.CategoryLeaderboard;

public class CachedCategoryLeaderboard implements CacheManager.CachedTemporalEntity {

    private long timestamp;
    private CategoryLeaderboard categoryLeaderboard;

    public CachedCategoryLeaderboard(long timestamp, CategoryLeaderboard categoryLeaderboard) {
        this.timestamp = timestamp;
        this.categoryLeaderboard = categoryLeaderboard;
    }

    public CategoryLeaderboard getCategoryLeaderboard() {
        return categoryLeaderboard;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final CachedCategoryLeaderboard that = (CachedCategoryLeaderboard) o;

        // Objects are equal when their timestamps match and their leaderboards are both null or
        // equal. The negated ternary uses equals when this leaderboard is non-null and otherwise
        // requires the other one to be null.
        return timestamp == that.timestamp && !(categoryLeaderboard != null ? !categoryLeaderboard.equals(that.categoryLeaderboard) : that.categoryLeaderboard != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XORing its high and low halves. For example,
        // 2^32+1 gives 2^32, which casts to 0; a null leaderboard adds 0.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (categoryLeaderboard != null ? categoryLeaderboard.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CachedCategoryLeaderboard{" +
                "timestamp=" + timestamp +
                ",categoryLeaderboard=" + categoryLeaderboard +
                '}';
    }
}
