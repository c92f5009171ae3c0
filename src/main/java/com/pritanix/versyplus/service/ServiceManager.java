/*
 * Acts as the single access point to the app's data managers. It is a lazily created singleton: it
 * is built once from a bootstrap config and a default client config, and each getter returns
 * whatever that implementation class's static getInstance gives. It also groups the managers'
 * reset calls into coarser operations. The two-argument getInstance must run before the
 * no-argument one, which otherwise throws. The reset methods differ in how many managers they
 * clear: content feeds on a navigation reset, then search, follow, category and place data on a UI
 * restart, then the widest set plus network, user and preference state on a full reset.
 */
package com.pritanix.versyplus.service;

import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.core.network.volley.VolleyManager;
import com.pritanix.core.service.BaseServiceManager;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.bookmark.BookmarkManager;
import com.pritanix.versyplus.common.type.campaign.CampaignManager;
import com.pritanix.versyplus.common.type.category.CategoryContentManager;
import com.pritanix.versyplus.common.type.category.CategoryManager;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.category.asset.CategoryAssetsManager;
import com.pritanix.versyplus.common.type.category.lookup.CategoryLookupManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.type.content.feed.ContentFeedManager;
import com.pritanix.versyplus.common.type.content.feed.DirectMessagingFeedManager;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedManager;
import com.pritanix.versyplus.common.type.content.manage.ContentManager;
import com.pritanix.versyplus.common.type.device.config.ClientConfigManager;
import com.pritanix.versyplus.common.type.device.gcm.GcmConfigManager;
import com.pritanix.versyplus.common.type.event.campaign.ReportCampaignEventManager;
import com.pritanix.versyplus.common.type.event.launch.ReportAppLaunchEventManager;
import com.pritanix.versyplus.common.type.event.media.ReportMediaEventManager;
import com.pritanix.versyplus.common.type.event.share.ReportShareEventManager;
import com.pritanix.versyplus.common.type.follow.VersyFollowersManager;
import com.pritanix.versyplus.common.type.follow.VersyFollowingManager;
import com.pritanix.versyplus.common.type.follow.VersyInterestsManager;
import com.pritanix.versyplus.common.type.geo.discover.PlaceDiscoveryManager;
import com.pritanix.versyplus.common.type.geo.place.PlaceDetailsManager;
import com.pritanix.versyplus.common.type.impression.ReportImpressionsManager;
import com.pritanix.versyplus.common.type.language.LanguageManager;
import com.pritanix.versyplus.common.type.like.LikeManager;
import com.pritanix.versyplus.common.type.notification.NotificationManager;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.common.type.publish.PendingContentManager;
import com.pritanix.versyplus.common.type.publish.PublishContentManager;
import com.pritanix.versyplus.common.type.report.ReportManager;
import com.pritanix.versyplus.common.type.search.content.TagContentManager;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesManager;
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingManager;
import com.pritanix.versyplus.common.type.search.user.SearchConnectedUsersManager;
import com.pritanix.versyplus.common.type.stream.VersyNotificationsManager;
import com.pritanix.versyplus.common.type.stream.VersyStreamDeltaManager;
import com.pritanix.versyplus.common.type.stream.VersyStreamManager;
import com.pritanix.versyplus.common.type.user.assets.UserAssetsManager;
import com.pritanix.versyplus.common.type.user.block.BlockUsersManager;
import com.pritanix.versyplus.common.type.user.identity.IdentityManager;
import com.pritanix.versyplus.common.type.user.location.LocationManager;
import com.pritanix.versyplus.common.type.user.preference.UserPreferencesManager;
import com.pritanix.versyplus.common.type.user.registration.RegistrationManager;
import com.pritanix.versyplus.common.type.user.registration.ResetPasswordManager;
import com.pritanix.versyplus.common.type.user.users.UsersManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.service.delta.DeltaManagerImpl;
import com.pritanix.versyplus.service.type.bookmark.BookmarkManagerImpl;
import com.pritanix.versyplus.service.type.campaign.CampaignManagerImpl;
import com.pritanix.versyplus.service.type.category.CategoryAssetsManagerImpl;
import com.pritanix.versyplus.service.type.category.CategoryLookupManagerImpl;
import com.pritanix.versyplus.service.type.category.CategoryManagerImpl;
import com.pritanix.versyplus.service.type.category.UserCategoryManagerImpl;
import com.pritanix.versyplus.service.type.content.ContentFeedManagerImpl;
import com.pritanix.versyplus.service.type.content.ContentManagerImpl;
import com.pritanix.versyplus.service.type.content.DirectMessagingFeedManagerImpl;
import com.pritanix.versyplus.service.type.content.DirectMessagingManagerImpl;
import com.pritanix.versyplus.service.type.content.DirectMessagingUsersManagerImpl;
import com.pritanix.versyplus.service.type.content.MyBroadcastFeedManagerImpl;
import com.pritanix.versyplus.service.type.device.ClientConfigManagerImpl;
import com.pritanix.versyplus.service.type.device.GcmConfigManagerImpl;
import com.pritanix.versyplus.service.type.event.ReportAppLaunchEventManagerImpl;
import com.pritanix.versyplus.service.type.event.ReportCampaignEventManagerImpl;
import com.pritanix.versyplus.service.type.event.ReportMediaEventManagerImpl;
import com.pritanix.versyplus.service.type.event.ReportShareEventManagerImpl;
import com.pritanix.versyplus.service.type.follow.VersyFollowersManagerImpl;
import com.pritanix.versyplus.service.type.follow.VersyFollowingManagerImpl;
import com.pritanix.versyplus.service.type.follow.VersyInterestsManagerImpl;
import com.pritanix.versyplus.service.type.geo.PlaceDetailsManagerImpl;
import com.pritanix.versyplus.service.type.geo.PlaceDiscoveryManagerImpl;
import com.pritanix.versyplus.service.type.impression.ReportImpressionsManagerImpl;
import com.pritanix.versyplus.service.type.language.LanguageManagerImpl;
import com.pritanix.versyplus.service.type.like.LikeManagerImpl;
import com.pritanix.versyplus.service.type.notification.NotificationManagerImpl;
import com.pritanix.versyplus.service.type.polling.NetworkPollingManagerImpl;
import com.pritanix.versyplus.service.type.publish.PendingContentManagerImpl;
import com.pritanix.versyplus.service.type.publish.PublishContentManagerImpl;
import com.pritanix.versyplus.service.type.report.ReportManagerImpl;
import com.pritanix.versyplus.service.type.search.SearchConnectedUsersManagerImpl;
import com.pritanix.versyplus.service.type.search.SearchEntitiesManagerImpl;
import com.pritanix.versyplus.service.type.search.SearchTrendingManagerImpl;
import com.pritanix.versyplus.service.type.search.content.CategoryContentManagerImpl;
import com.pritanix.versyplus.service.type.search.content.TagContentManagerImpl;
import com.pritanix.versyplus.service.type.stream.VersyNotificationsManagerImpl;
import com.pritanix.versyplus.service.type.stream.VersyStreamDeltaManagerImpl;
import com.pritanix.versyplus.service.type.stream.VersyStreamManagerImpl;
import com.pritanix.versyplus.service.type.user.BlockUsersManagerImpl;
import com.pritanix.versyplus.service.type.user.IdentityManagerImpl;
import com.pritanix.versyplus.service.type.user.LocationManagerImpl;
import com.pritanix.versyplus.service.type.user.RegistrationManagerImpl;
import com.pritanix.versyplus.service.type.user.ResetPasswordManagerImpl;
import com.pritanix.versyplus.service.type.user.UserAssetsManagerImpl;
import com.pritanix.versyplus.service.type.user.UserPreferencesManagerImpl;
import com.pritanix.versyplus.service.type.user.UsersManagerImpl;

