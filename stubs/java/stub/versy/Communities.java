/*
 * Stand-in for Versy's REST backend. Part of the Versy backend stand-in (see VersyBackend): communities.
 */
package stub.versy;

import io.swagger.client.model.Bookmarks;
import io.swagger.client.model.BulkCategoryInput;
import io.swagger.client.model.CategoryExistsResponse;
import io.swagger.client.model.CategoryImageInput;
import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.CategoryLeaderboard;
import io.swagger.client.model.CategoryListWrapper;
import io.swagger.client.model.CategoryMetadataInput;
import io.swagger.client.model.DefaultCategoryListWrapper;
import io.swagger.client.model.FirstUseGeoInput;
import io.swagger.client.model.FirstUseGeoResponse;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IClientAlert;
import io.swagger.client.model.IDefaultCategory;
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUser;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.PrivateCategoryRequestInput;
import io.swagger.client.model.SearchSummaryResults;
import io.swagger.client.model.StringListWrapper;
import io.swagger.client.model.UserAndCategoryFeedNotification;
import io.swagger.client.model.CategoryFeedNotification;
import io.swagger.client.model.UserCategoryListWrapper;
import io.swagger.client.model.UserCategoryOrderInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the community part of Versy's backend (see VersyBackend): categories (create,
 * exists, search, trending, leaderboard, first-use and default lists, private join requests, the
 * king's edits), memberships (bookmarks, order, changed ids) and the follower and interest
 * streams.
 */
final class Communities implements VersyBackend.Handler {

    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static final double NEAR_KILOMETRES = 50;

    private final Store store;

    Communities(VersyBackend backend) {
        this.store = backend.store;
    }

