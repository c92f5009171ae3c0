/*
 * Adds the server's next-page state to the positions held by LocalPage, and folds that state into
 * the equality, hashing and text form that the search page subclasses build on.
 */
package com.pritanix.versyplus.common.model;

/**
 * Base for locally kept stream pages, which also carry the server's state for the next page.
 */
public abstract class LocalStreamPage extends LocalPage {

    private String nextState;

    public LocalStreamPage(long start, long previous, long next, String nextState) {
        super(start, previous, next);
        this.nextState = nextState;
    }

    public String getNextState() {
        return nextState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means pages of two different subclasses are never equal, even
        // with matching paging and state.
        if ((o == null) || (getClass() != o.getClass())) return false;
        if (!super.equals(o)) return false;

        LocalStreamPage that = (LocalStreamPage) o;

        // A null state equals only another null state.
        if ((nextState != null) ? !nextState.equals(that.nextState) : (that.nextState != null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ((nextState != null) ? nextState.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Emits a bare fragment with a trailing comma and no class name or braces; subclasses wrap
        // it in their own name{...}.
        StringBuilder buffy = new StringBuilder()
                .append(super.toString())
                .append("nextState=").append(nextState).append(",");
        return buffy.toString();
    }
}
