/*
 * Hosts every in-app screen as a single fragment in fragment_container, swapped only through
 * showFragment, which also reconfigures the toolbar. When history is wanted, showFragment pushes
 * the outgoing NavigationFragment's location onto the shared NavigationHelper stack. onBackPressed
 * pops that stack and createFragment maps each kept fragment class back to a factory call with its
 * saved start, position and offset. On a fresh start the launch intent picks the first screen, and
 * a shared send intent is forwarded to PostContentActivity. The activity also listens for category
 * and direct-message updates, network status and full-screen video. After each screen change it
 * posts a check for the one-time post-button tip.
 */
package com.pritanix.versyplus.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.campaign.CampaignListener;
import com.pritanix.versyplus.common.type.campaign.CampaignManager;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.event.launch.ReportAppLaunchEventListener;
import com.pritanix.versyplus.common.type.polling.MainActivityDMUsersListener;
import com.pritanix.versyplus.common.type.polling.MainActivityUserCategoryListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.fragments.BaseContentStreamFragment;
import com.pritanix.versyplus.fragments.BaseFragment;
import com.pritanix.versyplus.fragments.NavigationFragment;
import com.pritanix.versyplus.fragments.campaign.CampaignFragment;
import com.pritanix.versyplus.fragments.category.CategoryFragment;
import com.pritanix.versyplus.fragments.category.CategoryViewPagerFragment;
import com.pritanix.versyplus.fragments.category.MyCategoriesFragment;
import com.pritanix.versyplus.fragments.conversation.ConversationFragment;
import com.pritanix.versyplus.fragments.dm.DirectMessagingFragment;
import com.pritanix.versyplus.fragments.feed.MyFeedFragment;
import com.pritanix.versyplus.fragments.feed.UserFeedFragment;
import com.pritanix.versyplus.fragments.follow.FollowersFragment;
import com.pritanix.versyplus.fragments.location.PlaceDetailsFragment;
import com.pritanix.versyplus.fragments.search.SearchEntitiesFragment;
import com.pritanix.versyplus.fragments.search.content.SearchContentByTagFragment;
import com.pritanix.versyplus.fragments.stream.NotificationsStreamFragment;
import com.pritanix.versyplus.fragments.stream.VersyStreamFragment;
import com.pritanix.versyplus.media.VersyMediaPlayer;
import com.pritanix.versyplus.misc.SidebarHelper;
import com.pritanix.versyplus.misc.ToolBarHelper;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.notification.helper.GenericNotificationHelper;
import com.pritanix.versyplus.notification.helper.SummaryNotificationHelper;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tutorial.TutorialPopup;

import io.swagger.client.model.CampaignPayload;
import io.swagger.client.model.Place;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The hub of the app: one toolbar (ToolBarHelper), the sidebar drawer (SidebarHelper) and one
 * fragment at a time. Going forward keeps the location of the screen left behind in
 * NavigationHelper, and back rebuilds the last one kept; with nothing kept, back leads to the home
 * stream and from there out of the app. Notifications open it on a screen picked by their launch
 * flag.
 */
