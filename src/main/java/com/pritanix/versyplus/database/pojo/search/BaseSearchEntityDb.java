/*
 * Adds a required searchSummaryResults text column to the shared search page columns. It extends
 * equals, hashCode and toString so that the base fields and this one are all included.
 */
package com.pritanix.versyplus.database.pojo.search;

import com.j256.ormlite.field.DatabaseField;

public abstract class BaseSearchEntityDb extends BaseSearchDb {
    public static final String SEARCH_SUMMARY_RESULTS = "search_summary_results";

    @DatabaseField(columnName = SEARCH_SUMMARY_RESULTS, canBeNull = false)
    protected String searchSummaryResults;

    public String getSearchSummaryResults() {
        return searchSummaryResults;
    }
    public void setSearchSummaryResults(String searchSummaryResults) {
        this.searchSummaryResults = searchSummaryResults;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base check already compares every shared field, so only the summary is left to
        // compare here.
        if (!super.equals(o)) return false;

        BaseSearchEntityDb that = (BaseSearchEntityDb) o;

        if (searchSummaryResults != null ? !searchSummaryResults.equals(that.searchSummaryResults) : that.searchSummaryResults != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (searchSummaryResults != null ? searchSummaryResults.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The base string already ends with a comma, so this field is appended directly.
        StringBuilder buffy = new StringBuilder(super.toString());
        buffy.append("searchSummaryResults=");
        buffy.append(searchSummaryResults);
        return buffy.toString();
    }

}
