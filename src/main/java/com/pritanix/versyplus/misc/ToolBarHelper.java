/*
 * Drives a shared app toolbar for the main activity, switching icons, title, logo and badges to
 * suit whichever fragment is on screen. The constructor binds each toolbar view, wires click and
 * touch handlers, and registers a weakly linked listener with the notification polling manager so
 * bell updates arrive on their own. configureToolbarForFragment is the main entry point: its type
 * checks and name switch call shared helpers that swap between hamburger and back arrow and enable
 * or lock the nav drawer. Taps and drawer actions are passed on to the main activity only while it
 * is still alive and not finishing.
 */
package com.pritanix.versyplus.misc;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.NotificationPollingListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;
import com.pritanix.versyplus.fragments.BaseContentStreamFragment;
import com.pritanix.versyplus.fragments.BaseFragment;
import com.pritanix.versyplus.fragments.IToolBarListener;
import com.pritanix.versyplus.fragments.category.CategoryFragment;
import com.pritanix.versyplus.fragments.category.CategoryViewPagerFragment;
import com.pritanix.versyplus.fragments.category.MyCategoriesFragment;
import com.pritanix.versyplus.fragments.category.SwipeCategoryFragment;
import com.pritanix.versyplus.fragments.dm.DirectMessagingFragment;
import com.pritanix.versyplus.fragments.feed.BaseFeedFragment;
import com.pritanix.versyplus.fragments.follow.BaseFollowFragment;
import com.pritanix.versyplus.fragments.location.PlaceDetailsFragment;
import com.pritanix.versyplus.fragments.stream.NotificationsStreamFragment;
import com.pritanix.versyplus.polling.MasterPollingManager;
import com.pritanix.versyplus.tutorial.TutorialPopup;

import java.lang.ref.WeakReference;

public class ToolBarHelper implements IToolBarListener, View.OnClickListener, View.OnTouchListener
{

	/**
	 * Badge styles for toggleHamburgerNotification: DM picks the DM background drawable, and any
	 * other value falls back to the normal one.
	 */
	public static final int HAMBURGER_NOTIFICATION_TYPE_DM = 1;
	public static final int HAMBURGER_NOTIFICATION_TYPE_NORMAL = 2;

	private Toolbar mToolBar;
	private ImageView mLeftAlignedIcon;
	private TextViewRobotoRegular mLeftAlignedIconNotification;
	private TextViewRobotoRegular mDirectionsTextView;
	private TextViewRobotoRegular mTitleCenterTextView;
	private ImageView mVersyLogoCentre;
	private ImageView mSearchIcon;
	private RelativeLayout mBackLayout;
	private LinearLayout mBellPlusSearchLayout;
	private RelativeLayout mBellLayout;
	private TextViewRobotoRegular mNotificationBellTextView;
	/**
	 * Held weakly so the toolbar helper does not keep the activity reachable; every use checks for
	 * null, and most uses also check isFinishing.
	 */
	private WeakReference<MainActivity> mMainActivityWeakRef;
	/**
	 * Both drawables are loaded once and reused, so the identity comparison in
	 * toggleHamburgerNotification can tell which icon is showing.
	 */
	private Drawable mBackArrowDrawable;
	private Drawable mHamburgerDrawable;
	private LinearLayout mDirectMessageLayout;
	private TextViewRobotoRegular mDirectMessageUsername;
	private ImageView mMoreDots;
	private ImageView mNoNetworkIcon;

	/**
	 * Last requested badge type and visibility, saved even when the hamburger is hidden, so
	 * showNavDrawerIcon can restore the badge later.
	 */
	private int mCurrentNotificationType;
	private boolean mShowHamburgerNotification;

	/**
	 * Kept so showNoNetworkIcon can dismiss a popup opened from an earlier tap on the no-network
	 * icon.
	 */
	private TutorialPopup noNetworkPopup;

	private NotificationPollingListener notificationPollingListener;

