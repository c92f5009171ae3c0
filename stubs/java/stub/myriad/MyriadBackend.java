/*
 * Stand-in for Torch's backend "Myriad", the messenger server behind com.lanleria.torch.api.MyriadApi,
 * which cannot be had here. A small HTTP server on 127.0.0.1 serving the POST endpoints of
 * com.lanleria.torch.api.Endpoint that Torch calls, reading and writing JSON through Torch's own
 * com.pritanix.messenger models, with the headers the app sends and reads (SOLSAVIA-VER, TOKEN,
 * PIN, SESSION). It holds everything in memory and computes every answer from what it was sent:
 * registration by phone number (the SMS code it would text goes to its log) with the key exchange
 * of IdentificationCodeUtils, carrier branding, address books, friends, recommended friends,
 * favourites, invites, blocks, users and their private data, conversations, messages and each
 * user's event queue, media upload (PUT) and download.
 *
 * Settings (system properties): myriad.stub.port (or the first argument; default 8086),
 * myriad.stub.minVersion (clients below it get the forced upgrade status) and
 * myriad.stub.maintenance=true (every call gets the maintenance status).
 * On its own: mvn -B -q compile exec:java@myriad   (README.md, "Stand-ins")
 */
package stub.myriad;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.pritanix.messenger.model.addressbook.IFriendActivity;
import com.pritanix.messenger.model.impl.addressbook.Friend;
import com.pritanix.messenger.model.impl.addressbook.FriendActivity;
import com.pritanix.messenger.model.impl.addressbook.ImportAddressBookRequest;
import com.pritanix.messenger.model.impl.addressbook.ImportAddressBookResponse;
import com.pritanix.messenger.model.impl.addressbook.friend.SparseUser;
import com.pritanix.messenger.model.impl.carrier.CarrierPropertiesRequest;
import com.pritanix.messenger.model.impl.carrier.CarrierPropertiesResponse;
import com.pritanix.messenger.model.impl.carrier.Properties;
import com.pritanix.messenger.model.impl.conversation.AddUsersToConversationRequest;
import com.pritanix.messenger.model.impl.conversation.AddUsersToConversationResponse;
import com.pritanix.messenger.model.impl.conversation.ConversationEvent;
import com.pritanix.messenger.model.impl.conversation.ConversationRedirectEvent;
import com.pritanix.messenger.model.impl.conversation.CreateConversationRequest;
import com.pritanix.messenger.model.impl.conversation.CreateConversationResponse;
import com.pritanix.messenger.model.impl.conversation.GetConversationRequest;
import com.pritanix.messenger.model.impl.conversation.GetConversationResponse;
import com.pritanix.messenger.model.impl.conversation.RemoveUsersFromConversationRequest;
import com.pritanix.messenger.model.impl.conversation.RemoveUsersFromConversationResponse;
import com.pritanix.messenger.model.impl.conversation.UsersAddedEvent;
import com.pritanix.messenger.model.impl.conversation.UsersRemovedEvent;
import com.pritanix.messenger.model.impl.event.AddressBookUpdatedEvent;
import com.pritanix.messenger.model.impl.event.Event;
import com.pritanix.messenger.model.impl.event.FriendUpdatedProfileEvent;
import com.pritanix.messenger.model.impl.event.GetPendingEventRequest;
import com.pritanix.messenger.model.impl.event.GetPendingEventResponse;
import com.pritanix.messenger.model.impl.event.RecommendedFriendsEvent;
import com.pritanix.messenger.model.impl.media.MediaUpload;
import com.pritanix.messenger.model.impl.media.RequestMediaDownloadRequest;
import com.pritanix.messenger.model.impl.media.RequestMediaDownloadResponse;
import com.pritanix.messenger.model.impl.media.RequestMediaUploadRequest;
import com.pritanix.messenger.model.impl.media.RequestMediaUploadResponse;
import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;
import com.pritanix.messenger.model.impl.message.ControlMessage;
import com.pritanix.messenger.model.impl.message.Conversation;
import com.pritanix.messenger.model.impl.message.ConversationDetails;
import com.pritanix.messenger.model.impl.message.Message;
import com.pritanix.messenger.model.impl.message.MessageDeliveredEvent;
import com.pritanix.messenger.model.impl.message.send.SendMessageRequest;
import com.pritanix.messenger.model.impl.message.send.SendMessageResponse;
import com.pritanix.messenger.model.impl.register.ConfirmRegistrationRequest;
import com.pritanix.messenger.model.impl.register.ConfirmRegistrationResponse;
import com.pritanix.messenger.model.impl.register.RegisterUserRequest;
import com.pritanix.messenger.model.impl.register.RegisterUserResponse;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.impl.response.error.MessengerError;
import com.pritanix.messenger.model.impl.response.error.MessengerErrorCodes;
import com.pritanix.messenger.model.impl.user.AddFriendRequest;
import com.pritanix.messenger.model.impl.user.AddFriendResponse;
import com.pritanix.messenger.model.impl.user.DeleteRecommendedFriendsRequest;
import com.pritanix.messenger.model.impl.user.DeleteRecommendedFriendsResponse;
import com.pritanix.messenger.model.impl.user.GetAllFriendsActivitiesRequest;
import com.pritanix.messenger.model.impl.user.GetAllFriendsActivitiesResponse;
import com.pritanix.messenger.model.impl.user.GetRecommendedFriendsRequest;
import com.pritanix.messenger.model.impl.user.GetRecommendedFriendsResponse;
import com.pritanix.messenger.model.impl.user.GetUserRequest;
import com.pritanix.messenger.model.impl.user.GetUserResponse;
import com.pritanix.messenger.model.impl.user.GetUsersRequest;
import com.pritanix.messenger.model.impl.user.GetUsersResponse;
import com.pritanix.messenger.model.impl.user.InviteFriendRequest;
import com.pritanix.messenger.model.impl.user.InviteFriendResponse;
import com.pritanix.messenger.model.impl.user.RecommendedFriend;
import com.pritanix.messenger.model.impl.user.UpdateFriendRequest;
import com.pritanix.messenger.model.impl.user.UpdateFriendResponse;
import com.pritanix.messenger.model.impl.user.UpdateUserRequest;
import com.pritanix.messenger.model.impl.user.UpdateUserResponse;
import com.pritanix.messenger.model.impl.user.UpdateUsersAvatarRequest;
import com.pritanix.messenger.model.impl.user.UpdateUsersAvatarResponse;
import com.pritanix.messenger.model.impl.user.block.BlockUserRequest;
import com.pritanix.messenger.model.impl.user.block.BlockUserResponse;
import com.pritanix.messenger.model.impl.user.block.GetBlockedUsersRequest;
import com.pritanix.messenger.model.impl.user.block.GetBlockedUsersResponse;
import com.pritanix.messenger.model.impl.user.block.UnBlockUserRequest;
import com.pritanix.messenger.model.impl.user.block.UnBlockUserResponse;
import com.pritanix.messenger.model.impl.user.data.GetUserPrivateDataRequest;
import com.pritanix.messenger.model.impl.user.data.GetUserPrivateDataResponse;
import com.pritanix.messenger.model.impl.user.data.UpdateUserPrivateDataRequest;
import com.pritanix.messenger.model.impl.user.data.UpdateUserPrivateDataResponse;
import com.pritanix.messenger.model.message.status.IMessageStatus;
import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;
import com.pritanix.messenger.model.user.IClientUser;
import com.pritanix.messenger.model.user.Status;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.pritanix.messenger.model.impl.response.error.MessengerErrorCodes.*;