    @Override
    public boolean handle(VersyBackend.Call call) throws Exception {
        Store.User me = call.user;
        if (call.is("GET /user/category/get/all") || call.is("GET /category/content/all")) {
            List<IUserCategory> categories = new ArrayList<IUserCategory>();
            for (String id : store.categoriesOf(me.id)) {
                categories.add(store.userCategory(store.categories.get(id), me, categories.size()));
            }
            UserCategoryListWrapper response = new UserCategoryListWrapper();
            response.setCategories(categories);
            call.reply(response);
        } else if (call.is("POST /user/category/set/order")) {
            List<String> ordered = call.body(UserCategoryOrderInput.class).getOrderedCategoryIds();
            List<String> order = new ArrayList<String>();
            // the app sends the categories' names (SetCategoryBookmarksTask)
            for (String name : ordered != null ? ordered : Collections.<String>emptyList()) {
                String id = Store.category(name);
                if (me.categoryOrder.contains(id) && !order.contains(id)) {
                    order.add(id);
                }
            }
            for (String id : me.categoryOrder) {
                if (!order.contains(id)) {
                    order.add(id);
                }
            }
            me.categoryOrder.clear();
            me.categoryOrder.addAll(order);
            call.ok();
        } else if (call.is("GET /user/category/get/changed/ids")) {
            List<String> changed = new ArrayList<String>();
            for (String id : store.categoriesOf(me.id)) {
                if (store.hasNewContent(me, id)) {
                    changed.add(id);
                }
            }
            call.reply(strings(changed));
        } else if (call.is("POST /category/create/bulk")) {
            List<CategoryInput> inputs = call.body(BulkCategoryInput.class).getCategories();
            if (inputs == null || inputs.isEmpty()) {
                throw VersyBackend.invalid("generic", "categories are required");
            }
            if (memberships(me) + inputs.size() > VersyBackend.MAX_CATEGORIES) {
                throw VersyBackend.failure(400, VersyBackend.TOO_MANY_BOOKMARKS, "too many categories");
            }
            for (CategoryInput input : inputs) {
                if (Accounts.isEmpty(input.getName())) {
                    throw VersyBackend.invalid("generic", "missing category name");
                }
            }
            for (CategoryInput input : inputs) {
                // the composer sends a post's communities here too (createOrAddUserCategories): one that exists is joined
                if (store.categories.containsKey(Store.category(input.getName()))) {
                    addBookmark(me, Store.category(input.getName()));
                    continue;
                }
                Store.Category category = new Store.Category();
                category.id = Store.category(input.getName());
                category.name = category.id.substring("category:".length());
                category.displayName = Accounts.isEmpty(input.getDisplayName()) ? input.getName() : input.getDisplayName();
                category.type = "PRIVATE".equalsIgnoreCase(input.getType()) ? ICategory.TypeEnum.PRIVATE : ICategory.TypeEnum.PUBLIC;
                category.creatorId = me.id;
                if (input.getMedia() != null) {
                    category.media = Accounts.replaceMedia(category.media, input.getMedia(), "icon");
                }
                if (input.getAttributes() != null) {
                    category.attributes.putAll(input.getAttributes());
                }
                category.members.put(me.id, new Store.Member(me.id, "ACCEPTED"));
                store.categories.put(category.id, category);
                me.categoryOrder.add(category.id);
            }
            call.ok();
        } else if (call.is("GET /category/exists/{}")) {
            Store.Category category = store.categories.get(Store.category(call.arg(0)));
            CategoryExistsResponse response = new CategoryExistsResponse();
            response.setExists(category != null);
            response.setId(category != null ? category.id : Store.category(call.arg(0)));
            call.reply(response);
        } else if (call.is("GET /category/search") || call.is("GET /category/content/search")) {
            boolean mine = call.path.startsWith("/category/content/");
            List<ICategory> found = new ArrayList<ICategory>();
            for (Store.Category category : byMembers(matching(call.query("query")))) {
                if (!mine || category.hasMember(me.id)) {
                    found.add(store.category(category));
                }
            }
            int offset = Math.min(found.size(), Math.max(0, call.queryInt("offset", 0)));
            call.reply(categories(found.subList(offset, Math.min(found.size(), offset + Math.max(1, call.queryInt("limit", 20))))));
        } else if (call.is("GET /category/contentCategories")) {
            final String parentId = call.query("parentId");
            List<Store.Category> used = new ArrayList<Store.Category>();
            for (Store.Category category : store.categories.values()) {
                if (contentCount(category.id, parentId) > 0) {
                    used.add(category);
                }
            }
            Collections.sort(used, new Comparator<Store.Category>() {
                @Override
                public int compare(Store.Category a, Store.Category b) {
                    return contentCount(b.id, parentId) - contentCount(a.id, parentId);
                }
            });
            List<ICategory> result = new ArrayList<ICategory>();
            for (Store.Category category : used.subList(0, Math.min(used.size(), Math.max(1, call.queryInt("count", 10))))) {
                result.add(store.category(category));
            }
            call.reply(categories(result));
        } else if (call.is("POST /category/firstuse/geo")) {
            FirstUseGeoInput input = call.body(FirstUseGeoInput.class);
            int max = input.getMaxResults() != null ? input.getMaxResults() : 10;
            List<ICategory> result = new ArrayList<ICategory>();
            List<String> selected = new ArrayList<String>();
            for (Store.Category category : byMembers(publicCategories())) {
                if (result.size() < max) {
                    result.add(store.category(category));
                    if (input.getGeoPoint() != null && hasContentNear(category.id, input.getGeoPoint().getCoordinates())) {
                        selected.add(category.id);
                    }
                }
            }
            FirstUseGeoResponse response = new FirstUseGeoResponse();
            response.setCategories(result);
            response.setSelectedIds(selected);
            call.reply(response);
        } else if (call.is("GET /default/category/get")) {
            List<IDefaultCategory> defaults = new ArrayList<IDefaultCategory>();
            List<Store.Category> ranked = byMembers(publicCategories());
            for (Store.Category category : ranked.subList(0, Math.min(5, ranked.size()))) {
                IDefaultCategory defaultCategory = new IDefaultCategory();
                defaultCategory.setCategory(store.entity(category.name));
                defaults.add(defaultCategory);
            }
            DefaultCategoryListWrapper response = new DefaultCategoryListWrapper();
            response.setCategories(defaults);
            call.reply(response);
        } else if (call.is("GET /category/leaderboard/get/{}")) {
            call.reply(leaderboard(category(call.arg(0))));
        } else if (call.is("POST /category/king/private/accept") || call.is("POST /category/king/private/reject")) {
            PrivateCategoryRequestInput input = call.body(PrivateCategoryRequestInput.class);
            Store.Category category = kingOf(input.getCategoryId(), me);
            Store.Member member = category.members.get(input.getUserId());
            boolean accept = call.path.endsWith("accept");
            boolean changed = member != null && !member.userId.equals(me.id);
            if (changed) {
                member.state = accept ? "ACCEPTED" : "REJECTED";
                member.updated = new Date();
                if (accept) {
                    CategoryFeedNotification notification = new CategoryFeedNotification();
                    notification.setId(store.newId("notification:"));
                    notification.setNotificationType(CategoryFeedNotification.NotificationTypeEnum.PRIVATE_CATEGORY_JOIN_ACCEPTED);
                    notification.setCategory(store.category(category));
                    notification.setHasRead(false);
                    notify(member.userId, notification, alert("private.category.join.accepted.alert", me, category, null));
                }
            }
            call.reply(Accounts.bool(changed));
        } else if (call.is("POST /category/king/update/metadata")) {
            CategoryMetadataInput input = call.body(CategoryMetadataInput.class);
            Store.Category category = kingOf(input.getCategoryId(), me);
            category.description = input.getDescription();
            category.updated = new Date();
            call.reply(Accounts.bool(true));
        } else if (call.is("POST /category/king/update/avatar") || call.is("POST /category/king/update/background")) {
            CategoryImageInput input = call.body(CategoryImageInput.class);
            Store.Category category = kingOf(input.getCategoryId(), me);
            if (input.getMedia() == null) {
                throw VersyBackend.invalid("generic", "media is required");
            }
            category.media = Accounts.replaceMedia(category.media, input.getMedia(), call.path.endsWith("avatar") ? "icon" : "background");
            category.updated = new Date();
            call.reply(Accounts.bool(true));
        } else if (call.is("POST /bookmarks/add/{}")) {
            call.reply(addBookmark(me, call.arg(0)));
        } else if (call.is("DELETE /bookmarks/delete/{}")) {
            call.reply(Accounts.bool(deleteBookmark(me, call.arg(0))));
        } else if (call.is("GET /bookmarks/filtered/{}")) {
            List<IFeedBookmark> bookmarks = new ArrayList<IFeedBookmark>();
            if ("CATEGORIES".equals(call.arg(0))) {
                for (String id : me.categoryOrder) {
                    Store.Category category = store.categories.get(id);
                    if (category != null && category.members.containsKey(me.id)) {
                        bookmarks.add(store.bookmark(category, category.members.get(me.id)));
                    }
                }
            } else if ("USERS".equals(call.arg(0))) {
                for (String id : me.following) {
                    bookmarks.add(store.bookmark(store.users.get(id), "ACCEPTED", null));
                }
            } else {
                throw VersyBackend.notFound(call.arg(0));
            }
            Bookmarks response = new Bookmarks();
            response.setBookmarks(bookmarks.subList(0, Math.min(bookmarks.size(), Math.max(1, call.queryInt("maxResults", 100)))));
            call.reply(response);
        } else if (call.is("GET /search/categories") || call.is("GET /search/newcategories")
                || call.is("GET /search/trending/categories") || call.is("GET /search/trending/newcategories")) {
            boolean onlyNew = call.path.endsWith("newcategories");
            List<Store.Category> found = new ArrayList<Store.Category>();
            for (Store.Category category : matching(call.query("query"))) {
                if (!onlyNew || System.currentTimeMillis() - category.created.getTime() < WEEK_MILLIS) {
                    found.add(category);
                }
            }
            if (call.path.startsWith("/search/trending/")) {
                sortByActivity(found);
            } else if (onlyNew) {
                Collections.reverse(found);
            } else {
                found = byMembers(found);
            }
            List<IEntitySummary> summaries = new ArrayList<IEntitySummary>();
            for (Store.Category category : found) {
                summaries.add(store.summary(category));
            }
            call.reply(summaries(summaries, call));
        } else if (call.is("GET /search/categoryUsers")) {
            List<String> within = call.queryAll("categoryIds").isEmpty() ? store.categoriesOf(me.id) : call.queryAll("categoryIds");
            String query = String.valueOf(call.query("query")).toLowerCase();
            List<IEntitySummary> summaries = new ArrayList<IEntitySummary>();
            for (Store.User user : store.users.values()) {
                boolean named = contains(user.displayName, query) || contains(user.username, query);
                boolean member = false;
                for (String categoryId : within) {
                    Store.Category category = store.categories.get(Store.category(categoryId));
                    member |= category != null && category.hasMember(user.id);
                }
                if (named && member && user != me && user.active && !me.blocked.contains(user.id) && !user.blocked.contains(me.id)) {
                    summaries.add(store.summary(user));
                }
            }
            call.reply(summaries(summaries, call));
        } else if (call.is("GET /versy/stream/interested/{}")) {
            Store.Category category = category(call.arg(0));
            List<IFeedEntry> members = new ArrayList<IFeedEntry>();
            for (Store.Member member : category.members.values()) {
                if ("ACCEPTED".equals(member.state) || me.id.equals(category.creatorId)) {
                    members.add(store.bookmark(store.users.get(member.userId), member.state, member.created));
                }
            }
            IStreamPage page = streamPage(members, call);
            page.setSourceCategory(store.summary(category));
            call.reply(page);
        } else if (call.is("GET /versy/stream/followers/{}") || call.is("GET /versy/stream/following/{}")) {
            Store.User user = user(call.arg(0));
            List<String> ids = call.path.startsWith("/versy/stream/followers/") ? store.followers(user.id)
                    : new ArrayList<String>(user.following);
            List<IFeedEntry> users = new ArrayList<IFeedEntry>();
            for (String id : ids) {
                users.add(store.bookmark(store.users.get(id), "ACCEPTED", null));
            }
            IStreamPage page = streamPage(users, call);
            page.setSourceUser(store.summary(user));
            call.reply(page);
        } else if (call.is("GET /versy/stream/categories/{}")) {
            Store.User user = user(call.arg(0));
            List<IFeedEntry> bookmarks = new ArrayList<IFeedEntry>();
            List<ICategory> sack = new ArrayList<ICategory>();
            for (String id : store.categoriesOf(user.id)) {
                Store.Category category = store.categories.get(id);
                if (!category.isPrivate() || category.hasMember(me.id)) {
                    bookmarks.add(store.bookmark(category, category.members.get(user.id)));
                    sack.add(store.category(category));
                }
            }
            IStreamPage page = streamPage(bookmarks, call);
            page.setSourceUser(store.summary(user));
            page.setCategories(sack);
            call.reply(page);
        } else {
            return false;
        }
        return true;
    }

