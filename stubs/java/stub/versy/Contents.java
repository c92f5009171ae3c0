/*
 * Stand-in for Versy's REST backend. Part of the Versy backend stand-in (see VersyBackend): content.
 */
package stub.versy;

import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.client.model.ContentFeedNotification;
import io.swagger.client.model.ContentImpressions;
import io.swagger.client.model.EntityIdentifierWrapper;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IClientAlert;
import io.swagger.client.model.IDirectMessagingUser;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMention;
import io.swagger.client.model.IStreamDelta;
import io.swagger.client.model.IStreamDeltaEntry;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.ListWrapperIClientAlert;
import io.swagger.client.model.MessagingUserListWrapper;
import io.swagger.client.model.NotificationReadEvent;
import io.swagger.client.model.PollDeltaResponse;
import io.swagger.client.model.PublishInput;
import io.swagger.client.model.ReportInput;
import io.swagger.client.model.SearchContentResults;
import io.swagger.client.model.ShareInput;
import io.swagger.client.model.URLInput;
import io.swagger.client.model.UserAndContentFeedNotification;
import io.swagger.client.model.UserCategoryAndContentFeedNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stands in for the content part of Versy's backend (see VersyBackend): feeds and their delta
 * polls, publishing posts, replies and direct messages (media, tags, mentions, places), deletes,
 * likes, shares and short links, direct-message invites and users, impressions, events, reports,
 * notifications with read marks, alerts, the home stream with its poll, and content searches by
 * category and tag.
 */
final class Contents implements VersyBackend.Handler {

    private final VersyBackend backend;
    private final Store store;