	/**
	 * Static and holding the helper only through a weak reference, so the polling manager's
	 * registration does not by itself keep the helper or its views reachable; once the helper is
	 * collected, count updates are dropped.
	 */
	private static class NotificationPollingListenerImpl implements NotificationPollingListener {

		private final WeakReference<ToolBarHelper> weakReference;

		private NotificationPollingListenerImpl(ToolBarHelper toolBarHelper) {
			this.weakReference = new WeakReference<>(toolBarHelper);
		}

		@Override
		public void onNotificationsPollingCountUpdate(int count) {
			L.d("App-Versy", "ToolbarHelper.NotificationPollingListenerImpl.onNotificationsPollingCountUpdate - count: " + count);
			ToolBarHelper toolBarHelper = weakReference.get();
			if(toolBarHelper != null) {
				toolBarHelper.setNotificationBellCount(count);
			}
		}

		@Override
		public void onNotificationsPolling(boolean hasNewNotification) {
		}
	}

	/**
	 * Every view id looked up here must exist in the toolbar layout, because each result is used
	 * at once without a null check. Registering with the polling manager here means bell updates
	 * can start before any fragment has configured the toolbar.
	 */
	public ToolBarHelper(Toolbar toolBar, MainActivity activity)
	{

		this.mToolBar = toolBar;
		this.mMainActivityWeakRef = new WeakReference<MainActivity>(activity);

		mLeftAlignedIcon = (ImageView) mToolBar.findViewById(R.id.actionbarImage);
		mLeftAlignedIcon.setOnTouchListener(this);

		mLeftAlignedIconNotification = (TextViewRobotoRegular) mToolBar.findViewById(R.id.actionbarImageNotification);

		mDirectionsTextView = (TextViewRobotoRegular) mToolBar.findViewById(R.id.textView_directions_toolbar);

		mTitleCenterTextView = (TextViewRobotoRegular) mToolBar.findViewById(R.id.actionBarTitleText);
		mTitleCenterTextView.setOnClickListener(this);

		mVersyLogoCentre = (ImageView) mToolBar.findViewById(R.id.actionBarVersyLogo);
		mVersyLogoCentre.setOnClickListener(this);

		mSearchIcon = (ImageView) mToolBar.findViewById(R.id.search_icon);
		mSearchIcon.setOnClickListener(this);

		mBackLayout = (RelativeLayout) mToolBar.findViewById(R.id.actionDrawerLayout);
		mBackLayout.setOnClickListener(this);

		mBellPlusSearchLayout = (LinearLayout) mToolBar.findViewById(R.id.linearLayout_notification_plus_search);
		mBellLayout = (RelativeLayout) mToolBar.findViewById(R.id.notification_bell_relativeLayout);

		mNotificationBellTextView = (TextViewRobotoRegular) mBellLayout.findViewById(R.id.notification_bell_textView);
		mBellLayout.setOnClickListener(this);

		mBackArrowDrawable = ContextCompat.getDrawable(mToolBar.getContext(), R.drawable.ic_arrow_back_black_24dp);
		mHamburgerDrawable = ContextCompat.getDrawable(mToolBar.getContext(), R.drawable.ic_menu_black_24dp);

		mDirectMessageLayout = (LinearLayout) toolBar.findViewById(R.id.linearLayout_direct_messaging_title);
		mDirectMessageUsername = (TextViewRobotoRegular) mDirectMessageLayout
				.findViewById(R.id.textView_direct_messaging_name);

		mMoreDots = (ImageView) toolBar.findViewById(R.id.imageView_more_dots);
		mNoNetworkIcon = (ImageView) toolBar.findViewById(R.id.imageView_no_network);
		mNoNetworkIcon.setOnClickListener(this);

		notificationPollingListener = new NotificationPollingListenerImpl(this);
		MasterPollingManager.getInstance().getNotificationPollingManager().registerListener(notificationPollingListener);

	}

