/*
 * Collects generic alerts, both from polls and from single pushes, into one list and shows them as
 * a single notification under a fixed id. Alerts with an empty key, or that an alert already in
 * the list matches through isMatchingAlert, are dropped. With one alert, the notification shows
 * that alert's text and opens its specific screen. With several, it shows the newest text
 * collapsed, one inbox line per alert, and opens the notifications screen. A single pushed alert
 * that is kept is also passed to the notification polling manager; polled batches are not.
 * removeNotification empties the list and cancels the notification.
 */
package com.pritanix.versyplus.notification.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.notification.GenericNotificationAlert;
import com.pritanix.versyplus.polling.MasterPollingManager;

import java.util.ArrayList;
import java.util.List;

public class GenericNotificationHelper extends BaseNotificationHelper {

	/**
	 * Differs from the campaign id, so both notifications can be shown at the same time.
	 */
	public static final int NOTIFICATION_ID = 13942;
	
	private static GenericNotificationHelper instance;
	
	/**
	 * Kept in insertion order, so the last element is the newest alert; it sets the collapsed text
	 * and the tap target. The list only grows until removeNotification clears it.
	 */
	private List<GenericNotificationAlert> genericNotificationAlerts = new ArrayList<GenericNotificationAlert>();
	
	private GenericNotificationHelper() {
		L.i( "Notification-Versy", "GenericNotificationHelper.constructor");
	}
	
