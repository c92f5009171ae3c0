/*
 * Delivery status of a message plus its state codes. Each state has a one-character flag and a
 * boolean reported by isFinite, true only for DELIVERED; fromFlag maps a flag back to its state.
 */
package com.pritanix.messenger.model.message.status;

import java.util.Date;

public interface IMessageStatus {
    public enum DELIVERY_TYPES {
        HTTP, SMS
    };

    public enum STATUS {
        PENDING(false, 'P'),
        UNKNOWN(false, 'U'),
        DELIVERED(true, 'D');

        private boolean value;
        private char flag;

        private STATUS(boolean value, char flag) {
            this.value = value;
            this.flag = flag;
        }

        public boolean isFinite() {
            return value;
        }

        public char getFlag() {
            return flag;
        }

        /**
         * Linear scan; the flags are distinct, so at most one state matches. 'D' gives DELIVERED,
         * but an unknown flag such as 'X' gives null, which callers must handle.
         */
        public static STATUS fromFlag(char flag) {
            STATUS[] s = STATUS.values();
            for (int i = 0; i < s.length; i++) {
                if (s[i].getFlag() == flag) {
                    return s[i];
                }
            }
            return null;
        }
    }

    String getId();

    String getStatus();

    String getDeliveryType();

    Date getExpiry();

    Date getDelivered();

    String getDetails();

}