    /** Joins a category (pending for a private one, which asks its king) or follows a user. */
    private IFeedBookmark addBookmark(Store.User me, String id) throws Exception {
        Store.User followed = store.users.get(id);
        if (followed != null && followed.active) {
            if (followed != me) {
                me.following.add(followed.id);
            }
            return store.bookmark(followed, "ACCEPTED", new Date());
        }
        Store.Category category = category(id);
        Store.Member member = category.members.get(me.id);
        if (member == null || "REJECTED".equals(member.state)) {
            if (memberships(me) >= VersyBackend.MAX_CATEGORIES) {
                throw VersyBackend.failure(400, VersyBackend.TOO_MANY_BOOKMARKS, "too many categories");
            }
            member = new Store.Member(me.id, category.isPrivate() ? "PENDING" : "ACCEPTED");
            category.members.put(me.id, member);
            me.categoryOrder.remove(category.id);
            me.categoryOrder.add(category.id);
            if (category.isPrivate()) {
                UserAndCategoryFeedNotification notification = new UserAndCategoryFeedNotification();
                notification.setId(store.newId("notification:"));
                notification.setNotificationType(UserAndCategoryFeedNotification.NotificationTypeEnum.PRIVATE_CATEGORY_PENDING_JOIN);
                notification.setFeedUser(store.feedUser(me));
                notification.setCategory(store.category(category));
                notification.setHasRead(false);
                notify(category.creatorId, notification, alert("private.category.join.requested.alert", me, category, null));
            }
        }
        return store.bookmark(category, member);
    }

