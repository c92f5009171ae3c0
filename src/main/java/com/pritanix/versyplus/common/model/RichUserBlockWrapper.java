/*
 * Wraps one RichUserBlock as a list item through the no-argument ListItemWrapper constructor, so
 * its paging fields keep their defaults. Equality, hash and text all delegate to the block and to
 * the superclass.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.RichUserBlock;

/**
 * List item for one blocked user.
 */
public final class RichUserBlockWrapper extends ListItemWrapper {

    private RichUserBlock richUserBlock;

    /**
     * No paging values are passed up, so equals must rely on the block to tell two items apart.
     */
    public RichUserBlockWrapper(RichUserBlock richUserBlock) {
        this.richUserBlock = richUserBlock;
    }

    public RichUserBlock getRichUserBlock() {
        return richUserBlock;
    }

    /**
     * Compares by the block itself, so removing a wrapper from a list removes that block's item
     * and not another one with the same (unset) paging fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RichUserBlockWrapper that = (RichUserBlockWrapper) o;
        // Unlike the place and search wrappers, the whole block is compared rather than an id, and
        // a null block is handled on both sides.
        if ((richUserBlock != null) ? !richUserBlock.equals(that.richUserBlock) : (that.richUserBlock != null)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ((richUserBlock != null) ? richUserBlock.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder().append("RichUserBlockWrapper{")
                .append(super.toString())
                .append("richUserBlock=").append(richUserBlock)
                .append("}");
        return buffy.toString();
    }
}
