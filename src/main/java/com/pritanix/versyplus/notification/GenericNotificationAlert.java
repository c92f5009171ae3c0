/*
 * Models alerts keyed by one of ten string constants covering invites, replies, mentions and
 * category events, with optional creator, content and category ids plus display names.
 * fromIClientAlert builds one from an IClientAlert model, copying the ids and unpacking the
 * positional notification arguments. The is...SpecificAlert predicates sort alerts by key, and the
 * isMatching... methods use them to pick alerts tied to a given content id or creator. equals and
 * hashCode cover every field including the timestamp; isMatchingAlert leaves the timestamp out.
 */
package com.pritanix.versyplus.notification;

import android.text.TextUtils;

import io.swagger.client.model.IClientAlert;

import java.util.List;

public class GenericNotificationAlert extends NotificationAlert {

    /**
     * Each of these ten keys is accepted by exactly one of the four is...SpecificAlert predicates
     * below; any other key is accepted by none.
     */
    public static final String DM_INVITE = "new.invite";
    public static final String PRIVATE_MESSAGE_INVITE = "new.private.message.invite";
    public static final String PRIVATE_MESSAGE_REPLY = "new.private.message.reply";
    public static final String PUBLIC_MESSAGE_REPLY = "new.public.message.reply";
    public static final String PUBLIC_MESSAGE_REPLY_OWNER = "new.public.message.reply.owner";
    public static final String KING_POSTED_TO_CATEGORY = "king.posted.to.category.alert";
    public static final String PRIVATE_CATEGORY_JOIN_REQUEST = "private.category.join.requested.alert";
    public static final String PRIVATE_CATEGORY_JOIN_ACCEPTED = "private.category.join.accepted.alert";
    public static final String DM_MESSAGE_REPLY = "new.dm.message.reply";
    public static final String MESSAGE_MENTION = "new.message.mention";

    /**
     * All five fields start null and are set only through the setters, so any of them can stay
     * null when the source alert lacked that value.
     */
    private String creatorId;
    private String contentId;
    private String categoryId;
    private String userName;
    private String categoryName;

    public GenericNotificationAlert(Source source, String alertKey, long timestamp) {
        super(source, alertKey, timestamp);
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * A null alert yields null, and every alert built here is tagged PULL.
     */
    public static GenericNotificationAlert fromIClientAlert(IClientAlert alert) {
        GenericNotificationAlert result = null;
        if(alert != null) {
            result = new GenericNotificationAlert(
                    NotificationAlert.Source.PULL,
                    alert.getAlertKey(),
                    (alert.getCreated() != null) ? alert.getCreated().getTime() : 0);
            result.setContentId(alert.getContentId());
            result.setCreatorId(alert.getCreatorId());
            result.setCategoryId(alert.getCategoryId());
            List<String> args = alert.getNotificationArgs();
            if((args != null) && !args.isEmpty()) {
                result.setUserName(args.get(0)); // first argument is the user name
                // The category name is read only when there are exactly two arguments. With [name,
                // category] both fields are set, with [name] only the user name is set, and with
                // three arguments the category name stays null.
                if(args.size() == 2) {  // an optional second argument is the category name
                    result.setCategoryName(args.get(1));
                }
            }
        }
        return result;
    }

    /**
     * Compares source, key and all five fields but not the timestamp, so the same alert seen twice
     * with different created times still matches even though equals returns false. As an overload,
     * it is chosen only when the argument's static type is GenericNotificationAlert. other must
     * not be null.
     */
    public boolean isMatchingAlert(GenericNotificationAlert other) {
        return (this == other) || (
                super.isMatchingAlert(other) && (
                        (creatorId != null) ? creatorId.equals(other.creatorId) : (other.creatorId == null)
                ) && (
                        (contentId != null) ? contentId.equals(other.contentId) : (other.contentId == null)
                ) && (
                        (categoryId != null) ? categoryId.equals(other.categoryId) : (other.categoryId == null)
                ) && (
                        (userName != null) ? userName.equals(other.userName) : (other.userName == null)
                ) && (
                        (categoryName != null) ? categoryName.equals(other.categoryName) : (other.categoryName == null)
                ));
    }

    /**
     * Returns true only for a non-empty id, a conversation key and a stored contentId equal to
     * that id. Short-circuiting means the stored contentId is compared only after the key check
     * passes.
     */
    public boolean isMatchingConversationSpecificAlert(String contentId) {
        return !TextUtils.isEmpty(contentId) &&
                isConversationSpecificAlert() &&
                this.contentId.equals(contentId);
    }

    /**
     * Follows the same pattern for the DM reply key, comparing the given id with creatorId.
     */
    public boolean isMatchingDMSpecificAlert(String userId) {
        return !TextUtils.isEmpty(userId) &&
                isDMSpecificAlert() &&
                this.creatorId.equals(userId);
    }

    public boolean isConversationSpecificAlert() {
        return alertKey.equals(PRIVATE_MESSAGE_REPLY) ||
                alertKey.equals(PUBLIC_MESSAGE_REPLY) ||
                alertKey.equals(PUBLIC_MESSAGE_REPLY_OWNER) ||
                alertKey.equals(MESSAGE_MENTION);
    }

    /**
     * The join-request key is not in this group; it belongs to the notification-specific keys.
     */
    public boolean isCategorySpecificAlert() {
        return alertKey.equals(KING_POSTED_TO_CATEGORY) ||
                alertKey.equals(PRIVATE_CATEGORY_JOIN_ACCEPTED);
    }

    public boolean isNotificationSpecificAlert() {
        return alertKey.equals(PRIVATE_MESSAGE_INVITE) ||
                alertKey.equals(DM_INVITE) ||
                alertKey.equals(PRIVATE_CATEGORY_JOIN_REQUEST);
    }

    public boolean isDMSpecificAlert() {
        return alertKey.equals(DM_MESSAGE_REPLY);
    }

    @Override
    public boolean equals(Object o) {
        // An exact class match is required, so an instance never equals a subclass or another
        // alert type. super.equals first compares source, key and timestamp.
        boolean equal = false;
        if (this == o) {
            equal = true;
        } else if ((o != null) && (getClass() == o.getClass())) {
            if (super.equals(o)) {
                GenericNotificationAlert that = (GenericNotificationAlert) o;
                equal = (
                        (creatorId != null) ? creatorId.equals(that.creatorId) : (that.creatorId == null)
                ) && (
                        (contentId != null) ? contentId.equals(that.contentId) : (that.contentId == null)
                ) && (
                        (categoryId != null) ? categoryId.equals(that.categoryId) : (that.categoryId == null)
                ) && (
                        (userName != null) ? userName.equals(that.userName) : (that.userName == null)
                ) && (
                        (categoryName != null) ? categoryName.equals(that.categoryName) : (that.categoryName == null)
                );
            } else {
                equal = false;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in each field with factor 31, so objects that are
        // equal hash the same; null fields add 0.
        int result = super.hashCode();
        result = (31 * result) + ((creatorId != null) ? creatorId.hashCode() : 0);
        result = (31 * result) + ((contentId != null) ? contentId.hashCode() : 0);
        result = (31 * result) + ((categoryId != null) ? categoryId.hashCode() : 0);
        result = (31 * result) + ((userName != null) ? userName.hashCode() : 0);
        result = (31 * result) + ((categoryName != null) ? categoryName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GenericNotificationAlert{" +
                super.toString() +
                "creatorId=" + creatorId + "," +
                "contentId=" + contentId + "," +
                "categoryId=" + categoryId + "," +
                "userName=" + userName + "," +
                "categoryName=" + categoryName + "}";
    }
}
