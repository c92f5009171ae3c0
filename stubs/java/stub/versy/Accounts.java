/*
 * Stand-in for Versy's REST backend. Part of the Versy backend stand-in (see VersyBackend): accounts.
 */
package stub.versy;

import io.swagger.client.model.BatchFeedResponse;
import io.swagger.client.model.BooleanWrapper;
import io.swagger.client.model.EmailLoginRequestInput;
import io.swagger.client.model.EmailPasswordResetRequestInput;
import io.swagger.client.model.EmailRegistrationRequestInput;
import io.swagger.client.model.Geometry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserBlock;
import io.swagger.client.model.LanguageContainer;
import io.swagger.client.model.ListWrapperRichUserBlock;
import io.swagger.client.model.PushRegistrationInput;
import io.swagger.client.model.RichUserBlock;
import io.swagger.client.model.StringMapWrapper;
import io.swagger.client.model.TokenRequestInput;
import io.swagger.client.model.UserMediaAutoplayUpdateInput;
import io.swagger.client.model.UserMediaUpdateInput;
import io.swagger.client.model.UserUpdateInput;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the account part of Versy's backend (see VersyBackend): e-mail sign-up with its
 * confirmation, login, password reset, identity tokens, going offline, the user's profile, avatar,
 * background, location, languages, media autoplay, blocks, deletion, push registration and
 * /config/get.
 */
