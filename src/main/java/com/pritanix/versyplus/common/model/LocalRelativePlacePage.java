/*
 * Pairs a RelativePlacePage with the paging values (start, previous, next, nextState) passed to
 * LocalStreamPage. It also formats an Android Location as the coordinate string used alongside
 * these pages. The page cannot be changed after construction, and equality combines the superclass
 * fields with the page's own equals.
 */
package com.pritanix.versyplus.common.model;

import android.location.Location;

import io.swagger.client.model.RelativePlacePage;

public final class LocalRelativePlacePage extends LocalStreamPage {

    private RelativePlacePage relativePlacePage;

    public LocalRelativePlacePage(long start, long previous, long next, String nextState, RelativePlacePage relativePlacePage) {
        super(start, previous, next, nextState);
        this.relativePlacePage = relativePlacePage;
    }

    public RelativePlacePage getRelativePlacePage() {
        return relativePlacePage;
    }

    /**
     * Puts longitude first and latitude second, joined by a comma, for example longitude 10.5 and
     * latitude 20.25 give "10.5,20.25". A null location gives null rather than a string.
     */
    public static String toLocationStr(Location location) {
        return (location == null) ? null : location.getLongitude() + "," + location.getLatitude();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        LocalRelativePlacePage that = (LocalRelativePlacePage) o;

        // Two null pages count as equal. Otherwise RelativePlacePage.equals decides.
        if ((relativePlacePage != null) ? !relativePlacePage.equals(that.relativePlacePage) : (that.relativePlacePage != null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields that equals compares, so equal pages hash alike.
        result = 31 * result + ((relativePlacePage != null) ? relativePlacePage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder().append("LocalRelativePlacePage{")
                .append(super.toString())
                .append("relativePlacePage=").append(relativePlacePage)
                .append("}");
        return buffy.toString();
    }
}
