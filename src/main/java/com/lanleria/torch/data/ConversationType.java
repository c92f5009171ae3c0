/*
 * Distinguishes one-to-one from one-to-many conversations, with a predicate for each kind.
 */
package com.lanleria.torch.data;

public enum ConversationType {

    ONE_TO_ONE,
    ONE_TO_MANY;

    public boolean isOneToOne() {
        return this == ONE_TO_ONE;
    }

    public boolean isOneToMany() {
        return this == ONE_TO_MANY;
    }

}
