/*
 * Parses one stream page through JSONUtils.jsonToObject and checks that each entry comes back as
 * the class its type string names. This includes the feedContent nested inside a notification. It
 * also checks that an entry whose type string matches no known class still yields an entry object
 * instead of failing the whole page.
 */
package io.swagger.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritanix.core.common.util.JSONUtils;

import org.junit.Test;

import java.util.List;

public class FeedTypeResolverTest {

    /**
     * Five entries in a fixed order, which the test reads by index 0 to 4: user content, a
     * bookmark, a mention notification with nested content, an interest recommendation with a
     * category list, and an unrecognised type that also carries a field no model declares.
     */
    private static final String PAGE = "{\"nextState\":\"s2\",\"entries\":["
            + "{\"type\":\"com.pritanix.versy.model.content.user.UserFeedContent\",\"id\":\"content:1\",\"message\":\"hi\",\"likeCount\":3,"
            + "\"author\":{\"id\":\"user:1\",\"displayName\":\"Ann\"}},"
            + "{\"type\":\"com.pritanix.versy.model.bookmark.FeedBookmark\",\"id\":\"category:music\",\"state\":\"ACCEPTED\"},"
            + "{\"type\":\"com.pritanix.versy.service.activity.notification.type.MentionActivityNotification\",\"id\":\"n1\","
            + "\"notificationType\":\"USER_MENTIONED_NOTIFICATION\",\"feedContent\":"
            + "{\"type\":\"com.pritanix.versy.model.content.user.UserFeedContent\",\"id\":\"content:2\"}},"
            + "{\"type\":\"com.pritanix.versy.service.activity.notification.type.InterestRecommendationNotification\",\"id\":\"n2\","
            + "\"notificationType\":\"INTEREST_RECOMMENDATION_NOTIFICATION\",\"categories\":[{\"id\":\"category:art\",\"type\":\"PUBLIC\"}]},"
            + "{\"type\":\"com.pritanix.versy.model.content.NewKindOfEntry\",\"id\":\"x1\",\"unknownField\":1}"
            + "]}";

    @Test
    public void pageEntriesParseIntoTheirOwnClasses() throws Exception {
        IStreamPage page = JSONUtils.jsonToObject(PAGE, IStreamPage.class);
        List<IFeedEntry> entries = page.getEntries();

        IUserFeedContent content = (IUserFeedContent) entries.get(0);
        assertEquals("hi", content.getMessage());
        // likeCount comes back as a Long, so the expected 3 is boxed as Long; an Integer 3 would
        // not be equal.
        assertEquals(Long.valueOf(3), content.getLikeCount());
        assertEquals("Ann", content.getAuthor().getDisplayName());
        assertEquals("ACCEPTED", ((IFeedBookmark) entries.get(1)).getState());
        ContentFeedNotification mention = (ContentFeedNotification) entries.get(2);
        assertEquals(ContentFeedNotification.NotificationTypeEnum.USER_MENTIONED_NOTIFICATION, mention.getNotificationType());
        // The nested object is resolved from its own type string, so it is checked as user content
        // and not as a plain entry.
        assertTrue(mention.getFeedContent() instanceof IUserFeedContent);
        MultiCategoryFeedNotification recommendation = (MultiCategoryFeedNotification) entries.get(3);
        // Inside categories the key type holds an enum value, PUBLIC, rather than a class name,
        // and it must still map to ICategory.TypeEnum.PUBLIC.
        assertEquals(ICategory.TypeEnum.PUBLIC, recommendation.getCategories().get(0).getType());
        // An exact class comparison rather than instanceof: the fallback must be UnknownFeedEntry
        // itself, and its id x1 must survive.
        assertEquals(UnknownFeedEntry.class, entries.get(4).getClass());
        assertEquals("x1", entries.get(4).getId());
        // nextState sits beside entries at page level, so parsing the list must not drop the
        // page's own fields.
        assertEquals("s2", page.getNextState());
    }
}
