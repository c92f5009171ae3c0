/*
 * Connects the sidebar list to `MainActivity`'s drawer. The adapter's data is loaded at
 * construction and refreshed again each time the drawer opens. A sidebar click only records the
 * item type and object id and then closes the drawer. The actual navigation runs in
 * `onDrawerClosed`, which clears the pending click afterwards, so a click must come before the
 * close it acts on. The helper also shows and dismisses the communities tutorial popup anchored in
 * the sidebar.
 */
package com.pritanix.versyplus.misc;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.adapters.SidebarAdapter;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.tutorial.TutorialPopup;

import java.lang.ref.WeakReference;

public class SidebarHelper implements SidebarAdapter.ISidebarAdapterListener, DrawerLayout.DrawerListener {

	/**
	 * The activity is held weakly so that this helper, kept as a drawer listener, does not keep it
	 * alive.
	 */
	private WeakReference<MainActivity> mainActivityWeakRef;
    private SidebarAdapter mSidebarAdapter;
    private RecyclerView mRecyclerView;
    /**
     * `-1` means no pending click. A click sets this field and `objectId`, and `onDrawerClosed`
     * consumes both.
     */
    private int itemClickType = -1;
    private String objectId;
    private TutorialPopup mCommunitiesTutorialPopup;
    
    /**
     * Attaches a vertical list layout and the adapter, then loads user details, user categories
     * and DM users at once, so the sidebar is filled before the first open.
     */
    public SidebarHelper(MainActivity activity, RecyclerView recyclerView) {
    	mainActivityWeakRef = new WeakReference<MainActivity>(activity);
        mRecyclerView = recyclerView;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mSidebarAdapter = new SidebarAdapter(this);
        mRecyclerView.setAdapter(mSidebarAdapter);
        mSidebarAdapter.notifyDataSetChanged();
        
        mSidebarAdapter.updateUserDetails();
        mSidebarAdapter.parseUserCategories();
        mSidebarAdapter.parseDMUsers();
    }

	public void forceUpdateUserDetails() {
		mSidebarAdapter.updateUserDetails();
	}

	public void forceUpdateUserCategories() {
		mSidebarAdapter.parseUserCategories();
	}

	public void forceUpdateDMUsers() {
		mSidebarAdapter.parseDMUsers();
	}

	@Override
	public void onSideBarItemClicked(int itemClickType, String objectId) {
		
		this.itemClickType = itemClickType;
		this.objectId = objectId;
		
		// defer the post button popup for my categories, my feed, direct messaging and settings
		if (!PreferenceUtils.hasSeenPostButtonPopup()) {
		    // Types 0, 2, 6 and 8 are the ones `onDrawerClosed` maps to my feed, my categories,
		    // direct messaging and settings. Clicking them before the post-button popup has been
		    // seen sets the defer flag.
		    if (itemClickType == 2 || itemClickType == 0 ||
		    		itemClickType == 6 || itemClickType == 8) {
		    	PreferenceUtils.setDeferShowingPostButtonPopup(true);
		    }
		}
		
		MainActivity activity = mainActivityWeakRef.get();
    	activity.closeDrawer();
	}
	
	@Override
	public void onRefreshedUserCategories() {
		MainActivity activity = mainActivityWeakRef.get();
    	// New category or DM data can change what the hamburger notification shows, so it is
    	// redrawn.
    	activity.refreshHamburgerNotification();
	}

	@Override
	public void onRefreshedDMUsers() {
		MainActivity activity = mainActivityWeakRef.get();
    	activity.refreshHamburgerNotification();
	}

	private void scrollToTop() {
		mRecyclerView.scrollToPosition(0);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		mSidebarAdapter.updateUserDetails();
		mSidebarAdapter.parseUserCategories();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		MainActivity activity = mainActivityWeakRef.get();
		if (activity != null && !activity.isFinishing()) {
			// Types 3 and 6 also pass the recorded `objectId`. A close with no click, where the
			// type is -1, falls to `default` and only logs.
			switch (itemClickType) {
	    	case 0 : activity.replaceWithMyFeedFragment(true); break; // my feed
	    	case 2 : activity.replaceWithMyCategoriesFragment(true); break; // my categories
	    	case 9 : activity.logOutClicked(); break; // log out
	    	case 8 : activity.launchSettings(); break; // settings
	    	case 6 : activity.replaceWithDirectMessagingFragment(objectId, true); break; // direct messaging user
	    	case 3 : activity.replaceWithCategoryViewPagerFragment(objectId, true); break; // category
	    	default: L.d("App-Versy", "SidebarHelper.onDrawerClosed - ignoring itemClickType: " + itemClickType);
	    	}
    	}

		// Resetting here means a later close caused by a swipe rather than a click does not repeat
		// the last navigation.
		itemClickType = -1;
		objectId = null;
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	public void showCommunitiesTutorial() {
		// The popup is created before the anchor lookup. `findViewById` on the `RecyclerView`
		// finds the heading only while that row is attached to the list.
		mCommunitiesTutorialPopup = new TutorialPopup(mRecyclerView.getContext(), 12, null);
		View anchor = mRecyclerView.findViewById(R.id.sidebar_heading_image);
		if (anchor != null) {
			mCommunitiesTutorialPopup.showPopup(anchor);
			// The tutorial is marked as seen only when it is actually shown at an anchor.
			PreferenceUtils.setHasSeenTutorialCommunitiesSideNav(true);
		}
	}
	
	public boolean isCommunitiesPopupShowing() {
		// Returns true whenever a popup object is held. The field is set by
		// `showCommunitiesTutorial` and cleared only by `dismissCommunitiesPopup`.
		return mCommunitiesTutorialPopup != null;
	}
	
	/**
	 * Dismisses the communities tutorial popup if it is currently showing.
	 */
	public void dismissCommunitiesPopup() {
		if (mCommunitiesTutorialPopup != null) {
			mCommunitiesTutorialPopup.dismissTooltip();
			mCommunitiesTutorialPopup = null;
		}
	}
}
