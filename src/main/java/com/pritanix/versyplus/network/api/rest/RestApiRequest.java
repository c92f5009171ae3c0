/*
 * Builds Volley requests for the REST API. It adds the shared headers, refuses restricted calls
 * when no user is signed in, sends an optional request object as a UTF-8 JSON body and turns JSON
 * response bodies into an instance of the given response class. Volley calls getHeaders before
 * sending and parseNetworkResponse on the reply. Both share currSessionToken: the token read from
 * preferences when headers are built is compared with the Session-Token header in the response,
 * and a different one is saved. When the response class allows it, polling status codes become a
 * PollingResponse. Subclasses must supply a priority, and the header, body and parsing methods are
 * final.
 */
package com.pritanix.versyplus.network.api.rest;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.core.network.base.BaseRequest;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.polling.network.PollingResponse;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.network.NetworkVersyApplication;
import com.pritanix.versyplus.network.R;

import java.util.Map;

/**
 * Base request for REST endpoints. Adds the common headers (and the authorization header if required),
 * keeps the session token up to date and parses JSON response bodies into objects.
 */
public abstract class RestApiRequest<T> extends BaseRequest<T> {

    static final String AUTHORIZATION_HEADER = "Authorization";
    static final String CLIENT_TYPE_HEADER = "Client-Type";
    static final String CONTENT_TYPE = "Content-Type";
    static final String SESSION_TOKEN_HEADER = "Session-Token";
    static final String DEVICE_ID_HEADER = "Device-Id";

    static final String APP_VERSION_HEADER = "Version";
    static final String CHARSET_HEADER = "Charset";

    static final String CLIENT_TYPE = "ANDROID";
    static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

    /**
     * Both values are read once, when the class is first loaded, and every request shares them;
     * DEVICE_ID may be null, in which case getHeaders leaves out the Device-Id header.
     */
    static final String APP_VERSION = VersyApplicationUtils.getAppVersion();

    static final String DEVICE_ID = VersyApplicationUtils.getDeviceId();

    /**
     * Set from the stored preference in getHeaders and compared in parseNetworkResponse, so the
     * response handling sees the token that was actually sent only once getHeaders has run for
     * this request; until then it is null, and any non-empty token in a response is stored.
     */
    private String currSessionToken;

    /**
     * Read from the network module's resources at class load, so NetworkVersyApplication.instance
     * must already be set when the first request is created.
     */
    private static final boolean IS_DEBUG_HEADERS = NetworkVersyApplication.instance.getResources().getBoolean(R.bool.debug_http_headers);

    private final Class<T> classOfResponse;
    private final boolean requiresRegistration;
    private final Object request;
     
    private final UserHelper userHelper = UserHelper.getInstance();


    public RestApiRequest(String groupId, String urlToInvoke, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> listener,
            RestApiErrorListener errorListener, int method) {
        this(groupId, urlToInvoke, requiresRegistration, classOfResponse, listener, errorListener, null, method);
    }

    public RestApiRequest(String groupId, String urlToInvoke, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> listener,
            RestApiErrorListener errorListener) {
        this(groupId, urlToInvoke, requiresRegistration, classOfResponse, listener, errorListener, null, Method.GET);
    }

    /**
     * Delegates with POST and then rejects a null body; the check comes after delegation because a
     * this(...) call must come first in a Java constructor.
     */
    public RestApiRequest(String groupId, String urlToInvoke, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> listener,
            RestApiErrorListener errorListener, Object request) {
        this(groupId, urlToInvoke, requiresRegistration, classOfResponse, listener, errorListener, request, Method.POST);
        if (request == null) {
            throw new IllegalArgumentException("IllegalArgument: request can not be null");
        }
    }

