/*
 * Stand-in for Versy's REST backend, the server behind R.string.unsecure_api_endpoint /
 * secure_api_endpoint and the image resize service (image.resize.endpoint), which cannot be had
 * here. A plain HTTP server on 127.0.0.1 that serves every method and path the app's network tasks
 * (com.pritanix.versyplus.network.task) call, reading and writing JSON through the app's own
 * io.swagger.client.model classes, and holding users, sessions, communities, memberships, posts,
 * replies, likes, direct messages, blocks, reports, notifications and uploaded media in memory.
 * Every answer is computed from what it was sent. It keeps the rules the app relies on: a
 * Session-Token handed out and rotated on sign-in, "Authorization: Bearer" required on restricted
 * calls, 205/304 for a poll with nothing new, and error statuses with VersyErrorInfo bodies.
 * Confirmation and password reset tokens, which the real backend e-mails, are written to its log.
 * Push (GCM) is not part of it.
 *
 * Run on its own: mvn -B -q compile exec:java -Dexec.mainClass=stub.versy.VersyBackend
 * (port: first argument or system property versy.stub.port, default 8085). Tests call start(port)
 * and stop().
 */
package stub.versy;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.VersyError;
import io.swagger.client.model.VersyErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server: routing to the path families (Accounts, Communities, Contents, Assets), sessions,
 * bearer tokens and error bodies.
 */
public final class VersyBackend {

    public static final int DEFAULT_PORT = 8085;

    // The rules the server enforces, also handed to the app by /config/get
    static final int MIN_PASSWORD_CHARS = 6;
    static final int MAX_CATEGORIES = 50;
    static final int MIN_CATEGORIES = 1;
    static final int MAX_CATEGORIES_PER_CONTENT = 3;
    static final int MIN_CATEGORIES_PER_CONTENT = 1;
    static final int MAX_MESSAGE_CHARS = 1000;
    static final long TOKEN_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;

    // Error codes the app parses (ServerResponseUtils)
    static final int NO_MATCHING_REGISTRATION = 100001;
    static final int USER_ALREADY_REGISTERED = 100002;
    static final int CONFIRM_REGISTRATION_EXPIRED = 100003;
    static final int CONFIRM_REGISTRATION_FAILED = 100004;
    static final int RESET_PASSWORD_EXPIRED = 100006;
    static final int RESET_PASSWORD_FAILED = 100007;
    static final int EMAIL_ADDRESS_IN_USE = 100008;
    static final int EMAIL_ADDRESS_REQUIRED = 100009;
    static final int ACCOUNT_INACTIVE = 100010;
    static final int USER_REMOVED_FROM_PRIVATE_CHAT = 4001;
    static final int TOO_MANY_BOOKMARKS = 5001;
    static final int TOO_FEW_BOOKMARKS = 5002;
    static final int POST_TOO_FEW_CATEGORIES = 6001;
    static final int POST_TOO_MANY_CATEGORIES = 6002;