	/**
	 * Filters each alert, then calls showNotification once after the loop, even when every alert
	 * in the batch was dropped, so the current list is posted again.
	 */
	public synchronized void addGenericNotificationAlertsFromPoll(List<GenericNotificationAlert> genericNotificationAlerts) {
		L.d( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlertsFromPoll - notificationAlert: " + genericNotificationAlerts);
		
		if (genericNotificationAlerts == null || genericNotificationAlerts.isEmpty()) {
			L.w( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlertsFromPoll - genericNotificationAlerts is empty");
			return;
		} else {
			for (GenericNotificationAlert genericNotificationAlert : genericNotificationAlerts) {
				// The empty-key check comes before the duplicate check, so such alerts are never
				// compared or stored.
				if (TextUtils.isEmpty(genericNotificationAlert.getAlertKey())) {
					L.w( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlertsFromPoll - alertKey is null");
				} else {
					// Alerts added earlier in this same batch are already in the list, so a repeat
					// within one poll is dropped too.
					if (!isDuplicateGenericNotificationAlert(genericNotificationAlert)) {
						this.genericNotificationAlerts.add(genericNotificationAlert);
						L.i( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlertsFromPoll - adding genericNotificationAlert: " + genericNotificationAlert);
					} else {
						L.w( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlertsFromPoll - duplicate, do nothing, genericNotificationAlert: " + genericNotificationAlert);
					}
				}
			}
			
			L.i( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlertsFromPoll - genericNotificationAlerts.size(): " + this.genericNotificationAlerts.size());
	
			showNotification();
		}
	}
	
	/**
	 * A null alert, an empty key or a duplicate returns without showing anything or informing the
	 * polling manager.
	 */
	public synchronized void addGenericNotificationAlert(GenericNotificationAlert genericNotificationAlert) {
		L.d( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlert - genericNotificationAlert: " + genericNotificationAlert);
		if (genericNotificationAlert == null) {
			L.w( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlert - genericNotificationAlert is null");
			return;
		} else {
			if (TextUtils.isEmpty(genericNotificationAlert.getAlertKey())) {
				L.w( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlert - alertKey is null");
			} else {
				if (!isDuplicateGenericNotificationAlert(genericNotificationAlert)) {
					genericNotificationAlerts.add(genericNotificationAlert);
					L.i( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlert - genericNotificationAlerts.size(): " + genericNotificationAlerts.size());
					
					// The notification is refreshed before the polling manager hears about the
					// alert.
					showNotification();
					
					// Wraps the one new alert in a list to use the polling manager's batch update;
					// dropped duplicates never reach it.
					List<GenericNotificationAlert> updatedGenericNotificationAlerts = new ArrayList<GenericNotificationAlert>();
					updatedGenericNotificationAlerts.add(genericNotificationAlert);
					MasterPollingManager.getInstance().getNotificationPollingManager().updateNotificationsFromPolling(updatedGenericNotificationAlerts);
				} else {
					L.w( "Notification-Versy", "GenericNotificationHelper.addGenericNotificationAlert - duplicate, do nothing, genericNotificationAlert: " + genericNotificationAlert);
				}
			}
		}
	}
	
	/**
	 * Linear scan over the held alerts, so each add costs one isMatchingAlert call per alert
	 * already stored.
	 */
	private boolean isDuplicateGenericNotificationAlert(GenericNotificationAlert genericNotificationAlert) {
		for (GenericNotificationAlert currentGenericNotificationAlert : genericNotificationAlerts) {
			if (currentGenericNotificationAlert.isMatchingAlert(genericNotificationAlert)) {
				L.w( "Notification-Versy", "GenericNotificationHelper.isDuplicateGcmNotificationAlert - dropping gcm notification alert: " + genericNotificationAlert);
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void removeNotification() {
		// The list is cleared before cancelling, so a later showNotification with no new alerts
		// cancels instead of reposting.
		genericNotificationAlerts.clear();
		super.removeNotification(NOTIFICATION_ID);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void showNotification() {
		L.d( "Notification-Versy", "GenericNotificationHelper.showNotification - genericNotificationAlerts.size(): " + genericNotificationAlerts.size());

		// An empty list means nothing to show, so any notification still on screen under this id
		// is cancelled.
		if (genericNotificationAlerts.isEmpty()) {
			L.d( "Notification-Versy", "GenericNotificationHelper.showNotification - genericNotificationAlerts is empty and summary/campaign is null, remove android notification if showing");
			removeNotification(NOTIFICATION_ID);
		} else {
			// With alerts [A, B, C], the collapsed text and tap target come from C.
			GenericNotificationAlert lastGenericNotificationAlert = genericNotificationAlerts.get(genericNotificationAlerts.size() - 1);
			
			L.d( "Notification-Versy", "GenericNotificationHelper.showNotification - normal - lastGenericNotificationAlert: " + lastGenericNotificationAlert);
			
			String content = createContentStringFromGenericNotification(lastGenericNotificationAlert);
			
			L.d( "Notification-Versy", "GenericNotificationHelper.showNotification - normal - content: " + content);
			
			// If the newest alert yields no text, nothing is posted or cancelled, even when older
			// alerts have text.
			if (TextUtils.isEmpty(content)) {
				L.w( "Notification-Versy", "GenericNotificationHelper.showNotification - normal - content is null, do nothing");
			} else {
				NotificationCompat.InboxStyle inboxStyle = null;
				
				// The inbox is built only for two or more alerts, oldest first. Alerts without
				// text are skipped, so there can be fewer lines than alerts.
				if (genericNotificationAlerts.size() > 1) {
					L.d( "Notification-Versy", "GenericNotificationHelper.showNotification - inbox - parsing multiple notifications...");
					inboxStyle = new NotificationCompat.InboxStyle();
					inboxStyle.setBigContentTitle(VersyApplication.instance.getString(R.string.heading_versy_updates));
					for (GenericNotificationAlert genericNotificationAlert : genericNotificationAlerts) {
						String lineContent = createContentStringFromGenericNotification(genericNotificationAlert);
						if (TextUtils.isEmpty(lineContent)) {
							L.w( "Notification-Versy", "GenericNotificationHelper.showNotification - inbox - content is null, continue");
						} else {
							L.d( "Notification-Versy", "GenericNotificationHelper.showNotification - inbox - add line, content: " + lineContent);
							inboxStyle.addLine(lineContent);
						}
					}
				}
				
				PendingIntent resultPendingIntent;
				// Checks run in order: conversation with a content id, category with a category
				// id, notification-specific, DM (opened by creator id), otherwise the
				// notifications screen. For example, a conversation alert with an empty content id
				// falls through to the later checks.
				if (genericNotificationAlerts.size() == 1) {
					if (lastGenericNotificationAlert.isConversationSpecificAlert() && !TextUtils.isEmpty(lastGenericNotificationAlert.getContentId())) {
						resultPendingIntent = createConversationPendingIntent(lastGenericNotificationAlert.getAlertKey(), lastGenericNotificationAlert.getContentId());
					} else if (lastGenericNotificationAlert.isCategorySpecificAlert() && !TextUtils.isEmpty(lastGenericNotificationAlert.getCategoryId())) {
						resultPendingIntent = createCategoryPendingIntent(lastGenericNotificationAlert.getAlertKey(), lastGenericNotificationAlert.getCategoryId());
					} else if (lastGenericNotificationAlert.isNotificationSpecificAlert()) {
						resultPendingIntent = createNotificationsPendingIntent(lastGenericNotificationAlert.getAlertKey());
					} else if (lastGenericNotificationAlert.isDMSpecificAlert()) {
						resultPendingIntent = createDirectMessagingPendingIntent(lastGenericNotificationAlert.getAlertKey(), lastGenericNotificationAlert.getCreatorId());
					} else {
						resultPendingIntent = createNotificationsPendingIntent(lastGenericNotificationAlert.getAlertKey());
					}
				} else {
					// Several alerts always open the notifications screen, using the newest
					// alert's key.
					resultPendingIntent = createNotificationsPendingIntent(lastGenericNotificationAlert.getAlertKey());
				}
				
				Notification notification = buildNotification(NOTIFICATION_ID, content, inboxStyle, resultPendingIntent);
				updateNotification(NOTIFICATION_ID, notification);
			}
		}
	}
	
	/**
	 * Returns null when the key is empty or unknown, or when a name the message needs is empty;
	 * showNotification treats null as no text.
	 */
	private String createContentStringFromGenericNotification(GenericNotificationAlert genericNotificationAlert) {
		
		String content = null;
		String alertKey = genericNotificationAlert.getAlertKey();
		
		if (TextUtils.isEmpty(alertKey)) {
			L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - alert key is null, alert: " + genericNotificationAlert);
		} else {
			// For example, a private invite from user "sam" formats that name into the invite
			// string; an empty user name gives null.
			if (alertKey.equals("new.private.message.invite")) {
				String userName = genericNotificationAlert.getUserName();
				if (TextUtils.isEmpty(userName)) {
					L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - private message invite - user name is null, alert: " + genericNotificationAlert);
				} else {
					content = VersyApplication.instance.getString(R.string.notification_private_chat_new_invite, userName);
				}
			} else if (alertKey.equals("new.private.message.reply")) {
				String userName = genericNotificationAlert.getUserName();
				if (TextUtils.isEmpty(userName)) {
					L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - private message reply - user name is null, alert: " + genericNotificationAlert);
				} else {
					content = VersyApplication.instance.getString(R.string.notification_private_chat_new_replies, userName);
				}
			} else if (alertKey.equals("new.public.message.reply")) {
				content = VersyApplication.instance.getString(R.string.notification_public_chat_new_replies);
			} else if (alertKey.equals("new.public.message.reply.owner")) {
				content = VersyApplication.instance.getString(R.string.notification_public_chat_owner_new_replies);
			} else if (alertKey.equals("new.message.mention")) {
				String userName = genericNotificationAlert.getUserName();
				if (TextUtils.isEmpty(userName)) {
					L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - message mention - user name is null, alert: " + genericNotificationAlert);
				} else {
					// The user name is only checked for presence here; the mention string is built
					// without it.
					content = VersyApplication.instance.getString(R.string.notification_message_mention);
				}
			} else if (alertKey.equals("king.posted.to.category.alert")) {
				// This key has no emptiness checks, so it always yields text, with whatever user
				// and category names the alert holds.
				String userName = genericNotificationAlert.getUserName();
				String categoryName = Utils.capitalizeEachWord(genericNotificationAlert.getCategoryName());
				content = VersyApplication.instance.getString(R.string.notification_king_posted_to_category, userName, categoryName);
			} else if (alertKey.equals("new.invite")) {
				String userName = genericNotificationAlert.getUserName();
				if (TextUtils.isEmpty(userName)) {
					L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - dm invite - user name is null, alert: " + genericNotificationAlert);
				} else {
					content = VersyApplication.instance.getString(R.string.notification_dm_invite, userName);
				}
			} else if (alertKey.equals("new.dm.message.reply")) {
				String userName = genericNotificationAlert.getUserName();
				if (TextUtils.isEmpty(userName)) {
					L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - dm message reply - user name is null, alert: " + genericNotificationAlert);
				} else {
					content = VersyApplication.instance.getString(R.string.notification_dm_new_reply, userName);
				}
			} else if (alertKey.equals("private.category.join.requested.alert")) {
				String userName = genericNotificationAlert.getUserName();
				if (TextUtils.isEmpty(userName)) {
					L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - private cat join request - user name is null, alert: " + genericNotificationAlert);
				} else {
					// The category name is capitalized before the emptiness check, so the check
					// applies to the capitalized value.
					String categoryName = Utils.capitalizeEachWord(genericNotificationAlert.getCategoryName());
					if (TextUtils.isEmpty(categoryName)) {
						L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - private cat join request - category name is null, alert: " + genericNotificationAlert);
					} else {
						content = VersyApplication.instance.getString(R.string.notification_private_cat_request, userName, categoryName);
					}
				}
			} else if (alertKey.equals("private.category.join.accepted.alert")) {
				// Needs only the category name; the user name is not read for this key.
				String categoryName  = Utils.capitalizeEachWord(genericNotificationAlert.getCategoryName());
				if (TextUtils.isEmpty(categoryName)) {
					L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - private cat join accept - category name is null, alert: " + genericNotificationAlert);
				} else {
					content = VersyApplication.instance.getString(R.string.notification_private_cat_accept, categoryName);
				}
			} else {
				L.w( "Notification-Versy", "GenericNotificationHelper.createContentStringFromGenericNotification - unable to parse, alert: " + genericNotificationAlert);
			}
		}
		
		return content;
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance shared by every
	 * caller.
	 */
	public static synchronized GenericNotificationHelper getInstance() {
		if (instance == null) {
			instance = new GenericNotificationHelper();
		}
		
		return instance;
	}

}