import java.util.Map;

/**
 * Final, with a private constructor, so the static getInstance methods are the only way to obtain
 * it. It holds no per-manager fields, so every getter goes back to the implementation class on
 * each call.
 */
public final class ServiceManager extends BaseServiceManager {

    /**
     * Set once by the two-argument getInstance and never cleared in this class, not even by
     * reset(), so the same object stays in place after a full reset.
     */
    private static ServiceManager instance;

    /**
     * Reached only from the two-argument getInstance, under its class lock. The bootstrap map goes
     * to the base class and the default client config goes only to VersyClientConfigHelper; this
     * class keeps neither map.
     */
    private ServiceManager(final Map<String, String> bootstrapConfig, final Map<String, Object> defaultClientConfig) {
        super(bootstrapConfig);
        // Initialise the client config helper and the pending content manager up front.
        VersyClientConfigHelper.getInstance(defaultClientConfig);
        // The returned manager is discarded; the call is made only to obtain the pending content
        // manager while this object is being built.
        getPendingContentManager();
    }

    /**
     * The content caches are cleared before NavigationHelper moves back. By the time navigation
     * returns to initialLocation, the eight managers covered by resetContentCaches have already
     * been reset.
     */
    public void resetNavStackBackToInitialLocation(final NavigationHelper.Location initialLocation) {
        L.i("Service-Versy", "ServiceManager.resetNavStackBackToInitialLocation - initialLocation: " + initialLocation);
        resetContentCaches();
        NavigationHelper.getInstance().resetBackToInitialLocation(initialLocation);
    }

