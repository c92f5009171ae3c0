/*
 * Holds one RelativePlace together with the paging values (start, previous, next, nextState)
 * passed up to ListItemWrapper, so a list of nearby places can be paged and compared item by item.
 * Equality and hash combine the superclass result with the place id, which keeps the two
 * consistent when wrappers are used in collections.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.RelativePlace;

/**
 * List item for one place found near a location, with the paging positions of its page.
 */
public final class RelativePlaceWrapper extends ListItemWrapper {

    /**
     * Set once by the constructor; equals and hashCode read its id without a null check, while
     * toString prints "null" for a missing place.
     */
    private RelativePlace relativePlace;

    public RelativePlaceWrapper(long start, long previous, long next, String nextState, RelativePlace relativePlace) {
        super(start, previous, next, nextState);
        this.relativePlace = relativePlace;
    }

    public RelativePlace getRelativePlace() {
        return relativePlace;
    }

    /**
     * Compares by place id plus the paging fields; both wrappers must hold a non-null place.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RelativePlaceWrapper that = (RelativePlaceWrapper) o;
        if ((relativePlace.getId() != null) ? !relativePlace.getId().equals(that.relativePlace.getId()) : (that.relativePlace.getId() != null)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Built over the superclass hash, so two wrappers that equals accepts (same paging fields
        // and the same id, or both ids null) always hash alike.
        result = 31 * result + ((relativePlace.getId() != null) ? relativePlace.getId().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder().append("RelativePlaceWrapper{")
                .append(super.toString())
                .append("relativePlace.getId()=").append(relativePlace != null ? relativePlace.getId() : "null")
                .append("}");
        return buffy.toString();
    }
}
