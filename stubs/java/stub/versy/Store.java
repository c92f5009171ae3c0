/*
 * Stand-in for Versy's REST backend. In-memory state of the Versy backend stand-in (see VersyBackend).
 */
package stub.versy;

import io.swagger.client.model.EntityIdentifier;
import io.swagger.client.model.Geometry;
import io.swagger.client.model.IACL;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IClientAlert;
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMention;
import io.swagger.client.model.IShareInfo;
import io.swagger.client.model.IUser;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.Place;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state of the Versy backend stand-in (see VersyBackend): users, categories with their
 * members, content of every feed, direct-message feeds, notifications, alerts and uploaded media,
 * with the conversions to the app's io.swagger.client.model classes. Ids carry the prefixes the
 * app parses (ModelUtils): "user:", "category:", "content:", "ref:", "direct:".
 */
final class Store {

    /** Feed sequences count up from 1; the app pages down from 50000000 (ModelUtils.FEED_SEQ_START). */
    static final long FEED_SEQ_START = 50000000L;

    static final class User {
        String id, email, password, username, displayName, description, location, webSite, gender;
        String identityKey, campaignCode;
        boolean confirmed, active = true, premium, autoplay = true;
        String confirmToken, resetToken;
        long confirmTokenAt, resetTokenAt;
        Date created = new Date(), updated, lastSeen;
        List<IMedia> media = new ArrayList<IMedia>();
        Geometry geoPoint;
        List<String> spokenLanguages = new ArrayList<String>();
        final Set<String> blocked = new LinkedHashSet<String>();
        final Set<String> following = new LinkedHashSet<String>();
        final List<String> pushTokens = new ArrayList<String>();
        final List<IClientAlert> alerts = new ArrayList<IClientAlert>();
        /** Highest serial seen per feed (category, DM feed) when its head page was read. */
        final Map<String, Long> readMarks = new HashMap<String, Long>();
        /** Categories in the user's own order. */
        final List<String> categoryOrder = new ArrayList<String>();
    }

    static final class Member {
        final String userId;
        String state;
        final Date created = new Date();
        Date updated;

        Member(String userId, String state) {
            this.userId = userId;
            this.state = state;
        }
    }

    static final class Category {
        String id, name, displayName, creatorId, description, url;
        ICategory.TypeEnum type = ICategory.TypeEnum.PUBLIC;
        Date created = new Date(), updated;
        List<IMedia> media = new ArrayList<IMedia>();
        Map<String, String> attributes = new HashMap<String, String>();
        /** Members by user id, in joining order; the creator (king) first. */
        final Map<String, Member> members = new LinkedHashMap<String, Member>();

        boolean isPrivate() {
            return type == ICategory.TypeEnum.PRIVATE;
        }

        boolean hasMember(String userId) {
            Member member = members.get(userId);
            return member != null && "ACCEPTED".equals(member.state);
        }

        int memberCount() {
            int count = 0;
            for (Member member : members.values()) {
                if ("ACCEPTED".equals(member.state)) {
                    count++;
                }
            }
            return count;
        }
    }

    static final class Content {
        String id, parentId, creatorId, name, message, language, url, sharedContentId;
        List<IMedia> media;
        List<String> categoryIds = new ArrayList<String>();
        List<IMention> mentions;
        Place place;
        Geometry geoPoint;
        Date created = new Date(), updated;
        /** Place in its parent's feed, counting up from 1. */
        long sequence;
        /** Place among all content, counting up from 1; stream and category poll tokens use it. */
        long serial;
        boolean redacted;
        long shareCount, impressions;
        final Set<String> likes = new HashSet<String>();
        final Set<String> dislikes = new HashSet<String>();
    }

    /** A direct-message feed between two users. */
    static final class Direct {
        String id;
        final List<String> userIds = new ArrayList<String>();
        /** Users who accepted the invite (the one who started it is in from the first message). */
        final Set<String> joined = new HashSet<String>();
        final Set<String> left = new HashSet<String>();

