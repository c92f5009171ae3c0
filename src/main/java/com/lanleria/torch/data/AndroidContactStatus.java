/*
 * Maps Android contact import states to and from the integer stored in the database; the values
 * are 0 and 2, and fromValue returns null for any other number, such as 1.
 */
package com.lanleria.torch.data;

public enum AndroidContactStatus {

    EAndroidContactImporting(0),
    EAndroidContactImported(2);

    private final int databaseValue;

    AndroidContactStatus(int databaseValue) {
        this.databaseValue = databaseValue;
    }

    public int getDatabaseValue() {
        return databaseValue;
    }

    public static AndroidContactStatus fromValue(int value) {
        AndroidContactStatus ret = null;
        for(AndroidContactStatus status : AndroidContactStatus.values()) {
            if (status.getDatabaseValue() == value) {
                ret = status;
                break;
            }
        }
        return ret;
    }
}