public class MainActivity extends BaseAppCompatActivity implements MainActivityUserCategoryListener,
        MainActivityDMUsersListener, VersyMediaPlayer.FullScreenListener {

    /**
     * TutorialPopup types of the tips shown here.
     */
    private static final int TUTORIAL_DM = 7;
    private static final int TUTORIAL_POST_BUTTON = 10;

    /**
     * These managers are fetched from the ServiceManager singleton when the activity object is
     * constructed, so they are the same objects the rest of the app uses.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
    private DirectMessagingUsersManager directMessagingUsersManager = serviceManager.getDirectMessagingUsersManager();
    private CampaignManager campaignManager = serviceManager.getCampaignManager();
    /**
     * Singleton stack of Location entries, shared by every MainActivity instance rather than owned
     * by this one.
     */
    private NavigationHelper navigationHelper = NavigationHelper.getInstance();

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainer;
    private View mFullScreenVideoFrameLayout;
    private ToolBarHelper mToolBarHelper;
    private SidebarHelper mSidebarHelper;
    /**
     * The fragment last passed to showFragment or recovered from the fragment manager after
     * recreation. It can be null after a recreation that found no fragment, so every reader checks
     * it.
     */
    private BaseFragment mCurrentFragment;
    /**
     * onBackPressed and onConfigurationChanged treat a non-null value as a video currently playing
     * full screen.
     */
    private VersyMediaPlayer mVersyFullScreenMediaPlayer;
    /**
     * Starts false, so until a fragment calls toggleEnableNavDrawer(true), the left toolbar icon
     * acts as back.
     */
    private boolean mIsNavDrawerEnabled;

    private TutorialPopup mDMTutorialPopup;
    private TutorialPopup mPostButtonPopup;

    /**
     * Added in onResume and removed in onPause, so network changes update the toolbar only while
     * the activity is in the foreground.
     */
    private ConnectivityListenerImpl connectivityListener = new ConnectivityListenerImpl(this);

    /**
     * One shared instance is posted to the fragment container after a screen change and on resume.
     * It runs behind work already queued, such as the fragment commit, so the new fragment's view
     * may exist by then. The null-view check covers the case where it does not.
     */
    private Runnable postButtonPopupRunnable = new Runnable() {
        @Override
        public void run() {
            showPostButtonPopupIfNeeded();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Drops the toolbar's default start inset so the views ToolBarHelper manages can reach the
        // edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        // The platform title is hidden because the toolbar heading is handled through
        // ToolBarHelper.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolBarHelper = new ToolBarHelper(toolbar, this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFragmentContainer = findViewById(R.id.fragment_container);
        mFullScreenVideoFrameLayout = findViewById(R.id.full_screen_video_layout);

        mSidebarHelper = new SidebarHelper(this, (RecyclerView) findViewById(R.id.sidebar_list));
        // Both listeners receive drawer events: SidebarHelper for its own needs,
        // DrawerListenerImpl for the tutorial popups.
        mDrawerLayout.addDrawerListener(mSidebarHelper);
        mDrawerLayout.addDrawerListener(new DrawerListenerImpl(this));

        // Registered here and cleared in onDestroy, so updates reach the sidebar through
        // onUserCategoriesUpdated and onDMUsersUpdated for the whole life of the activity, even
        // while it is paused.
        userCategoryManager.registerMainActivityListener(this);
        directMessagingUsersManager.registerMainActivityListener(this);

        // savedInstanceState is null only on a first creation. After recreation the fragment
        // manager has already restored the last fragment, so only the field and the toolbar need
        // rebuilding.
        if (savedInstanceState == null) {
            // a fresh hub starts with no history and fresh content
            VersyApplication.handleAppUIRestart();
            // Every branch of launch handling shows a first screen, so mCurrentFragment is set
            // before any share is forwarded.
            handleLaunchIntent(getIntent().getExtras());
            // A share from another app opens the composer on top of the first screen just shown.
            if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                startSharedPost(getIntent());
            }
        } else {
            // The cast relies on every fragment placed in the container being a BaseFragment,
            // which holds for everything showFragment adds.
            mCurrentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (mCurrentFragment != null) {
                mToolBarHelper.configureToolbarForFragment(mCurrentFragment);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // set by ImageContentViewProxy before it opens an image full screen
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NetworkConnectivityManager.getInstance().addListener(connectivityListener);
        // The listener reports only changes, so the icon is set once here from the current state
        // to cover changes that happened while paused.
        mToolBarHelper.showNoNetworkIcon(!isNetworkAvailable());

        // The badge is recomputed because manager state may have changed while another activity
        // was in front.
        refreshHamburgerNotification();
        // Resuming retries the post-button tip, which may have been skipped earlier while another
        // popup was showing.
        mFragmentContainer.post(postButtonPopupRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkConnectivityManager.getInstance().removeListener(connectivityListener);
    }

    @Override
    public void onDestroy() {
        // Passing null detaches this activity from the managers, which outlive it. Open tips are
        // dismissed before the window goes.
        userCategoryManager.registerMainActivityListener(null);
        directMessagingUsersManager.registerMainActivityListener(null);
        dismissTutorialPopups();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reaching here means the activity handles this change itself instead of being recreated,
        // so a full-screen player must adapt to the new orientation on its own.
        if (mVersyFullScreenMediaPlayer != null) {
            mVersyFullScreenMediaPlayer.orientationChanged(newConfig.orientation);
        }
    }

    /**
     * Back closes the drawer or the full-screen video first, then lets the fragment handle it. A
     * user picking their first communities cannot leave before following enough of them.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (mVersyFullScreenMediaPlayer != null) {
            // While a video is full screen, back only takes it out of full screen and does not
            // leave the screen.
            mVersyFullScreenMediaPlayer.toggleFullScreen();
        } else if (mCurrentFragment != null && mCurrentFragment.handledBackPress()) {
            L.d("App-Versy", "MainActivity.onBackPressed - handled by fragment: " + mCurrentFragment.getFragmentClassIdentifier());
        } else if (mCurrentFragment instanceof MyCategoriesFragment && !isFollowingMinUserCategories()) {
            Utils.displayToast(getString(R.string.follow_min_category_limit, VersyClientConfigHelper.getInstance().getMinNumberOfCategories()), this);
        } else {
            // A null pop is treated as empty history. A location createFragment cannot rebuild is
            // still popped, and back then falls through to the home stream.
            NavigationHelper.Location previousLocation = navigationHelper.pop();
            BaseFragment previousFragment = (previousLocation != null) ? createFragment(previousLocation) : null;
            if (previousFragment != null) {
                // addToHistory is false so the rebuilt screen does not push the screen being left;
                // back therefore walks the stack down instead of bouncing between two screens.
                showFragment(previousFragment, false, R.anim.in_from_left, R.anim.out_to_right);
            } else if (!(mCurrentFragment instanceof VersyStreamFragment)) {
                showFragment(createVersyStreamFragment(null), false, R.anim.in_from_left, R.anim.out_to_right);
            } else {
                super.onBackPressed();
            }
        }
    }

    /*** Screens ***/

    public void replaceWithCategoryFragment(String categoryId, boolean addToHistory) {
        // The two-argument form always animates.
        replaceWithCategoryFragment(categoryId, addToHistory, true);
    }

    /**
     * Without animation when the screen comes back from another activity, whose own transition
     * already ran.
     */
    public void replaceWithCategoryFragment(String categoryId, boolean addToHistory, boolean animate) {
        showFragment(CategoryFragment.newInstance(categoryId), addToHistory, animate);
    }

    /**
     * Each replaceWith method builds a fresh fragment and shows it sliding in from the right.
     * addToHistory decides whether the screen being left can be returned to with back.
     */
    public void replaceWithCategoryViewPagerFragment(String categoryId, boolean addToHistory) {
        showFragment(CategoryViewPagerFragment.newInstance(categoryId), addToHistory, true);
    }

    public void replaceWithUserFeedFragment(String userId, boolean addToHistory) {
        showFragment(UserFeedFragment.newInstance(userId), addToHistory, true);
    }

    public void replaceWithMyFeedFragment(boolean addToHistory) {
        showFragment(MyFeedFragment.newInstance(), addToHistory, true);
    }

    public void replaceWithMyCategoriesFragment(boolean addToHistory) {
        showFragment(MyCategoriesFragment.newInstance(), addToHistory, true);
    }

    public void replaceWithDirectMessagingFragment(String userId, boolean addToHistory) {
        showFragment(DirectMessagingFragment.newInstance(userId), addToHistory, true);
    }

    public void replaceWithConversationFragment(String parentId, boolean addToHistory) {
        showFragment(ConversationFragment.newInstance(parentId), addToHistory, true);
    }

    public void replaceWithSearchEntitiesFragment(String query, boolean addToHistory) {
        showFragment(SearchEntitiesFragment.newInstance(query), addToHistory, true);
    }

    public void replaceWithSearchContentByTagFragment(String tag, boolean addToHistory) {
        showFragment(SearchContentByTagFragment.newInstance(tag), addToHistory, true);
    }

    public void replaceWithFollowersFragment(String categoryId, boolean addToHistory) {
        showFragment(FollowersFragment.newInstance(categoryId), addToHistory, true);
    }

    public void replaceWithPlaceDetailsFragment(Place place, boolean addToHistory) {
        showFragment(PlaceDetailsFragment.newInstance(place), addToHistory, true);
    }

    /**
     * Private because the notification bell and the notification launch flag are the only ways in
     * here.
     */
    private void replaceWithNotificationsStreamFragment(boolean addToHistory) {
        showFragment(NotificationsStreamFragment.newInstance(), addToHistory, true);
    }

    /**
     * Called only from CampaignListenerImpl, which passes the payload's properties copied into a
     * HashMap.
     */
    private void replaceWithCampaignFragment(String campaignId, HashMap<String, Object> properties, boolean addToHistory) {
        showFragment(CampaignFragment.newInstance(campaignId, properties), addToHistory, true);
    }

    /**
     * Forward screens slide in from the right. Passing 0 for both animations means none, because
     * setCustomAnimations treats resource 0 as no animation.
     */
    private void showFragment(BaseFragment fragment, boolean addToHistory, boolean animate) {
        if (animate) {
            showFragment(fragment, addToHistory, R.anim.in_from_right, R.anim.out_to_left);
        } else {
            showFragment(fragment, addToHistory, 0, 0);
        }
    }

    /**
     * The toolbar is set up for the new fragment before its view exists, so the title the fragment
     * sets on its view wins.
     */
    private void showFragment(BaseFragment fragment, boolean addToHistory, int enterAnim, int exitAnim) {
        L.i("App-Versy", "MainActivity.showFragment - " + fragment.getFragmentClassIdentifier() + ", addToHistory: " + addToHistory);

        // Only a NavigationFragment can report where it is, so leaving any other fragment adds
        // nothing to history even when addToHistory is true. The location is read before the
        // replace, while the old fragment still holds its scroll state.
        if (addToHistory && mCurrentFragment instanceof NavigationFragment) {
            // A failure to read the location skips the push but does not stop the navigation.
            try {
                navigationHelper.push(((NavigationFragment) mCurrentFragment).getCurrentLocation());
            } catch (Exception e) {
                L.e("App-Versy", "MainActivity.showFragment - couldn't keep the current location", e);
            }
        }

        // Tips anchored to views of the outgoing screen are dismissed before that screen is
        // replaced.
        dismissTutorialPopups();
        mToolBarHelper.configureToolbarForFragment(fragment);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enterAnim, exitAnim);
        // commitAllowingStateLoss lets a navigation that arrives after onSaveInstanceState, such
        // as the asynchronous campaign callback, go through without throwing. The trade-off is
        // that this change may be lost if the activity is later restored.
        ft.replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        // Set immediately even though the transaction executes later, so code in the same pass
        // already sees the new fragment.
        mCurrentFragment = fragment;

        mFragmentContainer.post(postButtonPopupRunnable);
    }

    /**
     * Rebuilds the fragment a kept location stands for, at its kept point.
     */
    private BaseFragment createFragment(NavigationHelper.Location location) {
        // Classes are compared with ==, not instanceof, so a subclass of a listed fragment is not
        // matched and falls to the warning branch.
        Class fragmentClass = location.getFragmentClass();
        String arg = location.getArg();
        long start = location.getStart();
        int position = location.getPosition();
        int offset = location.getOffset();

        BaseFragment fragment = null;
        if (fragmentClass == VersyStreamFragment.class) {
            fragment = createVersyStreamFragment(location);
        } else if (fragmentClass == NotificationsStreamFragment.class) {
            // Screens without an identifier ignore arg. MyCategoriesFragment keeps only position
            // and offset, and CampaignFragment only its id and properties, so the campaign screen
            // reopens without a kept scroll point.
            fragment = NotificationsStreamFragment.newInstance(start, position, offset);
        } else if (fragmentClass == CategoryFragment.class) {
            fragment = CategoryFragment.newInstance(arg, start, position, offset);
        } else if (fragmentClass == CategoryViewPagerFragment.class) {
            fragment = CategoryViewPagerFragment.newInstance(arg, start, position, offset);
        } else if (fragmentClass == UserFeedFragment.class) {
            fragment = UserFeedFragment.newInstance(arg, start, position, offset);
        } else if (fragmentClass == MyFeedFragment.class) {
            fragment = MyFeedFragment.newInstance(start, position, offset);
        } else if (fragmentClass == MyCategoriesFragment.class) {
            fragment = MyCategoriesFragment.newInstance(position, offset);
        } else if (fragmentClass == DirectMessagingFragment.class) {
            fragment = DirectMessagingFragment.newInstance(arg, start, position, offset);
        } else if (fragmentClass == ConversationFragment.class) {
            fragment = ConversationFragment.newInstance(arg, start, position, offset);
        } else if (fragmentClass == SearchEntitiesFragment.class) {
            fragment = SearchEntitiesFragment.newInstance(arg, start, position, offset, location.getProperties());
        } else if (fragmentClass == SearchContentByTagFragment.class) {
            fragment = SearchContentByTagFragment.newInstance(arg, start, position, offset);
        } else if (fragmentClass == FollowersFragment.class) {
            fragment = FollowersFragment.newInstance(arg, start, position, offset);
        } else if (fragmentClass == CampaignFragment.class) {
            fragment = CampaignFragment.newInstance(arg, location.getProperties());
        } else {
            // An unknown class yields null, which onBackPressed treats like empty history.
            L.w("App-Versy", "MainActivity.createFragment - can't rebuild location: " + location);
        }
        return fragment;
    }

    /**
     * The home stream, at a kept point when there is one.
     */
    private BaseFragment createVersyStreamFragment(NavigationHelper.Location location) {
        // Built with the constructor rather than a factory; with no location it gets no arguments
        // at all.
        VersyStreamFragment fragment = new VersyStreamFragment();
        if (location != null) {
            Bundle args = new Bundle();
            // These keys must match what VersyStreamFragment reads back from its arguments.
            args.putLong("start", location.getStart());
            args.putInt("position", location.getPosition());
            args.putInt("offset", location.getOffset());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Notifications start the hub with a launch flag naming the screen to open; otherwise it opens
     * on the home stream, or on the communities of a user who has just signed in without following
     * enough of them.
     */
    private void handleLaunchIntent(Bundle extras) {
        // Missing extras and a missing flag both give 0, which reaches the default branch.
        int launchFlag = (extras != null) ? extras.getInt(VersyConstants.INTENT_LAUNCH_FLAG, 0) : 0;

        if (launchFlag != 0) {
            // extras cannot be null here, because a non-zero flag was read from it.
            L.i("App-Versy", "MainActivity.handleLaunchIntent - launchFlag: " + launchFlag + ", alertKey: " + extras.getString(VersyConstants.INTENT_LAUNCH_ALERT_KEY));
            // the tapped notification is gone, so its helper drops the alerts it was showing
            if (launchFlag == VersyConstants.LAUNCH_CATEGORY_VIEW_PAGER) {
                SummaryNotificationHelper.getInstance().removeNotification();
            } else if (launchFlag != VersyConstants.LAUNCH_CAMPAIGN) {
                GenericNotificationHelper.getInstance().removeNotification();
            }
        }

        // Every branch shows exactly one screen without pushing history, so a fresh start always
        // leaves mCurrentFragment set.
        switch (launchFlag) {
            case VersyConstants.LAUNCH_CONVERSATION:
                replaceWithConversationFragment(extras.getString(VersyConstants.CONTENT_ID), false);
                break;
            case VersyConstants.LAUNCH_NOTIFICATIONS:
                replaceWithNotificationsStreamFragment(false);
                break;
            case VersyConstants.LAUNCH_CAMPAIGN:
                // Home is shown first. The campaign screen arrives later from CampaignListenerImpl
                // with addToHistory true, so back can return to home. If the payload never
                // arrives, the user simply stays on home.
                showFragment(createVersyStreamFragment(null), false, false);
                fetchCampaign(extras.getString(VersyConstants.CAMPAIGN_ID));
                break;
            case VersyConstants.LAUNCH_CATEGORY:
                replaceWithCategoryFragment(extras.getString(VersyConstants.CATEGORY_ID), false);
                break;
            case VersyConstants.LAUNCH_CATEGORY_VIEW_PAGER:
                replaceWithCategoryViewPagerFragment(extras.getString(VersyConstants.CATEGORY_ID), false);
                break;
            case VersyConstants.LAUNCH_DM:
                replaceWithDirectMessagingFragment(extras.getString(VersyConstants.USER_ID), false);
                break;
            default:
                // getBoolean returns false for an absent key, so only a launch marked as coming
                // from sign-in can open the community picker.
                if (extras != null && extras.getBoolean(VersyConstants.DID_ORIGINATE_FROM_SIGN_IN) && !isFollowingMinUserCategories()) {
                    showFragment(MyCategoriesFragment.newInstance(), false, false);
                } else {
                    showFragment(createVersyStreamFragment(null), false, false);
                }
                break;
        }
    }

    /**
     * What another app shares goes on to the composer: a text as the post's text, an image by its
     * URI.
     */
    private void startSharedPost(Intent sendIntent) {
        Intent intent = new Intent(this, PostContentActivity.class);
        // String.valueOf turns a null MIME type into the text "null", so a share without a type is
        // handled as text instead of throwing.
        if (String.valueOf(sendIntent.getType()).startsWith("image/")) {
            Uri imageUri = sendIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            // The URI travels as a string; a missing EXTRA_STREAM becomes "null".
            intent.putExtra(VersyConstants.SHARED_TYPE, VersyConstants.SHARED_IMAGE).putExtra(VersyConstants.SHARED_URI, String.valueOf(imageUri));
        } else {
            // Text goes in the same SHARED_URI extra an image URI uses; SHARED_TYPE tells the
            // composer which one it holds.
            intent.putExtra(VersyConstants.SHARED_TYPE, VersyConstants.SHARED_TEXT).putExtra(VersyConstants.SHARED_URI, sendIntent.getStringExtra(Intent.EXTRA_TEXT));
        }
        startActivity(intent);
    }

    /**
     * The campaign screen is built from the payload the server keeps for the campaign; the launch
     * from its notification is reported as well.
     */
    private void fetchCampaign(String campaignId) {
        try {
            // The launch report starts before the payload request, and its result is not used
            // here, so it never gates showing the campaign.
            serviceManager.getReportAppLaunchEventManager().reportAppLaunchEvent(new ReportAppLaunchEventListenerImpl(), campaignId);
            // The payload comes back later on CampaignListenerImpl; the returned asyncTaskId is
            // not kept.
            AsyncTaskId asyncTaskId = campaignManager.getCampaignPayload(new CampaignListenerImpl(this), campaignId);
            L.d("App-Versy", "MainActivity.fetchCampaign - asyncTaskId: " + asyncTaskId);
        } catch (Exception e) {
            L.e("App-Versy", "MainActivity.fetchCampaign - an error occurred fetching campaign: " + campaignId, e);
        }
    }

    /*** Toolbar ***/

    public ToolBarHelper getToolBarHelper() {
        return mToolBarHelper;
    }

    public void toolbarHeadingClicked() {
        // The tap is handed to the current fragment's scrollToHead; before any fragment exists it
        // is ignored.
        if (mCurrentFragment != null) {
            mCurrentFragment.scrollToHead();
        }
    }

    public void searchIconClicked() {
        // Search and the bell both keep the current screen in history so back returns to it.
        replaceWithSearchEntitiesFragment(null, true);
    }

    public void notificationBellClicked() {
        replaceWithNotificationsStreamFragment(true);
    }

    /**
     * The left icon is the hamburger or a back arrow, as the current fragment wants.
     */
    public void backLayoutClicked() {
        // The choice follows only mIsNavDrawerEnabled, which fragments set through
        // toggleEnableNavDrawer.
        if (isAllowedOpenDrawerForCurrentFragment()) {
            hideKeyboardAndOpenNavDrawer();
        } else {
            onBackPressed();
        }
    }

    /*** Drawer ***/

    public void toggleEnableNavDrawer(boolean enable) {
        mIsNavDrawerEnabled = enable;
        // Locking closed also stops the drawer from being swiped open, while the flag turns the
        // toolbar icon into a back button.
        mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public boolean isAllowedOpenDrawerForCurrentFragment() {
        return mIsNavDrawerEnabled;
    }

    /**
     * True while the drawer is open, when a touch on the toolbar icon must not open it again.
     */
    public boolean shouldAllowDrawerToggle() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void hideKeyboardAndOpenNavDrawer() {
        // The keyboard is hidden first so it does not stay up over the open drawer.
        Utils.hideKeyboard(mDrawerLayout, this);
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The hamburger carries a badge while a direct message or a community has something new, the
     * direct message one first.
     */
    public void refreshHamburgerNotification() {
        if (directMessagingUsersManager.hasNewContent()) {
            mToolBarHelper.toggleHamburgerNotification(true, ToolBarHelper.HAMBURGER_NOTIFICATION_TYPE_DM);
        } else if (userCategoryManager.hasNewContent()) {
            mToolBarHelper.toggleHamburgerNotification(true, ToolBarHelper.HAMBURGER_NOTIFICATION_TYPE_NORMAL);
        } else {
            mToolBarHelper.toggleHamburgerNotification(false, ToolBarHelper.HAMBURGER_NOTIFICATION_TYPE_NORMAL);
        }
    }

    public void launchSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        // Settings slides in the same way a forward screen does inside the hub.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void logOutClicked() {
        Utils.logoutDialog(this, serviceManager);
    }

    @Override
    public void onUserCategoriesUpdated() {
        // Manager callbacks only refresh the sidebar lists; the hamburger badge is recomputed in
        // onResume or when refreshHamburgerNotification is called.
        mSidebarHelper.forceUpdateUserCategories();
    }

    @Override
    public void onDMUsersUpdated() {
        mSidebarHelper.forceUpdateDMUsers();
    }

    /*** Tutorials ***/

    /**
     * After a first direct message the tip pointing at the menu waits until the hamburger shows.
     */
    public void startDirectMessagingTutorial() {
        // Only marks the tip as pending; showDMTutorialOnHamburgerVisible decides when it actually
        // shows.
        PreferenceUtils.setIsTutorialDMInProgress(true);
    }

    public void showDMTutorialOnHamburgerVisible(final ImageView hamburger) {
        // Posting waits until the hamburger has been laid out so the popup can anchor to it. The
        // conditions are checked inside the runnable because the activity may be finishing or
        // another popup may have opened by then.
        hamburger.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && PreferenceUtils.isTutorialDMInProgress() && !TutorialPopup.isShowingPopup) {
                    mDMTutorialPopup = new TutorialPopup(MainActivity.this, TUTORIAL_DM, null);
                    mDMTutorialPopup.showPopup(hamburger);
                    // The pending flag is cleared and the seen flag set together, so this path
                    // shows the tip at most once.
                    PreferenceUtils.setIsTutorialDMInProgress(false);
                    PreferenceUtils.setHasSeenTutorialDM(true);
                }
            }
        });
    }

    /**
     * The first stream with a post button shown gets the tip pointing at it, once.
     */
    private void showPostButtonPopupIfNeeded() {
        // Any failing condition returns quietly. The runnable is posted again on the next screen
        // change or resume, so a skipped tip gets another chance.
        if (isFinishing() || PreferenceUtils.hasSeenPostButtonPopup() || TutorialPopup.isShowingPopup
                || !(mCurrentFragment instanceof BaseContentStreamFragment) || mCurrentFragment.getView() == null) {
            return;
        }
        // The button is looked up in the current fragment's view, so a stream that lacks or hides
        // upload_content never shows the tip.
        View postButton = mCurrentFragment.getView().findViewById(R.id.upload_content);
        if (postButton != null && postButton.getVisibility() == View.VISIBLE) {
            mPostButtonPopup = new TutorialPopup(this, TUTORIAL_POST_BUTTON, null);
            mPostButtonPopup.showPopup(postButton);
            PreferenceUtils.setHasSeenPostButtonPopup(true);
            // Once the tip has shown, the defer flag is reset together with the seen flag.
            PreferenceUtils.setDeferShowingPostButtonPopup(false);
        }
    }

    private void dismissTutorialPopups() {
        // Fields are nulled so a repeated call does nothing and dismissed popups are not kept.
        if (mDMTutorialPopup != null) {
            mDMTutorialPopup.dismissTooltip();
            mDMTutorialPopup = null;
        }
        if (mPostButtonPopup != null) {
            mPostButtonPopup.dismissTooltip();
            mPostButtonPopup = null;
        }
    }

    /*** Full-screen video ***/

    public View getFullScreenVideoFrameLayout() {
        return mFullScreenVideoFrameLayout;
    }

    @Override
    public void setVersyFullScreenMediaPlayer(VersyMediaPlayer versyMediaPlayer) {
        mVersyFullScreenMediaPlayer = versyMediaPlayer;
    }

    /*** Listeners ***/

    private static class DrawerListenerImpl extends DrawerLayout.SimpleDrawerListener {

        /**
         * These static listeners hold the activity only weakly, so the drawer, the network
         * singleton or a pending task does not keep a destroyed activity alive.
         */
        private final WeakReference<MainActivity> activityWeakRef;

        private DrawerListenerImpl(MainActivity activity) {
            activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            MainActivity activity = activityWeakRef.get();
            // Opening the drawer hides the screen's own tips and may show the communities tip
            // inside the sidebar instead.
            if (activity != null && !activity.isFinishing()) {
                activity.dismissTutorialPopups();
                if (PreferenceUtils.shouldShowSideNavCommunitiesPopup()) {
                    activity.mSidebarHelper.showCommunitiesTutorial();
                }
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            MainActivity activity = activityWeakRef.get();
            // Closing dismisses the sidebar tip even while finishing, so no popup stays anchored
            // to a hidden drawer.
            if (activity != null) {
                activity.mSidebarHelper.dismissCommunitiesPopup();
            }
        }
    }

    /**
     * Called from the thread that noticed the change, so the icon is updated on the UI thread.
     */
    private static class ConnectivityListenerImpl implements NetworkConnectivityManager.ConnectivityListener {

        private final WeakReference<MainActivity> activityWeakRef;

        private ConnectivityListenerImpl(MainActivity activity) {
            activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onNetworkStatusChanged(final NetworkConnectivityManager.NetworkStatus newStatus) {
            final MainActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.mToolBarHelper.showNoNetworkIcon(newStatus.isNoNetwork());
                    }
                });
            }
        }
    }

    private static class CampaignListenerImpl implements CampaignListener {

        private final WeakReference<MainActivity> activityWeakRef;

        private CampaignListenerImpl(MainActivity activity) {
            activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onCampaignPayloadUpdated(AsyncTaskId asyncTaskId, String campaignId, CampaignPayload campaignPayload) {
            L.i("App-Versy", "MainActivity.CampaignListenerImpl.onCampaignPayloadUpdated - campaignId: " + campaignId + ", campaignPayload: " + campaignPayload);
            MainActivity activity = activityWeakRef.get();
            // A missing payload or missing properties shows nothing and leaves the home stream in
            // place. The properties are copied into a HashMap because that is what the fragment
            // factory takes.
            if (activity != null && !activity.isFinishing() && campaignPayload != null && campaignPayload.getProperties() != null) {
                activity.replaceWithCampaignFragment(campaignId, new HashMap<String, Object>(campaignPayload.getProperties()), true);
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            // An error leaves the user on whatever screen is showing, normally the home stream.
            L.e("App-Versy", "MainActivity.CampaignListenerImpl.onError - error: " + error);
        }
    }

    /**
     * The outcome of the launch report is not needed, so neither callback touches any activity
     * state.
     */
    private static class ReportAppLaunchEventListenerImpl implements ReportAppLaunchEventListener {

        @Override
        public void onReportAppLaunchEvent(AsyncTaskId asyncTaskId, String reportId) {
            L.i("App-Versy", "MainActivity.ReportAppLaunchEventListenerImpl.onReportAppLaunchEvent - reportId: " + reportId);
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "MainActivity.ReportAppLaunchEventListenerImpl.onError - error: " + error);
        }
    }
}