    /**
     * Resets eight managers: delta, stream, notifications, own broadcast feed, content feed,
     * direct messaging feed, tag content and category content. Unlike resetDbManagers, it leaves
     * search, follow, bookmark, category, place, pending content and direct messaging user state
     * alone, and it does not touch user, preference or network state.
     */
    public void resetContentCaches() {
        L.i("Service-Versy", "ServiceManager.resetContentCaches...");
        getDeltaManager().reset();
        getVersyStreamManager().reset();
        getVersyNotificationsManager().reset();
        getMyBroadcastFeedManager().reset();
        getContentFeedManager().reset();
        getDirectMessagingFeedManager().reset();
        getTagContentManager().reset();
        getCategoryContentManager().reset();
        L.i("Service-Versy", "ServiceManager.resetContentCaches...done");
    }

    /**
     * Resets sixteen managers: the content feeds from resetContentCaches except category content,
     * plus search trending, search entities, connected-user search, following, followers,
     * interests, categories and both place managers. Bookmarks, user categories, pending content
     * and direct messaging users are kept, as are user, preference and network state.
     */
    public void resetCachesOnAppUIRestart() {
        L.i("Service-Versy", "ServiceManager.resetCachesOnAppUIRestart...");
        getDeltaManager().reset();
        getVersyStreamManager().reset();
        getVersyNotificationsManager().reset();
        getMyBroadcastFeedManager().reset();
        getDirectMessagingFeedManager().reset();
        getContentFeedManager().reset();
        getSearchTrendingManager().reset();
        getSearchEntitiesManager().reset();
        getTagContentManager().reset();
        getSearchConnectedUsersManager().reset();
        getVersyFollowingManager().reset();
        getVersyFollowersManager().reset();
        getVersyInterestsManager().reset();
        getCategoryManager().reset();
        getPlaceDetailsManager().reset();
        getPlaceDiscoveryManager().reset();
        L.i("Service-Versy", "ServiceManager.resetCachesOnAppUIRestart...done");
    }

    /**
     * Full reset in a fixed order: outstanding Volley requests are cancelled, then the current
     * user is cleared, then every manager in resetDbManagers, and last the stored preferences. The
     * singleton itself survives, so callers keep using the same ServiceManager afterwards.
     */
    public void reset() {
        L.i("Service-Versy", "ServiceManager.reset...");
        L.i("Service-Versy", "ServiceManager.resetDbManagers - cancel volley tasks...");
        // Cancelling comes before any reset, so user and manager state is only cleared after the
        // outstanding requests have been told to stop.
        VolleyManager.getInstance().cancelAll();
        L.i("Service-Versy", "ServiceManager.resetDbManagers - reset user...");
        UserHelper.getInstance().reset();
        resetDbManagers();
        L.i("Service-Versy", "ServiceManager.resetDbManagers - reset prefs...");
        // Preferences are cleared last, after the user and every manager have been reset.
        PreferenceUtils.reset();
        L.i("Service-Versy", "ServiceManager.reset...done");
    }

