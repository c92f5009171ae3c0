/*
 * Exercises the app's managers through ServiceManager directly, with no activity, against a
 * VersyBackend server on its default port. setUp starts the server, then gets ServiceManager built
 * from bootstrapConfig and defaultClientConfig, both read from the app's resources. Each test
 * makes a manager call with a listener that stores its answer in an AtomicReference, then await
 * pumps the main looper until the reference fills or 10 s pass. The nested Registration class
 * throws on every callback, so a test overrides only the answer it expects, and any other answer
 * fails it.
 */
package com.pritanix.versyplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.content.feed.MyBroadcastFeedListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.common.type.publish.PendingContentListener;
import com.pritanix.versyplus.common.type.stream.VersyStreamListener;
import com.pritanix.versyplus.common.type.user.registration.RegistrationListener;
import com.pritanix.versyplus.common.type.user.users.UsersListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.ListWrapperIClientAlert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.versy.VersyBackend;

/**
 * The app's network and service layers, as ServiceManager builds them, against the Versy backend
 * stand-in (stubs/java/stub/versy) on the endpoint of the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceVersyApplication.class)
public class VersyBackendServiceTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server run.
     */
    private VersyBackend backend;
    /**
     * Built in setUp from the two config maps; tests reach every manager through it.
     */
    private ServiceManager serviceManager;

    @Before
    public void setUp() throws Exception {
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
        // Both maps read resources through CommonApplication.instance, so this runs only once
        // Robolectric has created the application named in @Config.
        serviceManager = ServiceManager.getInstance(bootstrapConfig(), defaultClientConfig());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signUpAndLoginStoreTheUser() throws Exception {
        // The assertions that follow expect sign-up alone to leave the user authenticated and
        // stored.
        IUserPrivate registered = signUp("ann");
        assertTrue(UserHelper.getInstance().isUserAuthenticated());
        assertEquals(registered.getId(), UserHelper.getInstance().getId());
        // Kept so the login below can be shown to issue a new bearer token and session token
        // instead of reusing these.
        String firstToken = UserHelper.getInstance().getBearerToken();
        String firstSession = PreferenceUtils.getSessionToken();

        // Clears the stored user, so the login below must restore UserHelper's state on its own.
        UserHelper.getInstance().reset();
        final AtomicReference<IUserPrivate> loggedIn = new AtomicReference<IUserPrivate>();
        // Registration's other callbacks throw, so an error or a registration answer here fails
        // the test.
        serviceManager.getRegistrationManager().loginEmail(new Registration() {
            @Override
            public void onUserLoggedIn(AsyncTaskId id, IUserPrivate user, boolean needsConfirmation) {
                loggedIn.set(user);
            }
        }, registered.getEmailAddress(), "secret1");
        assertEquals(registered.getId(), await(loggedIn).getId());
        // The stored user must carry the email that sign-up used, name plus "@example.org".
        assertEquals("ann@example.org", UserHelper.getInstance().getUser().getEmailAddress());
        assertNotEquals(firstToken, UserHelper.getInstance().getBearerToken());
        assertNotEquals(firstSession, PreferenceUtils.getSessionToken());
    }

    @Test
    public void restrictedCallWhileSignedOutFailsAsAuthFailure() throws Exception {
        // The assertions expect getMe to fail as AUTH_FAILURE with no server error info attached
        // while no user is stored.
        UserHelper.getInstance().reset();
        final AtomicReference<AsyncTaskError> error = new AtomicReference<AsyncTaskError>();
        // Only onError stores anything; a successful answer leaves error null and await fails
        // after about 10 s.
        serviceManager.getUsersManager().getMe(new UsersListener() {
            @Override public void onUpdateMe(AsyncTaskId id, IUserPrivate user) { }
            @Override public void onDeleteMe(AsyncTaskId id) { }
            @Override public void onBatchLookupUsers(AsyncTaskId id, Map<String, IFeedUser> users) { }
            @Override public void onError(AsyncTaskId taskId, AsyncTaskError err) {
                error.set(err);
            }
        });
        assertEquals(VersyAsyncTaskError.AUTH_FAILURE, await(error).getErrorType());
        assertNull("the call never reached the server", ((VersyAsyncTaskError) error.get()).getVersyErrorInfo());
    }

    @Test
    public void publishedPostIsFoundInTheFeedPageReadBack() throws Exception {
        signUp("bob");
        // Created first because the post below names it as category:hiking.
        createCategory("hiking");
        // The read-back expects the message, "#trail" tag included, unchanged and only the one
        // category id.
        String contentId = publish("first walk #trail", "category:hiking");

        final AtomicReference<LocalIUserFeedPage> page = new AtomicReference<LocalIUserFeedPage>();
        // A page of up to 20; this user has posted once, so that post is expected at index 0.
        serviceManager.getMyBroadcastFeedManager().getHeadMyBroadcastFeed(new MyBroadcastFeedListener() {
            @Override public void onMyBroadcastFeedUpdated(AsyncTaskId taskId, LocalIUserFeedPage localPage) {
                page.set(localPage);
            }
            @Override public void onError(AsyncTaskId taskId, AsyncTaskError err) {
                // An error answer throws rather than storing anything.
                throw new AssertionError(String.valueOf(err));
            }
        }, 20);
        // getContent().get(0) fails with an index error if the page comes back empty.
        IUserFeedContent post = await(page).getIUserFeedPage().getContent().get(0);
        assertEquals(contentId, post.getId());
        assertEquals("first walk #trail", post.getMessage());
        assertEquals(Collections.singletonList("category:hiking"), post.getCategoryIds());
    }

    @Test
    public void serverErrorBodyReachesTheCallerAsTheAppsErrorType() throws Exception {
        signUp("cat");
        final AtomicReference<AsyncTaskError> error = new AtomicReference<AsyncTaskError>();
        // A second sign-up with the email signUp just used; this override accepts only onError.
        serviceManager.getRegistrationManager().requestAndConfirmEmail(new Registration() {
            @Override public void onError(AsyncTaskId taskId, AsyncTaskError err) {
                error.set(err);
            }
        }, "cat@example.org", "secret1", "Cat again", null);
        // The cast is needed because the listener is typed AsyncTaskError, while the HTTP status
        // and server body are read from VersyAsyncTaskError.
        VersyAsyncTaskError versyError = (VersyAsyncTaskError) await(error);
        assertEquals(VersyAsyncTaskError.SERVER_ERROR, versyError.getErrorType());
        // Worked case: the repeated email is expected to come back as HTTP 400 with a body that
        // parseServerError maps to USER_ALREADY_REGISTERED.
        assertEquals(400, versyError.getHttpStatusCode());
        assertEquals(ServerResponseUtils.ServerValidationErrorType.USER_ALREADY_REGISTERED,
                ServerResponseUtils.parseServerError(versyError));
    }

    @Test
    public void streamPollIsAnswered304UntilSomethingNewIsPosted() throws Exception {
        signUp("dan");
        createCategory("climbing");
        final AtomicReference<LocalIStreamPage> stream = new AtomicReference<LocalIStreamPage>();
        // The head of the stream is loaded first; getPollToken is read only after that page
        // arrives.
        serviceManager.getVersyStreamManager().getHeadVersyStream(new VersyStreamListener() {
            @Override public void onVersyStreamUpdated(AsyncTaskId taskId, LocalIStreamPage localIStreamPage) {
                stream.set(localIStreamPage);
            }
            @Override public void onError(AsyncTaskId taskId, AsyncTaskError err) {
                throw new AssertionError(String.valueOf(err));
            }
        }, 20);
        await(stream);
        // The same token is used for both polls below, so the second is asked about changes since
        // the head load, which include the post made in between.
        String token = serviceManager.getVersyStreamManager().getPollToken();

        // Nothing has been posted since the token was issued, so the first poll is expected to
        // answer 304.
        assertEquals(PollingResponse.NOT_MODIFIED_STATUS_CODE, pollStream(token).getStatusCode());
        publish("on the wall", "category:climbing");
        assertTrue(pollStream(token).isModified());
    }

    // The app's bootstrap and default client config, built as VersyApplication builds them

    static Map<String, String> bootstrapConfig() {
        // Three keys only: the stack id and the secure and insecure API endpoints, each read as a
        // string resource.
        Resources res = CommonApplication.instance.getResources();
        Map<String, String> config = new HashMap<String, String>();
        config.put("stackIdKey", res.getString(R.string.stack_id));
        config.put("secureApiEndpointKey", res.getString(R.string.secure_api_endpoint));
        config.put("unsecureApiEndpointKey", res.getString(R.string.unsecure_api_endpoint));
        return config;
    }

    static Map<String, Object> defaultClientConfig() {
        Resources res = CommonApplication.instance.getResources();
        // Values keep their resource types, Integer from getInteger, Boolean from getBoolean and
        // String from getString, since the map is typed Object.
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("image.resize.endpoint", res.getString(R.string.image_resize_endpoint));
        config.put("max.categories.per.content", res.getInteger(R.integer.max_categories_per_content));
        config.put("min.firstuse.categories", res.getInteger(R.integer.min_firstuse_categories));
        config.put("versy.stream.poll.frequency", res.getInteger(R.integer.versy_stream_poll_frequency));
        config.put("contentfeed.poll.frequency", res.getInteger(R.integer.contentfeed_poll_frequency));
        config.put("direct.horizon.polling.secs", res.getInteger(R.integer.direct_horizon_polling_secs));
        config.put("external.share.campaigncode.format", res.getString(R.string.external_share_campaigncode_format));
        config.put("alerts.poll.frequency", res.getInteger(R.integer.alerts_poll_frequency));
        config.put("minimum.required.search.characters", res.getInteger(R.integer.minimum_required_search_characters));
        config.put("maximum.number.of.categories", res.getInteger(R.integer.maximum_number_of_categories));
        config.put("number.of.items.per.page", res.getInteger(R.integer.number_of_items_per_page));
        config.put("number.users.per.page", res.getInteger(R.integer.number_users_per_page));
        config.put("min.password.chars", res.getInteger(R.integer.min_password_chars));
        config.put("versy.terms", res.getString(R.string.versy_terms));
        config.put("versy.privacy", res.getString(R.string.versy_privacy));
        config.put("max.video.megabytes", res.getInteger(R.integer.max_video_megabytes));
        config.put("max.image.megabytes", res.getInteger(R.integer.max_image_megabytes));
        config.put("max.bookmarks.read", res.getInteger(R.integer.max_bookmarks_read));
        config.put("max.message.character.limit", res.getInteger(R.integer.max_message_character_limit));
        config.put("appsflyer.devkey", res.getString(R.string.appsflyer_devkey));
        config.put("versy.content.available.poll.frequency", res.getInteger(R.integer.versy_content_available_poll_frequency));
        config.put("location.update.frequency", res.getInteger(R.integer.location_update_frequency));
        config.put("content.viewed.events.enabled", res.getBoolean(R.bool.content_viewed_events_enabled));
        config.put("content.viewed.events.time.on.deck", res.getInteger(R.integer.content_viewed_events_time_on_deck));
        config.put("content.viewed.events.min.mins.to.flush", res.getInteger(R.integer.content_viewed_events_min_mins_to_flush));
        config.put("content.viewed.events.max.records.to.flush", res.getInteger(R.integer.content_viewed_events_max_records_to_flush));
        config.put("vstar.icon.enabled", res.getBoolean(R.bool.vstar_icon_enabled));
        config.put("max.user.mention.per.message", res.getInteger(R.integer.max_user_mentions_per_message));
        config.put("chars.before.connected.user.call", res.getInteger(R.integer.chars_before_connected_user_call));
        config.put("max.users.followed", res.getInteger(R.integer.max_users_followed));
        config.put("sidenav.interest.profile.polling.frequency.secs", res.getInteger(R.integer.sidenav_interest_profile_polling_frequency_secs));
        config.put("interest.swish.api.delay.millis", res.getInteger(R.integer.interest_swish_api_delay_millis));
        config.put("min.number.interests.on.post", res.getInteger(R.integer.min_number_interests_on_post));
        config.put("interest.stream.default.order", res.getString(R.string.interest_stream_default_order));
        config.put("direct.notification.polling.secs", res.getInteger(R.integer.direct_notification_polling_secs));
        config.put("display.interest.tags", res.getBoolean(R.bool.display_interest_tags_enabled));
        config.put("hide.title", res.getBoolean(R.bool.hide_title));
        return config;
    }

    // Steps through the app's managers

    private IUserPrivate signUp(String name) throws Exception {
        // Registration makes onUserRegistered the only accepted answer; an error, such as a
        // repeated email, throws.
        final AtomicReference<IUserPrivate> registered = new AtomicReference<IUserPrivate>();
        // The email is the name plus "@example.org", so each test signs up a different name to
        // keep emails unique.
        serviceManager.getRegistrationManager().requestAndConfirmEmail(new Registration() {
            @Override
            public void onUserRegistered(AsyncTaskId id, IUserPrivate user, boolean isNewUser) {
                registered.set(user);
            }
        }, name + "@example.org", "secret1", name, null);
        return await(registered);
    }

    private void createCategory(String name) throws Exception {
        CategoryInput input = new CategoryInput();
        input.setName(name);
        input.setDisplayName(name);
        // await only needs a non-null value, so setting true marks the add as done.
        final AtomicReference<Boolean> added = new AtomicReference<Boolean>();
        // Only onUserCategoriesAdded ends the wait; onUserCategoriesUpdated is ignored and any
        // error throws.
        serviceManager.getUserCategoryManager().createOrAddUserCategories(new UserCategoryListener() {
            @Override public void onUserCategoriesUpdated(AsyncTaskId taskId, List<IUserCategory> userCategories) { }
            @Override public void onUserCategoriesAdded(AsyncTaskId taskId) {
                added.set(true);
            }
            @Override public void onAcceptCategoryJoinRequest(AsyncTaskId taskId, String id, String userId, boolean success) { }
            @Override public void onRejectCategoryJoinRequest(AsyncTaskId taskId, String id, String userId, boolean success) { }
            @Override public void onError(AsyncTaskId taskId, AsyncTaskError err) {
                throw new AssertionError(String.valueOf(err));
            }
        }, Collections.singletonList(input));
        await(added);
    }

    /** Publishes to the user's own feed and returns the id the server gave the post. */
    private String publish(String message, String categoryId) throws Exception {
        final AtomicReference<String> published = new AtomicReference<String>();
        // Registered before publishing so no pending-list update for this post is missed; it may
        // be called several times as the post moves through its states.
        serviceManager.getPendingContentManager().addPendingContentListenerMyFeed(new PendingContentListener() {
            @Override
            public void onPendingContentUpdated(String taskId, List<PendingIFeedEntryWrapper> pending) {
                // Each update lists all pending entries; if more than one is in POSTING_SUCCESS,
                // the last one in the list sets the id.
                for (PendingIFeedEntryWrapper wrapper : pending) {
                    if (wrapper.getState() == IFeedEntryWrapper.State.POSTING_SUCCESS) {
                        published.set(wrapper.getIFeedEntry().getId());
                    }
                }
            }
        });
        // Nulls fill the arguments this test does not use; the one category is passed as a
        // single-element list.
        serviceManager.getPublishContentManager().publishMyBroadcastFeed(null, message,
                Collections.singletonList(categoryId), null, null, null);
        return await(published);
    }

    private PollingResponse pollStream(String token) throws Exception {
        final AtomicReference<PollingResponse> response = new AtomicReference<PollingResponse>();
        // Only onPollingVersyStream stores an answer; the other polling callbacks are left empty
        // and an error throws.
        serviceManager.getNetworkPollingManager().pollVersyStream(new NetworkPollingListener() {
            @Override public void onPollingVersyStream(AsyncTaskId taskId, PollingResponse pollingResponse) {
                response.set(pollingResponse);
            }
            @Override public void onPollingCategoryDelta(AsyncTaskId taskId, String token, List<String> ids) { }
            @Override public void onPollingContentFeedDelta(AsyncTaskId taskId, String token, List<String> ids) { }
            @Override public void onPollingDMFeedDelta(AsyncTaskId taskId, String token, List<String> ids) { }
            @Override public void onPollingDMUsers(AsyncTaskId taskId, List<String> ids) { }
            @Override public void onPollingUserCategories(AsyncTaskId taskId, List<String> ids) { }
            @Override public void onPullAlerts(AsyncTaskId taskId, ListWrapperIClientAlert alerts) { }
            @Override public void onError(AsyncTaskId taskId, AsyncTaskError err) {
                throw new AssertionError(String.valueOf(err));
            }
        }, token);
        return await(response);
    }

    /** Idles the main looper, where Volley and the stores deliver, until the value arrives. */
    private static <T> T await(AtomicReference<T> value) throws InterruptedException {
        // 1000 rounds of idling, each followed by a 10 ms sleep, give about 10 s; the sleep gives
        // background work time before the next idle delivers its result.
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null after all rounds means no callback fired, and the assertion says so instead of
        // returning null to the caller.
        assertNotNull("no answer within 10 s", value.get());
        return value.get();
    }

    /** Fails on any answer a test does not wait for. */
    private static class Registration implements RegistrationListener {
        /**
         * Each callback throws, so a subclass keeps failing on every answer it does not override.
         */
        @Override public void onUserRegistered(AsyncTaskId id, IUserPrivate user, boolean isNewUser) {
            throw new AssertionError("unexpected registration");
        }
        @Override public void onUserLoggedIn(AsyncTaskId id, IUserPrivate user, boolean needsConfirmation) {
            throw new AssertionError("unexpected login");
        }
        @Override public void onError(AsyncTaskId taskId, AsyncTaskError err) {
            throw new AssertionError(String.valueOf(err));
        }
    }
}
