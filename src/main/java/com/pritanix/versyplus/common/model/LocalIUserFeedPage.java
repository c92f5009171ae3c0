/*
 * Pairs an IUserFeedPage with the start, previous and next values held by LocalPage. None of the
 * fields can change after construction, because no setters exist. equals and hashCode combine
 * LocalPage's checks with the page's own equals and hashCode.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.IUserFeedPage;

public final class LocalIUserFeedPage extends LocalPage {

    private IUserFeedPage iUserFeedPage;

    public LocalIUserFeedPage(long start, long previous, long next, IUserFeedPage iUserFeedPage) {
        super(start, previous, next);
        this.iUserFeedPage = iUserFeedPage;
    }

    public IUserFeedPage getIUserFeedPage() {
        return iUserFeedPage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocalIUserFeedPage that = (LocalIUserFeedPage) o;

        // Two null pages count as equal. Otherwise IUserFeedPage.equals decides, after
        // super.equals has matched the three paging values.
        if ((iUserFeedPage != null) ? !iUserFeedPage.equals(that.iUserFeedPage) : (that.iUserFeedPage != null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals, so equal objects always share a hash.
        result = 31 * result + ((iUserFeedPage != null) ? iUserFeedPage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Relies on LocalPage.toString ending in a comma, so the page field follows it directly.
        StringBuilder buffy = new StringBuilder().append("LocalIUserFeedPage{")
                .append(super.toString())
                .append("iUserFeedPage=").append(iUserFeedPage)
                .append("}");
        return buffy.toString();
    }
}