    /**
     * The widest reset set, twenty-one managers. It covers every manager reset by
     * resetContentCaches and resetCachesOnAppUIRestart, plus direct messaging users, pending
     * content, bookmarks and user categories. Being private, it runs only from reset(), between
     * the user reset and the preference reset.
     */
    private void resetDbManagers() {
        L.i("Service-Versy", "ServiceManager.resetDbManagers...");
        getDeltaManager().reset();
        getVersyStreamManager().reset();
        getVersyNotificationsManager().reset();
        getMyBroadcastFeedManager().reset();
        getContentFeedManager().reset();
        getDirectMessagingFeedManager().reset();
        getDirectMessagingUsersManager().reset();
        // Of the three reset groups, only this one resets pending content.
        getPendingContentManager().reset();

        getSearchTrendingManager().reset();
        getSearchEntitiesManager().reset();
        getTagContentManager().reset();
        getCategoryContentManager().reset();
        getSearchConnectedUsersManager().reset();

        getVersyFollowingManager().reset();
        getVersyFollowersManager().reset();
        getVersyInterestsManager().reset();

        // Bookmarks and user categories are reset only here, so they survive both the navigation
        // reset and the UI-restart reset.
        getBookmarkManager().reset();
        getUserCategoryManager().reset();
        getCategoryManager().reset();

        getPlaceDetailsManager().reset();
        getPlaceDiscoveryManager().reset();

        L.i("Service-Versy", "ServiceManager.resetDbManagers...done");
    }

    /**
     * Like every getter below, this returns whatever the implementation's static getInstance
     * gives. Nothing is cached in ServiceManager, so what a caller receives depends entirely on
     * that implementation class.
     */
    public MyBroadcastFeedManager getMyBroadcastFeedManager() {
        return MyBroadcastFeedManagerImpl.getInstance();
    }

    public ContentFeedManager getContentFeedManager() {
        return ContentFeedManagerImpl.getInstance();
    }

    public IdentityManager getIdentityManager() {
        return IdentityManagerImpl.getInstance();
    }

    public VersyStreamManager getVersyStreamManager() {
            return VersyStreamManagerImpl.getInstance();
    }

    public VersyNotificationsManager getVersyNotificationsManager() {
            return VersyNotificationsManagerImpl.getInstance();
    }

    public CategoryLookupManager getCategoryLookupManager() {
        return CategoryLookupManagerImpl.getInstance();
    }

    public RegistrationManager getRegistrationManager() {
        return RegistrationManagerImpl.getInstance();
    }

    public BookmarkManager getBookmarkManager() {
        return BookmarkManagerImpl.getInstance();
    }

    public ClientConfigManager getClientConfigManager() {
        return ClientConfigManagerImpl.getInstance();
    }

    public ResetPasswordManager getResetPasswordManager() {
        return ResetPasswordManagerImpl.getInstance();
    }

    public UsersManager getUsersManager() {
        return UsersManagerImpl.getInstance();
    }

    public VersyFollowersManager getVersyFollowersManager() {
        return VersyFollowersManagerImpl.getInstance();
    }

    public VersyFollowingManager getVersyFollowingManager() {
        return VersyFollowingManagerImpl.getInstance();
    }

    public VersyInterestsManager getVersyInterestsManager() {
        return VersyInterestsManagerImpl.getInstance();
    }

    public LikeManager getLikeManager() {
        return LikeManagerImpl.getInstance();
    }

    public CategoryContentManager getCategoryContentManager() {
        return CategoryContentManagerImpl.getInstance();
    }

    public TagContentManager getTagContentManager() {
        return TagContentManagerImpl.getInstance();
    }

    public SearchTrendingManager getSearchTrendingManager() {
        return SearchTrendingManagerImpl.getInstance();
    }

    public SearchEntitiesManager getSearchEntitiesManager() {
        return SearchEntitiesManagerImpl.getInstance();
    }

    /**
     * Also called from the constructor, where the result is discarded. Among the reset groups,
     * only resetDbManagers resets it.
     */
    public PendingContentManager getPendingContentManager() {
        return PendingContentManagerImpl.getInstance();
    }

    public PublishContentManager getPublishContentManager() {
        return PublishContentManagerImpl.getInstance();
    }

    public DirectMessagingManager getDirectMessagingManager() {
        return DirectMessagingManagerImpl.getInstance();
    }

    public ContentManager getContentManager() {
        return ContentManagerImpl.getInstance();
    }

