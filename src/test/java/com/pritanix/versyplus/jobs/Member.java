package com.pritanix.versyplus.jobs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import com.pritanix.versyplus.common.user.UserHelper;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.BulkCategoryInput;
import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.EmailLoginRequestInput;
import io.swagger.client.model.EmailRegistrationRequestInput;
import io.swagger.client.model.EntityIdentifierWrapper;
import io.swagger.client.model.IDirectMessagingUser;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMediaUpload;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.MessagingUserListWrapper;
import io.swagger.client.model.PublishInput;
import io.swagger.client.model.UserCategoryListWrapper;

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
    private final AccessToken accessToken;
    final String id;
    final String email;

    /** Signs up with the password "secret1" and confirms the address with the code the server mailed. */
    Member(VersyBackend backend, String name) throws IOException {
        EmailRegistrationRequestInput input = new EmailRegistrationRequestInput();
        input.setEmail(name.toLowerCase() + "@example.org");
        input.setPassword("secret1");
        input.setDisplayName(name);
        accessToken = call("POST", "/registration/requestAndConfirm", input, AccessToken.class);
        id = accessToken.getUser().getId();
        email = input.getEmail();
        call("GET", "/registration/confirm/email?email=" + email + "&token=" + backend.confirmationToken(email), null, null);
    }

    /** Makes this member the phone's signed-in user, as a log in on the phone stores it. */
    Member signedInHere() {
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
        call("POST", "/category/create/bulk", input, null);
        return "category:" + name;
    }

    void join(String categoryId) throws IOException {
        call("POST", "/bookmarks/add/" + categoryId, null, null);
    }

    /** Posts to a community, or replies when the parent is a post; returns the new post's id. */
    String post(String parentId, String message) throws IOException {
        PublishInput input = new PublishInput();
        input.setMessage(message);
        String path = "/content/publish/" + parentId;
        return call("POST", path, input, EntityIdentifierWrapper.class).getIdentifier();
    }

    void like(String contentId) throws IOException {
        call("POST", "/like/add/like/" + contentId, null, null);
    }

    /** The ids of the member's communities, in the member's order, as the server holds them. */
    List<String> communities() throws IOException {
        List<String> ids = new ArrayList<String>();
        for (IUserCategory category : call("GET", "/user/category/get/all", null, UserCategoryListWrapper.class).getCategories()) {
            ids.add(category.getId());
        }
        return ids;
    }

    /** The member's notifications, newest first, as the server holds them. */
    List<IFeedEntry> notifications() throws IOException {
        return call("GET", "/versy/stream?filter=NOTIFICATIONS", null, IStreamPage.class).getEntries();
    }

    /** Whether the backend takes the e-mail and password. */
    static boolean canLogIn(String email, String password) throws IOException {
        EmailLoginRequestInput input = new EmailLoginRequestInput();
        input.setEmail(email);
        input.setPassword(password);
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/registration/login/email").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        new ObjectMapper().writeValue(connection.getOutputStream(), input);
        return connection.getResponseCode() == 200;
    }

    /** Posts a video to a community: a media slot as the app's upload asks for, then the post with it. */
    String postVideo(String parentId, String message) throws IOException {
        IMediaUpload upload = call("GET", "/media/requestUpload?mimeType=video/mp4", null, IMediaUpload.class);
        IMedia media = new IMedia();
        media.setId(upload.getId());
        media.setMediaUrl(upload.getDownloadUrl());
        media.setMimeType(upload.getMimeType());
        PublishInput input = new PublishInput();
        input.setMessage(message);
        input.setMedia(Collections.singletonList(media));
        return call("POST", "/content/publish/" + parentId, input, EntityIdentifierWrapper.class).getIdentifier();
    }

    /** The member's own posts, newest first, as the server holds them. */
    List<IUserFeedContent> posts() throws IOException {
        return call("GET", "/content/feed/" + id, null, IUserFeedPage.class).getContent();
    }

    /** Sends the user a direct message. */
    void directMessage(String userId, String message) throws IOException {
        PublishInput input = new PublishInput();
        input.setMessage(message);
        call("POST", "/content/publish/direct/user/" + userId, input, null);
    }

    /** The ids of the users the member is in direct-message conversations with, as the server holds them. */
    List<String> conversations() throws IOException {
        List<String> ids = new ArrayList<String>();
        for (IDirectMessagingUser user : call("GET", "/direct/get/all", null, MessagingUserListWrapper.class).getConversations()) {
            ids.add(user.getId());
        }
        return ids;
    }

    private <T> T call(String method, String path, Object body, Class<T> answer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        if (accessToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + accessToken.getToken());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            mapper.writeValue(connection.getOutputStream(), body);
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " " + path + " -> " + connection.getResponseCode());
        }
        return answer == null ? null : mapper.readValue(connection.getInputStream(), answer);
    }
}
