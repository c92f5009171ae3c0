/*
 * Conversation contract with an id, a recipient array and created and updated timestamps, plus
 * three ready-made comparators for sorting conversations by those timestamps.
 */
package com.pritanix.messenger.model.conversation;

import java.util.Comparator;
import java.util.Date;

public interface IConversation {

    public String getId();

    public void setId(String id);

    public String[] getRecipients();

    public void setRecipients(String[] recipients);

    public Date getCreated();

    public void setCreated(Date created);

    public Date getUpdated();

    public void setUpdated(Date updated);

    
    /**
     * Oldest created first, and a null created date counts as later than any date, so the order is
     * earlier, later, then null; two nulls compare equal.
     */
    public static Comparator<IConversation> ORDER_DATE_ASC = new Comparator<IConversation>() {

        @Override
        public int compare(IConversation o1, IConversation o2) {

            Date d1 = o1.getCreated();
            Date d2 = o2.getCreated();

            return (d1 == null && d2 != null) ? 1 : (d2 == null && d1 != null) ? -1 : ((d1 == null && d2 == null) ? 0
                    : d1.compareTo(d2));
        }
    };

    /**
     * Reads the dates from the swapped arguments, so the newest created comes first and null
     * created dates move to the front instead of the end.
     */
    public static Comparator<IConversation> ORDER_DATE_DESC = new Comparator<IConversation>() {

        @Override
        public int compare(IConversation o1, IConversation o2) {

            Date d1 = o2.getCreated();
            Date d2 = o1.getCreated();

            return (d1 == null && d2 != null) ? 1 : (d2 == null && d1 != null) ? -1 : ((d1 == null && d2 == null) ? 0
                    : d1.compareTo(d2));
        }
    };

    /**
     * Same swapped form as ORDER_DATE_DESC but on the updated date: most recently updated first,
     * with null updated dates sorted first.
     */
    public static Comparator<IConversation> ORDER_DATE_UPDATED = new Comparator<IConversation>() {

        @Override
        public int compare(IConversation o1, IConversation o2) {

            Date d1 = o2.getUpdated();
            Date d2 = o1.getUpdated();

            return (d1 == null && d2 != null) ? 1 : (d2 == null && d1 != null) ? -1 : ((d1 == null && d2 == null) ? 0
                    : d1.compareTo(d2));
        }
    };
}