    public ReportManager getReportManager() {
        return ReportManagerImpl.getInstance();
    }

    public BlockUsersManager getBlockUsersManager() {
        return BlockUsersManagerImpl.getInstance();
    }

    public UserAssetsManager getUserAssetsManager() {
        return UserAssetsManagerImpl.getInstance();
    }

    public GcmConfigManager getGcmConfigManager() {
        return GcmConfigManagerImpl.getInstance();
    }

    /**
     * Reset first in each of resetContentCaches, resetCachesOnAppUIRestart and resetDbManagers.
     */
    public DeltaManager getDeltaManager() {
        return DeltaManagerImpl.getInstance();
    }

    public VersyStreamDeltaManager getVersyStreamDeltaManager() {
        return VersyStreamDeltaManagerImpl.getInstance();
    }

    public LocationManager getLocationManager() {
        return LocationManagerImpl.getInstance();
    }

    public ReportMediaEventManager getReportMediaEventManager() {
        return ReportMediaEventManagerImpl.getInstance();
    }

    public ReportShareEventManager getReportShareEventManager() {
        return ReportShareEventManagerImpl.getInstance();
    }

    public CategoryAssetsManager getCategoryAssetsManager() {
        return CategoryAssetsManagerImpl.getInstance();
    }

    public CategoryManager getCategoryManager() {
        return CategoryManagerImpl.getInstance();
    }

    public ReportImpressionsManager getReportImpressionsManager() {
        return ReportImpressionsManagerImpl.getInstance();
    }

    public CampaignManager getCampaignManager() {
            return CampaignManagerImpl.getInstance();
    }

    public SearchConnectedUsersManager getSearchConnectedUsersManager() {
        return SearchConnectedUsersManagerImpl.getInstance();
    }

    public PlaceDetailsManager getPlaceDetailsManager() {
        return PlaceDetailsManagerImpl.getInstance();
    }

    public PlaceDiscoveryManager getPlaceDiscoveryManager() {
        return PlaceDiscoveryManagerImpl.getInstance();
    }

    public ReportCampaignEventManager getReportCampaignEventManager() {
        return ReportCampaignEventManagerImpl.getInstance();
    }

    public LanguageManager getLanguageManager() {
        return LanguageManagerImpl.getInstance();
    }

    public UserCategoryManager getUserCategoryManager() {
        return UserCategoryManagerImpl.getInstance();
    }

    public UserPreferencesManager getUserPreferencesManager() {
        return UserPreferencesManagerImpl.getInstance();
    }

    public NetworkPollingManager getNetworkPollingManager() {
        return NetworkPollingManagerImpl.getInstance();
    }

    public NotificationManager getNotificationManager() {
        return NotificationManagerImpl.getInstance();
    }

    public DirectMessagingFeedManager getDirectMessagingFeedManager() {
        return DirectMessagingFeedManagerImpl.getInstance();
    }

    /**
     * Reset only by resetDbManagers; neither the navigation reset nor the UI-restart reset touches
     * it.
     */
    public DirectMessagingUsersManager getDirectMessagingUsersManager() {
        return DirectMessagingUsersManagerImpl.getInstance();
    }

    public ReportAppLaunchEventManager getReportAppLaunchEventManager() {
        return ReportAppLaunchEventManagerImpl.getInstance();
    }

    /**
     * Lookup for code that runs after startup: it never creates the instance, and throws
     * IllegalStateException until the two-argument getInstance has run once. It is synchronized on
     * the class like the creating overload, so a thread calling it sees the instance once creation
     * has finished.
     */
    public synchronized static ServiceManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ServiceManager has not yet been initialised with the bootstrap and default client config");
        }
        return instance;
    }

    /**
     * Creates the singleton on the first call only; later calls return the existing instance and
     * ignore their arguments. For example, a first call with maps A and B builds the manager from
     * them, and a second call with maps C and D returns that same manager with C and D unused.
     * Being synchronized, two threads calling at once still build only one instance.
     */
    public synchronized static ServiceManager getInstance(final Map<String, String> bootstrapConfig, final Map<String, Object> defaultClientConfig) {
        if (instance == null) {
            instance = new ServiceManager(bootstrapConfig, defaultClientConfig);
        }
        return instance;
    }


}
