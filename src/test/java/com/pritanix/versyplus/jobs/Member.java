package com.pritanix.versyplus.jobs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import com.pritanix.versyplus.common.user.UserHelper;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.Bookmarks;
import io.swagger.client.model.BooleanWrapper;
import io.swagger.client.model.BulkCategoryInput;
import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.EmailLoginRequestInput;
import io.swagger.client.model.EmailRegistrationRequestInput;
import io.swagger.client.model.EntityIdentifierWrapper;
import io.swagger.client.model.IDirectMessagingUser;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMediaUpload;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.LanguageContainer;
import io.swagger.client.model.MessagingUserListWrapper;
import io.swagger.client.model.PublishInput;
import io.swagger.client.model.ListWrapperRichUserBlock;
import io.swagger.client.model.RichUserBlock;
import io.swagger.client.model.UserCategoryListWrapper;
import io.swagger.client.model.UserUpdateInput;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.versy.VersyBackend;

/**
 * A member of the backend stand-in, for the jobs where others act and to set up the phone's own
 * user: it speaks to the stand-in over HTTP as the app's tasks do (JSON through the app's models,
 * "Authorization: Bearer" once signed up).
 */
final class Member {

    private static final String BASE = "http://127.0.0.1:" + VersyBackend.DEFAULT_PORT;

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Set once by registration; its token is the bearer for every later call.
     */
    private final AccessToken accessToken;
    final String id;
    final String email;

    /** Signs up with the password "secret1" and confirms the address with the code the server mailed. */
    Member(VersyBackend backend, String name) throws IOException {
        EmailRegistrationRequestInput input = new EmailRegistrationRequestInput();
        // The address is built from the lower-cased name, so two names that differ only in case
        // give the same address.
        input.setEmail(name.toLowerCase() + "@example.org");
        input.setPassword("secret1");
        input.setDisplayName(name);
        // accessToken is still null during this call, so call sends no Authorization header; the
        // answer holds both the token and the new user's id.
        accessToken = call("POST", "/registration/requestAndConfirm", input, AccessToken.class);
        id = accessToken.getUser().getId();
        email = input.getEmail();
        call("GET", "/registration/confirm/email?email=" + email + "&token=" + backend.confirmationToken(email), null, null);
    }

    /** Makes this member the phone's signed-in user, as a log in on the phone stores it. */
    Member signedInHere() {
        // Stores the token so the app's next requests go out as this member; call it before
        // opening any screen that needs a signed-in user.
        UserHelper.getInstance().store(accessToken);
        return this;
    }

    /** Creates a community and joins it as its king; returns its id. */
    String createCommunity(String name) throws IOException {
        CategoryInput category = new CategoryInput();
        category.setName(name);
        category.setDisplayName(name);
        BulkCategoryInput input = new BulkCategoryInput();
        input.setCategories(Collections.singletonList(category));
        // The server's answer is ignored and the id is built from the name, so for example films
        // gives category:films; the tests compare server ids against this form.
        call("POST", "/category/create/bulk", input, null);
        return "category:" + name;
    }

    void join(String categoryId) throws IOException {
        // Joining adds a bookmark on the community's id; membership later reads that bookmark's
        // state.
        call("POST", "/bookmarks/add/" + categoryId, null, null);
    }

    /** Posts to a community, or replies when the parent is a post; returns the new post's id. */
    String post(String parentId, String message) throws IOException {
        PublishInput input = new PublishInput();
        input.setMessage(message);
        String path = "/content/publish/" + parentId;
        // Unlike createCommunity, the new id is taken from the identifier in the server's answer.
        return call("POST", path, input, EntityIdentifierWrapper.class).getIdentifier();
    }

    void like(String contentId) throws IOException {
        call("POST", "/like/add/like/" + contentId, null, null);
    }

    /** The ids of the member's communities, in the member's order, as the server holds them. */
    List<String> communities() throws IOException {
        List<String> ids = new ArrayList<String>();
        // Each call fetches the list afresh, so polling it sees changes that the app makes.
        for (IUserCategory category : call("GET", "/user/category/get/all", null, UserCategoryListWrapper.class).getCategories()) {
            ids.add(category.getId());
        }
        return ids;
    }

    /** The member's notifications, newest first, as the server holds them. */
    List<IFeedEntry> notifications() throws IOException {
        // Only the single stream page in the answer is read.
        return call("GET", "/versy/stream?filter=NOTIFICATIONS", null, IStreamPage.class).getEntries();
    }

    /** Sends a direct message to the user; the first one invites them. */
    void message(String userId, String text) throws IOException {
        PublishInput input = new PublishInput();
        input.setMessage(text);
        // The answer is discarded; feed with "direct/" and the user's id reads the message back.
        call("POST", "/content/publish/direct/user/" + userId, input, null);
    }

    /**
     * A feed as the server holds it, newest first (in getContent): a post (in getLineage) and its
     * replies, a user's posts, or "direct/" and a user's id.
     */
    IUserFeedPage feed(String id) throws IOException {
        return call("GET", "/content/feed/" + id, null, IUserFeedPage.class);
    }

    /** Sets the member's profile text, as its editing page saves it. */
    void describe(String description, String webSite, String location) throws IOException {
        UserUpdateInput input = new UserUpdateInput();
        // The stored address is sent along with the three fields in the same update.
        input.setEmailAddress(email);
        input.setDescription(description);
        input.setWebSite(webSite);
        input.setLocation(location);
        call("PUT", "/users/me", input, null);
    }

