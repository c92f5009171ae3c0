/*
 * Represents the category summary alert, built either from a list of category ids (tagged PULL) or
 * from push message text (tagged GCM). The private constructor makes the two factories the only
 * way to create one. Each factory sets exactly one of categoryIds or gcmMessage, tags the source
 * to match, and returns null for empty input. The key is always the summary key and the timestamp
 * is always 0, so equality and matching reduce to source, list and message.
 */
package com.pritanix.versyplus.notification;

import android.text.TextUtils;

import java.util.List;

public class SummaryNotificationAlert extends NotificationAlert {

    public static final String USER_CATEGORIES_SUMMARY = "interest.summary.alert";

    /**
     * The list is stored as passed, not copied, so later changes made by the caller show up here
     * and in equals and hashCode.
     */
    private List<String> categoryIds;
    private String gcmMessage;

    private SummaryNotificationAlert(Source source) {
        super(source, USER_CATEGORIES_SUMMARY, 0);
    }

    public List<String> getCategoryIds() {
        return categoryIds;
    }

    public String getGcmMessage() {
        return gcmMessage;
    }

    /**
     * Returns true only for alerts built by fromGcm.
     */
    public boolean hasGcmMessage() {
        return (gcmMessage != null);
    }

    /**
     * A null or empty list yields null rather than an alert with nothing to summarise.
     */
    public static SummaryNotificationAlert fromDelta(List<String> categoryIds) {
        SummaryNotificationAlert result = null;
        if((categoryIds != null) && !categoryIds.isEmpty()) {
            result = new SummaryNotificationAlert(NotificationAlert.Source.PULL);
            result.categoryIds = categoryIds;
        }
        return result;
    }

    public static SummaryNotificationAlert fromGcm(String message) {
        SummaryNotificationAlert result = null;
        if(!TextUtils.isEmpty(message)) {
            result = new SummaryNotificationAlert(NotificationAlert.Source.GCM);
            result.gcmMessage = message;
        }
        return result;
    }

    /**
     * List equality depends on order, so [a, b] and [b, a] do not match. other must not be null,
     * because the base check reads its fields.
     */
    public boolean isMatchingAlert(SummaryNotificationAlert other) {
        return (this == other) || (
                super.isMatchingAlert(other) && (
                        (categoryIds != null) ? categoryIds.equals(other.categoryIds) : (other.categoryIds == null)
                ) && (
                        (gcmMessage != null) ? gcmMessage.equals(other.gcmMessage) : (other.gcmMessage == null)
                ));
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (this == o) {
            equal = true;
        } else if ((o != null) && (getClass() == o.getClass())) {
            if (super.equals(o)) {
                SummaryNotificationAlert that = (SummaryNotificationAlert) o;
                equal = (
                        (categoryIds != null) ? categoryIds.equals(that.categoryIds) : (that.categoryIds == null)
                ) && (
                        (gcmMessage != null) ? gcmMessage.equals(that.gcmMessage) : (that.gcmMessage == null)
                );
            } else {
                equal = false;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = (31 * result) + ((categoryIds != null) ? categoryIds.hashCode() : 0);
        result = (31 * result) + ((gcmMessage != null) ? gcmMessage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SummaryNotificationAlert{" +
                super.toString() +
                "categoryIds=" + categoryIds + "," +
                "gcmMessage=" + gcmMessage + "}";
    }
}