    /** Leaves a category or a direct-message feed, or stops following a user. */
    private boolean deleteBookmark(Store.User me, String id) throws Exception {
        Store.Direct direct = store.directs.get(id);
        if (direct != null) {
            boolean member = direct.userIds.contains(me.id) && !direct.left.contains(me.id);
            if (member) {
                direct.left.add(me.id);
                direct.joined.remove(me.id);
            }
            return member;
        }
        if (store.users.containsKey(id)) {
            return me.following.remove(id);
        }
        Store.Category category = category(id);
        Store.Member member = category.members.get(me.id);
        if (member == null) {
            return false;
        }
        if ("ACCEPTED".equals(member.state) && store.categoriesOf(me.id).size() <= VersyBackend.MIN_CATEGORIES) {
            throw VersyBackend.failure(400, VersyBackend.TOO_FEW_BOOKMARKS, "at least " + VersyBackend.MIN_CATEGORIES + " categories");
        }
        category.members.remove(me.id);
        me.categoryOrder.remove(category.id);
        return true;
    }

    private void notify(String userId, IFeedEntry notification, IClientAlert alert) {
        Store.User user = store.users.get(userId);
        if (user != null) {
            store.notifications.add(new Store.Notification(userId, notification));
            user.alerts.add(alert);
        }
    }

