/*
 * Pairs one IEntitySummary from a search with the paging values held by ListItemWrapper, so search
 * results can be listed, paged and matched item by item. Two items match when the superclass
 * paging fields and the summary ids match, and the hash combines the same values.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.IEntitySummary;

/**
 * List item for one entity search result with the paging positions of its page.
 */
public final class SearchResultItemWrapper extends ListItemWrapper {

    /**
     * Set only by the constructor; its id drives equals and hashCode, which read it without
     * checking the summary for null.
     */
    private IEntitySummary iEntitySummary;

    public SearchResultItemWrapper(long start, long previous, long next, String nextState, IEntitySummary iEntitySummary) {
        super(start, previous, next, nextState);
        this.iEntitySummary = iEntitySummary;
    }

    public IEntitySummary getIEntitySummary() {
        return iEntitySummary;
    }

    /**
     * Compares by entity id plus the paging fields; both wrappers must hold a non-null summary.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SearchResultItemWrapper that = (SearchResultItemWrapper) o;
        if ((iEntitySummary.getId() != null) ? !iEntitySummary.getId().equals(that.iEntitySummary.getId()) : (that.iEntitySummary.getId() != null)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ((iEntitySummary.getId() != null) ? iEntitySummary.getId().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder().append("SearchResultItemWrapper{")
                .append(super.toString())
                .append("iEntitySummary.getId()=").append(iEntitySummary != null ? iEntitySummary.getId() : "null")
                .append("}");
        return buffy.toString();
    }
}
