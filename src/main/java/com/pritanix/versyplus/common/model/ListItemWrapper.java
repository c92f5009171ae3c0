/*
 * Base for list item wrappers, holding the paging position of an item: a start value, the previous
 * and next values, and a nextState string. Subclasses pass these through their constructors and
 * extend equals, hashCode and toString by calling the superclass versions first.
 */
package com.pritanix.versyplus.common.model;

public abstract class ListItemWrapper {

	/**
	 * Each paging value defaults to -1 until a constructor or setter supplies another.
	 */
	private long start = -1;
	private long previous = -1;
	private long next = -1;
	private String nextState;

    public ListItemWrapper() {
        super();
    }

    public ListItemWrapper(long start) {
        this.start = start;
    }

    public ListItemWrapper(long start, long previous, long next) {
        this.start = start;
        this.previous = previous;
        this.next = next;
    }

    public ListItemWrapper(long start, long previous, long next, String nextState) {
        this.start = start;
        this.previous = previous;
        this.next = next;
        this.nextState = nextState;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getPrevious() {
        return previous;
    }

    public void setPrevious(long previous) {
        this.previous = previous;
    }

    public long getNext() {
        return next;
    }

    public void setNext(long next) {
        this.next = next;
    }

    /**
     * Stores the given value in next exactly as setNext does. The caller chooses the value that
     * marks "no sequence".
     */
    public void resetNextToNoSeq(long noSeq) {
        this.next = noSeq;
    }

    public String getNextState() {
        return nextState;
    }

    public void setNextState(String nextState) {
        this.nextState = nextState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, wrappers of different concrete subclasses are never equal,
        // even when their paging values match.
        if (o == null || getClass() != o.getClass()) return false;

        ListItemWrapper that = (ListItemWrapper) o;

        if (start != that.start) return false;
        if (previous != that.previous) return false;
        if (next != that.next) return false;
        if (nextState != null ? !nextState.equals(that.nextState) : that.nextState != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit long into an int by XOR-ing its high and low halves. For example,
        // start = 0x100000005 gives 0x100000005 ^ 0x1 = 0x100000004, which becomes 4 when cast to
        // int.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (previous ^ (previous >>> 32));
        result = 31 * result + (int) (next ^ (next >>> 32));
        result = 31 * result + (nextState != null ? nextState.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Ends in a comma so that subclasses can append their own fields straight after it.
        StringBuilder buffy = new StringBuilder()
                .append("start=").append(start).append(",")
                .append("previous=").append(previous).append(",")
                .append("next=").append(next).append(",")
                .append("nextState=").append(nextState).append(",");
        return buffy.toString();
    }
}
