/*
 * Lists friend relationship states with the integers stored for them in the database, and converts
 * both database integers and messenger model status strings into these constants.
 */
package com.lanleria.torch.data;

import com.pritanix.messenger.model.user.Status;

public enum FriendStatus {

    ERecommendedPending(0),
    ERecommendedRejected(1),
    ERecommendedAccepting(2),
    EActive(3),
    EBlocked(4),
    EWeakRef(5),
    EGhost(6),
    ECreated(7);

    /**
     * Returns null for any value outside 0 to 7.
     */
    public static FriendStatus fromValue(int value) {
        FriendStatus ret = null;
        for(FriendStatus status : FriendStatus.values()) {
            if (status.getDatabaseValue() == value) {
                ret = status;
                break;
            }
        }
        return ret;
    }

    private final int databaseValue;

    FriendStatus(int databaseValue) {
        this.databaseValue = databaseValue;
    }

    public int getDatabaseValue() {
        return databaseValue;
    }

    public boolean isRecommendedPending() {
        return this == ERecommendedPending;
    }

    public boolean isRecommendedRejected() {
        return this == ERecommendedRejected;
    }

    public boolean isRecommendedAccepting() {
        return this == ERecommendedAccepting;
    }

    public boolean isActive() {
        return this == EActive;
    }

    public boolean isBlocked() {
        return this == EBlocked;
    }

    /**
     * Only the model's ACTIVE, CREATED and BLOCKED statuses have a counterpart here; any other
     * status yields null.
     */
    public static FriendStatus fromModelStatusString(String statusStr) {
        FriendStatus ret;
        // Enum valueOf needs the exact constant name: an unknown string throws
        // IllegalArgumentException and a null string throws NullPointerException, so callers must
        // pass a valid name.
        Status modelStatus = Status.valueOf(statusStr);
        switch (modelStatus) {
            case ACTIVE: {
                ret = FriendStatus.EActive;
                break;
            }
            case CREATED: {
                ret = ECreated;
                break;
            }
            case BLOCKED: {
                ret = EBlocked;
                break;
            }
            default: {
                ret = null;
            }
        }
        return ret;
    }
}
