/*
 * Builds, posts and cancels one app notification per notification id, with subclasses supplying
 * the content line, an optional inbox style and the tap target. buildNotification applies fixed
 * settings to every notification: auto-cancel, social category, public visibility, default lights,
 * the default notification sound, one constant title and a delete intent. updateNotification and
 * removeNotification post or cancel by id through a single NotificationManager. Each
 * create*PendingIntent helper opens MainActivity through a TaskStackBuilder, passing a launch
 * flag, the alert key and at most one id as extras. When the user dismisses a notification, its
 * delete intent broadcasts NOTIFICATION_CANCELLED_ACTION with the id to
 * NotificationBroadcastReceiver.
 */
package com.pritanix.versyplus.notification.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.notification.NotificationBroadcastReceiver;

public abstract class BaseNotificationHelper {

	/**
	 * Extra key under which the delete broadcast carries the dismissed notification's id.
	 */
	public static final String NOTIFICATION_ID_KEY = "notificationId";
	/**
	 * Action set on the delete broadcast so the receiver can tell a dismissal apart from other
	 * intents it gets.
	 */
	public static final String NOTIFICATION_CANCELLED_ACTION = "notificationCancelled";

	/**
	 * Initialized when a subclass instance is constructed, so VersyApplication.instance must
	 * already be set by then.
	 */
	private NotificationManager notificationManager =  (NotificationManager) VersyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

	public abstract void showNotification();
	
	public abstract void removeNotification();
	
	BaseNotificationHelper() {
		// hide constructor
	}
	
	@SuppressWarnings("deprecation")
	Notification buildNotification(int notificationId, String content, NotificationCompat.InboxStyle inboxStyle, PendingIntent resultPendingIntent) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(VersyApplication.instance);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setCategory(Notification.CATEGORY_SOCIAL);
		notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
		
		// Only lights come from the system defaults; sound is set explicitly below and vibration
		// is never requested.
		int defaults = 0;
		defaults |= Notification.DEFAULT_LIGHTS;
		
		notificationBuilder.setDefaults(defaults);
		notificationBuilder.setSmallIcon(R.drawable.icon_notification);
		notificationBuilder.setContentTitle(VersyApplication.instance.getString(R.string.heading_versy_update));
		notificationBuilder.setContentText(content);
		
		if (inboxStyle != null) {
			notificationBuilder.setStyle(inboxStyle);
		}
		
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notificationBuilder.setSound(alarmSound);
		
		// The delete intent is keyed by the same id that is posted, so each notification id has
		// its own dismissal broadcast.
		notificationBuilder.setDeleteIntent(createDeleteIntent(notificationId));
		notificationBuilder.setContentIntent(resultPendingIntent);

		return notificationBuilder.build();
	}
	
	/**
	 * Posting again with an id that is already showing replaces that notification in place instead
	 * of adding a second one.
	 */
	void updateNotification(int notificationId, Notification notification) {
		notificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Cancels by id only; the subclasses' no-argument removeNotification clears their own alert
	 * state and then calls this.
	 */
	void removeNotification(int notificationId) {
		notificationManager.cancel(notificationId);
	}

	/**
	 * Opens a conversation: the launch flag tells MainActivity which screen to open, and contentId
	 * names the conversation.
	 */
	PendingIntent createConversationPendingIntent(String alertKey, String contentId) {
		Intent resultIntent = new Intent(VersyApplication.instance, MainActivity.class);
		resultIntent.putExtra("intentLaunchFlag", VersyConstants.LAUNCH_CONVERSATION);
		resultIntent.putExtra("intentLaunchAlertKey", alertKey);
		resultIntent.putExtra("contentId", contentId);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(VersyApplication.instance);
		stackBuilder.addNextIntent(resultIntent);
		// The generic tap targets share request code 0 and FLAG_UPDATE_CURRENT, so a newer one
		// overwrites the extras of any earlier one still held by the system; the summary's pager and
		// the campaign use their own codes.
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	PendingIntent createCategoryPendingIntent(String alertKey, String categoryId) {
		Intent resultIntent = new Intent(VersyApplication.instance, MainActivity.class);
		resultIntent.putExtra("intentLaunchFlag", VersyConstants.LAUNCH_CATEGORY);
		resultIntent.putExtra("intentLaunchAlertKey", alertKey);
		resultIntent.putExtra("categoryId", categoryId);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(VersyApplication.instance);
		stackBuilder.addNextIntent(resultIntent);
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	PendingIntent createDirectMessagingPendingIntent(String alertKey, String userId) {
		Intent resultIntent = new Intent(VersyApplication.instance, MainActivity.class);
		resultIntent.putExtra("intentLaunchFlag", VersyConstants.LAUNCH_DM);
		resultIntent.putExtra("intentLaunchAlertKey", alertKey);
		resultIntent.putExtra("userId", userId);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(VersyApplication.instance);
		stackBuilder.addNextIntent(resultIntent);
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Carries no id extra, only the alert key; the generic helper falls back to it whenever it has
	 * no more specific target.
	 */
	PendingIntent createNotificationsPendingIntent(String alertKey) {
		Intent resultIntent = new Intent(VersyApplication.instance, MainActivity.class);
		resultIntent.putExtra("intentLaunchFlag", VersyConstants.LAUNCH_NOTIFICATIONS);
		resultIntent.putExtra("intentLaunchAlertKey", alertKey);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(VersyApplication.instance);
		stackBuilder.addNextIntent(resultIntent);
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	PendingIntent createCategoryViewPagerPendingIntent(String alertKey, String categoryId) {
		Intent resultIntent = new Intent(VersyApplication.instance, MainActivity.class);
		resultIntent.putExtra("intentLaunchFlag", VersyConstants.LAUNCH_CATEGORY_VIEW_PAGER);
		resultIntent.putExtra("intentLaunchAlertKey", alertKey);
		resultIntent.putExtra("categoryId", categoryId);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(VersyApplication.instance);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 7, unlike the shared code 0, so these extras are not replaced when a code-0
		// tap target is updated.
		return stackBuilder.getPendingIntent(7, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	PendingIntent createCampaignPendingIntent(String alertKey, String campaignId) {
		Intent resultIntent = new Intent(VersyApplication.instance, MainActivity.class);
		resultIntent.putExtra("intentLaunchFlag", VersyConstants.LAUNCH_CAMPAIGN);
		resultIntent.putExtra("intentLaunchAlertKey", alertKey);
		resultIntent.putExtra("campaignId", campaignId);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(VersyApplication.instance);
		stackBuilder.addNextIntent(resultIntent);
		return stackBuilder.getPendingIntent(5, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Uses an explicit intent aimed at NotificationBroadcastReceiver, so the broadcast reaches
	 * only that receiver class.
	 */
	private PendingIntent createDeleteIntent(int notificationId) {
		Intent intent = new Intent(VersyApplication.instance, NotificationBroadcastReceiver.class);
		intent.setAction(NOTIFICATION_CANCELLED_ACTION);
		intent.putExtra(NOTIFICATION_ID_KEY, notificationId);
		// The notification id is the request code, so FLAG_CANCEL_CURRENT only cancels the
		// previous delete intent of the same notification, which the new build replaces.
		return PendingIntent.getBroadcast(VersyApplication.instance, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