	/**
	 * The instanceof blocks are not exclusive and run in order, so a fragment matching several
	 * types gets the last setting for each view; the name switch then runs last and overrides them
	 * all. Views not touched for a fragment keep whatever the previous fragment left. For example,
	 * a NotificationsStreamFragment that is also a BaseContentStreamFragment skips the hamburger
	 * and shows the logo. Then, if its identifier is "NotificationsStreamFragment", it gets the
	 * back arrow and keeps the search area while hiding only the bell.
	 */
	@Override
	public void configureToolbarForFragment(BaseFragment fragment)
	{
		// The identifier must not be null, since a switch on a null String throws
		// NullPointerException.
		String name = fragment.getFragmentClassIdentifier();
		L.i("App-Versy", "ToolbarHelper configuring toolbar for - " + name);

		if (fragment instanceof BaseContentStreamFragment)
		{

			// Notifications stream fragments get their left icon from the name switch below
			// instead, so the hamburger is not set here.
			if (!(fragment instanceof NotificationsStreamFragment))
			{
				showNavDrawerIcon();
			}

			mTitleCenterTextView.setVisibility(View.GONE);
			mVersyLogoCentre.setVisibility(View.VISIBLE);

		}

		if (fragment instanceof BaseFeedFragment)
		{
			showNavDrawerIcon();
			mVersyLogoCentre.setVisibility(View.GONE);
			mTitleCenterTextView.setVisibility(View.VISIBLE);
			toggleSearchIconPlusBellVisibility(true);

		}

		if (fragment instanceof BaseFollowFragment)
		{
			showBackArrowIcon();

			mVersyLogoCentre.setVisibility(View.GONE);
			mTitleCenterTextView.setVisibility(View.VISIBLE);
			toggleSearchIconPlusBellVisibility(true);

		}

		if (fragment instanceof MyCategoriesFragment)
		{
			showBackArrowIcon();

			mVersyLogoCentre.setVisibility(View.GONE);
			mTitleCenterTextView.setVisibility(View.VISIBLE);
			toggleSearchIconPlusBellVisibility(true);

		}

		// Directions text, DM title and overflow dots are set in both branches, so they never
		// carry over from the previous fragment.
		if (fragment instanceof PlaceDetailsFragment)
		{
			mDirectionsTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			mDirectionsTextView.setVisibility(View.GONE);
		}

		if (fragment instanceof DirectMessagingFragment)
		{
			mDirectMessageLayout.setVisibility(View.VISIBLE);
			mMoreDots.setVisibility(View.VISIBLE);
		}
		else
		{
			mDirectMessageLayout.setVisibility(View.GONE);
			mMoreDots.setVisibility(View.GONE);
		}

		if (fragment instanceof CategoryViewPagerFragment)
		{
			showNavDrawerIcon();
			mTitleCenterTextView.setVisibility(View.VISIBLE);

			mTitleCenterTextView.setText(null);
			mVersyLogoCentre.setVisibility(View.GONE);
			toggleSearchIconPlusBellVisibility(true);
		}

		if (fragment instanceof SwipeCategoryFragment)
		{
			showNavDrawerIcon();
			hideTitleAndShowLogo();
			toggleSearchIconPlusBellVisibility(true);
		}

		if (fragment instanceof CategoryFragment)
		{
			showNavDrawerIcon();
			mTitleCenterTextView.setVisibility(View.VISIBLE);
			mVersyLogoCentre.setVisibility(View.GONE);
			mBellPlusSearchLayout.setVisibility(View.VISIBLE);
		}

		switch (name)
		{
		case "SearchEntitiesFragment":

			// The back arrow is loaded but hidden, and the drawer is locked directly instead of
			// through showBackArrowIcon, which would make the icon visible.
			mLeftAlignedIcon.setImageDrawable(mBackArrowDrawable);
			mLeftAlignedIcon.setVisibility(View.GONE);

			mVersyLogoCentre.setVisibility(View.GONE);
			mTitleCenterTextView.setText(null);
			mLeftAlignedIconNotification.setVisibility(View.GONE);

			toggleSearchIconPlusBellVisibility(false);
			toggleEnableNavDrawer(false);

			break;
		case "CampaignFragment":
			showBackArrowIcon();

			hideTitleAndShowLogo();
			toggleSearchIconPlusBellVisibility(false);
			break;

		case "ConversationFragment":
			showBackArrowIcon();

			hideTitleAndShowLogo();
			toggleSearchIconPlusBellVisibility(true);
			break;

		case "DirectMessagingFragment":
			showBackArrowIcon();

			mVersyLogoCentre.setVisibility(View.GONE);
			mTitleCenterTextView.setVisibility(View.GONE);
			toggleSearchIconPlusBellVisibility(false);
			break;

		case "BaseCategoryFragment":
			showNavDrawerIcon();
			mVersyLogoCentre.setVisibility(View.GONE);
			mTitleCenterTextView.setVisibility(View.VISIBLE);
			toggleSearchIconPlusBellVisibility(true);
			break;

		case "NotificationsStreamFragment":
			showBackArrowIcon();
			hideTitleAndShowLogo();
			mBellPlusSearchLayout.setVisibility(View.VISIBLE);
			mBellLayout.setVisibility(View.GONE);
			break;

		case "PlaceDetailsFragment":
			showBackArrowIcon();
			mTitleCenterTextView.setVisibility(View.VISIBLE);
			mVersyLogoCentre.setVisibility(View.GONE);
			toggleSearchIconPlusBellVisibility(false);

			break;

		case "BaseSearchContentFragment":
			mVersyLogoCentre.setVisibility(View.GONE);
			mTitleCenterTextView.setVisibility(View.VISIBLE);
			break;

		case "VersyStreamFragment":
			toggleSearchIconPlusBellVisibility(true);
			mVersyLogoCentre.setVisibility(View.VISIBLE);
			break;

		case "CategoryLeaderboardFragment":
			mVersyLogoCentre.setVisibility(View.GONE);
			showBackArrowIcon();
			break;
		case "CategoryFragment":
			toggleSearchIconPlusBellVisibility(true);
			break;
		default:
			break;
		}

	}

