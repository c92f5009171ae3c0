/*
 * Pairs an IStreamPage with the paging values (start, previous, next, nextState) that are passed
 * up to LocalStreamPage. The page is set only in the constructor and has no setter. Equality,
 * hashing and toString extend the superclass versions with the page, which is compared by its own
 * equals.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.IStreamPage;

public final class LocalIStreamPage extends LocalStreamPage {

    private IStreamPage iStreamPage;

    public LocalIStreamPage(long start, long previous, long next, String nextState, IStreamPage iStreamPage) {
        super(start, previous, next, nextState);
        this.iStreamPage = iStreamPage;
    }

    public IStreamPage getIStreamPage() {
        return iStreamPage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        LocalIStreamPage that = (LocalIStreamPage) o;

        // Two null pages count as equal. Otherwise IStreamPage.equals decides.
        if ((iStreamPage != null) ? !iStreamPage.equals(that.iStreamPage) : (that.iStreamPage != null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the same fields that equals compares, so equal pages hash alike.
        result = 31 * result + ((iStreamPage != null) ? iStreamPage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder().append("LocalIStreamPage{")
                .append(super.toString())
                .append("iStreamPage=").append(iStreamPage)
                .append("}");
        // Prints the superclass paging values first, then the page by its own toString.
        return buffy.toString();
    }
}
