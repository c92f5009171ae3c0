/*
 * Maps feed entries to integer holder types and builds the matching RecyclerView holders.
 * getHolderType turns an entry's notification type into one of the int constants.
 * getNotificationHolder turns such a constant into a NotificationHolder, and getContentHolder
 * turns a tile type into a ContentHolder. Each builder creates a tile view bound to the fragment,
 * inflates it into the parent and wraps it. One shared factory comes from getInstance.
 */
package com.pritanix.versyplus.holder;

import android.view.ViewGroup;

import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.view.tile.content.BaseContentTileView;
import com.pritanix.versyplus.view.tile.content.dm.DMLeftContentTile;
import com.pritanix.versyplus.view.tile.content.dm.DMRightContentTile;
import com.pritanix.versyplus.view.tile.content.lev0.Lev0ContentTileView;
import com.pritanix.versyplus.view.tile.content.lev0.Lev1ParentContentTileView;
import com.pritanix.versyplus.view.tile.content.lev1.Lev1LeftContentTile;
import com.pritanix.versyplus.view.tile.content.lev1.Lev1RightContentTile;
import com.pritanix.versyplus.view.tile.notification.BaseNotificationTileView;
import com.pritanix.versyplus.view.tile.notification.ContentNotificationTileView;
import com.pritanix.versyplus.view.tile.notification.DMInviteNotificationTileView;
import com.pritanix.versyplus.view.tile.notification.InterestRecommendationNotificationTileView;
import com.pritanix.versyplus.view.tile.notification.KOINotificationTileView;
import com.pritanix.versyplus.view.tile.notification.KingPostedNotificationTileView;
import com.pritanix.versyplus.view.tile.notification.PrivateCatJoinRequestAcceptedNotificationTileView;
import com.pritanix.versyplus.view.tile.notification.PrivateCatJoinRequestNotificationTileView;

import io.swagger.client.model.IFeedEntry;

public class HolderFactory {

	/**
	 * View-type codes returned by getHolderType and switched on in getNotificationHolder; they
	 * must stay distinct, since Java rejects duplicate case labels, and CONTENT_HOLDER (1) is
	 * returned only for entries with no notification type.
	 */
	public static final int CONTENT_HOLDER = 1;
	public static final int NOTIFICATION_KING_POSTED_TO_INTEREST_HOLDER = 5;
	public static final int NOTIFICATION_KING_POSTED_TO_INTEREST_HOLDER_V2 = 7;
	public static final int NOTIFICATION_CONTENT_HOLDER = 2;
	public static final int NOTIFICATION_KOI_HOLDER = 3;
	public static final int NOTIFICATION_INTEREST_RECOMMENDATION_HOLDER = 4;
	public static final int NOTIFICATION_DM_INVITE_HOLDER = 6;
	public static final int NOTIFICATION_PRIVATE_CAT_JOIN_REQUEST_HOLDER = 8;
	public static final int NOTIFICATION_PRIVATE_CAT_JOIN_REQUEST_ACCEPTED_HOLDER = 9;

	private static HolderFactory instance;

	private HolderFactory() {
		super();
	}

	/**
	 *
	 * @param iFeedEntry
	 * @return flag indicating the correct holder type
	 */
	public int getHolderType(IFeedEntry iFeedEntry) {
		// NOTE - if notification type is null, it's a content type...otherwise, it's one of many notification types
		ModelUtils.NotificationType notificationType = ModelUtils.getNotificationType(iFeedEntry);
		// Non-null types start at NOTIFICATION_CONTENT_HOLDER (2), which the switch keeps for any
		// type it does not list, so unknown notifications still get the generic notification tile.
		int result = notificationType != null ? NOTIFICATION_CONTENT_HOLDER : CONTENT_HOLDER;
		
		if (notificationType != null) {
			// The switch runs only for non-null types because switching on a null enum throws
			// NullPointerException; for example, NEW_KING_ACTIVITY_NOTIFICATION gives 3 and
			// DM_INVITE_NOTIFICATION gives 6.
			switch (notificationType) {
				case NEW_KING_ACTIVITY_NOTIFICATION:
					result = NOTIFICATION_KOI_HOLDER;
					break;
				case INTEREST_RECOMMENDATION_NOTIFICATION:
					result = NOTIFICATION_INTEREST_RECOMMENDATION_HOLDER;
					break;
				case KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION:
					result = NOTIFICATION_KING_POSTED_TO_INTEREST_HOLDER;
					break;
				case KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2:
					result = NOTIFICATION_KING_POSTED_TO_INTEREST_HOLDER_V2;
					break;

				case DM_INVITE_NOTIFICATION:
					result = NOTIFICATION_DM_INVITE_HOLDER;
					break;
				case PRIVATE_CATEGORY_JOIN_REQUEST_NOTIFICATION:
					result = NOTIFICATION_PRIVATE_CAT_JOIN_REQUEST_HOLDER;
					break;
				case PRIVATE_CATEGORY_JOIN_REQUEST_ACCEPTED_NOTIFICATION:
					result = NOTIFICATION_PRIVATE_CAT_JOIN_REQUEST_ACCEPTED_HOLDER;
					break;
				default:
					break;
			}
		}

		return result;
	}