    public RestApiRequest(String groupId, String urlToInvoke, boolean requiresRegistration, Class<T> classOfResponse, BaseResponseListener<T> listener,
            RestApiErrorListener errorListener, Object request, int method) {
        super(groupId, urlToInvoke, listener, errorListener, method);
        if (classOfResponse == null) {
            throw new IllegalArgumentException("IllegalArgument: classOfResponse can not be null");
        }
        this.requiresRegistration = requiresRegistration;
        this.classOfResponse = classOfResponse;
        this.request = request;

        L.i("Network-Versy", "RestApiRequest.constructor - http request, url: " + urlToInvoke);
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Content-Type is put here only for requests that have no body and are not GET, e.g. a
        // DELETE built without a request object.
        if (!hasBody() && getMethod() != Method.GET) {
            headers.put(CONTENT_TYPE, PROTOCOL_CONTENT_TYPE);
        }

        // Checked before any common header is added, so a restricted call by a signed-out user
        // fails as an AuthFailureError instead of being sent without a bearer token.
        if (requiresRegistration && !userHelper.isUserAuthenticated()) {
            throw new AuthFailureError("Attempting to call restricted endpoint when user is not authenticated");
        }

        // Headers added to every call
        headers.put(CHARSET_HEADER, "utf-8");
        headers.put(APP_VERSION_HEADER, APP_VERSION);
        headers.put(CLIENT_TYPE_HEADER, CLIENT_TYPE);
        if (DEVICE_ID != null) {
            headers.put(DEVICE_ID_HEADER, DEVICE_ID);
        }

        currSessionToken = PreferenceUtils.getSessionToken();
        if (!TextUtils.isEmpty(currSessionToken)) {
            headers.put(SESSION_TOKEN_HEADER, currSessionToken);
        }
        
        if (requiresRegistration) {
            headers.put("Authorization", String.format("Bearer %s", userHelper.getBearerToken()));
        }

        if (IS_DEBUG_HEADERS) {
            // Secret headers are masked as *** through isSecretHeader, whose comparison ignores
            // case.
            for (String key : headers.keySet()) {
                L.d("Network-Versy", "RestApiRequest.getHeaders - request header: " + key + ", value: "
                        + (isSecretHeader(key) ? "***" : headers.get(key)));
            }
        }

        return headers;
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {

        L.i("Network-Versy", "RestApiRequest.parseNetworkResponse - http response, url: " + url + ", http response code: "
                + response.statusCode);

        if (IS_DEBUG_HEADERS) {
            Map<String, String> responseHeaders = response.headers;
            for (String key : responseHeaders.keySet()) {
                L.d("Network-Versy", "RestApiRequest.parseNetworkResponse - response header: " + key + ", value: "
                        + (isSecretHeader(key) ? "***" : responseHeaders.get(key)));
            }
        }

        // The server's token is stored only when it is non-empty and differs from the one sent;
        // e.g. sent A and received B saves B, while receiving A or no token leaves storage
        // untouched.
        String respSessionToken = response.headers.get(SESSION_TOKEN_HEADER);
        if (!TextUtils.isEmpty(respSessionToken)) {
            if (TextUtils.isEmpty(currSessionToken) || !currSessionToken.equals(respSessionToken)) {
                PreferenceUtils.setSessionToken(respSessionToken);
            }
        }

        // For a 205 / 304 status code on a non delta polling task return a new PollingResponse object
        T responseObject = null;
        if (response.statusCode == PollingResponse.MODIFIED_STATUS_CODE || response.statusCode == PollingResponse.NOT_MODIFIED_STATUS_CODE) {
            // The tag must be an AsyncTaskId; its group id picks out the two delta polling tasks,
            // whose polling status codes fall through to normal body parsing instead.
            String groupId = ((AsyncTaskId) getTag()).getGroupId();
            if (!groupId.equals("PollContentFeedDeltaTask") && !groupId.equals("PollDMFeedDeltaTask")) {

                try {
                    // The checked cast only fails where T is not PollingResponse, and that
                    // failure is caught, logged, and followed by ordinary body parsing.
                    responseObject = classOfResponse.cast(new PollingResponse(response.statusCode));
                    return Response.success(responseObject, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    L.e("Network-Versy",
                            "RestApiRequest.parseNetworkResponse - received polling http status code, but couldn't parse to PollingResponse, url: " + url,
                            e);
                }
            }
        }

        try {
            // A missing or zero-length body is not an error: the request succeeds with a null
            // result, and that null is what listeners such as a Void response receive.
            if (response.data != null && response.data.length > 0) {
                responseObject = JSONUtils.jsonToObject(response.data, classOfResponse);

                // The parsed object is serialized again only to produce the logged body text.
                String responseBodyString = JSONUtils.objectToJSON(responseObject);
                L.i("Network-Versy", "RestApiRequest.parseNetworkResponse - http response, url: " + url
                        + ", response body: " + responseBodyString);
            } else {
                L.i("Network-Versy", "RestApiRequest.parseNetworkResponse - http response, url: " + url
                        + ", response body: null");
            }
        } catch (Exception e) {
            L.e("Network-Versy", "RestApiRequest.parseNetworkResponse - couldn't parse JSON response body, url: " + url, e);
            // Any parsing exception becomes a Volley ParseError, which goes to the error listener
            // instead of the response listener.
            return Response.error(new ParseError(e));
        }

        return Response.success(responseObject, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public final String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public final byte[] getBody() {
        // Returns null when there is no request object or when serialization fails; the failure is
        // logged and not rethrown, so callers get null rather than an exception.
        byte[] bodyBytes = null;
        try {
            if (request != null) {
                String bodyJsonStr = JSONUtils.objectToJSON(request);
                bodyBytes = bodyJsonStr.getBytes("utf-8");
            }
        } catch (Exception e) {
            L.e("Network-Versy",
                    "RestApiRequest.getBody - couldn't create request JSON from request object, url: " + url + ", request: " + request, e);
        }

        return bodyBytes;
    }

    @Override
    protected boolean hasBody() {
        // A request object means a body; getHeaders uses this to decide whether to add
        // Content-Type itself.
        return request != null;
    }

    /**
     * Redeclared abstract so that every concrete request must choose its own queue priority.
     */
    @Override
    public abstract Request.Priority getPriority();

    // Header values that must not be written to the log
    private static boolean isSecretHeader(String key) {
        return AUTHORIZATION_HEADER.equalsIgnoreCase(key) || SESSION_TOKEN_HEADER.equalsIgnoreCase(key);
    }

}