	/**
	 * The badge belongs only to the hamburger, so it is hidden and the drawer is locked whenever
	 * the back arrow replaces it.
	 */
	private void showBackArrowIcon()
	{
		mLeftAlignedIcon.setImageDrawable(mBackArrowDrawable);

		mLeftAlignedIcon.setVisibility(View.VISIBLE);
		toggleEnableNavDrawer(false);
		mLeftAlignedIconNotification.setVisibility(View.GONE);
	}

	/**
	 * The view is only changed while the hamburger drawable is the one shown; the comparison works
	 * by identity because showNavDrawerIcon sets that same instance. The requested state is saved
	 * in either case, so a call made while the back arrow shows takes effect the next time the
	 * hamburger appears.
	 */
	public void toggleHamburgerNotification(boolean toggle, int type)
	{
		// only when the hamburger icon is shown
		if (mLeftAlignedIcon.getDrawable().equals(mHamburgerDrawable))
		{
			// if show is true
			if (toggle)
			{
				if (type == HAMBURGER_NOTIFICATION_TYPE_DM)
				{
					mLeftAlignedIconNotification.setBackground(ContextCompat.getDrawable(mMainActivityWeakRef.get(), R.drawable.notification_count_background_dm));
				}
				else
				{
					mLeftAlignedIconNotification.setBackground(ContextCompat.getDrawable(mMainActivityWeakRef.get(), R.drawable.notification_count_background));
				}

				mLeftAlignedIconNotification.setVisibility(View.VISIBLE);
			}
			// if show is false
			else
			{
				mLeftAlignedIconNotification.setBackground(null);
				mLeftAlignedIconNotification.setVisibility(View.GONE);
			}
		}
		mCurrentNotificationType = type;
		mShowHamburgerNotification = toggle;
	}

