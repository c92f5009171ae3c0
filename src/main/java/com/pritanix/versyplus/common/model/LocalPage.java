/*
 * Base for locally held pages of server results, storing three paging values: start, previous and
 * next. The values are set once in the constructor and are only readable afterwards. Subclasses
 * add their page object and extend equals, hashCode and toString by calling these first.
 */
package com.pritanix.versyplus.common.model;

public abstract class LocalPage {

    private long start;
    private long previous;
    private long next;

    public LocalPage(long start, long previous, long next) {
        this.start = start;
        this.previous = previous;
        this.next = next;
    }

    public long getStart() {
        return start;
    }

    public long getPrevious() {
        return previous;
    }

    public long getNext() {
        return next;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison: pages of different subclasses never compare equal, even with
        // identical paging values.
        if (o == null || getClass() != o.getClass()) return false;

        LocalPage that = (LocalPage) o;

        if (start != that.start) return false;
        if (previous != that.previous) return false;
        if (next != that.next) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR-ing its upper 32 bits into its lower 32. For
        // instance, next = 7 has zero high bits and contributes 7.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (previous ^ (previous >>> 32));
        result = 31 * result + (int) (next ^ (next >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Ends in a comma so that subclass output can follow without a separator.
        StringBuilder buffy = new StringBuilder()
                .append("start=").append(start).append(",")
                .append("previous=").append(previous).append(",")
                .append("next=").append(next).append(",");
        return buffy.toString();
    }
}
