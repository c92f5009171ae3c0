/*
 * Holds at most one campaign alert and shows it as its own notification under a fixed id, so it
 * can appear alongside the generic notification. Adding a non-null alert replaces any earlier one
 * and shows it at once. The tap opens the campaign screen with the alert key and campaign id.
 * removeNotification drops the alert and cancels the notification. A single lazily created
 * instance is shared.
 */
package com.pritanix.versyplus.notification.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.notification.CampaignNotificationAlert;

public class CampaignNotificationHelper extends BaseNotificationHelper {

	/**
	 * Differs from GenericNotificationHelper.NOTIFICATION_ID, so the two notifications and their
	 * delete-intent request codes stay separate.
	 */
	public static final int NOTIFICATION_ID = 13943;
	
	private static CampaignNotificationHelper instance;
	
	private CampaignNotificationAlert campaignNotificationAlert;
	
	private CampaignNotificationHelper() {
		L.i( "Notification-Versy", "CampaignNotificationHelper.constructor");
	}

	
	/**
	 * Replaces rather than queues: a second campaign overwrites the first on screen. A null alert
	 * is ignored and leaves any shown notification as it is.
	 */
	public void addCampaignNotificationAlert(CampaignNotificationAlert campaignNotificationAlert) {
		L.d( "Notification-Versy", "CampaignNotificationHelper.addCampaignNotificationAlert - campaignNotificationAlert: " + campaignNotificationAlert);
		if (campaignNotificationAlert == null) {
			L.w( "Notification-Versy", "CampaignNotificationHelper.addCampaignNotificationAlert - campaignNotificationAlert is null");
			return;
		} else {
			this.campaignNotificationAlert = campaignNotificationAlert;
			showNotification();
		}
	}

	@Override
	public void removeNotification() {
		campaignNotificationAlert = null;
		super.removeNotification(NOTIFICATION_ID);
	}
	
	@Override
	public void showNotification() {
		L.d( "Notification-Versy", "CampaignNotificationHelper.showNotification - campaignNotificationAlert: " + campaignNotificationAlert);

		// Without an alert, any campaign notification still showing is cancelled so it does not go
		// stale.
		if (campaignNotificationAlert == null) {
			L.d( "Notification-Versy", "CampaignNotificationHelper.showNotification - campaignNotificationAlert is null, remove android notification if showing");
			removeNotification(NOTIFICATION_ID);
		} else {
			String content = campaignNotificationAlert.getText();
			
			L.d( "Notification-Versy", "CampaignNotificationHelper.showNotification - normal - content: " + content);
			
			// Empty campaign text posts nothing and cancels nothing, so a notification already on
			// screen stays unchanged.
			if (TextUtils.isEmpty(content)) {
				L.w( "Notification-Versy", "CampaignNotificationHelper.showNotification - normal - content is null, do nothing");
			} else {
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				inboxStyle.setBigContentTitle(VersyApplication.instance.getString(R.string.heading_versy_updates));
				inboxStyle.addLine(content);
				
				PendingIntent resultPendingIntent = createCampaignPendingIntent(campaignNotificationAlert.getAlertKey(), campaignNotificationAlert.getCampaignId());
				Notification notification = buildNotification(NOTIFICATION_ID, content, inboxStyle, resultPendingIntent);
				updateNotification(NOTIFICATION_ID, notification);
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CampaignNotificationHelper getInstance() {
		if (instance == null) {
			instance = new CampaignNotificationHelper();
		}
		
		return instance;
	}

}
