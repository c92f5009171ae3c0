/*
 * Pairs one page of content search results from the API model with the paging values kept by
 * LocalStreamPage, so the page can be compared, hashed and logged as a unit. Equality, hashing and
 * the text form each defer to the parent chain first and then add the results object.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.SearchContentResults;

/**
 * Local copy of a page of content search results together with its paging positions and next state.
 */
public final class LocalSearchContentResults extends LocalStreamPage {

    private SearchContentResults searchContentResults;

    public LocalSearchContentResults(long start, long previous, long next, String nextState, SearchContentResults searchContentResults) {
        super(start, previous, next, nextState);
        this.searchContentResults = searchContentResults;
    }

    public SearchContentResults getSearchContentResults() {
        return searchContentResults;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an object of another page class never equals
        // this one, even with the same paging values.
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        LocalSearchContentResults that = (LocalSearchContentResults) o;

        // Two null result objects count as equal; otherwise the model's own equals decides.
        if ((searchContentResults != null) ? !searchContentResults.equals(that.searchContentResults) : (that.searchContentResults != null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds in the results with the usual 31 multiplier, so objects equal under equals above
        // always hash alike.
        result = 31 * result + ((searchContentResults != null) ? searchContentResults.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The parent's text ends in a comma, so the output reads as
        // LocalSearchContentResults{...nextState=x,searchContentResults=...}.
        StringBuilder buffy = new StringBuilder().append("LocalSearchContentResults{")
                .append(super.toString())
                .append("searchContentResults=").append(searchContentResults)
                .append("}");
        return buffy.toString();
    }
}
