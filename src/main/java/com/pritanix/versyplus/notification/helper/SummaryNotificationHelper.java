/*
 * Posts one summary Android notification for the SummaryNotificationAlert most recently given to
 * the singleton. addSummaryNotificationAlert stores the alert and calls showNotification.
 * showNotification turns the alert's category ids into one text line, puts it in an inbox style
 * under the updates heading, and posts it with a tap intent built from the alert key and the first
 * category id. removeNotification clears the stored alert and cancels the notification, so a later
 * showNotification without a new alert only removes it again. Every post and cancel uses
 * NOTIFICATION_ID, so a new alert takes the place of the one shown.
 */
package com.pritanix.versyplus.notification.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.notification.SummaryNotificationAlert;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.IUserCategory;

import java.util.List;

/**
 * There is one shared instance: the constructor is private and getInstance creates the instance on
 * first use.
 */
public class SummaryNotificationHelper extends BaseNotificationHelper {

    /**
     * The build, update and remove calls all pass this one id, so they all act on the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 13944;

    private static SummaryNotificationHelper instance;

    /**
     * The alert now shown, or null when none is shown; showNotification reads it rather than
     * taking a parameter.
     */
    private SummaryNotificationAlert summaryNotificationAlert;

    private SummaryNotificationHelper() {
        super();
        L.i("Notification-Versy", "SummaryNotificationHelper.constructor");
    }

    /**
     * A null alert is logged and ignored, so the current alert and notification stay as they are.
     */
    public void addSummaryNotificationAlert(SummaryNotificationAlert summaryNotificationAlert) {
        L.d("Notification-Versy", "SummaryNotificationHelper.addSummaryNotificationAlert - summaryNotificationAlert: " + summaryNotificationAlert);
        if (summaryNotificationAlert == null) {
            L.w("Notification-Versy", "SummaryNotificationHelper.addSummaryNotificationAlert - summaryNotificationAlert is null");
        } else {
            this.summaryNotificationAlert = summaryNotificationAlert;
            showNotification();
        }
    }

    @Override
    public void removeNotification() {
        // The field is cleared before the cancel, so a later showNotification call takes the
        // remove branch instead of posting the old alert again.
        summaryNotificationAlert = null;
        super.removeNotification(NOTIFICATION_ID);
    }

    @Override
    public void showNotification() {
        L.d("Notification-Versy", "SummaryNotificationHelper.showNotification - summaryNotificationAlert: " + summaryNotificationAlert);

        if (summaryNotificationAlert == null) {
            L.d("Notification-Versy", "SummaryNotificationHelper.showNotification - summaryNotificationAlert is null, remove android notification if showing");
            // Calls the base overload with the id directly rather than the override, because the
            // field is already null.
            removeNotification(NOTIFICATION_ID); // remove the notification if previously showing
        } else {
            List<String> categoryIds = summaryNotificationAlert.getCategoryIds();
            // With null or empty ids nothing is posted or removed, so any notification already
            // shown stays up.
            if (categoryIds != null && !categoryIds.isEmpty()) {
                String content = createContentStringFromSummaryNotification(categoryIds);
                L.d("Notification-Versy", "SummaryNotificationHelper.showNotification - normal - content: " + content);
                if (TextUtils.isEmpty(content)) {
                    L.w("Notification-Versy", "SummaryNotificationHelper.showNotification - normal - content is null, do nothing");
                } else {
                    NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(VersyApplication.instance.getString(R.string.heading_versy_updates)).addLine(content);
                    // Only the first category id chooses where a tap leads, even when the text
                    // names two or three categories.
                    PendingIntent resultPendingIntent = createCategoryViewPagerPendingIntent(summaryNotificationAlert.getAlertKey(), categoryIds.get(0));
                    Notification notification = buildNotification(NOTIFICATION_ID, content, style, resultPendingIntent);
                    updateNotification(NOTIFICATION_ID, notification);
                }
            } else {
                L.w("Notification-Versy", "SummaryNotificationHelper.showNotification - summary category ids is null or empty");
            }
        }
    }

    /**
     * A GCM message, when present, is used as is and takes priority over the category names.
     * Otherwise the name count picks the string resource: one id uses the one-entry text, two ids
     * the two-entry text, and three or more use only the first three, so ids [a,b,c,d] name a, b
     * and c. Returns null only when no alert is stored.
     */
    private String createContentStringFromSummaryNotification(List<String> categoryIds) {
        String content;

        if (summaryNotificationAlert == null) {
            L.w("Notification-Versy", "SummaryNotificationHelper.createContentStringFromSummaryNotification - summary notification is null");
            content = null;
        } else if (summaryNotificationAlert.hasGcmMessage()) {
            content = summaryNotificationAlert.getGcmMessage();
        } else if (categoryIds.size() == 1) {
            String category1 = getCategoryName(categoryIds.get(0));
            content = VersyApplication.instance.getString(R.string.notification_summary_one_entry, category1);
        } else if (categoryIds.size() == 2) {
            String category1 = getCategoryName(categoryIds.get(0));
            String category2 = getCategoryName(categoryIds.get(1));
            content = VersyApplication.instance.getString(R.string.notification_summary_two_entries, category1, category2);
        } else {
            String category1 = getCategoryName(categoryIds.get(0));
            String category2 = getCategoryName(categoryIds.get(1));
            String category3 = getCategoryName(categoryIds.get(2));
            content = VersyApplication.instance.getString(R.string.notification_summary_three_entries, category1, category2, category3);
        }

        return content;
    }

    /**
     * An empty id gives an empty name. A cached category gives its display name with each word
     * capitalized. An id missing from the cache falls back to the id passed through
     * ModelUtils.stripCategoryId, also capitalized.
     */
    private String getCategoryName(String categoryId) {
        String categoryName;
        if (TextUtils.isEmpty(categoryId)) {
            categoryName = "";
        } else {
            UserCategoryManager userCategoryManager = ServiceManager.getInstance().getUserCategoryManager();
            IUserCategory userCategory = userCategoryManager.getCachedUserCategory(categoryId);
            if (userCategory == null) {
                categoryName = Utils.capitalizeEachWord(ModelUtils.stripCategoryId(categoryId));
            } else {
                categoryName = Utils.capitalizeEachWord(userCategory.getDisplayName());
            }
        }
        return categoryName;
    }

    /**
     * Synchronized so that two threads calling first at the same time cannot create two instances.
     */
    public static synchronized SummaryNotificationHelper getInstance() {
        if (instance == null) {
            instance = new SummaryNotificationHelper();
        }

        return instance;
    }

}
