/*
 * Pairs one page of summary search results from the API model with the paging positions and next
 * state from LocalStreamPage. Its equals, hashCode and toString each call the parent first and
 * then add the results object, so two pages match only when paging, state and results all match.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.SearchSummaryResults;

/**
 * Local copy of a page of entity search results together with its paging positions and next state.
 */
public final class LocalSearchSummaryResults extends LocalStreamPage {

    private SearchSummaryResults searchSummaryResults;

    public LocalSearchSummaryResults(long start, long previous, long next, String nextState, SearchSummaryResults searchSummaryResults) {
        super(start, previous, next, nextState);
        this.searchSummaryResults = searchSummaryResults;
    }

    public SearchSummaryResults getSearchSummaryResults() {
        return searchSummaryResults;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison keeps a summary page from ever equalling a content page built
        // from the same paging values.
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        LocalSearchSummaryResults that = (LocalSearchSummaryResults) o;

        // A null results object equals only another null; otherwise SearchSummaryResults.equals
        // decides.
        if ((searchSummaryResults != null) ? !searchSummaryResults.equals(that.searchSummaryResults) : (that.searchSummaryResults != null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mirrors equals: the parent hash times 31 plus the results hash, with 0 for null.
        result = 31 * result + ((searchSummaryResults != null) ? searchSummaryResults.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Builds on the parent's comma-terminated fragment, giving
        // LocalSearchSummaryResults{...nextState=x,searchSummaryResults=...}.
        StringBuilder buffy = new StringBuilder().append("LocalSearchSummaryResults{")
                .append(super.toString())
                .append("searchSummaryResults=").append(searchSummaryResults)
                .append("}");
        return buffy.toString();
    }
}
