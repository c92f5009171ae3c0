/*
 * ORMLite entity holding a whole leaderboard as text under the category id, along with the time it
 * was cached, so callers can tell how old the stored copy is. Equality and hash take in all three
 * columns.
 */
package com.pritanix.versyplus.database.pojo.category;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row that stores the leaderboard of one category as a string, keyed by the category id.
 */
public final class CategoryLeaderboardDb {

    public static final String ID = "id";
    public static final String CATEGORY_LEADERBOARD = "category_leaderboard";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * Primary key column: one row per category id.
     */
    @DatabaseField(canBeNull = false, columnName = ID, id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = CATEGORY_LEADERBOARD)
    private String categoryLeaderboard;
    /**
     * A primitive long, so it never stores null; a row whose timestamp was never set holds 0.
     */
    @DatabaseField(canBeNull = false, columnName = CACHED_TIMESTAMP)
    private long cachedTimestamp;

    /**
     * Needed by ORMLite, which creates rows empty and then fills the fields.
     */
    public CategoryLeaderboardDb() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryLeaderboard() {
        return categoryLeaderboard;
    }

    public void setCategoryLeaderboard(String categoryLeaderboard) {
        this.categoryLeaderboard = categoryLeaderboard;
    }

    public long getCachedTimestamp() {
        return cachedTimestamp;
    }

    public void setCachedTimestamp(long cachedTimestamp) {
        this.cachedTimestamp = cachedTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CategoryLeaderboardDb that = (CategoryLeaderboardDb) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (categoryLeaderboard != null ? !categoryLeaderboard.equals(that.categoryLeaderboard) : that.categoryLeaderboard != null) return false;
        // The timestamp counts too: the same leaderboard cached at two different times gives
        // unequal rows.
        if (cachedTimestamp != that.cachedTimestamp) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (categoryLeaderboard != null ? categoryLeaderboard.hashCode() : 0);
        // Folds the 64-bit timestamp into 32 bits by XORing its high half into its low half, as
        // Long.hashCode does.
        result = 31 * result + (int) (cachedTimestamp ^ (cachedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "CategoryLeaderboardDb{" + "id=" + id + "," + "categoryLeaderboard=" + categoryLeaderboard + "," + "cachedTimestamp=" + cachedTimestamp + "}";
    }
}
