/*
 * Defines message states, each with the integer stored in the database and a flag marking control
 * states; fromValue decodes stored integers and getControlTypes lists the control ones.
 */
package com.lanleria.torch.data;

import java.util.ArrayList;
import java.util.List;

public enum MessageState {

    /**
     * Database values must stay unique, since fromValue returns the first constant whose value
     * matches.
     */
    ESending(0, false),
    ESent(1, false),
    EDelivered(2, false),
    EFailed(3, false),
    EReceived(4, false),
    ECntrlConversationCreated(5, true),
    ECntrlFriendJoined(6, true),
    ECntrlFriendLeft(7, true),
    ;

    /**
     * Unknown integers, such as 8, yield null.
     */
    public static MessageState fromValue(int value) {
        MessageState ret = null;
        for (MessageState status : MessageState.values()) {
            if (status.getDatabaseValue() == value) {
                ret = status;
                break;
            }
        }
        return ret;
    }

    /**
     * Collects the database values of flagged states in declaration order; with the current
     * constants the result is {5, 6, 7}. The boxed Integer array is built through a list presized
     * to the number of constants.
     */
    public static Integer[] getControlTypes() {
        List<Integer> messageStates = new ArrayList<Integer>(values().length);
        for (MessageState state : values()) {
            if (state.isControlType()) {
                messageStates.add(state.getDatabaseValue());
            }
        }

        return messageStates.toArray(new Integer[messageStates.size()]);
    }

    private final int databaseValue;
    private final boolean isControlType;

    MessageState(int databaseValue, boolean isControlType) {
        this.databaseValue = databaseValue;
        this.isControlType = isControlType;
    }

    public int getDatabaseValue() {
        return databaseValue;
    }

    public boolean isSending() {
        return this == ESending;
    }

    public boolean isSent() {
        return this == ESent;
    }

    public boolean isDelivered() {
        return this == EDelivered;
    }

    public boolean isFailed() {
        return this == EFailed;
    }

    public boolean isReceived() {
        return this == EReceived;
    }

    public boolean isControlType() {
        return isControlType;
    }
}
