/*
 * Checks both routes out of the splash screen against a backend started for each test on its
 * default port. A user with nothing saved lands on SignInActivity. For a signed-in user, the test
 * first works through the app's own managers: it registers, adds a category, publishes a post into
 * it and loads category bookmarks. Each step is awaited through one shared AtomicReference, and
 * then the test launches and polls MainActivity's texts until the post shows.
 */
package com.pritanix.versyplus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.VersyHost;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.bookmark.BookmarkListener;
import com.pritanix.versyplus.common.type.category.UserCategoryListener;
import com.pritanix.versyplus.common.type.publish.PendingContentListener;
import com.pritanix.versyplus.common.type.user.registration.RegistrationListener;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserPrivate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.versy.VersyBackend;

/**
 * The two routes from the launcher, against the backend stand-in: a new user is sent to sign in,
 * a signed-in user who follows a community to the home stream.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    private VersyBackend backend;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped after it, so every test gets a fresh backend on the
        // same port.
        backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void newUserGoesToSignIn() throws Exception {
        // no user is kept from an earlier start
        UserHelper.getInstance().reset();

        // launch returns the activity that the splash screen started, already built.
        assertEquals(SignInActivity.class, VersyHost.launch().getClass());
    }

    @Test
    public void signedInUserGoesToMainActivityWithItsStream() throws Exception {
        ServiceManager serviceManager = ServiceManager.getInstance();
        // One slot shared by every step. Each listener stores either its result or the error, and
        // await clears the slot before the next step.
        final AtomicReference<Object> done = new AtomicReference<Object>();

        serviceManager.getRegistrationManager().requestAndConfirmEmail(new RegistrationListener() {
            @Override public void onUserRegistered(AsyncTaskId id, IUserPrivate user, boolean isNewUser) { done.set(user); }
            @Override public void onUserLoggedIn(AsyncTaskId id, IUserPrivate user, boolean needsConfirmation) { }
            @Override public void onError(AsyncTaskId id, AsyncTaskError error) { done.set(error); }
        }, "walker@example.org", "secret1", "Walker", null);
        // If an error arrives instead of the user, the isInstance check fails with the error as
        // its message.
        await(done, IUserPrivate.class);

        CategoryInput hiking = new CategoryInput();
        hiking.setName("hiking");
        // Adds the user to the "hiking" category. The post below is tagged for that category.
        serviceManager.getUserCategoryManager().createOrAddUserCategories(new UserCategoryListener() {
            @Override public void onUserCategoriesUpdated(AsyncTaskId id, List<IUserCategory> userCategories) { }
            @Override public void onUserCategoriesAdded(AsyncTaskId id) { done.set(id); }
            @Override public void onAcceptCategoryJoinRequest(AsyncTaskId id, String categoryId, String userId, boolean success) { }
            @Override public void onRejectCategoryJoinRequest(AsyncTaskId id, String categoryId, String userId, boolean success) { }
            @Override public void onError(AsyncTaskId id, AsyncTaskError error) { done.set(error); }
        }, Collections.singletonList(hiking));
        await(done, AsyncTaskId.class);

        // Registered before publishing so the success update is not missed. Pending entries that
        // have not reached POSTING_SUCCESS are ignored.
        serviceManager.getPendingContentManager().addPendingContentListenerMyFeed(new PendingContentListener() {
            @Override public void onPendingContentUpdated(String taskId, List<PendingIFeedEntryWrapper> pendingContent) {
                for (PendingIFeedEntryWrapper wrapper : pendingContent) {
                    if (wrapper.getState() == IFeedEntryWrapper.State.POSTING_SUCCESS) {
                        done.set(wrapper);
                    }
                }
            }
        });
        // Tagged "category:hiking" so it goes into the category added above. The other arguments
        // are null.
        serviceManager.getPublishContentManager().publishMyBroadcastFeed(null, "first walk of the year",
                Collections.singletonList("category:hiking"), null, null, null);
        await(done, PendingIFeedEntryWrapper.class);

        // the communities followed, as the app keeps them after signing in
        serviceManager.getBookmarkManager().getCategoryBookmarks(new BookmarkListener() {
            @Override public void onCategoryBookmarksUpdated(AsyncTaskId id, List<IFeedBookmark> bookmarks) { done.set(bookmarks); }
            @Override public void onCategoryBookmarksSet(AsyncTaskId id) { }
            @Override public void onCategoryBookmarkAdded(AsyncTaskId id, IFeedBookmark bookmark) { }
            @Override public void onCategoryBookmarkDeleted(AsyncTaskId id, String categoryId, boolean success) { }
            @Override public void onError(AsyncTaskId id, AsyncTaskError error) { done.set(error); }
        });
        // Generic types are erased at run time, so only List is checked, not its element type.
        await(done, List.class);

        Activity activity = VersyHost.launch();
        assertEquals(MainActivity.class, activity.getClass());
        String shown = "";
        // Polls up to 50 times with 100 ms of looper time each, about 5 seconds of simulated time,
        // until the post's text appears. The list of text lines is joined into one string for the
        // search.
        for (int i = 0; i < 50 && !shown.contains("first walk of the year"); i++) {
            VersyHost.idle(Duration.ofMillis(100));
            shown = String.valueOf(VersyHost.texts(activity.findViewById(android.R.id.content)));
        }
        // The failure message carries everything that was shown, to help diagnosis.
        assertTrue(shown, shown.contains("first walk of the year"));
    }

    /** Runs the main looper until an answer of the given kind arrives, and takes it. */
    private static void await(AtomicReference<Object> done, Class<?> kind) throws InterruptedException {
        // Up to 100 rounds of idle(Duration.ZERO), each about 200 ms of real time, so roughly 20
        // seconds before giving up.
        for (int i = 0; i < 100 && done.get() == null; i++) {
            VersyHost.idle(Duration.ZERO);
        }
        // Takes the answer and clears the slot in one step, ready for the next call.
        Object answer = done.getAndSet(null);
        assertNotNull("no answer", answer);
        assertTrue(String.valueOf(answer), kind.isInstance(answer));
    }
}