    /** An alert for the app's poll; notificationArgs are the user name and the category name. */
    static IClientAlert alert(String key, Store.User from, Store.Category category, String contentId) {
        IClientAlert alert = new IClientAlert();
        alert.setCreated(new Date());
        alert.setAlertKey(key);
        alert.setCreatorId(from.id);
        alert.setContentId(contentId);
        alert.setCategoryId(category != null ? category.id : null);
        alert.setNotificationArgs(category != null ? Arrays.asList(from.displayName, category.displayName)
                : Collections.singletonList(from.displayName));
        return alert;
    }

    /**
     * The members of a community, ranked by what they gave it: each post counts one and each like
     * on it one more; earlier members first among equals.
     */
    private CategoryLeaderboard leaderboard(Store.Category category) {
        final Map<String, Integer> scores = new HashMap<String, Integer>();
        List<String> ranked = new ArrayList<String>();
        for (Store.Member member : category.members.values()) {
            if ("ACCEPTED".equals(member.state)) {
                scores.put(member.userId, 0);
                ranked.add(member.userId);
            }
        }
        for (Store.Content content : store.contents.values()) {
            Integer score = scores.get(content.creatorId);
            if (score != null && !content.redacted && content.categoryIds.contains(category.id)) {
                scores.put(content.creatorId, score + 1 + content.likes.size());
            }
        }
        Collections.sort(ranked, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return scores.get(b) - scores.get(a);
            }
        });
        List<IUser> users = new ArrayList<IUser>();
        for (String userId : ranked) {
            users.add(store.iUser(store.users.get(userId)));
        }
        CategoryLeaderboard leaderboard = new CategoryLeaderboard();
        leaderboard.setUsers(users);
        return leaderboard;
    }

    private Store.Category category(String id) throws VersyBackend.Failure {
        Store.Category category = id == null ? null : store.categories.get(Store.category(id));
        if (category == null) {
            throw VersyBackend.notFound(id);
        }
        return category;
    }

    private Store.User user(String id) throws VersyBackend.Failure {
        Store.User user = store.users.get(id);
        if (user == null || !user.active) {
            throw VersyBackend.notFound(id);
        }
        return user;
    }

    private Store.Category kingOf(String categoryId, Store.User me) throws VersyBackend.Failure {
        Store.Category category = category(categoryId);
        if (!me.id.equals(category.creatorId)) {
            throw VersyBackend.forbidden("only the category's king may do this");
        }
        return category;
    }

    private int memberships(Store.User me) {
        int count = 0;
        for (Store.Category category : store.categories.values()) {
            Store.Member member = category.members.get(me.id);
            count += member != null && !"REJECTED".equals(member.state) ? 1 : 0;
        }
        return count;
    }

    private List<Store.Category> matching(String query) {
        String wanted = query == null ? "" : query.toLowerCase().replace("category:", "").replace("#", "").trim();
        List<Store.Category> result = new ArrayList<Store.Category>();
        for (Store.Category category : store.categories.values()) {
            if (contains(category.name, wanted) || contains(category.displayName, wanted)) {
                result.add(category);
            }
        }
        return result;
    }

    private List<Store.Category> publicCategories() {
        List<Store.Category> result = new ArrayList<Store.Category>();
        for (Store.Category category : store.categories.values()) {
            if (!category.isPrivate()) {
                result.add(category);
            }
        }
        return result;
    }

    private static List<Store.Category> byMembers(List<Store.Category> categories) {
        List<Store.Category> result = new ArrayList<Store.Category>(categories);
        Collections.sort(result, new Comparator<Store.Category>() {
            @Override
            public int compare(Store.Category a, Store.Category b) {
                return b.memberCount() - a.memberCount();
            }
        });
        return result;
    }

    /** Most content in the last week first. */
    private void sortByActivity(List<Store.Category> categories) {
        final long since = System.currentTimeMillis() - WEEK_MILLIS;
        Collections.sort(categories, new Comparator<Store.Category>() {
            @Override
            public int compare(Store.Category a, Store.Category b) {
                return recent(b.id, since) - recent(a.id, since);
            }
        });
    }

    private int recent(String categoryId, long since) {
        int count = 0;
        for (Store.Content content : store.contents.values()) {
            count += content.categoryIds.contains(categoryId) && content.created.getTime() >= since ? 1 : 0;
        }
        return count;
    }

    /** Content in the category, of the given parent only when parentId is set. */
    private int contentCount(String categoryId, String parentId) {
        int count = 0;
        for (Store.Content content : store.contents.values()) {
            boolean under = parentId == null || parentId.equals(content.parentId) || parentId.equals(content.id);
            count += under && !content.redacted && content.categoryIds.contains(categoryId) ? 1 : 0;
        }
        return count;
    }

    private boolean hasContentNear(String categoryId, List<Double> point) {
        if (point == null || point.size() < 2) {
            return false;
        }
        for (Store.Content content : store.contents.values()) {
            List<Double> at = content.place != null ? content.place.getCoordinates()
                    : content.geoPoint != null ? content.geoPoint.getCoordinates() : null;
            if (content.categoryIds.contains(categoryId) && at != null && at.size() >= 2
                    && Assets.kilometres(point, at) <= NEAR_KILOMETRES) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part);
    }

    static StringListWrapper strings(List<String> values) {
        StringListWrapper wrapper = new StringListWrapper();
        wrapper.setList(values);
        return wrapper;
    }

    private static CategoryListWrapper categories(List<ICategory> categories) {
        CategoryListWrapper wrapper = new CategoryListWrapper();
        wrapper.setCategories(new ArrayList<ICategory>(categories));
        return wrapper;
    }

    private static SearchSummaryResults summaries(List<IEntitySummary> all, VersyBackend.Call call) {
        String[] next = new String[1];
        SearchSummaryResults results = new SearchSummaryResults();
        results.setResults(VersyBackend.page(all, call, 20, next));
        results.setNextState(next[0]);
        return results;
    }

    private static IStreamPage streamPage(List<IFeedEntry> all, VersyBackend.Call call) {
        String[] next = new String[1];
        IStreamPage page = new IStreamPage();
        page.setEntries(VersyBackend.page(all, call, 20, next));
        page.setNextState(next[0]);
        return page;
    }
}