public class MyriadBackend {

    /** The status codes Torch takes for "upgrade the app" and "down for maintenance" (its R.integer.forced_*_http_error_code). */
    static final int FORCED_UPGRADE = 426;
    static final int MAINTENANCE = 503;
    /** How long /event/getPending holds a poll with nothing to hand out; Torch gives up after 30 s. */
    private static final long POLL_HOLD_MS = 20000;

    private static final Logger LOG = Logger.getLogger("stub.myriad");

    /** Configured as MyriadApi configures its mapper, so both ends read each other's JSON alike. */
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Route<?, ?>> routes = new HashMap<>();
    private final String minimumVersion;
    private final boolean maintenance;
    private HttpServer server;
    private ExecutorService executor;

    // everything below is guarded by this
    private final Map<String, Registration> registrations = new HashMap<>();
    private final Map<String, String> textedCodes = new HashMap<>();
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Account> accountsByMsisdn = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, Chat> chats = new HashMap<>();
    private final Map<String, StoredMedia> media = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("myriad.stub.port", 8086));
    }

    /** Starts a stand-in on 127.0.0.1 with the settings of the system properties. */
    public static MyriadBackend start(int port) throws IOException {
        MyriadBackend backend = new MyriadBackend(System.getProperty("myriad.stub.minVersion"),
                Boolean.getBoolean("myriad.stub.maintenance"));
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.executor = Executors.newCachedThreadPool();
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        LOG.info("Myriad stand-in on http://127.0.0.1:" + port + (backend.maintenance ? ", in maintenance" : "")
                + (backend.minimumVersion != null ? ", minimum client version " + backend.minimumVersion : ""));
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The code last texted to the number (it is written to the log as well). */
    public synchronized String textedCode(String msisdn) {
        return textedCodes.get(msisdn);
    }

    private MyriadBackend(String minimumVersion, boolean maintenance) {
        this.minimumVersion = minimumVersion == null || minimumVersion.isEmpty() ? null : minimumVersion;
        this.maintenance = maintenance;
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        route("/register/registerUser", false, RegisterUserRequest.class, RegisterUserResponse.class, this::registerUser);
        route("/register/confirmRegistration", false, ConfirmRegistrationRequest.class, ConfirmRegistrationResponse.class, this::confirmRegistration);
        route("/carrier/getCarrier", false, CarrierPropertiesRequest.class, CarrierPropertiesResponse.class, this::getCarrier);
        route("/user/import/addressbook", true, ImportAddressBookRequest.class, ImportAddressBookResponse.class, this::importAddressBook);
        route("/friend/get/all", true, GetAllFriendsActivitiesRequest.class, GetAllFriendsActivitiesResponse.class, this::getAllFriends);
        route("/friend/get/recommended", true, GetRecommendedFriendsRequest.class, GetRecommendedFriendsResponse.class, this::getRecommendedFriends);
        route("/friend/add", true, AddFriendRequest.class, AddFriendResponse.class, this::addFriend);
        route("/friend/delete/recommended", true, DeleteRecommendedFriendsRequest.class, DeleteRecommendedFriendsResponse.class, this::deleteRecommended);
        route("/friend/update", true, UpdateFriendRequest.class, UpdateFriendResponse.class, this::updateFriend);
        route("/friend/invite", true, InviteFriendRequest.class, InviteFriendResponse.class, this::inviteFriend);
        route("/user/get", true, GetUserRequest.class, GetUserResponse.class, this::getUser);
        route("/user/get/list", true, GetUsersRequest.class, GetUsersResponse.class, this::getUsers);
        route("/user/update", true, UpdateUserRequest.class, UpdateUserResponse.class, this::updateUser);
        route("/user/public/update/avatar", true, UpdateUsersAvatarRequest.class, UpdateUsersAvatarResponse.class, this::updateAvatar);
        route("/user/private/get", true, GetUserPrivateDataRequest.class, GetUserPrivateDataResponse.class, this::getPrivateData);
        route("/user/private/update", true, UpdateUserPrivateDataRequest.class, UpdateUserPrivateDataResponse.class, this::updatePrivateData);
        route("/user/block", true, BlockUserRequest.class, BlockUserResponse.class, this::block);
        route("/user/unblock", true, UnBlockUserRequest.class, UnBlockUserResponse.class, this::unblock);
        route("/user/get/blocked", true, GetBlockedUsersRequest.class, GetBlockedUsersResponse.class, this::getBlocked);
        route("/conversations/create", true, CreateConversationRequest.class, CreateConversationResponse.class, this::createConversation);
        route("/conversations/get", true, GetConversationRequest.class, GetConversationResponse.class, this::getConversation);
        route("/conversations/add/users", true, AddUsersToConversationRequest.class, AddUsersToConversationResponse.class, this::addUsers);
        route("/conversations/delete/users", true, RemoveUsersFromConversationRequest.class, RemoveUsersFromConversationResponse.class, this::removeUsers);
        route("/message/send", true, SendMessageRequest.class, SendMessageResponse.class, this::sendMessage);
        route("/event/getPending", true, GetPendingEventRequest.class, GetPendingEventResponse.class, this::getPending);
        route("/media/request", true, RequestMediaUploadRequest.class, RequestMediaUploadResponse.class, this::requestUpload);
        route("/media/get/downloadurl", true, RequestMediaDownloadRequest.class, RequestMediaDownloadResponse.class, this::downloadUrl);
    }

    // HTTP ////////////////////////////////////////////////////////////////////////////////////////

    private interface Handler<A, B extends MessengerResponse> {
        void handle(Account me, A request, B response, String baseUrl) throws Exception;
    }

    private static final class Route<A, B extends MessengerResponse> {
        final boolean needsRegistration;
        final Class<A> requestClass;
        final Class<B> responseClass;
        final Handler<A, B> handler;

        Route(boolean needsRegistration, Class<A> requestClass, Class<B> responseClass, Handler<A, B> handler) {
            this.needsRegistration = needsRegistration;
            this.requestClass = requestClass;
            this.responseClass = responseClass;
            this.handler = handler;
        }
    }

    private <A, B extends MessengerResponse> void route(String path, boolean needsRegistration, Class<A> requestClass,
                                                        Class<B> responseClass, Handler<A, B> handler) {
        routes.put(path, new Route<>(needsRegistration, requestClass, responseClass, handler));
    }

    private void handle(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Route<?, ?> route = routes.get(path);
            if ("POST".equals(method) && route != null) {
                if (maintenance) {
                    send(exchange, MAINTENANCE, null, null);
                } else if (isBelowMinimum(exchange.getRequestHeaders().getFirst("SOLSAVIA-VER"))) {
                    send(exchange, FORCED_UPGRADE, null, null);
                } else {
                    answer(exchange, route);
                }
            } else if ("PUT".equals(method) && path.startsWith("/media/upload/")) {
                upload(exchange, path.substring("/media/upload/".length()));
            } else if ("GET".equals(method) && path.startsWith("/media/")) {
                StoredMedia stored;
                synchronized (this) {
                    stored = media.get(path.substring("/media/".length()));
                }
                send(exchange, stored == null || stored.bytes == null ? 404 : 200, stored == null ? null : stored.mimeType,
                        stored == null ? null : stored.bytes);
            } else if ("GET".equals(method) && path.matches("/branding/[\\w-]+\\.png")) {
                InputStream asset = MyriadBackend.class.getResourceAsStream(path.substring(1));
                send(exchange, asset == null ? 404 : 200, "image/png", asset == null ? null : readAll(asset));
            } else {
                send(exchange, 404, null, null);
            }
        } catch (Exception e) {
            // when stopping, a held poll has nobody to answer
            if (!executor.isShutdown()) {
                LOG.log(Level.WARNING, "Failed to answer " + exchange.getRequestURI(), e);
                try {
                    send(exchange, 500, null, null);
                } catch (IOException ignored) {
                    // the client has gone
                }
            }
        } finally {
            exchange.close();
        }
    }

    private <A, B extends MessengerResponse> void answer(HttpExchange exchange, Route<A, B> route) throws Exception {
        A request;
        try {
            request = mapper.readValue(exchange.getRequestBody(), route.requestClass);
        } catch (JsonProcessingException e) {
            send(exchange, 400, null, null);
            return;
        }
        B response = route.responseClass.newInstance();
        String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        synchronized (this) {
            Account me = null;
            if (route.needsRegistration) {
                me = accountsByToken.get(exchange.getRequestHeaders().getFirst("TOKEN"));
                if (me == null || !me.pin.equals(exchange.getRequestHeaders().getFirst("PIN"))) {
                    me = null;
                    error(response, INVALID_USER_ID);
                } else if (!me.session.equals(exchange.getRequestHeaders().getFirst("SESSION"))) {
                    me.session = newId();
                }
            }
            if (!route.needsRegistration || me != null) {
                if (me != null) {
                    response.setSessionId(me.session);
                }
                route.handler.handle(me, request, response, baseUrl);
            }
            body = mapper.writeValueAsBytes(response);
            if (me != null) {
                // after the answer, so a user's first call still sees the last access before it
                me.user.setLastAccessTime(new Date());
            }
        }
        if (response.getSessionId() != null) {
            exchange.getResponseHeaders().set("Session", response.getSessionId());
        }
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private void upload(HttpExchange exchange, String mediaId) throws IOException {
        byte[] bytes = readAll(exchange.getRequestBody());
        boolean known;
        synchronized (this) {
            StoredMedia stored = media.get(mediaId);
            known = stored != null;
            if (known) {
                stored.bytes = bytes;
            }
        }
        send(exchange, known ? 200 : 404, null, null);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /** Dotted versions compared number by number: "1.0" is below "1.0.1" and "1.2" below "1.10". */
    private boolean isBelowMinimum(String version) {
        if (minimumVersion == null) {
            return false;
        }
        if (version == null) {
            return true;
        }
        String[] have = version.split("\\.");
        String[] need = minimumVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int h = i < have.length ? leadingNumber(have[i]) : 0;
            int n = i < need.length ? leadingNumber(need[i]) : 0;
            if (h != n) {
                return h < n;
            }
        }
        return false;
    }

    private static int leadingNumber(String part) {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static void error(MessengerResponse response, MessengerErrorCodes code) {
        response.addError(new MessengerError(code.getCode(), code.getDescription()));
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    // Registration and carrier ////////////////////////////////////////////////////////////////////

    private void registerUser(Account none, RegisterUserRequest request, RegisterUserResponse response, String baseUrl)
            throws Exception {
        String msisdn = request.getMsisdn();
        if (msisdn == null || !msisdn.matches("\\+[1-9]\\d{6,14}")) {
            error(response, INVALID_MSISDN_FORMAT);
            return;
        }
        Registration registration = new Registration(request);
        registrations.put(msisdn, registration);
        textedCodes.put(msisdn, registration.code.toString());
        LOG.info("SMS to " + msisdn + ": " + registration.code);
        response.setEncodedKey(registration.encodedKey());
    }

    private void confirmRegistration(Account none, ConfirmRegistrationRequest request, ConfirmRegistrationResponse response,
                                     String baseUrl) {
        String msisdn = request.getMsisdn();
        Registration registration = msisdn == null ? null : registrations.get(msisdn);
        String decrypted = registration == null ? null : registration.decryptMsisdn(request.getEncodedMsisdn());
        if (registration == null) {
            error(response, REGISTRATION_FAILURE);
        } else if (decrypted == null) {
            error(response, CIPHER_DECODE_FAILURE);
        } else if (!decrypted.equals(msisdn)) {
            error(response, REGISTRATION_FAILURE);
        } else {
            registrations.remove(msisdn);
            Account account = accountsByMsisdn.get(msisdn);
            if (account == null) {
                account = new Account(newId(), registration.request);
                accountsById.put(account.id(), account);
                accountsByMsisdn.put(msisdn, account);
                // whoever has the number in their address book has a new friend
                for (Account other : accountsById.values()) {
                    if (other != account && other.knows(account)) {
                        queue(other, new AddressBookUpdatedEvent());
                    }
                }
            } else {
                accountsByToken.remove(account.token);
            }
            account.token = newId();
            account.pin = registration.code.toString();
            account.session = newId();
            accountsByToken.put(account.token, account);
            response.setRegistrationToken(account.token);
            response.setSessionId(account.session);
        }
    }

    /** One carrier, the SIM's, whose branding assets this stand-in serves under /branding/. */
    private void getCarrier(Account none, CarrierPropertiesRequest request, CarrierPropertiesResponse response, String baseUrl) {
        if (request.getCountryCodeIso() == null) {
            error(response, MISSING_REQUEST_PROPERTIES);
            return;
        }
        Properties carrier = new Properties();
        carrier.setCarrierId(request.getCountryCodeIso() + "-" + request.getCarrierName());
        carrier.setName(request.getCarrierName());
        carrier.setCountryIso(request.getCountryCodeIso());
        carrier.setDomain(request.getDomain());
        carrier.setAppSplashBrandingUrl(baseUrl + "/branding/");
        response.setProperties(Collections.singletonList(carrier));
    }

    // Address book, friends, recommendations, invites, blocks /////////////////////////////////////

    private void importAddressBook(Account me, ImportAddressBookRequest request, ImportAddressBookResponse response,
                                   String baseUrl) {
        if (request.getAddressBookEntries() == null) {
            error(response, REQUEST_ELEMENT_NOT_FOUND);
            return;
        }
        for (SparseUser entry : request.getAddressBookEntries()) {
            if (entry != null && entry.getExternalId() != null) {
                me.addressBook.put(entry.getExternalId(), entry);
                Account other = accountsByMsisdn.get(entry.getExternalId());
                if (other != null && recommends(me, other)) {
                    RecommendedFriendsEvent event = new RecommendedFriendsEvent();
                    event.setRecommendedFriends(Collections.singletonList(recommended(me)));
                    queue(other, event);
                }
            }
        }
        queue(me, new AddressBookUpdatedEvent());
    }

    private void getAllFriends(Account me, GetAllFriendsActivitiesRequest request, GetAllFriendsActivitiesResponse response,
                               String baseUrl) {
        List<IFriendActivity> activities = new ArrayList<>();
        for (SparseUser entry : me.addressBook.values()) {
            Account friend = accountsByMsisdn.get(entry.getExternalId());
            if (friend == null) {
                activities.add(created(me, entry));
            } else if (friend != me) {
                activities.add(activity(me, entry, friend));
            }
        }
        response.setFriendActivities(activities);
    }

    /** An address book entry who is no user yet (CREATED, to be invited), under a friend id that stays the same for the number. */
    private static FriendActivity created(Account me, SparseUser entry) {
        Friend link = new Friend(me.id(), UUID.nameUUIDFromBytes(entry.getExternalId().getBytes()).toString());
        link.setNickname(entry.getNickname());
        link.setFavourite(entry.isFavourite());
        FriendActivity activity = new FriendActivity();
        activity.setFriend(link);
        activity.setLastConnected(new Date(0));
        activity.setExternalId(entry.getExternalId());
        activity.setStatus(Status.CREATED.name());
        return activity;
    }

    /** Users who have this user's number but whose number this user has not (nor ignored or blocked). */
    private void getRecommendedFriends(Account me, GetRecommendedFriendsRequest request, GetRecommendedFriendsResponse response,
                                       String baseUrl) {
        List<IRecommendedFriend> recommendedFriends = new ArrayList<>();
        for (Account other : accountsById.values()) {
            if (recommends(other, me)) {
                recommendedFriends.add(recommended(other));
            }
        }
        response.setRecommendedFriends(recommendedFriends);
    }

    private void addFriend(Account me, AddFriendRequest request, AddFriendResponse response, String baseUrl) {
        SparseUser entry = request.getFriend();
        Account friend = entry == null || entry.getExternalId() == null ? null : accountsByMsisdn.get(entry.getExternalId());
        if (entry == null || entry.getExternalId() == null) {
            error(response, REQUEST_ELEMENT_NOT_FOUND);
        } else if (friend == me) {
            error(response, ADD_SELF_TO_ADDRESS_BOOK_INVALID);
        } else if (friend == null) {
            error(response, ADD_UNREGISTERED_FRIENDS_FAILURE);
        } else if (me.knows(friend)) {
            error(response, ADD_DUPLICATE_ENTRY_ADDRESS_BOOK_FAILURE);
        } else {
            me.addressBook.put(entry.getExternalId(), entry);
            response.setFriendActivity(activity(me, entry, friend));
        }
    }

    private void deleteRecommended(Account me, DeleteRecommendedFriendsRequest request, DeleteRecommendedFriendsResponse response,
                                   String baseUrl) {
        if (request.getRecFriendIds() == null) {
            error(response, REQUEST_ELEMENT_NOT_FOUND);
        } else {
            me.ignoredRecommendations.addAll(request.getRecFriendIds());
        }
    }

    /** Favourite flag and nickname of an address book entry, named by the friend's user id. */
    private void updateFriend(Account me, UpdateFriendRequest request, UpdateFriendResponse response, String baseUrl) {
        Friend friend = request.getFriend();
        Account account = friend == null ? null : accountsById.get(friend.getFriendId());
        SparseUser entry = account == null ? null : me.addressBook.get(account.msisdn());
        if (entry == null) {
            error(response, UPDATE_ENTRY_ADDRESS_BOOK_FAILURE);
        } else {
            entry.setFavourite(friend.isFavourite());
            if (friend.getNickname() != null) {
                entry.setNickname(friend.getNickname());
            }
        }
    }

    private void inviteFriend(Account me, InviteFriendRequest request, InviteFriendResponse response, String baseUrl) {
        if (request.getExternalId() == null) {
            error(response, REQUEST_ELEMENT_NOT_FOUND);
        } else {
            me.invited.add(request.getExternalId());
            LOG.info("SMS to " + request.getExternalId() + ": invitation from " + me.msisdn());
        }
    }

    private void block(Account me, BlockUserRequest request, BlockUserResponse response, String baseUrl) {
        Account blocked = accountsById.get(request.getBlockedUserId());
        if (blocked == null || blocked == me) {
            error(response, BLOCK_USER_FAILURE);
        } else {
            me.blocked.add(blocked.id());
        }
    }

    private void unblock(Account me, UnBlockUserRequest request, UnBlockUserResponse response, String baseUrl) {
        if (!me.blocked.remove(request.getBlockedUserId())) {
            error(response, UNBLOCK_USER_FAILURE);
        }
    }

    private void getBlocked(Account me, GetBlockedUsersRequest request, GetBlockedUsersResponse response, String baseUrl) {
        response.setBlockedUsers(users(me.blocked));
    }

    /** Whether the first user, having the second's number, is recommended to the second. */
    private static boolean recommends(Account from, Account to) {
        return from != to && from.knows(to) && !to.knows(from)
                && !to.ignoredRecommendations.contains(from.id()) && !to.blocked.contains(from.id());
    }

    private static RecommendedFriend recommended(Account account) {
        RecommendedFriend recommended = new RecommendedFriend();
        recommended.setId(account.id());
        recommended.setNickname(account.user.getDisplayName());
        recommended.setAvatarUrl(account.user.getAvatarUrl());
        recommended.setExternalId(account.msisdn());
        return recommended;
    }

    private static FriendActivity activity(Account me, SparseUser entry, Account friend) {
        Friend link = new Friend(me.id(), friend.id());
        link.setNickname(entry.getNickname());
        link.setFavourite(entry.isFavourite());
        FriendActivity activity = new FriendActivity();
        activity.setFriend(link);
        activity.setLastConnected(friend.user.getLastAccessTime());
        activity.setAvatarUrl(friend.user.getAvatarUrl());
        activity.setExternalId(friend.msisdn());
        activity.setStatus(me.blocked.contains(friend.id()) ? Status.BLOCKED.name() : friend.user.getStatus());
        return activity;
    }

    // Users and private data //////////////////////////////////////////////////////////////////////

    /** A user named by id or by number (Torch asks for itself, and for a friend's update, by number). */
    private void getUser(Account me, GetUserRequest request, GetUserResponse response, String baseUrl) {
        Account account = accountsById.get(request.getUserId());
        if (account == null) {
            account = accountsByMsisdn.get(request.getUserId());
        }
        if (account == null) {
            error(response, USER_NOT_FOUND);
        } else {
            response.setUser(account.user);
        }
    }

    private void getUsers(Account me, GetUsersRequest request, GetUsersResponse response, String baseUrl) {
        if (request.getUserIds() == null) {
            error(response, REQUEST_ELEMENT_NOT_FOUND);
        } else {
            response.setUsers(users(request.getUserIds()));
        }
    }

    private void updateUser(Account me, UpdateUserRequest request, UpdateUserResponse response, String baseUrl) {
        if (request.getId() != null && !request.getId().equals(me.id())) {
            error(response, UPDATE_USER_FAILURE);
            return;
        }
        me.user.setDisplayName(request.getDisplayName());
        me.user.setEmailAddress(request.getEmailAddress());
        me.user.setAvatarUrl(request.getAvatarUrl());
        me.user.setLanguage(request.getLanguage());
        profileUpdated(me);
    }

    private void updateAvatar(Account me, UpdateUsersAvatarRequest request, UpdateUsersAvatarResponse response, String baseUrl) {
        StoredMedia stored = media.get(request.getMediaUploadId());
        if (stored == null || stored.bytes == null || !stored.owner.equals(me.id())) {
            error(response, UPDATE_USER_AVATAR_FAILURE);
        } else {
            me.user.setAvatarUrl(baseUrl + "/media/" + request.getMediaUploadId());
            response.setAvatarUrl(me.user.getAvatarUrl());
            profileUpdated(me);
        }
    }

    private void getPrivateData(Account me, GetUserPrivateDataRequest request, GetUserPrivateDataResponse response,
                                String baseUrl) {
        response.setUserPrivateData(me.privateData);
    }

    private void updatePrivateData(Account me, UpdateUserPrivateDataRequest request, UpdateUserPrivateDataResponse response,
                                   String baseUrl) {
        if (request.getId() != null && !request.getId().equals(me.id())) {
            error(response, UPDATE_USER_PRIVATE_DATA_FAILURE);
            return;
        }
        me.privateData.setFirstName(request.getFirstName());
        me.privateData.setSecondName(request.getSecondName());
        me.privateData.setLocale(request.getLocale());
        me.privateData.setOperatorName(request.getOperatorName());
        me.privateData.setOperatorCode(request.getOperatorCode());
        me.privateData.setCountryCode(request.getCountryCode());
        me.privateData.setClientType(request.getClientType());
        me.privateData.setGCMRegistrationId(request.getGCMRegistrationId());
    }

    /** Tells everyone who has the user's number that the profile changed. */
    private void profileUpdated(Account me) {
        for (Account other : accountsById.values()) {
            if (other != me && other.knows(me)) {
                FriendUpdatedProfileEvent event = new FriendUpdatedProfileEvent();
                event.setFriendId(me.id());
                queue(other, event);
            }
        }
    }

    private List<IClientUser> users(Iterable<String> ids) {
        List<IClientUser> users = new ArrayList<>();
        for (String id : ids) {
            Account account = accountsById.get(id);
            if (account != null) {
                users.add(account.user);
            }
        }
        return users;
    }

    // Conversations and messages //////////////////////////////////////////////////////////////////

    private static final class Chat {
        final Conversation conversation = new Conversation();
        final Set<String> members = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();

        Chat(String id, List<String> memberIds) {
            conversation.setId(id);
            conversation.setCreated(new Date());
            members.addAll(memberIds);
            touch();
        }

        String id() {
            return conversation.getId();
        }

        void touch() {
            conversation.setRecipients(members.toArray(new String[0]));
            conversation.setUpdated(new Date());
        }
    }

    /**
     * A conversation by id. A one-to-one id is the two user ids, the lower first, joined by "_"
     * (the app's ConversationUtils): its conversation starts with its first use. Group ids hold no "_".
     */
    private Chat chat(String id) {
        Chat chat = id == null ? null : chats.get(id);
        if (chat == null && id != null && id.contains("_")) {
            String[] ids = id.split("_");
            if (ids.length == 2 && ids[0].compareTo(ids[1]) < 0
                    && accountsById.containsKey(ids[0]) && accountsById.containsKey(ids[1])) {
                chat = new Chat(id, Arrays.asList(ids));
                chats.put(id, chat);
            }
        }
        return chat;
    }

    private void createConversation(Account me, CreateConversationRequest request, CreateConversationResponse response,
                                    String baseUrl) throws JsonProcessingException {
        if (!checkRecipients(request.getRecipients(), response)) {
            return;
        }
        Chat parent = null;
        if (request.getParentConversationId() != null) {
            parent = chat(request.getParentConversationId());
            if (parent == null || !parent.members.contains(me.id())) {
                error(response, GET_CONVERSATION_FAILURE);
                return;
            }
        }
        List<String> members = new ArrayList<>();
        members.add(me.id());
        members.addAll(Arrays.asList(request.getRecipients()));
        Chat chat = new Chat(newId(), members);
        chats.put(chat.id(), chat);
        if (parent != null) {
            // the one-to-one conversation became this group: its other member moves over
            ConversationRedirectEvent redirect = new ConversationRedirectEvent();
            redirect.setConversationId(parent.id());
            redirect.setNewConversationId(chat.id());
            control(me, parent, redirect);
        }
        response.setConversation(chat.conversation);
    }

    private void getConversation(Account me, GetConversationRequest request, GetConversationResponse response, String baseUrl) {
        Chat chat = chat(request.getConversationId());
        if (chat == null || !chat.members.contains(me.id())) {
            error(response, GET_CONVERSATION_FAILURE);
            return;
        }
        ConversationDetails details = new ConversationDetails();
        details.setConversation(chat.conversation);
        if (!chat.messages.isEmpty()) {
            details.setLastMessage(new ClientReceiveMessage(chat.messages.get(chat.messages.size() - 1)));
        }
        // unread: what still waits for this user's next /event/getPending
        for (ClientReceiveMessage waiting : me.messages) {
            if (chat.id().equals(waiting.getConversationId())) {
                if (waiting.isControlType()) {
                    details.setUnreadControlMessageCount(details.getUnreadControlMessageCount() + 1);
                } else {
                    details.setUnreadMessageCount(details.getUnreadMessageCount() + 1);
                }
            }
        }
        response.setConversation(details);
    }

    private void addUsers(Account me, AddUsersToConversationRequest request, AddUsersToConversationResponse response,
                          String baseUrl) throws JsonProcessingException {
        Chat chat = chat(request.getConversationId());
        if (chat == null || !chat.members.contains(me.id()) || chat.id().contains("_")) {
            error(response, ADD_USERS_TO_CONVERSATION_FAILURE);
        } else if (checkRecipients(request.getRecipients(), response)) {
            List<String> added = new ArrayList<>();
            for (String id : request.getRecipients()) {
                if (!chat.members.contains(id) && !added.contains(id)) {
                    added.add(id);
                }
            }
            if (!added.isEmpty()) {
                // told to those already in it; the new members learn of it from its messages
                UsersAddedEvent event = new UsersAddedEvent();
                event.setConversationId(chat.id());
                event.setUserIds(added.toArray(new String[0]));
                control(me, chat, event);
                chat.members.addAll(added);
                chat.touch();
            }
        }
    }

    private void removeUsers(Account me, RemoveUsersFromConversationRequest request, RemoveUsersFromConversationResponse response,
                             String baseUrl) throws JsonProcessingException {
        Chat chat = chat(request.getConversationId());
        if (chat == null || !chat.members.contains(me.id())) {
            error(response, REMOVE_USERS_FROM_CONVERSATION_FAILURE);
        } else if (request.getRecipients() == null) {
            error(response, NULL_RECIPIENT_LIST);
        } else {
            List<String> removed = new ArrayList<>();
            for (String id : request.getRecipients()) {
                if (chat.members.remove(id)) {
                    removed.add(id);
                }
            }
            if (!removed.isEmpty()) {
                chat.touch();
                UsersRemovedEvent event = new UsersRemovedEvent();
                event.setConversationId(chat.id());
                event.setUserIds(removed.toArray(new String[0]));
                control(me, chat, event);
            }
        }
    }

    private boolean checkRecipients(String[] recipients, MessengerResponse response) {
        if (recipients == null) {
            error(response, NULL_RECIPIENT_LIST);
        } else if (recipients.length == 0) {
            error(response, EMPTY_RECIPIENT_LIST);
        } else {
            for (String id : recipients) {
                if (id == null || id.isEmpty()) {
                    error(response, EMPTY_RECIPIENT_ELEMENT);
                } else if (!accountsById.containsKey(id)) {
                    error(response, INVALID_RECIPIENT);
                }
            }
        }
        return !response.hasErrors();
    }

    private void sendMessage(Account me, SendMessageRequest request, SendMessageResponse response, String baseUrl) {
        if (request.getMessage() == null) {
            error(response, MESSAGE_CONVERSION_FAILURE);
            return;
        }
        Chat chat = chat(request.getMessage().getConversationId());
        if (chat == null || !chat.members.contains(me.id())) {
            error(response, INVALID_RECIPIENT);
            return;
        }
        Message message = new Message(request.getMessage());
        message.setConversationId(chat.id());
        deliver(me, chat, message);
        response.setMessageId(message.getId());
    }

    /** A conversation event, sent to the conversation's members as a control message. */
    private void control(Account from, Chat chat, ConversationEvent event) throws JsonProcessingException {
        event.setId(newId());
        event.setCreated(new Date());
        ControlMessage message = new ControlMessage();
        message.setConversationId(chat.id());
        message.setMessage(mapper.writeValueAsString(event));
        deliver(from, chat, message);
    }

    /** Keeps the message and puts a copy in the queue of every other member who has not blocked the sender. */
    private void deliver(Account from, Chat chat, Message message) {
        message.setId(newId());
        message.setFrom(from.id());
        message.setCreated(new Date());
        message.setDeliveryStatusFromStatus(IMessageStatus.STATUS.PENDING);
        chat.messages.add(message);
        chat.conversation.setUpdated(message.getCreated());
        for (String memberId : chat.members) {
            Account member = accountsById.get(memberId);
            if (member != from && !member.blocked.contains(from.id())) {
                member.messages.add(new ClientReceiveMessage(message));
            }
        }
        notifyAll();
    }

    private void queue(Account to, Event event) {
        event.setId(newId());
        event.setCreated(new Date());
        to.events.add(event);
        notifyAll();
    }

    /**
     * Hands out, and forgets, what waits for the user, holding the poll open while there is
     * nothing. Each message handed out is delivered: its sender gets a MessageDeliveredEvent.
     */
    private void getPending(Account me, GetPendingEventRequest request, GetPendingEventResponse response, String baseUrl) {
        long until = System.currentTimeMillis() + POLL_HOLD_MS;
        try {
            for (long left = POLL_HOLD_MS; me.events.isEmpty() && me.messages.isEmpty() && left > 0;
                 left = until - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            // stopping: answer with what there is
            Thread.currentThread().interrupt();
        }
        response.setEvents(new ArrayList<>(me.events));
        response.setMessages(new ArrayList<>(me.messages));
        me.events.clear();
        me.messages.clear();
        for (ClientReceiveMessage message : response.getMessages()) {
            message.setDeliveryStatus(String.valueOf(IMessageStatus.STATUS.DELIVERED.getFlag()));
            Account sender = accountsById.get(message.getFrom());
            if (!message.isControlType() && sender != null) {
                MessageDeliveredEvent delivered = new MessageDeliveredEvent();
                delivered.setMessageId(message.getId());
                delivered.setMessageRecipient(me.id());
                queue(sender, delivered);
            }
        }
    }

    // Media ///////////////////////////////////////////////////////////////////////////////////////

    private static final class StoredMedia {
        final String owner;
        final String mimeType;
        byte[] bytes;

        StoredMedia(String owner, String mimeType) {
            this.owner = owner;
            this.mimeType = mimeType;
        }
    }

    /** A media id and the URL to PUT the file to. */
    private void requestUpload(Account me, RequestMediaUploadRequest request, RequestMediaUploadResponse response, String baseUrl) {
        if (request.getMimeType() == null) {
            error(response, REQUEST_MEDIA_UPLOAD_FAILURE);
            return;
        }
        MediaUpload upload = new MediaUpload();
        upload.setId(newId());
        upload.setUrl(baseUrl + "/media/upload/" + upload.getId());
        media.put(upload.getId(), new StoredMedia(me.id(), request.getMimeType()));
        response.setMediaUpload(upload);
    }

    private void downloadUrl(Account me, RequestMediaDownloadRequest request, RequestMediaDownloadResponse response, String baseUrl) {
        StoredMedia stored = request.getMediaId() == null ? null : media.get(request.getMediaId());
        if (request.getMediaId() == null) {
            error(response, MEDIA_ID_NULL);
        } else if (stored == null || stored.bytes == null) {
            error(response, REQUEST_MEDIA_DOWNLOAD_FAILURE);
        } else {
            response.setMediaURL(baseUrl + "/media/" + request.getMediaId());
        }
    }
}
