/*
 * Represents a campaign alert carrying a campaign id and display text. Every instance has source
 * GCM, the campaign key and timestamp 0. So equality, hashing and matching between two campaign
 * alerts come down to campaignId and text alone.
 */
package com.pritanix.versyplus.notification;

public class CampaignNotificationAlert extends NotificationAlert {

    public static final String VERSY_CAMPAIGN = "new.campaign.alert";

    private String campaignId;
    private String text;

    public CampaignNotificationAlert(String campaignId, String text) {
        // The timestamp is fixed at 0, so two campaign alerts with the same id and text are equal
        // even when they were received at different times.
        super(Source.GCM, VERSY_CAMPAIGN, 0);
        this.campaignId = campaignId;
        this.text = text;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getText() {
        return text;
    }

    /**
     * This is an overload, not an override: a call made through a NotificationAlert reference runs
     * the base version and ignores campaignId and text. other must not be null, because the base
     * check reads its fields.
     */
    public boolean isMatchingAlert(CampaignNotificationAlert other) {
        return (this == other) || (
                super.isMatchingAlert(other) && (
                        (campaignId != null) ? campaignId.equals(other.campaignId) : (other.campaignId == null)
                ) && (
                        (text != null) ? text.equals(other.text) : (other.text == null)
                ));
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (this == o) {
            equal = true;
        } else if ((o != null) && (getClass() == o.getClass())) {
            if (super.equals(o)) {
                CampaignNotificationAlert that = (CampaignNotificationAlert) o;
                equal = (
                        (campaignId != null) ? campaignId.equals(that.campaignId) : (that.campaignId == null)
                ) && (
                        (text != null) ? text.equals(that.text) : (that.text == null)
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
        result = (31 * result) + ((campaignId != null) ? campaignId.hashCode() : 0);
        result = (31 * result) + ((text != null) ? text.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CampaignNotificationAlert{" +
                super.toString() +
                "campaignId=" + campaignId + "," +
                "text=" + text + "}";
    }
}
