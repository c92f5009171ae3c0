/*
 * Receives push messages, drops any whose sender is not the configured sender id, and routes the
 * rest by their bodyLocKey value. Summary and campaign keys build alerts from the body field. Ten
 * other keys go to parseGenericNotification, which checks the fields each key needs and hands a
 * GenericNotificationAlert to its helper. A message that fails any check is logged and dropped,
 * and no alert is created for it. bodyLocArgs arrives as one string, and parseBodyLocArgs splits
 * it into a list that the per-key checks count.
 */
package com.pritanix.versyplus.google.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.misc.RefreshDataUtils;
import com.pritanix.versyplus.notification.CampaignNotificationAlert;
import com.pritanix.versyplus.notification.GenericNotificationAlert;
import com.pritanix.versyplus.notification.NotificationAlert;
import com.pritanix.versyplus.notification.SummaryNotificationAlert;
import com.pritanix.versyplus.notification.helper.CampaignNotificationHelper;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;
import com.pritanix.versyplus.notification.helper.SummaryNotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class GcmMessageListenerService extends GcmListenerService {

    private static final String LC_GCM = "GCM-Versy";

    /**
     * Read once, when the class is initialised, from the application resources.
     * VersyApplication.instance must therefore be set before this service class is first loaded.
     */
    private static final String SENDER_ID = VersyApplication.instance.getResources().getString(
            R.string.gcm_sender_id);

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // TextUtils.isEmpty covers both null and "". The equals check then rejects any sender
        // other than the configured id.
        if (TextUtils.isEmpty(from) || !from.equals(SENDER_ID)) {
            L.e(LC_GCM, "GcmMessageListenerService.onMessageReceived - from is null or invalid: "
                    + from);
        } else if (data == null) {
            L.e(LC_GCM, "GcmMessageListenerService.onMessageReceived - data is null");
        } else {
            L.d(LC_GCM, "GcmMessageListenerService.onMessageReceived - data: " + data);
            // bodyLocKey alone picks the handler. A missing or empty key falls through to the
            // final warning, and the rest of the data is ignored.
            String alertKey = data.getString("bodyLocKey");
            L.d(LC_GCM, "GcmMessageListenerService.onMessageReceived - alertKey: " + alertKey);
            if (!TextUtils.isEmpty(alertKey)) {
                if (alertKey.equals("interest.summary.alert")) {
                    parseSummary(data);
                } else if (alertKey.equals("new.campaign.alert")) {
                    // campaignId is passed on without a check, so a message without that key
                    // reaches parseCampaign with null.
                    String campaignId = data.getString("campaignId");
                    parseCampaign(data, campaignId);
                } else if (isGenericAlertKey(alertKey)) {
                    parseGenericNotification(data, alertKey);
                } else {
                    L.w(LC_GCM,
                            "GcmMessageListenerService.onMessageReceived - unparseable GCM, not recognised alert key: "
                                    + data);
                }
            } else {
                L.w(LC_GCM,
                        "GcmMessageListenerService.onMessageReceived - unparseable GCM, no alert key: "
                                + data);
            }
        }
    }

    /**
     * Lists the same ten keys that parseGenericNotification has branches for. A key accepted here
     * therefore never reaches that method's unknown-key branch while the two lists match.
     */
    private boolean isGenericAlertKey(String alertKey) {
        return alertKey.equals("new.private.message.invite")
                || alertKey.equals("new.private.message.reply")
                || alertKey.equals("new.public.message.reply")
                || alertKey.equals("new.public.message.reply.owner")
                || alertKey.equals("new.message.mention")
                || alertKey.equals("king.posted.to.category.alert")
                || alertKey.equals("new.invite")
                || alertKey.equals("new.dm.message.reply")
                || alertKey.equals("private.category.join.accepted.alert")
                || alertKey.equals("private.category.join.requested.alert");
    }

    private void parseGenericNotification(Bundle data, String alertKey) {
        // The three id helpers turn "" into null, so the checks below and the alert only ever see
        // null or a non-empty id.
        String contentId = getContentId(data.getString("contentId"));
        String categoryId = getCategoryId(data.getString("categoryId"));
        // userName and categoryName stay null unless the branch for this key fills them from
        // bodyLocArgs by position.
        String categoryName = null;
        String creatorId = getCreatorId(data.getString("creatorId"));
        String userName = null;
        // parseBodyLocArgs returns an empty list rather than null, so the size() tests below hold
        // for any input.
        List<String> bodyLocArgs = parseBodyLocArgs(data.getString("bodyLocArgs"));
        L.i(LC_GCM, "GcmMessageListenerService.parseNotification - parsed data, contentId: "
                + contentId + ", bodyLocArgs: " + bodyLocArgs + ", categoryId: " + categoryId
                + ", alertKey: " + alertKey);
        // A join request needs exactly two args, user name then category name, plus a category id
        // and a creator id. For example, args [ann, Books] give userName ann and categoryName
        // Books. Three args leave both null, and the message is dropped at the first check.
        if (alertKey.equals("private.category.join.requested.alert")) {
            //noinspection ConstantConditions
            userName = bodyLocArgs.size() == 2 ? bodyLocArgs.get(0) : null;
            if (TextUtils.isEmpty(userName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - user name is null for alertKey: "
                                + alertKey);
                return;
            }
            //noinspection ConstantConditions
            categoryName = bodyLocArgs.size() == 2 ? bodyLocArgs.get(1) : null;
            if (TextUtils.isEmpty(categoryName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - category name is null for alertKey: "
                                + alertKey);
                return;
            }
            if (TextUtils.isEmpty(categoryId)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - category id is null for alertKey: "
                                + alertKey);
                return;
            }
            if (TextUtils.isEmpty(creatorId)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - creator id is null for alertKey: "
                                + alertKey);
                return;
            }
        } else if (alertKey.equals("private.category.join.accepted.alert")) {
            //noinspection ConstantConditions
            categoryName = bodyLocArgs.size() == 1 ? bodyLocArgs.get(0) : null;
            // A join acceptance needs exactly one arg, the category name, plus a category id and a
            // creator id. Content id is not checked.
            if (TextUtils.isEmpty(categoryName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - category name is null for alertKey: "
                                + alertKey);
                return;
            }
            if (TextUtils.isEmpty(categoryId)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - category id is null for alertKey: "
                                + alertKey);
                return;
            }
            // The category refresh below runs only after all three checks pass, so a dropped
            // acceptance triggers no reload.
            if (TextUtils.isEmpty(creatorId)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - creator id is null for alertKey: "
                                + alertKey);
                return;
            }
            // the user has joined a private category, so reload their categories
            RefreshDataUtils.refreshUserCategories(true);
        } else if (alertKey.equals("new.dm.message.reply")) {
            //noinspection ConstantConditions
            userName = bodyLocArgs.size() == 1 ? bodyLocArgs.get(0) : null;
            // A direct-message reply needs one arg, used as the user name, and a creator id.
            // contentId and categoryId may stay null.
            if (TextUtils.isEmpty(userName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - user name is null for alertKey: "
                                + alertKey);
                return;
            }
            if (TextUtils.isEmpty(creatorId)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - creator id is null for alertKey: "
                                + alertKey);
                return;
            }
        } else if ("new.invite".equals(alertKey)) {
            //noinspection ConstantConditions
            userName = bodyLocArgs.size() == 1 ? bodyLocArgs.get(0) : null;
            // Same rules as the direct-message reply: one arg as the user name, plus a creator id.
            if (TextUtils.isEmpty(userName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - user name is null for alertKey: "
                                + alertKey);
                return;
            }
            if (TextUtils.isEmpty(creatorId)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - creator id is null for alertKey: "
                                + alertKey);
                return;
            }
        } else if (alertKey.equals("new.private.message.invite")) {
            //noinspection ConstantConditions
            userName = bodyLocArgs.size() == 1 ? bodyLocArgs.get(0) : null;
            // A private message invite only needs the single user-name arg. All three ids may be
            // null.
            if (TextUtils.isEmpty(userName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - user name is null for alertKey: "
                                + alertKey);
                return;
            }
        } else if (alertKey.equals("new.private.message.reply")
                || alertKey.equals("new.public.message.reply")
                || alertKey.equals("new.public.message.reply.owner")
                || alertKey.equals("new.message.mention")) {
            //noinspection ConstantConditions
            userName = bodyLocArgs.size() == 1 ? bodyLocArgs.get(0) : null;
            // These four reply and mention keys share one rule: exactly one arg as the user name,
            // plus a content id. The user name is checked first.
            if (TextUtils.isEmpty(userName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - user name is null for alertKey: "
                                + alertKey);
                return;
            } else if (TextUtils.isEmpty(contentId)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - content id is null for alertKey: "
                                + alertKey);
                return;
            }
        } else if (alertKey.equals("king.posted.to.category.alert")) {
            //noinspection ConstantConditions
            userName = bodyLocArgs.size() == 2 ? bodyLocArgs.get(0) : null;
            // A category post needs two args, user name then category name, plus a category id.
            // The creator id is not required here.
            if (TextUtils.isEmpty(userName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - user name is null for alertKey: "
                                + alertKey);
                return;
            }
            //noinspection ConstantConditions
            categoryName = bodyLocArgs.size() == 2 ? bodyLocArgs.get(1) : null;
            if (TextUtils.isEmpty(categoryName)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - category name is null for alertKey: "
                                + alertKey);
                return;
            }
            if (TextUtils.isEmpty(categoryId)) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseNotification - category id is null for alertKey: "
                                + alertKey);
                return;
            }
        } else {
            L.w(LC_GCM, "GcmMessageListenerService.parseNotification - unknown alertKey: "
                    + alertKey);
            return;
        }
        // Every field is set, including nulls, so the alert carries whichever values the key
        // required. The timestamp is the device's receive time in milliseconds.
        GenericNotificationAlert genericNotificationAlert = new GenericNotificationAlert(
                NotificationAlert.Source.GCM, alertKey, System.currentTimeMillis());
        genericNotificationAlert.setContentId(contentId);
        genericNotificationAlert.setCategoryId(categoryId);
        genericNotificationAlert.setUserName(userName);
        genericNotificationAlert.setCategoryName(categoryName);
        genericNotificationAlert.setCreatorId(creatorId);
        GenericNotificationHelper.getInstance().addGenericNotificationAlert(genericNotificationAlert);
    }

    /**
     * Only a non-empty body is required. The campaignId is stored as given, even when it is null.
     */
    private void parseCampaign(Bundle data, String campaignId) {
        String body = data.getString("body");
        if (TextUtils.isEmpty(body)) {
            L.e(LC_GCM, "GcmMessageListenerService.parseCampaign - body is null");
        } else {
            CampaignNotificationAlert campaignNotificationAlert = new CampaignNotificationAlert(
                    campaignId, body);
            CampaignNotificationHelper.getInstance().addCampaignNotificationAlert(
                    campaignNotificationAlert);
        }
    }

    /**
     * Only the body string is read here. SummaryNotificationAlert.fromGcm builds the alert from
     * it, and an empty body drops the message.
     */
    private void parseSummary(Bundle data) {
        String body = data.getString("body");
        if (TextUtils.isEmpty(body)) {
            L.e(LC_GCM, "GcmMessageListenerService.parseSummary - body is null");
        } else {
            SummaryNotificationAlert summaryNotificationAlert = SummaryNotificationAlert
                    .fromGcm(body);
            SummaryNotificationHelper.getInstance().addSummaryNotificationAlert(
                    summaryNotificationAlert);
        }
    }

    /**
     * This helper and the two below behave the same way: "" or null becomes null, and any other
     * value is returned unchanged.
     */
    private static String getContentId(String rawContentId) {
        return TextUtils.isEmpty(rawContentId) ? null : rawContentId;
    }

    private static String getCategoryId(String rawCategoryId) {
        return TextUtils.isEmpty(rawCategoryId) ? null : rawCategoryId;
    }

    private static String getCreatorId(String rawCreatorId) {
        return TextUtils.isEmpty(rawCreatorId) ? null : rawCreatorId;
    }

    /**
     * Treats the value as a flat string array. It removes every bracket, splits on commas, and
     * strips double quotes and surrounding spaces from each part. For example, ["ann", "Books"]
     * becomes [ann, Books]. A value that itself contains a comma, such as ["a,b"], becomes two
     * args, a and b. Null or empty input returns an empty list.
     */
    private static List<String> parseBodyLocArgs(String rawBodyLocArgs) {
        L.d(LC_GCM, "GcmMessageListenerService.parseBodyLocArgs - rawBodyLocArgs: " + rawBodyLocArgs);
        List<String> bodyLocArgs = new ArrayList<>();
        if (!TextUtils.isEmpty(rawBodyLocArgs)) {
            // If an exception is thrown, it is logged, and the args already added are still
            // returned.
            try {
                rawBodyLocArgs = rawBodyLocArgs.replace("[", "");
                rawBodyLocArgs = rawBodyLocArgs.replace("]", "");
                String[] args = rawBodyLocArgs.split(",");
                if (args != null) {
                    for (String s : args) {
                        bodyLocArgs.add(s.replace("\"", "").replace("\"", "").trim());
                    }
                }
            } catch (Exception e) {
                L.e(LC_GCM,
                        "GcmMessageListenerService.parseBodyLocArgs - an error occurred parsing body_loc_args: "
                                + rawBodyLocArgs, e);
            }
            L.d(LC_GCM, "GcmMessageListenerService.parseBodyLocArgs - bodyLocArgs: " + bodyLocArgs);
        }
        return bodyLocArgs;
    }

}