final class Accounts implements VersyBackend.Handler {

    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "es", "fr", "de", "it", "pt");
    private static final List<String> PROVIDERS = Arrays.asList("facebook", "twitter", "google");

    private final VersyBackend backend;
    private final Store store;

    Accounts(VersyBackend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    @Override
    public boolean handle(VersyBackend.Call call) throws Exception {
        Store.User me = call.user;
        if (call.is("POST /registration/requestAndConfirm")) {
            call.reply(register(call, call.body(EmailRegistrationRequestInput.class)));
        } else if (call.is("GET /registration/confirm/email")) {
            Store.User user = registered(call.query("email"));
            if (user.confirmToken == null || !user.confirmToken.equals(call.query("token"))) {
                throw VersyBackend.failure(400, VersyBackend.CONFIRM_REGISTRATION_FAILED, "wrong confirmation token");
            }
            if (System.currentTimeMillis() - user.confirmTokenAt > VersyBackend.TOKEN_LIFETIME_MILLIS) {
                throw VersyBackend.failure(400, VersyBackend.CONFIRM_REGISTRATION_EXPIRED, "confirmation token expired");
            }
            user.confirmed = true;
            user.confirmToken = null;
            call.reply(call.signIn(user, true));
        } else if (call.is("POST /registration/login/email")) {
            EmailLoginRequestInput input = call.body(EmailLoginRequestInput.class);
            Store.User user = store.userByEmail(String.valueOf(input.getEmail()));
            if (user == null || !hash(input.getPassword()).equals(user.password)) {
                throw VersyBackend.failure(400, VersyBackend.NO_MATCHING_REGISTRATION, "no user with this e-mail and password");
            }
            // newRegistration tells the app the address still needs confirming (RegistrationListener.onUserLoggedIn)
            call.reply(call.signIn(active(user), !user.confirmed));
        } else if (call.is("GET /registration/password/reset")) {
            Store.User user = active(registered(call.query("email")));
            user.resetToken = VersyBackend.randomToken();
            user.resetTokenAt = System.currentTimeMillis();
            VersyBackend.log("password reset token for " + user.email + ": " + user.resetToken);
            call.ok();
        } else if (call.is("POST /registration/password/reset")) {
            EmailPasswordResetRequestInput input = call.body(EmailPasswordResetRequestInput.class);
            Store.User user = active(registered(input.getEmail()));
            if (user.resetToken == null || !user.resetToken.equals(input.getToken())) {
                throw VersyBackend.failure(400, VersyBackend.RESET_PASSWORD_FAILED, "wrong reset token");
            }
            if (System.currentTimeMillis() - user.resetTokenAt > VersyBackend.TOKEN_LIFETIME_MILLIS) {
                throw VersyBackend.failure(400, VersyBackend.RESET_PASSWORD_EXPIRED, "reset token expired");
            }
            user.password = hash(checkPassword(input.getPassword()));
            user.resetToken = null;
            call.reply(call.signIn(user, false));
        } else if (call.is("POST /identity/token/issue")) {
            TokenRequestInput input = call.body(TokenRequestInput.class);
            if (!PROVIDERS.contains(input.getProvider()) || isEmpty(input.getProviderIdentity())) {
                throw VersyBackend.invalid("generic", "provider and providerIdentity are required");
            }
            String key = input.getProvider() + ":" + input.getProviderIdentity();
            Store.User user = null;
            for (Store.User candidate : store.users.values()) {
                if (key.equals(candidate.identityKey)) {
                    user = candidate;
                }
            }
            boolean created = user == null;
            if (created) {
                user = newUser(input.getProviderIdentity(), input.getProviderIdentity(), input.getLanguage());
                user.identityKey = key;
                user.confirmed = true;
            }
            call.reply(call.signIn(active(user), created));
        } else if (call.is("GET /identity/gooffline")) {
            Store.User user = me != null ? me : call.sessionUser();
            if (user != null) {
                user.lastSeen = new Date();
            }
            call.ok();
        } else if (call.is("GET /users/me")) {
            call.reply(store.userPrivate(me));
        } else if (call.is("PUT /users/me")) {
            UserUpdateInput input = call.body(UserUpdateInput.class);
            if (isEmpty(input.getEmailAddress())) {
                throw VersyBackend.failure(400, VersyBackend.EMAIL_ADDRESS_REQUIRED, "an e-mail address is required");
            }
            Store.User owner = store.userByEmail(checkEmail(input.getEmailAddress()));
            if (owner != null && owner != me) {
                throw VersyBackend.failure(400, VersyBackend.EMAIL_ADDRESS_IN_USE, "e-mail address in use by another user");
            }
            me.email = input.getEmailAddress();
            if (!isEmpty(input.getDisplayName())) {
                me.displayName = input.getDisplayName();
            }
            me.description = input.getDescription();
            me.location = input.getLocation();
            me.webSite = input.getWebSite();
            me.gender = input.getGender();
            me.updated = new Date();
            call.reply(store.userPrivate(me));
        } else if (call.is("PUT /users/me/avatar") || call.is("PUT /users/me/background")) {
            IMedia media = call.body(UserMediaUpdateInput.class).getMedia();
            if (media == null) {
                throw VersyBackend.invalid("generic", "media is required");
            }
            me.media = replaceMedia(me.media, media, call.path.endsWith("avatar") ? "icon" : "background");
            me.updated = new Date();
            call.reply(store.userPrivate(me));
        } else if (call.is("GET /users/me/delete")) {
            me.active = false;
            for (Iterator<String> it = store.accessTokens.values().iterator(); it.hasNext(); ) {
                if (it.next().equals(me.id)) {
                    it.remove();
                }
            }
            for (Store.Category category : store.categories.values()) {
                category.members.remove(me.id);
            }
            for (Store.User other : store.users.values()) {
                other.following.remove(me.id);
            }
            call.ok();
        } else if (call.is("POST /users/me/location")) {
            Geometry geometry = call.body(Geometry.class);
            boolean valid = geometry.getCoordinates() != null && geometry.getCoordinates().size() >= 2;
            if (valid) {
                me.geoPoint = geometry;
            }
            call.reply(bool(valid));
        } else if (call.is("POST /users/batch/feed")) {
            String[] ids = call.body(String[].class);
            Map<String, IFeedUser> users = new LinkedHashMap<String, IFeedUser>();
            for (String id : ids) {
                Store.User user = store.users.get(id);
                if (user != null && user.active) {
                    users.put(id, store.feedUser(user));
                }
            }
            BatchFeedResponse response = new BatchFeedResponse();
            response.setMap(users);
            call.reply(response);
        } else if (call.is("GET /user/preferences/mediaAutoplay")) {
            call.reply(bool(me.autoplay));
        } else if (call.is("PUT /user/preferences/mediaAutoplay")) {
            Boolean autoplay = call.body(UserMediaAutoplayUpdateInput.class).getMediaAutoplay();
            if (autoplay == null) {
                throw VersyBackend.invalid("generic", "mediaAutoplay is required");
            }
            me.autoplay = autoplay;
            call.ok();
        } else if (call.is("POST /user/block/{}") || call.is("POST /user/unblock/{}")) {
            Store.User other = store.users.get(call.arg(0));
            if (other == null) {
                throw VersyBackend.notFound(call.arg(0));
            }
            if (other == me) {
                throw VersyBackend.invalid("generic", "a user cannot block themselves");
            }
            if (call.path.startsWith("/user/block/")) {
                me.blocked.add(other.id);
                me.following.remove(other.id);
            } else {
                me.blocked.remove(other.id);
            }
            call.reply(store.iUser(other));
        } else if (call.is("GET /user/block/list/rich")) {
            List<RichUserBlock> blocks = new ArrayList<RichUserBlock>();
            for (String id : me.blocked) {
                IUserBlock block = new IUserBlock();
                block.setBlockedId(id);
                RichUserBlock rich = new RichUserBlock();
                rich.setUserBlock(block);
                rich.setUser(store.iUser(store.users.get(id)));
                blocks.add(rich);
            }
            ListWrapperRichUserBlock response = new ListWrapperRichUserBlock();
            response.setList(blocks);
            call.reply(response);
        } else if (call.is("GET /languages/supported/get")) {
            call.reply(languages(SUPPORTED_LANGUAGES));
        } else if (call.is("GET /languages/spoken/get")) {
            call.reply(languages(me.spokenLanguages));
        } else if (call.is("POST /languages/spoken/set")) {
            List<String> spoken = Arrays.asList(call.body(String[].class));
            boolean supported = !spoken.isEmpty() && SUPPORTED_LANGUAGES.containsAll(spoken);
            if (supported) {
                me.spokenLanguages = new ArrayList<String>(spoken);
            }
            call.reply(bool(supported));
        } else if (call.is("POST /push/activate")) {
            String token = call.body(PushRegistrationInput.class).getDeviceToken();
            if (isEmpty(token)) {
                throw VersyBackend.invalid("generic", "deviceToken is required");
            }
            if (!me.pushTokens.contains(token)) {
                me.pushTokens.add(token);
            }
            call.ok();
        } else if (call.is("DELETE /push/deactivate")) {
            me.pushTokens.clear();
            call.ok();
        } else if (call.is("GET /config/get")) {
            Map<String, String> config = new HashMap<String, String>();
            config.put("image.resize.endpoint", backend.baseUrl());
            config.put("min.password.chars", "" + VersyBackend.MIN_PASSWORD_CHARS);
            config.put("maximum.number.of.categories", "" + VersyBackend.MAX_CATEGORIES);
            config.put("min.firstuse.categories", "" + VersyBackend.MIN_CATEGORIES);
            config.put("max.categories.per.content", "" + VersyBackend.MAX_CATEGORIES_PER_CONTENT);
            config.put("min.number.interests.on.post", "" + VersyBackend.MIN_CATEGORIES_PER_CONTENT);
            config.put("max.message.character.limit", "" + VersyBackend.MAX_MESSAGE_CHARS);
            StringMapWrapper response = new StringMapWrapper();
            response.setMap(config);
            call.reply(response);
        } else {
            return false;
        }
        return true;
    }

    private Object register(VersyBackend.Call call, EmailRegistrationRequestInput input) throws Exception {
        String email = checkEmail(input.getEmail());
        checkPassword(input.getPassword());
        if (isEmpty(input.getDisplayName())) {
            throw VersyBackend.invalid("generic", "displayName is required");
        }
        Store.User existing = store.userByEmail(email);
        if (existing != null) {
            throw existing.active ? VersyBackend.failure(400, VersyBackend.USER_ALREADY_REGISTERED, "already registered")
                    : VersyBackend.failure(400, VersyBackend.ACCOUNT_INACTIVE, "account inactive");
        }
        Store.User user = newUser(email.substring(0, email.indexOf('@')), input.getDisplayName(), input.getLanguage());
        user.email = email;
        user.password = hash(input.getPassword());
        user.campaignCode = input.getCampaignCode();
        user.confirmToken = VersyBackend.randomToken();
        user.confirmTokenAt = System.currentTimeMillis();
        VersyBackend.log("confirmation token for " + email + ": " + user.confirmToken
                + " (GET /registration/confirm/email?email=" + email + "&token=" + user.confirmToken + ")");
        return call.signIn(user, true);
    }

    private Store.User newUser(String username, String displayName, String language) {
        Store.User user = new Store.User();
        user.id = store.newId("user:");
        String unique = username.replaceAll("[^A-Za-z0-9_.]", "");
        for (Store.User other : store.users.values()) {
            if (unique.equalsIgnoreCase(other.username)) {
                unique = unique + user.id.substring("user:".length());
            }
        }
        user.username = unique;
        user.displayName = displayName;
        user.spokenLanguages.add(isEmpty(language) ? "en" : language);
        store.users.put(user.id, user);
        return user;
    }

    private Store.User registered(String email) throws VersyBackend.Failure {
        Store.User user = email == null ? null : store.userByEmail(email);
        if (user == null) {
            throw VersyBackend.failure(400, VersyBackend.NO_MATCHING_REGISTRATION, "no registration for this e-mail");
        }
        return user;
    }

    private static Store.User active(Store.User user) throws VersyBackend.Failure {
        if (!user.active) {
            throw VersyBackend.failure(400, VersyBackend.ACCOUNT_INACTIVE, "account inactive");
        }
        return user;
    }

    private static String checkEmail(String email) throws VersyBackend.Failure {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw VersyBackend.invalid("email", "not an e-mail address: " + email);
        }
        return email;
    }

    private static String checkPassword(String password) throws VersyBackend.Failure {
        if (password == null || password.length() < VersyBackend.MIN_PASSWORD_CHARS) {
            throw VersyBackend.invalid("generic", "password shorter than " + VersyBackend.MIN_PASSWORD_CHARS);
        }
        return password;
    }

    /** Replaces the media of the same kind ("category" attribute: icon, background). */
    static List<IMedia> replaceMedia(List<IMedia> current, IMedia media, String kind) {
        Map<String, String> attributes = media.getAttributes() != null ? new HashMap<String, String>(media.getAttributes())
                : new HashMap<String, String>();
        attributes.put("category", kind);
        media.setAttributes(attributes);
        List<IMedia> result = new ArrayList<IMedia>();
        for (IMedia old : current) {
            if (old.getAttributes() == null || !kind.equals(old.getAttributes().get("category"))) {
                result.add(old);
            }
        }
        result.add(media);
        return result;
    }

    static BooleanWrapper bool(boolean value) {
        BooleanWrapper wrapper = new BooleanWrapper();
        wrapper.setBoolean(value);
        return wrapper;
    }

    private static LanguageContainer languages(List<String> languages) {
        LanguageContainer container = new LanguageContainer();
        container.setLanguages(new ArrayList<String>(languages));
        return container;
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String hash(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes("utf-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