	/**
	 * Reapplies the saved badge through toggleHamburgerNotification, which now passes its drawable
	 * check because the hamburger has just been set.
	 */
	private void showNavDrawerIcon()
	{
		mLeftAlignedIcon.setImageDrawable(mHamburgerDrawable);
		mLeftAlignedIcon.setVisibility(View.VISIBLE);
		toggleEnableNavDrawer(true);
		if (mShowHamburgerNotification)
		{
			toggleHamburgerNotification(true, mCurrentNotificationType);
			mLeftAlignedIconNotification.setVisibility(View.VISIBLE);
		}
		else
		{
			mLeftAlignedIconNotification.setBackground(null);
			mLeftAlignedIconNotification.setVisibility(View.GONE);
		}

		// While the DM tutorial preference is set, each time the hamburger is shown the activity
		// is asked to show its tutorial anchored to this icon.
		if (PreferenceUtils.isTutorialDMInProgress())
		{
			MainActivity mainActivity = mMainActivityWeakRef.get();
			if(mainActivity != null && !mainActivity.isFinishing()) {
				mainActivity.showDMTutorialOnHamburgerVisible(mLeftAlignedIcon);
			}
		}
	}

	private void toggleEnableNavDrawer(boolean toggle)
	{
		MainActivity mainActivity = mMainActivityWeakRef.get();
		if(mainActivity != null && !mainActivity.isFinishing()) {
			mainActivity.toggleEnableNavDrawer(toggle);
		}
	}

	private void hideTitleAndShowLogo()
	{

		mTitleCenterTextView.setText(null);
		mTitleCenterTextView.setVisibility(View.GONE);
		mVersyLogoCentre.setVisibility(View.VISIBLE);
	}