    /** The ids of the users the member has blocked, as the server holds them. */
    List<String> blocked() throws IOException {
        List<String> ids = new ArrayList<String>();
        for (RichUserBlock block : call("GET", "/user/block/list/rich", null, ListWrapperRichUserBlock.class).getList()) {
            // Each blocked user's id is taken from the nested user block of its entry.
            ids.add(block.getUserBlock().getBlockedId());
        }
        return ids;
    }

    /** Whether the backend takes the e-mail and password. */
    static boolean canLogIn(String email, String password) throws IOException {
        EmailLoginRequestInput input = new EmailLoginRequestInput();
        input.setEmail(email);
        input.setPassword(password);
        // Built by hand rather than through call, since there is no token to send and a refused
        // login must answer false instead of throwing.
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/registration/login/email").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Writing a body makes HttpURLConnection send the request as POST; this mapper has none of
        // the member mapper's settings.
        new ObjectMapper().writeValue(connection.getOutputStream(), input);
        // Any status other than 200 counts as a refusal, while a connection failure still throws.
        return connection.getResponseCode() == 200;
    }

    /** The member's profile, as the server holds it. */
    IUserPrivate profile() throws IOException {
        return call("GET", "/users/me", null, IUserPrivate.class);
    }

    /** The languages the member speaks, as the server holds them. */
    List<String> languages() throws IOException {
        return call("GET", "/languages/spoken/get", null, LanguageContainer.class).getLanguages();
    }

    /** Whether videos play by themselves for the member, as the server holds it. */
    boolean autoplay() throws IOException {
        return call("GET", "/user/preferences/mediaAutoplay", null, BooleanWrapper.class).getBoolean();
    }

    /** Creates a private community, which others ask to join, and joins it as its king; returns its id. */
    String createPrivateCommunity(String name) throws IOException {
        CategoryInput category = new CategoryInput();
        category.setName(name);
        // Only the name and the private type are set, with no display name.
        category.setType("PRIVATE");
        BulkCategoryInput input = new BulkCategoryInput();
        input.setCategories(Collections.singletonList(category));
        call("POST", "/category/create/bulk", input, null);
        return "category:" + name;
    }

    /** The member's community of the id as the server holds it, null when not a member. */
    IUserCategory community(String categoryId) throws IOException {
        for (IUserCategory category : call("GET", "/user/category/get/all", null, UserCategoryListWrapper.class).getCategories()) {
            // Returns the first match, or null after a full pass when the member has no community
            // with that id.
            if (category.getId().equals(categoryId)) {
                return category;
            }
        }
        return null;
    }

    /** The state of the member's membership of a community (PENDING, ACCEPTED, REJECTED), null when none. */
    String membership(String categoryId) throws IOException {
        // Reads the community bookmarks, whose state tells a pending request from an accepted or
        // rejected one.
        for (IFeedBookmark bookmark : call("GET", "/bookmarks/filtered/CATEGORIES", null, Bookmarks.class).getBookmarks()) {
            if (bookmark.getId().equals(categoryId)) {
                return bookmark.getState();
            }
        }
        return null;
    }

    /** The uploaded picture of a medium, as the app would download it; null when nothing was uploaded. */
    static Bitmap picture(IMedia media) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(media.getMediaUrl()).openConnection();
        // Any status other than 200 gives null rather than an exception, and a body BitmapFactory
        // cannot decode also gives null.
        return connection.getResponseCode() == 200 ? BitmapFactory.decodeStream(connection.getInputStream()) : null;
    }

    /** Posts a video to a community: a media slot as the app's upload asks for, then the post with it. */
    String postVideo(String parentId, String message) throws IOException {
        // Asks the server for a slot; the slot's id, download URL and MIME type become the post's
        // only media entry.
        IMediaUpload upload = call("GET", "/media/requestUpload?mimeType=video/mp4", null, IMediaUpload.class);
        IMedia media = new IMedia();
        media.setId(upload.getId());
        media.setMediaUrl(upload.getDownloadUrl());
        media.setMimeType(upload.getMimeType());
        PublishInput input = new PublishInput();
        input.setMessage(message);
        input.setMedia(Collections.singletonList(media));
        // Uses the same publish path as post, so parentId may be a community or a post.
        return call("POST", "/content/publish/" + parentId, input, EntityIdentifierWrapper.class).getIdentifier();
    }

    /** The ids of the users the member is in direct-message conversations with, as the server holds them. */
    List<String> conversations() throws IOException {
        List<String> ids = new ArrayList<String>();
        for (IDirectMessagingUser user : call("GET", "/direct/get/all", null, MessagingUserListWrapper.class).getConversations()) {
            ids.add(user.getId());
        }
        return ids;
    }

    /**
     * Answer null means the response body is never read and null is returned.
     */
    private <T> T call(String method, String path, Object body, Class<T> answer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        // Null only while the constructor's registration call runs.
        if (accessToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + accessToken.getToken());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is written before the status is read, because reading the status is what
            // completes the request.
            mapper.writeValue(connection.getOutputStream(), body);
        }
        // Any other status, including other 2xx codes, fails with the method, path and status, for
        // example "GET /users/me -> 401".
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " " + path + " -> " + connection.getResponseCode());
        }
        return answer == null ? null : mapper.readValue(connection.getInputStream(), answer);
    }
}