        String other(String userId) {
            return userIds.get(0).equals(userId) ? userIds.get(1) : userIds.get(0);
        }
    }

    static final class Notification {
        final String userId;
        final IFeedEntry entry;
        final Date created = new Date();

        Notification(String userId, IFeedEntry entry) {
            this.userId = userId;
            this.entry = entry;
        }
    }

    static final class Media {
        String id, mimeType, ownerId;
        byte[] data;
    }

    /** A campaign the operator added: the properties its screen shows and the clicks reported on its action. */
    static final class Campaign {
        Map<String, Object> properties;
        int clicks;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Category> categories = new LinkedHashMap<String, Category>();
    final Map<String, Content> contents = new LinkedHashMap<String, Content>();
    final Map<String, Direct> directs = new LinkedHashMap<String, Direct>();
    final List<Notification> notifications = new ArrayList<Notification>();
    final Map<String, Media> media = new HashMap<String, Media>();
    final Map<String, Campaign> campaigns = new HashMap<String, Campaign>();
    /** Bearer tokens to user ids. */
    final Map<String, String> accessTokens = new HashMap<String, String>();
    /** Session tokens to the user id of the session, "" while nobody signed in on it. */
    final Map<String, String> sessions = new HashMap<String, String>();
    /** Reports as "reporter -> entity: reason". */
    final List<String> reports = new ArrayList<String>();
    /** Events of /reporting/catchEmitAuthenticated, by type. */
    final Map<String, Integer> events = new HashMap<String, Integer>();
    /** Highest sequence given out per feed. */
    private final Map<String, Long> feedMax = new HashMap<String, Long>();
    private long serial;
    private long nextId;

    String newId(String prefix) {
        return prefix + (++nextId);
    }

    /** Gives content its place in its parent's feed and among all content. */
    void add(Content content) {
        Long max = feedMax.get(content.parentId);
        content.sequence = (max == null ? 0L : max) + 1;
        feedMax.put(content.parentId, content.sequence);
        content.serial = ++serial;
        contents.put(content.id, content);
    }