	@Override
	public void toggleBackArrowVisibility(boolean toggle)
	{
		if (toggle)
		{
			mLeftAlignedIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			mLeftAlignedIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void toggleDirectionsTextVisibility(boolean toggle)
	{
		if (toggle)
		{
			mDirectionsTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			mDirectionsTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing forces the bell and search children visible again, because the notifications stream
	 * case hides the bell alone; hiding only collapses the container and leaves the children as
	 * they were.
	 */
	@Override
	public void toggleSearchIconPlusBellVisibility(boolean toggle)
	{
		if (toggle){
			mBellPlusSearchLayout.setVisibility(View.VISIBLE);
			mSearchIcon.setVisibility(View.VISIBLE);
			mBellLayout.setVisibility(View.VISIBLE);
		}
		else{
			mBellPlusSearchLayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Centring runs after the text is set, because it measures the title's current content to work
	 * out the margins.
	 */
	@Override
	public void setToolBarTitle(String text)
	{
		mTitleCenterTextView.setVisibility(View.VISIBLE);
		mTitleCenterTextView.setText(text);
		centerToolBarTitle();
	}
	
	/**
	 * A null title is treated as empty, so the length check cannot throw. Titles longer than 23
	 * characters are cut to the first ACTIONBAR_MAX_CHARACTERS characters, trimmed, and given a
	 * trailing "...".
	 */
	@Override
	public void setDirectMessagingTitle(String actionBarTitle)
	{
		if (actionBarTitle == null)
		{
			actionBarTitle = "";
		}

		if (actionBarTitle.length() > 23)
		{
			mDirectMessageUsername.setText(actionBarTitle.substring(0, VersyConstants.ACTIONBAR_MAX_CHARACTERS).trim() + "...");
		}
		else
		{
			mDirectMessageUsername.setText(actionBarTitle);
		}
	}

	public void hideDrawerIcon()
	{
		mLeftAlignedIcon.setVisibility(View.GONE);
	}

	/**
	 * Posted with runOnUiThread because the polling listener calls this from the polling side, not
	 * necessarily from the UI thread. Only the dot's visibility depends on the count; its text is
	 * never set, so any positive count looks the same.
	 */
	public void setNotificationBellCount(final int count)
	{
		MainActivity mainActivity = mMainActivityWeakRef.get();
		if(mainActivity != null && !mainActivity.isFinishing()) {
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (count > 0)
					{
						mNotificationBellTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						mNotificationBellTextView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private void centerToolBarTitle()
	{
		MainActivity mainActivity = mMainActivityWeakRef.get();
		if(mainActivity != null && !mainActivity.isFinishing()) {
			// Passing 0 makes centreActionBarTitle read the toolbar height from the dimension
			// resource.
			centreActionBarTitle(mainActivity, mTitleCenterTextView, 0);
		}
	}

	/**
	 * Clicks are ignored once the activity is gone or finishing; otherwise each known view sends
	 * its own callback to the activity.
	 */
	@Override
	public void onClick(View v)
	{
		MainActivity mainActivity = mMainActivityWeakRef.get();
		if (mainActivity != null && !mainActivity.isFinishing())
		{
			if (v == mTitleCenterTextView || v == mVersyLogoCentre)
			{
				mainActivity.toolbarHeadingClicked();
			}

			else if (v == mSearchIcon)
			{
				mainActivity.searchIconClicked();

			}
			else if ( v == mBackLayout)
			{
				mainActivity.backLayoutClicked();
			}

			else if (v == mBellLayout)
			{
				// The keyboard is hidden before the notification screen is opened.
				Utils.hideKeyboard(mBellLayout, mainActivity);

				mainActivity.notificationBellClicked();
			}

			else if (v == mNoNetworkIcon)
			{
				noNetworkPopup = new TutorialPopup(mToolBar.getContext(), 11, null);
				noNetworkPopup.showPopup(mNoNetworkIcon);
			}
		}
	}
	
	@Override
	public ImageView getDirectMessagingMenuOverflowIcon()
	{
		return mMoreDots;
	}

	/**
	 * The title is measured with unspecified size specs, which gives its natural width and height,
	 * and is then placed by left and top margins so its centre sits at the centre of the screen
	 * width and of the bar height. Example: screen width 1080, bar height 112, text 300 by 40
	 * gives a left margin of 540 - 150 = 390 and a top margin of 56 - 20 = 36. The new
	 * LayoutParams replace any earlier ones, including their rules.
	 */
	private void centreActionBarTitle(Activity activity, View textviewTitle, int actionBarHeight)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int actionBarWidth = displaymetrics.widthPixels;

		if (actionBarHeight == 0)
		{
			actionBarHeight = (int) activity.getResources().getDimension(R.dimen.tool_bar_height);
			Log.d("TAGG", " " + actionBarHeight);
		}

		textviewTitle.measure(0, 0);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		int tvSizeH = textviewTitle.getMeasuredWidth() / 2;
		int tvSizeV = textviewTitle.getMeasuredHeight() / 2;

		int middleHor = actionBarWidth / 2 - tvSizeH;
		int middleVert = actionBarHeight / 2 - tvSizeV;

		rlp.setMargins(middleHor, middleVert, 0, 0);

		textviewTitle.setLayoutParams(rlp);
	}

	public ImageView getLeftAlignedIcon()
	{
		return mLeftAlignedIcon;
	}

	/**
	 * Returning true consumes the touch only when the drawer is opened; otherwise false leaves the
	 * event to normal handling. The event's action is not checked, so the first event of a gesture
	 * on the left icon is the one that triggers the open.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
			case R.id.actionbarImage :
			{
				// Opens the nav drawer.
				MainActivity mainActivity = mMainActivityWeakRef.get();
				// The drawer opens only when the activity reports that toggling should not be
				// allowed and that the current fragment permits opening the drawer.
				if(mainActivity != null &&  !mainActivity.shouldAllowDrawerToggle() && mainActivity.isAllowedOpenDrawerForCurrentFragment()) {
					mainActivity.hideKeyboardAndOpenNavDrawer();
					return true;
				}
			}break;
		}
		return false;
	}

	/**
	 * When hiding, any popup still showing from an earlier tap is dismissed first, so it does not
	 * stay attached to an icon that is no longer visible.
	 */
	public void showNoNetworkIcon(boolean show) {
		if (show) {
			mNoNetworkIcon.setVisibility(View.VISIBLE);
		} else {

			if (noNetworkPopup != null && noNetworkPopup.isTooltipShown()) {
				noNetworkPopup.dismissTooltip();
			}
			mNoNetworkIcon.setVisibility(View.GONE);
		}
	}
}