    Contents(VersyBackend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    @Override
    public boolean handle(VersyBackend.Call call) throws Exception {
        Store.User me = call.user;
        if (call.is("GET /content/feed/direct/{}/delta/poll/{}")) {
            Store.Direct direct = store.direct(me.id, user(call.arg(0)).id);
            poll(call, direct != null ? direct.id : null, call.arg(1));
        } else if (call.is("GET /content/feed/{}/delta/poll/{}")) {
            poll(call, feedId(me, call.arg(0)), call.arg(1));
        } else if (call.is("GET /content/feed/direct/{}") || call.is("GET /content/feed/direct/{}/{}")) {
            Store.User other = user(call.arg(0));
            Store.Direct direct = store.direct(me.id, other.id);
            if (direct != null && direct.left.contains(me.id)) {
                throw VersyBackend.failure(403, VersyBackend.USER_REMOVED_FROM_PRIVATE_CHAT, "you left this conversation");
            }
            IUserFeedPage page = feedPage(call, me, direct != null ? store.children(direct.id) : new ArrayList<Store.Content>(), 4);
            page.setUltimateParent(store.feedUser(other));
            page.setUltimateParentId(direct != null ? direct.id : null);
            if (direct != null) {
                me.readMarks.put(direct.id, store.lastSerial());
            }
            call.reply(page);
        } else if (call.is("GET /content/feed/{}") || call.is("GET /content/feed/{}/{}")) {
            String parentId = feedId(me, call.arg(0));
            Store.Content parent = store.contents.get(parentId);
            Store.User owner = store.users.get(parentId);
            if (parent == null && (owner == null || !owner.active)) {
                throw VersyBackend.notFound(parentId);
            }
            IUserFeedPage page = feedPage(call, me, store.children(parentId), 3);
            List<IUserFeedContent> lineage = new ArrayList<IUserFeedContent>();
            for (Store.Content up = parent; up != null; up = store.contents.get(up.parentId)) {
                if (lineage.size() < Math.max(1, call.queryInt("parentalLineage", 1))) {
                    lineage.add(store.content(up, me.id));
                }
                owner = store.users.get(up.parentId);
            }
            page.setLineage(lineage);
            if (owner != null && !"false".equals(call.query("includeUltimateParent"))) {
                page.setUltimateParent(store.feedUser(owner));
                page.setUltimateParentId(owner.id);
            }
            call.reply(page);
        } else if (call.is("POST /content/publish")) {
            call.reply(identifier(publish(me, me.id, call.body(PublishInput.class))));
        } else if (call.is("POST /content/publish/direct/user/{}")) {
            call.reply(identifier(publishDirect(me, user(call.arg(0)), call.body(PublishInput.class))));
        } else if (call.is("POST /content/publish/{}")) {
            call.reply(identifier(publish(me, call.arg(0), call.body(PublishInput.class))));
        } else if (call.is("DELETE /content/modify/redact/{}")) {
            Store.Content content = content(call.arg(0));
            // the author, the author of the post replied to, or the king of the post's private category
            Store.Content parent = store.contents.get(content.parentId);
            boolean allowed = me.id.equals(content.creatorId) || parent != null && me.id.equals(parent.creatorId);
            for (String id : content.categoryIds) {
                Store.Category category = store.categories.get(id);
                allowed |= category != null && category.isPrivate() && me.id.equals(category.creatorId);
            }
            if (!allowed) {
                throw VersyBackend.forbidden("not yours to delete");
            }
            content.redacted = true;
            content.updated = new Date();
            call.ok();
        } else if (call.is("POST /content/share")) {
            ShareInput input = call.body(ShareInput.class);
            Store.Content original = content(input.getContentId());
            if (original.sharedContentId != null) {
                original = content(original.sharedContentId);
            }
            String parentId = input.getParentId() == null ? me.id : input.getParentId();
            if (!store.contents.containsKey(parentId) && !store.users.containsKey(parentId)) {
                throw VersyBackend.notFound(parentId);
            }
            Store.Content share = new Store.Content();
            share.id = store.newId("ref:");
            share.parentId = parentId;
            share.creatorId = me.id;
            share.sharedContentId = original.id;
            share.categoryIds = original.categoryIds;
            store.add(share);
            original.shareCount++;
            call.reply(identifier(share));
        } else if (call.is("POST /url/id/get")) {
            String url = call.body(URLInput.class).getUrl();
            for (Store.Content content : store.contents.values()) {
                if (content.url != null && content.url.equals(url)) {
                    call.reply(identifier(content));
                    return true;
                }
            }
            throw VersyBackend.notFound(url);
        } else if (call.is("POST /like/add/like/{}") || call.is("POST /like/add/dislike/{}") || call.is("POST /like/remove/{}")) {
            Store.Content content = content(call.arg(0));
            if (content.sharedContentId != null) {
                content = content(content.sharedContentId);
            }
            boolean changed = content.likes.remove(me.id) | content.dislikes.remove(me.id);
            if (call.path.startsWith("/like/add/")) {
                changed = (call.path.contains("/dislike/") ? content.dislikes : content.likes).add(me.id);
            }
            call.reply(Accounts.bool(changed));
        } else if (call.is("POST /invite/accept/{}")) {
            Store.Content message = content(call.arg(0));
            Store.Direct direct = store.directs.get(message.parentId);
            if (direct == null || !direct.userIds.contains(me.id)) {
                throw VersyBackend.forbidden("not invited");
            }
            direct.joined.add(me.id);
            direct.left.remove(me.id);
            for (Store.Notification notification : store.notifications) {
                if (notification.userId.equals(me.id) && notification.entry instanceof UserAndContentFeedNotification
                        && message.id.equals(((UserAndContentFeedNotification) notification.entry).getFeedContent().getId())) {
                    ((UserAndContentFeedNotification) notification.entry).setHasRead(true);
                    ((UserAndContentFeedNotification) notification.entry).setData("ACCEPTED");
                }
            }
            call.ok();
        } else if (call.is("GET /direct/get/all") || call.is("GET /direct/get/changed/ids")) {
            List<IDirectMessagingUser> users = new ArrayList<IDirectMessagingUser>();
            List<String> changed = new ArrayList<String>();
            for (Store.Direct direct : store.directs.values()) {
                if (direct.joined.contains(me.id)) {
                    Store.User other = store.users.get(direct.other(me.id));
                    IDirectMessagingUser user = new IDirectMessagingUser();
                    user.setId(other.id);
                    user.setDisplayName(other.displayName);
                    user.setHasNewContent(hasNewMessages(me, direct));
                    users.add(user);
                    if (user.getHasNewContent()) {
                        changed.add(other.id);
                    }
                }
            }
            if (call.path.endsWith("/all")) {
                MessagingUserListWrapper response = new MessagingUserListWrapper();
                response.setConversations(users);
                call.reply(response);
            } else {
                call.reply(Communities.strings(changed));
            }
        } else if (call.is("POST /content/impressions/emitAuthenticated")) {
            Map<String, Integer> impressions = call.body(ContentImpressions.class).getContent();
            if (impressions != null) {
                for (Map.Entry<String, Integer> entry : impressions.entrySet()) {
                    Store.Content content = store.contents.get(entry.getKey());
                    if (content != null && entry.getValue() != null) {
                        content.impressions += entry.getValue();
                    }
                }
            }
            call.ok();
        } else if (call.is("POST /reporting/catchEmitAuthenticated")) {
            JsonNode event = call.body(JsonNode.class);
            String type = event.path("type").asText();
            if (type.isEmpty()) {
                throw VersyBackend.invalid("generic", "an event type is required");
            }
            Integer count = store.events.get(type);
            store.events.put(type, count == null ? 1 : count + 1);
            Store.Content shared = store.contents.get(event.path("itemId").asText());
            if (type.endsWith(".ExternalContentShareEvent") && shared != null) {
                shared.shareCount++;
            }
            Store.Campaign campaign = store.campaigns.get(event.path("campaignId").asText());
            if (type.endsWith(".CampaignClickEvent") && campaign != null) {
                campaign.clicks++;
            }
            call.ok();
        } else if (call.is("POST /report/content") || call.is("POST /report/user")) {
            ReportInput input = call.body(ReportInput.class);
            String id = input.getEntityIdentifier();
            boolean known = id != null && (call.path.endsWith("/user") ? store.users.containsKey(id) : store.contents.containsKey(id));
            if (known) {
                store.reports.add(me.id + " -> " + id + ": " + input.getReason());
            }
            call.reply(Accounts.bool(known));
        } else if (call.is("POST /notification/read")) {
            String id = call.body(NotificationReadEvent.class).getId();
            for (Store.Notification notification : store.notifications) {
                if (notification.userId.equals(me.id) && notification.entry.getId().equals(id)) {
                    notification.entry.getClass().getMethod("setHasRead", Boolean.class).invoke(notification.entry, Boolean.TRUE);
                    call.ok();
                    return true;
                }
            }
            throw VersyBackend.notFound(id);
        } else if (call.is("GET /alerts/pull")) {
            ListWrapperIClientAlert response = new ListWrapperIClientAlert();
            response.setList(new ArrayList<IClientAlert>(me.alerts));
            me.alerts.clear();
            call.reply(response);
        } else if (call.is("GET /versy/stream")) {
            List<IFeedEntry> entries = new ArrayList<IFeedEntry>();
            IStreamPage page = new IStreamPage();
            if ("NOTIFICATIONS".equals(call.query("filter"))) {
                for (int i = store.notifications.size() - 1; i >= 0; i--) {
                    if (store.notifications.get(i).userId.equals(me.id)) {
                        entries.add(store.notifications.get(i).entry);
                    }
                }
            } else {
                for (Store.Content content : stream(me)) {
                    entries.add(store.content(content, me.id));
                }
                page.setPollingURI(String.valueOf(store.lastSerial()));
            }
            String[] next = new String[1];
            page.setEntries(VersyBackend.page(entries, call, 20, next));
            page.setNextState(next[0]);
            page.setCategories(sack(page.getEntries()));
            call.reply(page);
        } else if (call.is("GET /versy/stream/poll/{}")) {
            List<Store.Content> stream = stream(me);
            call.status(!stream.isEmpty() && stream.get(0).serial > number(call.arg(0)) ? 205 : 304);
        } else if (call.is("GET /versy/stream/delta/search")) {
            long since = System.currentTimeMillis() - Math.max(1, call.queryInt("hours", 24)) * 3600000L;
            int details = Math.max(1, call.queryInt("numberOfUserDetails", 2));
            List<IStreamDeltaEntry> entries = new ArrayList<IStreamDeltaEntry>();
            int others = 0;
            for (Store.Content content : stream(me)) {
                if (!content.creatorId.equals(me.id) && content.created.getTime() >= since) {
                    if (entries.size() < details) {
                        entries.add(new IStreamDeltaEntry());
                    } else {
                        others++;
                    }
                }
            }
            IStreamDelta delta = new IStreamDelta();
            delta.setEntries(entries);
            delta.setOthersCount(others);
            call.reply(delta);
        } else if (call.is("GET /search/content/category")) {
            Store.Category category = store.categories.get(Store.category(String.valueOf(call.query("query"))));
            if (category == null) {
                throw VersyBackend.notFound(call.query("query"));
            }
            if (category.isPrivate() && !category.hasMember(me.id)) {
                throw VersyBackend.forbidden("private category");
            }
            List<Store.Content> found = new ArrayList<Store.Content>();
            for (Store.Content content : topLevel(me)) {
                if (content.categoryIds.contains(category.id)) {
                    found.add(content);
                }
            }
            String order = call.query("order") == null ? "RECENT" : call.query("order");
            if (!"RECENT".equals(order)) {
                sortByActivity(found);
            }
            if (call.query("state") == null) {
                me.readMarks.put(category.id, store.lastSerial());
            }
            SearchContentResults results = contentResults(call, me, found);
            results.setCategory(store.category(category));
            results.setOrder(order);
            results.setPollingURI(category.id + "@" + store.lastSerial());
            call.reply(results);
        } else if (call.is("GET /search/content/pollDelta/{}")) {
            String token = call.arg(0);
            int at = token.lastIndexOf('@');
            String categoryId = at < 0 ? token : token.substring(0, at);
            long since = at < 0 ? 0 : number(token.substring(at + 1));
            List<String> ids = new ArrayList<String>();
            for (Store.Content content : topLevel(me)) {
                if (content.categoryIds.contains(categoryId) && content.serial > since) {
                    ids.add(content.id);
                }
            }
            PollDeltaResponse response = new PollDeltaResponse();
            response.setContentIds(ids);
            call.reply(response);
        } else if (call.is("GET /search/content/tag")) {
            String tag = String.valueOf(call.query("query")).toLowerCase().replace("tag:", "").replace("#", "");
            List<Store.Content> found = new ArrayList<Store.Content>();
            for (Store.Content content : topLevel(me)) {
                if (tags(content).contains(tag)) {
                    found.add(content);
                }
            }
            call.reply(contentResults(call, me, found));
        } else {
            return false;
        }
        return true;
    }

    /** Publishes a post (parent: a user or category) or a reply (parent: a post or share). */
    private Store.Content publish(Store.User me, String parentId, PublishInput input) throws Exception {
        Store.Content parent = store.contents.get(parentId);
        List<String> categoryIds = new ArrayList<String>();
        if (parent != null) {
            if (parent.redacted || store.directs.containsKey(parent.parentId)) {
                throw VersyBackend.forbidden("cannot reply to " + parentId);
            }
            Store.Content shown = parent.sharedContentId != null ? store.contents.get(parent.sharedContentId) : parent;
            categoryIds.addAll(shown.categoryIds);
        } else {
            if (parentId.startsWith("category:")) {
                categoryIds.add(parentId);
                parentId = me.id;
            } else if (!me.id.equals(parentId)) {
                throw VersyBackend.forbidden("cannot post to " + parentId);
            }
            if (input.getCategoryIds() != null) {
                for (String id : input.getCategoryIds()) {
                    if (!categoryIds.contains(Store.category(id))) {
                        categoryIds.add(Store.category(id));
                    }
                }
            }
            if (categoryIds.size() < VersyBackend.MIN_CATEGORIES_PER_CONTENT) {
                throw VersyBackend.failure(400, VersyBackend.POST_TOO_FEW_CATEGORIES, "too few categories");
            }
            if (categoryIds.size() > VersyBackend.MAX_CATEGORIES_PER_CONTENT) {
                throw VersyBackend.failure(400, VersyBackend.POST_TOO_MANY_CATEGORIES, "too many categories");
            }
            for (String id : categoryIds) {
                Store.Category category = store.categories.get(id);
                if (category == null || !category.hasMember(me.id)) {
                    throw VersyBackend.forbidden("not a member of " + id);
                }
            }
        }
        Store.Content content = newContent(me, "content:", parentId, input);
        content.categoryIds = categoryIds;
        content.url = backend.baseUrl() + "/s/" + content.id.substring("content:".length());
        store.add(content);
        if (parent != null) {
            Set<String> thread = new LinkedHashSet<String>();
            for (Store.Content reply : store.children(parent.id)) {
                thread.add(reply.creatorId);
            }
            thread.remove(parent.creatorId);
            thread.remove(me.id);
            if (!parent.creatorId.equals(me.id)) {
                ContentFeedNotification notification = new ContentFeedNotification();
                notification.setId(store.newId("notification:"));
                notification.setNotificationType(ContentFeedNotification.NotificationTypeEnum.CONTENT_ACTIVITY_NOTIFICATION);
                notification.setFeedContent(store.content(parent, parent.creatorId));
                notification.setHasRead(false);
                notify(parent.creatorId, notification, Communities.alert("new.public.message.reply.owner", me, null, parent.id));
            }
            for (String userId : thread) {
                notify(userId, null, Communities.alert("new.public.message.reply", me, null, parent.id));
            }
        } else {
            for (String id : categoryIds) {
                Store.Category category = store.categories.get(id);
                if (me.id.equals(category.creatorId)) {
                    for (Store.Member member : category.members.values()) {
                        if ("ACCEPTED".equals(member.state) && !member.userId.equals(me.id)) {
                            UserCategoryAndContentFeedNotification notification = new UserCategoryAndContentFeedNotification();
                            notification.setId(store.newId("notification:"));
                            notification.setNotificationType(
                                    UserCategoryAndContentFeedNotification.NotificationTypeEnum.KING_CONTRIBUTED_TO_INTEREST_NOTIFICATION_V2);
                            notification.setCategory(store.category(category));
                            notification.setFeedContent(store.content(content, member.userId));
                            notification.setHasRead(false);
                            notify(member.userId, notification, Communities.alert("king.posted.to.category.alert", me, category, content.id));
                        }
                    }
                }
            }
        }
        mentioned(me, content);
        return content;
    }

    /** Sends a direct message; the first one invites the other user. */
    private Store.Content publishDirect(Store.User me, Store.User other, PublishInput input) throws Exception {
        if (other == me) {
            throw VersyBackend.invalid("generic", "cannot message yourself");
        }
        if (me.blocked.contains(other.id) || other.blocked.contains(me.id)) {
            throw VersyBackend.forbidden("blocked");
        }
        Store.Direct direct = store.direct(me.id, other.id);
        if (direct == null) {
            direct = new Store.Direct();
            direct.id = store.newId("private:");
            direct.userIds.add(me.id);
            direct.userIds.add(other.id);
            direct.joined.add(me.id);
            store.directs.put(direct.id, direct);
        } else if (direct.left.contains(me.id)) {
            throw VersyBackend.failure(403, VersyBackend.USER_REMOVED_FROM_PRIVATE_CHAT, "you left this conversation");
        }
        boolean invite = !direct.joined.contains(other.id) && !direct.left.contains(other.id) && store.children(direct.id).isEmpty();
        Store.Content message = newContent(me, "direct:", direct.id, input);
        store.add(message);
        me.readMarks.put(direct.id, message.serial);
        if (invite) {
            UserAndContentFeedNotification notification = new UserAndContentFeedNotification();
            notification.setId(store.newId("notification:"));
            notification.setNotificationType(UserAndContentFeedNotification.NotificationTypeEnum.INVITE_NOTIFICATION);
            notification.setFeedContent(store.content(message, other.id));
            notification.setHasRead(false);
            notification.setData("PENDING");
            notify(other.id, notification, Communities.alert("new.invite", me, null, message.id));
        } else if (direct.joined.contains(other.id)) {
            notify(other.id, null, Communities.alert("new.dm.message.reply", me, null, message.id));
        }
        mentioned(me, message);
        return message;
    }

    private Store.Content newContent(Store.User me, String prefix, String parentId, PublishInput input) throws Exception {
        boolean empty = Accounts.isEmpty(input.getName()) && Accounts.isEmpty(input.getMessage())
                && (input.getMedia() == null || input.getMedia().isEmpty());
        if (empty) {
            throw VersyBackend.invalid("generic", "a name, message or media is required");
        }
        if (input.getMessage() != null && input.getMessage().length() > VersyBackend.MAX_MESSAGE_CHARS) {
            throw VersyBackend.invalid("generic", "message longer than " + VersyBackend.MAX_MESSAGE_CHARS);
        }
        Store.Content content = new Store.Content();
        content.id = store.newId(prefix);
        content.parentId = parentId;
        content.creatorId = me.id;
        content.name = input.getName();
        content.message = input.getMessage();
        content.media = input.getMedia();
        content.mentions = input.getMentions();
        content.place = input.getPlace();
        content.geoPoint = input.getGeoPoint();
        content.language = input.getLanguage();
        return content;
    }

    private void mentioned(Store.User me, Store.Content content) {
        if (content.mentions == null) {
            return;
        }
        for (IMention mention : content.mentions) {
            Store.User user = store.users.get(mention.getId());
            if (user != null && user != me && !user.blocked.contains(me.id)) {
                ContentFeedNotification notification = new ContentFeedNotification();
                notification.setId(store.newId("notification:"));
                notification.setNotificationType(ContentFeedNotification.NotificationTypeEnum.USER_MENTIONED_NOTIFICATION);
                notification.setFeedContent(store.content(content, user.id));
                notification.setHasRead(false);
                notify(user.id, notification, Communities.alert("new.message.mention", me, null, content.id));
            }
        }
    }

    private void notify(String userId, IFeedEntry notification, IClientAlert alert) {
        Store.User user = store.users.get(userId);
        if (user != null && user.active) {
            if (notification != null) {
                store.notifications.add(new Store.Notification(userId, notification));
            }
            user.alerts.add(alert);
        }
    }

    /** A page of a feed: sequences at or below the start (path part startPart, if any), newest first. */
    private IUserFeedPage feedPage(VersyBackend.Call call, Store.User me, List<Store.Content> all, int startPart) {
        long start = call.parts.size() > startPart ? number(call.parts.get(startPart)) : Store.FEED_SEQ_START;
        List<Store.Content> feed = new ArrayList<Store.Content>();
        long feedMax = 0;
        for (Store.Content content : all) {
            feedMax = Math.max(feedMax, content.sequence);
            if (content.sequence <= start && visible(me, content)) {
                feed.add(content);
            }
        }
        Collections.reverse(feed);
        List<IUserFeedContent> page = new ArrayList<IUserFeedContent>();
        for (Store.Content content : feed.subList(0, Math.min(feed.size(), Math.max(1, call.queryInt("maxResults", 20))))) {
            page.add(store.content(content, me.id));
        }
        IUserFeedPage result = new IUserFeedPage();
        result.setContent(page);
        result.setFeedMax(feedMax);
        result.setPageMax(page.isEmpty() ? 0L : page.get(0).getSequence());
        result.setPageMin(page.isEmpty() ? 0L : page.get(page.size() - 1).getSequence());
        result.setPollingURI(String.valueOf(feedMax));
        if (!"false".equals(call.query("includeCategorySack"))) {
            result.setCategories(sack(new ArrayList<IFeedEntry>(page)));
        }
        return result;
    }

    /** 200 with the ids newer than the token, 304 when there are none. */
    private void poll(VersyBackend.Call call, String feedId, String token) throws Exception {
        List<String> ids = new ArrayList<String>();
        long since = number(token);
        for (Store.Content content : feedId == null ? new ArrayList<Store.Content>() : store.children(feedId)) {
            if (content.sequence > since && visible(call.user, content)) {
                ids.add(content.id);
            }
        }
        if (ids.isEmpty()) {
            call.status(304);
        } else {
            call.reply(Communities.strings(ids));
        }
    }

    /** Top-level posts and shares that the viewer may see, newest first. */
    private List<Store.Content> topLevel(Store.User me) {
        List<Store.Content> result = new ArrayList<Store.Content>();
        for (Store.Content content : store.contents.values()) {
            if (store.users.containsKey(content.parentId) && visible(me, content)) {
                result.add(0, content);
            }
        }
        return result;
    }

    /** The home stream: own posts, posts of followed users and of the user's categories. */
    private List<Store.Content> stream(Store.User me) {
        List<String> mine = store.categoriesOf(me.id);
        List<Store.Content> result = new ArrayList<Store.Content>();
        for (Store.Content content : topLevel(me)) {
            boolean inMine = !Collections.disjoint(mine, content.categoryIds);
            if (inMine || content.creatorId.equals(me.id) || me.following.contains(content.creatorId)) {
                result.add(content);
            }
        }
        return result;
    }

    private boolean visible(Store.User me, Store.Content content) {
        Store.User author = store.users.get(content.creatorId);
        boolean blocked = me.blocked.contains(content.creatorId) || author == null || !author.active
                || author.blocked.contains(me.id);
        for (String id : content.categoryIds) {
            Store.Category category = store.categories.get(id);
            blocked |= category != null && category.isPrivate() && !category.hasMember(me.id);
        }
        return !content.redacted && !blocked;
    }

    private boolean hasNewMessages(Store.User me, Store.Direct direct) {
        Long mark = me.readMarks.get(direct.id);
        for (Store.Content message : store.children(direct.id)) {
            if (!message.creatorId.equals(me.id) && (mark == null || message.serial > mark)) {
                return true;
            }
        }
        return false;
    }

    private SearchContentResults contentResults(VersyBackend.Call call, Store.User me, List<Store.Content> found) {
        List<IUserFeedContent> all = new ArrayList<IUserFeedContent>();
        for (Store.Content content : found) {
            all.add(store.content(content, me.id));
        }
        String[] next = new String[1];
        SearchContentResults results = new SearchContentResults();
        results.setResults(VersyBackend.page(all, call, 20, next));
        results.setNextState(next[0]);
        return results;
    }

    private void sortByActivity(List<Store.Content> contents) {
        Collections.sort(contents, new Comparator<Store.Content>() {
            @Override
            public int compare(Store.Content a, Store.Content b) {
                long activityA = a.likes.size() + store.childCount(a.id) + a.shareCount;
                long activityB = b.likes.size() + store.childCount(b.id) + b.shareCount;
                return activityA == activityB ? Long.compare(b.serial, a.serial) : Long.compare(activityB, activityA);
            }
        });
    }

    /** The categories named by the entries' content. */
    private List<ICategory> sack(List<IFeedEntry> entries) {
        Set<String> ids = new LinkedHashSet<String>();
        for (IFeedEntry entry : entries) {
            if (entry instanceof IUserFeedContent && ((IUserFeedContent) entry).getCategoryIds() != null) {
                ids.addAll(((IUserFeedContent) entry).getCategoryIds());
            }
        }
        List<ICategory> categories = new ArrayList<ICategory>();
        for (String id : ids) {
            if (store.categories.containsKey(id)) {
                categories.add(store.category(store.categories.get(id)));
            }
        }
        return categories;
    }

    private static Set<String> tags(Store.Content content) {
        Set<String> tags = new LinkedHashSet<String>();
        for (String text : new String[] {content.name, content.message}) {
            if (text != null) {
                java.util.regex.Matcher matcher = Pattern.compile("#(\\w+)").matcher(text);
                while (matcher.find()) {
                    tags.add(matcher.group(1).toLowerCase());
                }
            }
        }
        return tags;
    }

    /** "user" names the caller's own feed (/content/feed/user). */
    private static String feedId(Store.User me, String id) {
        return "user".equals(id) ? me.id : id;
    }

    private Store.Content content(String id) throws VersyBackend.Failure {
        Store.Content content = id == null ? null : store.contents.get(id);
        if (content == null) {
            throw VersyBackend.notFound(id);
        }
        return content;
    }

    private Store.User user(String id) throws VersyBackend.Failure {
        Store.User user = store.users.get(id);
        if (user == null || !user.active) {
            throw VersyBackend.notFound(id);
        }
        return user;
    }

    private static EntityIdentifierWrapper identifier(Store.Content content) {
        EntityIdentifierWrapper wrapper = new EntityIdentifierWrapper();
        wrapper.setIdentifier(content.id);
        return wrapper;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