    long lastSerial() {
        return serial;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The direct feed of the two users, or null. */
    Direct direct(String userId, String otherId) {
        for (Direct direct : directs.values()) {
            if (direct.userIds.contains(userId) && direct.userIds.contains(otherId)) {
                return direct;
            }
        }
        return null;
    }

    /** Content under a parent (a user's broadcasts, the replies to a post, a direct feed). */
    List<Content> children(String parentId) {
        List<Content> result = new ArrayList<Content>();
        for (Content content : contents.values()) {
            if (parentId.equals(content.parentId)) {
                result.add(content);
            }
        }
        return result;
    }

    long childCount(String parentId) {
        long count = 0;
        for (Content content : contents.values()) {
            if (parentId.equals(content.parentId) && !content.redacted) {
                count++;
            }
        }
        return count;
    }

    /** Category ids of the user's accepted memberships, in the user's order. */
    List<String> categoriesOf(String userId) {
        List<String> result = new ArrayList<String>();
        User user = users.get(userId);
        for (String categoryId : user.categoryOrder) {
            Category category = categories.get(categoryId);
            if (category != null && category.hasMember(userId)) {
                result.add(categoryId);
            }
        }
        return result;
    }

    // Conversions to the app's models

    static String category(String name) {
        String id = name.trim().toLowerCase();
        return id.startsWith("category:") ? id : "category:" + id;
    }

    IFeedUser feedUser(User user) {
        IFeedUser result = new IFeedUser();
        result.setId(user.id);
        result.setUsername(user.username);
        result.setName(user.displayName);
        result.setDisplayName(user.displayName);
        result.setDescription(user.description);
        result.setLocation(user.location);
        result.setWebSite(user.webSite);
        result.setCreatorId(user.id);
        result.setCreated(user.created);
        result.setUpdated(user.updated);
        result.setFollowerCount((long) followers(user.id).size());
        result.setSpecialType(user.premium ? IFeedUser.SpecialTypeEnum.Premium : null);
        result.setVersyStar(user.premium);
        result.setMedia(user.media);
        return result;
    }

    IUser iUser(User user) {
        IUser result = new IUser();
        result.setId(user.id);
        result.setUsername(user.username);
        result.setName(user.displayName);
        result.setDisplayName(user.displayName);
        result.setDescription(user.description);
        result.setLocation(user.location);
        result.setWebSite(user.webSite);
        result.setCreatorId(user.id);
        result.setCreated(user.created);
        result.setUpdated(user.updated);
        result.setLastSeen(user.lastSeen);
        result.setSpecialType(user.premium ? IUser.SpecialTypeEnum.Premium : null);
        result.setMedia(user.media);
        return result;
    }

    IUserPrivate userPrivate(User user) {
        IUserPrivate result = new IUserPrivate();
        result.setId(user.id);
        result.setUsername(user.username);
        result.setName(user.displayName);
        result.setDisplayName(user.displayName);
        result.setDescription(user.description);
        result.setLocation(user.location);
        result.setWebSite(user.webSite);
        result.setGender(user.gender);
        result.setEmailAddress(user.email);
        result.setCreatorId(user.id);
        result.setCreated(user.created);
        result.setUpdated(user.updated);
        result.setSpecialType(user.premium ? IUserPrivate.SpecialTypeEnum.Premium : null);
        result.setMedia(user.media);
        return result;
    }

    IEntitySummary summary(User user) {
        IEntitySummary result = new IEntitySummary();
        result.setId(user.id);
        result.setName(user.displayName);
        result.setDescription(user.description);
        result.setMedia(user.media);
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("versy.user.star", user.premium);
        if (user.premium) {
            attributes.put("versy.user.specialType", "Premium");
        }
        result.setAttributes(attributes);
        return result;
    }

    IEntitySummary summary(Category category) {
        IEntitySummary result = new IEntitySummary();
        result.setId(category.id);
        result.setName(category.displayName != null ? category.displayName : category.name);
        result.setDescription(category.description);
        result.setMedia(category.media);
        Map<String, Object> attributes = new HashMap<String, Object>(category.attributes);
        attributes.put("type", category.type.toString());
        attributes.put("followerCount", category.memberCount());
        result.setAttributes(attributes);
        return result;
    }

    ICategory category(Category category) {
        ICategory result = new ICategory();
        result.setId(category.id);
        result.setName(category.name);
        result.setDisplayName(category.displayName);
        result.setType(category.type);
        result.setUrl(category.url);
        result.setCreatorId(category.creatorId);
        result.setCreated(category.created);
        result.setUpdated(category.updated);
        result.setFollowerCount((long) category.memberCount());
        result.setRanking(rank(category));
        User king = users.get(category.creatorId);
        result.setKing(king != null ? summary(king) : null);
        result.setMedia(category.media);
        result.setAttributes(category.attributes);
        return result;
    }

    IUserCategory userCategory(Category category, User user, int index) {
        IUserCategory result = new IUserCategory();
        result.setId(category.id);
        result.setName(category.name);
        result.setDisplayName(category.displayName);
        result.setType(category.isPrivate() ? IUserCategory.TypeEnum.PRIVATE : IUserCategory.TypeEnum.PUBLIC);
        result.setUrl(category.url);
        result.setCreatorId(category.creatorId);
        result.setCreated(category.created);
        result.setUpdated(category.updated);
        result.setFollowerCount((long) category.memberCount());
        result.setRanking(rank(category));
        result.setIndex(index);
        result.setHasNewContent(hasNewContent(user, category.id));
        User king = users.get(category.creatorId);
        result.setKing(king != null ? summary(king) : null);
        result.setMedia(category.media);
        result.setAttributes(category.attributes);
        return result;
    }

    /** 1 for the category with the most members. */
    int rank(Category category) {
        int rank = 1;
        for (Category other : categories.values()) {
            if (other.memberCount() > category.memberCount()) {
                rank++;
            }
        }
        return rank;
    }

    /** Content in the category newer than the user's last read of it, by others. */
    boolean hasNewContent(User user, String categoryId) {
        Long mark = user.readMarks.get(categoryId);
        for (Content content : contents.values()) {
            if (content.categoryIds.contains(categoryId) && !content.redacted && !user.id.equals(content.creatorId)
                    && (mark == null || content.serial > mark)) {
                return true;
            }
        }
        return false;
    }

    IFeedBookmark bookmark(Category category, Member member) {
        IFeedBookmark result = new IFeedBookmark();
        result.setId(category.id);
        result.setState(member.state);
        result.setSummary(summary(category));
        result.setCreatorId(member.userId);
        result.setCreated(member.created);
        result.setUpdated(member.updated);
        return result;
    }

    /** A member or follower of something, as the bookmark of that user. */
    IFeedBookmark bookmark(User user, String state, Date created) {
        IFeedBookmark result = new IFeedBookmark();
        result.setId(user.id);
        result.setState(state);
        result.setSummary(summary(user));
        result.setCreatorId(user.id);
        result.setCreated(created);
        return result;
    }

    List<String> followers(String userId) {
        List<String> result = new ArrayList<String>();
        for (User user : users.values()) {
            if (user.following.contains(userId)) {
                result.add(user.id);
            }
        }
        return result;
    }

    /** Content as the given viewer sees it. */
    IUserFeedContent content(Content content, String viewerId) {
        IUserFeedContent result = new IUserFeedContent();
        Content shown = content.sharedContentId != null ? contents.get(content.sharedContentId) : content;
        result.setId(content.id);
        result.setParentId(content.parentId);
        Content parent = contents.get(content.parentId);
        result.setParentCreatorId(parent != null ? parent.creatorId : content.parentId);
        result.setCreatorId(shown.creatorId);
        User author = users.get(shown.creatorId);
        result.setAuthor(author != null ? feedUser(author) : null);
        result.setUrl(shown.url);
        result.setCreated(content.created);
        result.setUpdated(content.updated);
        result.setSequence(content.sequence);
        result.setChildCount(childCount(shown.id));
        result.setLikeCount((long) shown.likes.size());
        result.setDislikeCount((long) shown.dislikes.size());
        result.setHasLiked(shown.likes.contains(viewerId));
        result.setHasDisliked(shown.dislikes.contains(viewerId));
        result.setFollowerCount((long) shown.likes.size());
        result.setRecentActivityCount(childCount(shown.id));
        result.setShareCount(shown.shareCount);
        result.setRedacted(content.redacted);
        result.setCategoryIds(shown.categoryIds);
        result.setMentions(shown.mentions);
        result.setPlace(shown.place);
        if (!content.redacted && !shown.redacted) {
            result.setName(shown.name);
            result.setMessage(shown.message);
            result.setMedia(shown.media);
        }
        if (content.sharedContentId != null) {
            IShareInfo shareInfo = new IShareInfo();
            User sharer = users.get(content.creatorId);
            shareInfo.setSharer(sharer != null ? feedUser(sharer) : null);
            shareInfo.setDateShared(content.created);
            shareInfo.setSharedContentId(shown.id);
            shareInfo.setRedacted(shown.redacted);
            result.setShareInfo(shareInfo);
        }
        Direct direct = directs.get(content.parentId);
        if (direct != null) {
            IACL acl = new IACL();
            acl.setAllowedIds(new ArrayList<String>(direct.userIds));
            result.setAcl(acl);
        }
        return result;
    }

    EntityIdentifier entity(String id) {
        EntityIdentifier result = new EntityIdentifier();
        result.setEntityId(id);
        return result;
    }
}
