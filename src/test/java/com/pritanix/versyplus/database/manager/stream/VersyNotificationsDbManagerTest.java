/*
 * Checks that a notifications page stored by VersyNotificationsDbManager reads back with each
 * entry's concrete type and nested content. The test builds a page with a content notification
 * carrying a reply and a category king notification. It stores the page through the manager's
 * asynchronous store call and polls until the listener reports back. Then it reads the head page
 * with getHeadVersyNotifications and casts each entry to its original class. A wrong type shows up
 * as a ClassCastException.
 */
package com.pritanix.versyplus.database.manager.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.stream.VersyNotificationsListener;
import com.pritanix.versyplus.database.DatabaseVersyApplication;

import io.swagger.client.model.CategoryFeedNotification;
import io.swagger.client.model.ContentFeedNotification;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DatabaseVersyApplication.class)
public class VersyNotificationsDbManagerTest {

    @Test
    public void storedPageIsReadBackWithItsEntryTypes() throws Exception {
        // The nested content is read back below; its message proves that objects inside an entry
        // are kept, not just the entry's own fields.
        IUserFeedContent content = new IUserFeedContent();
        content.setId("content:7");
        content.setMessage("a reply");
        ContentFeedNotification activity = new ContentFeedNotification();
        activity.setId("notification:1");
        activity.setNotificationType(ContentFeedNotification.NotificationTypeEnum.CONTENT_ACTIVITY_NOTIFICATION);
        activity.setFeedContent(content);
        CategoryFeedNotification king = new CategoryFeedNotification();
        king.setId("notification:2");
        king.setNotificationType(CategoryFeedNotification.NotificationTypeEnum.NEW_KING_ACTIVITY_NOTIFICATION);
        IStreamPage page = new IStreamPage();
        // The order matters: the assertions read index 0 as the content notification and index 1
        // as the king notification.
        page.setEntries(Arrays.<IFeedEntry>asList(activity, king));
        page.setNextState("next");

        // A one-element array lets the anonymous listener hand its result out; the polling loop
        // below watches it.
        final LocalIStreamPage[] stored = new LocalIStreamPage[1];
        VersyNotificationsDbManager manager = VersyNotificationsDbManager.getInstance();
        manager.storeVersyNotificationsPage(new VersyNotificationsListener() {
            @Override
            public void onVersyNotificationsUpdated(AsyncTaskId taskId, LocalIStreamPage localIStreamPage) {
                stored[0] = localIStreamPage;
            }

            @Override
            public void onError(AsyncTaskId taskId, AsyncTaskError err) {
                // Any store error becomes a test failure carrying the error's text, instead of
                // leaving the loop to time out.
                throw new AssertionError(String.valueOf(err));
            }
        }, new AsyncTaskId("test", "1"), page, ModelUtils.STREAM_SEQ_START, ModelUtils.STREAM_NO_SEQ);
        // Waits at most 500 × 10 ms = 5 s. Each pass idles the main looper so callbacks posted
        // there run, and the loop ends as soon as the page is reported.
        for (int i = 0; i < 500 && stored[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still null here means the store never reported back within the wait.
        assertNotNull(stored[0]);

        LocalIStreamPage readBack = manager.getHeadVersyNotifications().second;
        // The stored page's next position is checked as 1, not as the next-state text set on the
        // page.
        assertEquals(1L, readBack.getNext());
        List<IFeedEntry> entries = readBack.getIStreamPage().getEntries();
        ContentFeedNotification readActivity = (ContentFeedNotification) entries.get(0);
        assertEquals("a reply", ((IUserFeedContent) readActivity.getFeedContent()).getMessage());
        assertEquals(CategoryFeedNotification.NotificationTypeEnum.NEW_KING_ACTIVITY_NOTIFICATION,
                ((CategoryFeedNotification) entries.get(1)).getNotificationType());
    }
}