	/**
	 * Builds the notification tile for a code from getHolderType; any unlisted code, including
	 * CONTENT_HOLDER (1), falls back to ContentNotificationTileView.
	 */
	public NotificationHolder getNotificationHolder(BaseNavigationListFragment currentFragment, int notifHolderType,
			ViewGroup parent) {
		BaseNotificationTileView tileView;
		switch (notifHolderType) {
			case NOTIFICATION_CONTENT_HOLDER:
				tileView = new ContentNotificationTileView(currentFragment);
				break;
			case NOTIFICATION_KOI_HOLDER:
				tileView = new KOINotificationTileView(currentFragment);
				break;
			case NOTIFICATION_INTEREST_RECOMMENDATION_HOLDER:
				tileView = new InterestRecommendationNotificationTileView(currentFragment);
				break;
			case NOTIFICATION_KING_POSTED_TO_INTEREST_HOLDER:
				tileView = new KingPostedNotificationTileView(currentFragment);
				break;
			case NOTIFICATION_KING_POSTED_TO_INTEREST_HOLDER_V2:
				// The V2 king-posted code shares ContentNotificationTileView with the generic code
				// 2, while the first version gets KingPostedNotificationTileView.
				tileView = new ContentNotificationTileView(currentFragment);
				break;
			case NOTIFICATION_DM_INVITE_HOLDER:
				tileView = new DMInviteNotificationTileView(currentFragment);
				break;
			case NOTIFICATION_PRIVATE_CAT_JOIN_REQUEST_HOLDER:
				tileView = new PrivateCatJoinRequestNotificationTileView(currentFragment);
				break;
			case NOTIFICATION_PRIVATE_CAT_JOIN_REQUEST_ACCEPTED_HOLDER:
				tileView = new PrivateCatJoinRequestAcceptedNotificationTileView(currentFragment);
				break;
			default:
				tileView = new ContentNotificationTileView(currentFragment);
				break;
		}

		// Inflation comes before wrapping because the holder's constructor hands the tile's view
		// to RecyclerView.ViewHolder as its item view.
		tileView.inflateView(parent);
		return new NotificationHolder(tileView);
	}

	/**
	 * FEED and any unlisted tile type get Lev0ContentTileView, conversation types get Lev1 tiles
	 * and DM types get DM tiles, left or right by side; tileType must not be null, since the
	 * switch dereferences it.
	 */
	public ContentHolder getContentHolder(BaseNavigationListFragment currentFragment, VersyConstants.TileType tileType, ViewGroup parent) {

		BaseContentTileView tileView;
		switch (tileType) {
			case FEED:
				tileView = new Lev0ContentTileView(currentFragment);
				break;
			case CONVERSATION_PARENT:
				tileView = new Lev1ParentContentTileView(currentFragment);
				break;
			case CONVERSATION_LEFT:
				tileView = new Lev1LeftContentTile(currentFragment);
				break;

			case CONVERSATION_RIGHT:
				tileView = new Lev1RightContentTile(currentFragment);
				break;
			case DM_LEFT:
				tileView = new DMLeftContentTile(currentFragment);
				break;
			case DM_RIGHT:
				tileView = new DMRightContentTile(currentFragment);
				break;
			default:
				tileView = new Lev0ContentTileView(currentFragment);
				break;
		}

		// Same order as for notifications: inflate into parent, then wrap.
		tileView.inflateView(parent);
		return new ContentHolder(tileView);
    }

	/**
	 * Synchronized so concurrent first calls cannot create two factories.
	 */
	public static synchronized HolderFactory getInstance() {
		if (instance == null) {
			instance = new HolderFactory();
		}
		return instance;
	}

}