    /** Paths open without a bearer token (the tasks that say isRestrictedEndpoint false, and media). */
    private static final String[] OPEN_PATHS = {"/registration/", "/identity/", "/config/get", "/default/category/get",
            "/category/firstuse/", "/media/upload/", "/media/download/", "/resize/"};

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Configured as the app's JSONUtils mapper, so what one side writes the other reads. */
    final ObjectMapper json = new ObjectMapper();
    final Store store = new Store();
    private final int port;
    private final HttpServer server;
    private final Handler[] handlers;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("versy.stub.port", DEFAULT_PORT);
        start(port);
    }

    public static VersyBackend start(int port) throws IOException {
        VersyBackend backend = new VersyBackend(port);
        backend.server.start();
        log("listening on " + backend.baseUrl());
        return backend;
    }

    public void stop() {
        server.stop(0);
        log("stopped");
    }

    private VersyBackend(int port) throws IOException {
        this.port = port;
        json.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        json.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        handlers = new Handler[] {new Accounts(this), new Communities(this), new Contents(this), new Assets(this)};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** The sign-up confirmation token e-mailed to the address while it is unconfirmed (it is in the log as well). */
    public String confirmationToken(String email) {
        synchronized (store) {
            Store.User user = store.userByEmail(email);
            return user != null ? user.confirmToken : null;
        }
    }

    /** The password reset token e-mailed to the address while it is unused (it is in the log as well). */
    public String resetToken(String email) {
        synchronized (store) {
            Store.User user = store.userByEmail(email);
            return user != null ? user.resetToken : null;
        }
    }

    /** Adds a campaign, as the operator's console does; a new.campaign.alert push names the id it returns. */
    public String addCampaign(Map<String, Object> properties) {
        synchronized (store) {
            Store.Campaign campaign = new Store.Campaign();
            campaign.properties = new HashMap<String, Object>(properties);
            String id = store.newId("campaign:");
            store.campaigns.put(id, campaign);
            return id;
        }
    }

    /** The clicks on the campaign's action that the app reported (CampaignClickEvent). */
    public int campaignClicks(String id) {
        synchronized (store) {
            return store.campaigns.get(id).clicks;
        }
    }

    /** The reports received, as "reporter -> reported entity: reason" (a moderator reads them). */
    public List<String> reports() {
        synchronized (store) {
            return new ArrayList<String>(store.reports);
        }
    }

    /** How often the app reported the post seen. */
    public long impressions(String contentId) {
        synchronized (store) {
            Store.Content content = store.contents.get(contentId);
            return content != null ? content.impressions : 0;
        }
    }

    /** The campaign the user's sign-up came from, as the app sent it. */
    public String campaignCode(String email) {
        synchronized (store) {
            Store.User user = store.userByEmail(email);
            return user != null ? user.campaignCode : null;
        }
    }

    /** How many events of the type the app has reported (/reporting/catchEmitAuthenticated). */
    public int events(String type) {
        synchronized (store) {
            Integer count = store.events.get(type);
            return count != null ? count : 0;
        }
    }

    String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    static void log(String message) {
        System.out.println("[versy-stand-in] " + message);
    }

    static String randomToken() {
        return Long.toString(Math.abs(RANDOM.nextLong()), 36) + Long.toString(Math.abs(RANDOM.nextLong()), 36);
    }

    /** One family of paths. */
    interface Handler {
        /** False when the path is not one of this family. */
        boolean handle(Call call) throws Exception;
    }

    /** A refusal: the status and the VersyErrorInfo body the app parses. */
    static final class Failure extends Exception {
        final int status;
        final String field;
        final Integer code;

        Failure(int status, String field, Integer code, String message) {
            super(message);
            this.status = status;
            this.field = field;
            this.code = code;
        }
    }

    static Failure failure(int status, int code, String message) {
        return new Failure(status, "general", code, message);
    }

    static Failure invalid(String field, String message) {
        return new Failure(400, field, null, message);
    }

    static Failure notFound(String what) {
        return new Failure(404, null, null, "not found: " + what);
    }

    static Failure forbidden(String message) {
        return new Failure(403, null, null, message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            synchronized (store) {
                call.begin();
                boolean handled = false;
                for (Handler handler : handlers) {
                    if (handler.handle(call)) {
                        handled = true;
                        break;
                    }
                }
                if (!handled) {
                    throw notFound(exchange.getRequestMethod() + " " + call.path);
                }
            }
        } catch (Failure failure) {
            call.fail(failure);
        } catch (Exception e) {
            log("error on " + call.path + ": " + e);
            call.fail(new Failure(500, null, null, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** One request: its path parts, query, body, caller and the answer. */
    final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final List<String> parts = new ArrayList<String>();
        private final Map<String, List<String>> query = new HashMap<String, List<String>>();
        private final List<String> args = new ArrayList<String>();
        private byte[] body;
        private String sessionToken;
        /** The signed-in caller, from the bearer token; null on open paths without one. */
        Store.User user;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(decode(part));
                }
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int at = pair.indexOf('=');
                    String name = decode(at < 0 ? pair : pair.substring(0, at));
                    String value = at < 0 ? "" : decode(pair.substring(at + 1));
                    if (!query.containsKey(name)) {
                        query.put(name, new ArrayList<String>());
                    }
                    query.get(name).add(value);
                }
            }
        }

        /** Reads the session and the bearer token; restricted paths need a valid bearer token. */
        void begin() throws Exception {
            sessionToken = exchange.getRequestHeaders().getFirst("Session-Token");
            if (sessionToken == null || !store.sessions.containsKey(sessionToken)) {
                sessionToken = randomToken();
                store.sessions.put(sessionToken, "");
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("Bearer ")) {
                String userId = store.accessTokens.get(authorization.substring("Bearer ".length()));
                Store.User bearer = userId != null ? store.users.get(userId) : null;
                if (bearer != null && bearer.active) {
                    user = bearer;
                }
            }
            boolean open = false;
            for (String prefix : OPEN_PATHS) {
                open |= path.startsWith(prefix);
            }
            if (!open && user == null) {
                throw new Failure(401, null, null, "a valid bearer token is required");
            }
        }

        /** Matches "METHOD /a/{}/c": literal parts must be equal, {} takes any part (see arg). */
        boolean is(String pattern) {
            String[] halves = pattern.split(" ", 2);
            if (!halves[0].equals(method)) {
                return false;
            }
            List<String> wanted = new ArrayList<String>();
            for (String part : halves[1].split("/")) {
                if (!part.isEmpty()) {
                    wanted.add(part);
                }
            }
            if (wanted.size() != parts.size()) {
                return false;
            }
            args.clear();
            for (int i = 0; i < wanted.size(); i++) {
                if (wanted.get(i).equals("{}")) {
                    args.add(parts.get(i));
                } else if (!wanted.get(i).equals(parts.get(i))) {
                    args.clear();
                    return false;
                }
            }
            return true;
        }

        String arg(int index) {
            return args.get(index);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> queryAll(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        int queryInt(String name, int fallback) {
            String value = query(name);
            try {
                return value == null ? fallback : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        byte[] bytes() throws IOException {
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            return body;
        }

        <T> T body(Class<T> type) throws Exception {
            byte[] data = bytes();
            T value;
            try {
                value = data.length == 0 ? null : json.readValue(data, type);
            } catch (IOException e) {
                throw invalid("generic", "unreadable " + type.getSimpleName() + ": " + e.getMessage());
            }
            if (value == null) {
                throw invalid("generic", "a " + type.getSimpleName() + " body is required");
            }
            return value;
        }

        /** The caller's session user when no bearer token came (GET /identity/gooffline). */
        Store.User sessionUser() {
            return store.users.get(store.sessions.get(sessionToken));
        }

        /** Signs the user in: a new bearer token and a new session token (rotated). */
        AccessToken signIn(Store.User signedIn, boolean newRegistration) {
            String token = randomToken();
            store.accessTokens.put(token, signedIn.id);
            store.sessions.remove(sessionToken);
            sessionToken = randomToken();
            store.sessions.put(sessionToken, signedIn.id);
            user = signedIn;
            AccessToken accessToken = new AccessToken();
            accessToken.setToken(token);
            accessToken.setUser(store.userPrivate(signedIn));
            accessToken.setNewRegistration(newRegistration);
            return accessToken;
        }

        void reply(Object model) throws IOException {
            send(200, json.writeValueAsBytes(model), "application/json; charset=utf-8");
        }

        /** 200 with no body (the tasks that read Void). */
        void ok() throws IOException {
            send(200, null, null);
        }

        /** A status with no body (205 / 304 of the polls). */
        void status(int status) throws IOException {
            send(status, null, null);
        }

        void send(int status, byte[] data, String contentType) throws IOException {
            exchange.getResponseHeaders().set("Session-Token", sessionToken);
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean empty = data == null || data.length == 0;
            exchange.sendResponseHeaders(status, empty ? -1 : data.length);
            if (!empty) {
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
        }

        void fail(Failure failure) throws IOException {
            log(method + " " + path + " -> " + failure.status + " " + failure.getMessage());
            VersyErrorInfo info = new VersyErrorInfo();
            info.setCreated(new Date());
            info.setClientErrorMsg(failure.getMessage());
            info.setServerErrorMsg(failure.getMessage());
            info.setSource(method + " " + path);
            if (failure.field != null) {
                VersyError error = new VersyError();
                error.setErrorCode(failure.code);
                Map<String, List<VersyError>> codes = new HashMap<String, List<VersyError>>();
                codes.put(failure.field, Collections.singletonList(error));
                info.setErrorCodeMap(codes);
            }
            if (sessionToken == null) {
                sessionToken = randomToken();
                store.sessions.put(sessionToken, "");
            }
            send(failure.status, json.writeValueAsBytes(info), "application/json; charset=utf-8");
        }
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** A page of a stream or search: "state" is the offset of the page, as a string. */
    static <T> List<T> page(List<T> all, Call call, int fallbackSize, String[] nextState) {
        int offset = 0;
        try {
            offset = call.query("state") == null ? 0 : Integer.parseInt(call.query("state"));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        int size = Math.max(1, call.queryInt("maxResults", fallbackSize));
        int from = Math.min(Math.max(0, offset), all.size());
        int to = Math.min(all.size(), from + size);
        nextState[0] = to < all.size() ? String.valueOf(to) : null;
        return new ArrayList<T>(all.subList(from, to));
    }
}
