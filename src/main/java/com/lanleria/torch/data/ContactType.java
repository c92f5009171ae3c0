/*
 * Enumerates contact origins with their stored database integers 0 to 3 and offers a predicate for
 * each constant.
 */
package com.lanleria.torch.data;

public enum ContactType {

    EUnknown(0),
    EAndroid(1),
    ESolsavia(2),
    EBoth(3);

    /**
     * Linear scan over the constants; an unmatched value, for example 4, yields null rather than
     * an exception.
     */
    public static ContactType fromValue(int value) {
        ContactType ret = null;
        for(ContactType status : ContactType.values()) {
            if (status.getDatabaseValue() == value) {
                ret = status;
                break;
            }
        }
        return ret;
    }


    private final int databaseValue;

    ContactType(int databaseValue) {
        this.databaseValue = databaseValue;
    }

    public int getDatabaseValue() {
        return databaseValue;
    }

    public boolean isUnknown() {
        return this == EUnknown;
    }

    public boolean isAndroid() {
        return this == EAndroid;
    }

    public boolean isSolsavia() {
        return this == ESolsavia;
    }

    public boolean isBoth() {
        return this == EBoth;
    }
}
