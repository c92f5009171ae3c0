/*
 * Wraps one LocalSearchSummaryResults together with a long timestamp as a cache entry, and exposes
 * that timestamp through the CacheManager.CachedTemporalEntity getter. Only the constructor sets
 * the two fields. Equality and hashing combine both fields, so two entries with the same payload
 * but different timestamps are distinct.
 */
package com.pritanix.versyplus.common.type.search;

import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;

/**
 * CachedLocalSearchSummaryResults
 */
public class CachedLocalSearchSummaryResults implements CacheManager.CachedTemporalEntity {


    private long timestamp;
    private LocalSearchSummaryResults localSearchSummaryResults;


    public CachedLocalSearchSummaryResults(long timestamp, LocalSearchSummaryResults localSearchSummaryResults) {
        this.timestamp = timestamp;
        this.localSearchSummaryResults = localSearchSummaryResults;
    }


    public LocalSearchSummaryResults getLocalSearchSummaryResults() {
        return localSearchSummaryResults;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CachedLocalSearchSummaryResults that = (CachedLocalSearchSummaryResults) o;

        if (timestamp != that.timestamp) return false;
        // The payload comparison handles null: two null payloads match, one null and one non-null
        // do not, and otherwise the payload's own equals decides.
        return !(localSearchSummaryResults != null ? !localSearchSummaryResults.equals(that.localSearchSummaryResults) : that.localSearchSummaryResults != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int. For example, 0x100000002 XOR its upper half 0x1
        // gives 0x100000003, which truncates to 3.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (localSearchSummaryResults != null ? localSearchSummaryResults.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CachedLocalSearchSummaryResults{" +
                "timestamp=" + timestamp +
                ",localSearchSummaryResults=" + localSearchSummaryResults +
                '}';
    }
}
