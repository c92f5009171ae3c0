/*
 * Sends JSON POST requests to server endpoints and maps the replies to response objects, through
 * one enum instance that holds one OkHttp-backed connection factory and one Jackson mapper. Each
 * public call builds or accepts a request and goes through the private apiRequest. That method
 * opens a connection with registration and session headers taken from preferences, writes the
 * body, saves any new session id the server sends back, and parses the reply. Depending on its
 * type, a network failure gives a null result or a wrapped IOException. HTTP statuses configured
 * as forced upgrade or maintenance become a synthetic error response and an app broadcast, except
 * on the pending-events call.
 */
package com.lanleria.torch.api;

import android.os.Bundle;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.ApplicationUtils;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.MsisdnUtils;
import com.solsavia.chat.R;
import com.pritanix.messenger.model.impl.event.GetPendingEventRequest;
import com.pritanix.messenger.model.impl.event.GetPendingEventResponse;
import com.pritanix.messenger.model.impl.register.ConfirmRegistrationRequest;
import com.pritanix.messenger.model.impl.register.ConfirmRegistrationResponse;
import com.pritanix.messenger.model.impl.register.RegisterUserRequest;
import com.pritanix.messenger.model.impl.register.RegisterUserResponse;
import com.pritanix.messenger.model.impl.request.MessengerRequest;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.impl.response.error.MessengerError;
import com.pritanix.messenger.model.response.error.IMessengerError;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

/**
 * Hand-cranked API that uses Jackson for JSON
 */
public enum MyriadApi {

    INSTANCE;

    /**
     * Status codes the server uses for forced upgrade and forced maintenance, read from resources
     * when the enum class is first initialised.
     */
    private static final int serverForcedUpgradeCode =
            TorchApplication.instance.getResources().getInteger(R.integer.forced_upgrade_http_error_code);
    private static final int serverForcedMaintenanceCode =
            TorchApplication.instance.getResources().getInteger(R.integer.forced_maintenance_http_error_code);
    /**
     * App-side codes are the negated server codes: a configured value of 999 would give -999 in
     * the synthetic error and in the broadcast.
     */
    public static final int appForcedUpgradeCode = -serverForcedUpgradeCode;
    public static final int appForcedMaintenanceCode = -serverForcedMaintenanceCode;
    /**
     * Bundle key under which the negated app error code travels with the server-error broadcast.
     */
    public static final String API_ERROR_CODE = "api_error_code";
    /**
     * Code reported by the in-memory error built when a parsed reply contains null values.
     */
    public static final int API_NULL_VALUE_ERROR = -2;

    /**
     * Connect and read timeout in milliseconds, used by every call except getPendingEvents, which
     * passes its own.
     */
    private static final int DEFAULT_TIMEOUT =
            TorchApplication.instance.getResources().getInteger(R.integer.myriad_api_default_timeout);

    /**
     * The factory and the mapper are created once and shared by every request made through the
     * singleton.
     */
    private final OkUrlFactory okUrlFactory = new OkUrlFactory(new OkHttpClient());
    private final ObjectMapper mapper = new ObjectMapper();

    private MyriadApi() {
        // Empty beans serialise as {} instead of failing, and unknown reply fields are ignored, so
        // response classes need not declare every server field.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        //ignore unknown properties in JSON payload
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Turns off the process-wide keep-alive property, in line with the Connection: close
        // header sent on every request.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * setDoOutput must be true before the request body can be written to the output stream.
     */
    private HttpURLConnection getConnectionObject(Endpoint endpoint, int timeout) throws IOException{
        URL url = new URL(endpoint.getUrl());
        HttpURLConnection con = okUrlFactory.open(url);

        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Connection", "close");
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("charset", "utf-8");
        con.setRequestProperty("SOLSAVIA-VER", ApplicationUtils.INSTANCE.getAppVersion());

        // The token and PIN headers are added only for endpoints that need registration, and only
        // once a registration id is stored; before that the request goes out without them.
        if (endpoint.needsRegistration()){
            String registrationId = Preference.ApiRegistrationId.get();
            if (registrationId != null) {
                con.setRequestProperty("TOKEN", registrationId);
                con.setRequestProperty("PIN", Preference.SmsToken.get());
            }
        }

        // Any session id saved from an earlier reply is sent back with this request.
        String sessionId = Preference.ApiSessionId.get();
        if (sessionId != null)
            con.setRequestProperty("SESSION", sessionId);

        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);

        return con;
    }

    /**
     * Public entry point limited to messenger request and response types; it always uses the
     * default timeout.
     */
    public <A extends MessengerRequest, B extends MessengerResponse> B apiRequest(Endpoint apiStage, A requestObject, Class<B> clsOfResponse) throws IOException {
        return apiRequest(apiStage, requestObject, clsOfResponse, DEFAULT_TIMEOUT);
    }

    /**
     * Returns the parsed reply, or null when the body could not be read or parsed, or when the
     * call failed with a handshake, timeout or interruption error. Other failures are rethrown as
     * an IOException wrapping the cause. Errors reported inside the body are logged here and left
     * for the caller to check.
     */
    private <B extends MessengerResponse> B apiRequest(Endpoint endpoint, Object requestObject, Class<B> clsOfResponse, int timeout) throws IOException {
        B response = null;
        HttpURLConnection con = null;
        Integer respCode = null;
        String responseBodyString = null;
        Long start = null;
        boolean nullsInPayload = false;

        try {
            con = getConnectionObject(endpoint, timeout);
            con.connect();
            // The start time is taken after connect, so the logged duration leaves out connection
            // setup.
            start = new Date().getTime();
            // The body is serialised once for the debug log and then again straight onto the
            // output stream.
            L.d(this, "Calling " + endpoint.getUrl() + " with body " + mapper.writeValueAsString(requestObject));
            mapper.writeValue(con.getOutputStream(), requestObject);

            // Reading the status sends the request and blocks until the status line arrives or the
            // read timeout runs out.
            respCode = con.getResponseCode();
            L.d(this, "Response code for " + endpoint.getUrl() + " = " + respCode);

            String newSessionId = con.getHeaderField("Session");
            // A Session header that differs from the stored one replaces it, so the next call to
            // any endpoint sends the new value.
            if (newSessionId != null && !newSessionId.equals(Preference.ApiSessionId.get())) {
                L.d(this, "Updating API session ID");
                Preference.ApiSessionId.save(newSessionId);
            }

            try {
                // Failures while reading or parsing are caught by the inner handler rather than
                // the outer ones, so a missing or bad body leaves response null and nothing is
                // thrown; getInputStream also throws on error statuses, which lands here as well.
                response = mapper.readValue(con.getInputStream(), clsOfResponse);
                // The logged text is the re-serialised mapped object, not the raw reply, so fields
                // unknown to the response class never appear in it or in the null check.
                responseBodyString = mapper.writeValueAsString(response);
                L.d(this, "Response for " + endpoint.getUrl() + ": " + responseBodyString);
                if(responseBodyString != null) {
                    String pruned = responseBodyString.replaceAll("\\s+","");
                    // After whitespace is removed, any :null is flagged unless it directly follows
                    // a sessionId key; for example {"sessionId":null} is not flagged, but
                    // {"name":null} is.
                    nullsInPayload = Pattern.compile("(?<!\"sessionId\"):null").matcher(pruned).find();
                }
            } catch (Exception e) {
                // readValue is the only step that sets response, so null here means reading or
                // parsing failed, while non-null means a later logging step threw.
                if (response == null){
                    L.e(this, "Response from server was null, response code != 200 ? (" + endpoint.getUrl() + ")");
                } else {
                    L.e(this, e, "Invalid JSON body (" + endpoint.getUrl() + ") : " + e.getMessage());
                }
            }

            if (response != null) {
                final String finalResponseBodyString = responseBodyString;
                final IMessengerError error =
                        new IMessengerError(){
                            @Override public String getMessage() {return "API response contained null values: "
                                    + finalResponseBodyString;}
                            @Override public int getCode() {return API_NULL_VALUE_ERROR;}
                        };
                // The null-value error is only logged; the response is still returned unchanged.
                if (nullsInPayload) { // if the payload contains nulls, we consider that an error
                    L.e(this, "Logging silent error, response contained nulls for: "
                            + endpoint.getUrl() + ": API ERROR " + error.getCode() + ": " + error.getMessage());
                }
                // The caller still receives this response and must check hasErrors itself.
                if (response.hasErrors()) {
                    L.e(this, new Exception("API ERROR " + response.getError().getCode() +
                                    ": " + response.getError().getMessage()),
                            "An error occured while calling the API url: " + endpoint.getUrl());
                }
            }
        } catch (SSLHandshakeException ssle) {
            // A handshake failure is a subclass of IOException but is caught first, so it is
            // logged and the method returns null instead of throwing.
            L.e(this, ssle, "Invalid certificate (" + endpoint.getUrl() + ")");
        } catch (SocketTimeoutException stoe) {
            // SocketTimeoutException subclasses InterruptedIOException, so its catch must stay
            // first; on the pending-events endpoint neither case is logged, and both fall through
            // to return null.
            if(endpoint != Endpoint.GET_PENDING_EVENTS_URL) {
                L.e(this, stoe, "Socket timeout (" + endpoint.getUrl() + ")");
            }
        } catch (InterruptedIOException interruptedIOException) {
            if(endpoint != Endpoint.GET_PENDING_EVENTS_URL) {
                L.e(this, interruptedIOException, "Interrupted I/O Excpetion (" + endpoint.getUrl() + ")");
            }
        } catch (IOException ioie) {
            // Any remaining I/O error is rethrown, wrapped, with the endpoint URL in the message.
            L.e(this, ioie, "I/O exception calling REST api (" + endpoint.getUrl() + ")");
            throw new IOException("I/O exception calling REST api (" + endpoint.getUrl() + ")", ioie);
        } catch (Exception e) {
            // Runtime failures are also turned into IOException, so callers deal with one checked
            // type.
            L.e(this, e, "Exception calling REST api (" + endpoint.getUrl() + ")");
            throw new IOException("Exception calling REST api (" + endpoint.getUrl() + ")", e);
        } finally {
            // Runs on every path; start stays null if connect failed, so the logged duration is 0
            // then.
            if (con != null)
                con.disconnect();

            L.d(this, "Connection closed after " + (start == null ? 0 : (new Date().getTime() - start)) + "ms (" + endpoint.getUrl() + ")");

        }

        // Forced upgrade and maintenance statuses replace whatever was parsed with a new instance
        // of the response class whose only error holds the negated code; the pending-events call
        // keeps its parsed result.
        if (respCode != null && !endpoint.equals(Endpoint.GET_PENDING_EVENTS_URL) &&
                (respCode == serverForcedUpgradeCode || respCode == serverForcedMaintenanceCode)) {
            L.e(this, "Received HTTP error " + respCode);

            // The maintenance status maps to the maintenance app code, and any other match maps to
            // the upgrade code.
            int appErrorCode = (respCode == serverForcedMaintenanceCode ? appForcedMaintenanceCode : appForcedUpgradeCode);
            IMessengerError appError;
            try {
                // The response class needs a no-argument constructor, made accessible even if
                // private; if it cannot be built, the call fails with a RuntimeException rather
                // than an IOException.
                Constructor<B> constructor = clsOfResponse.getDeclaredConstructor();
                constructor.setAccessible(true);
                response = constructor.newInstance();
                appError = new MessengerError(appErrorCode, "Server returned HTTP " + respCode);
                response.setErrors(Arrays.asList(appError));
            } catch (Exception e) {
                L.e(this, e, e.getMessage());
                throw new RuntimeException("Could not create class " + clsOfResponse.getCanonicalName(), e);
            }

            L.e(this, "Handling server error: " + appError + "; response : " + response);

            //fire off the broadcast
            Bundle b = new Bundle();
            b.putInt(API_ERROR_CODE, appErrorCode);
            // Listeners read the code under API_ERROR_CODE, and the synthetic response is also
            // returned to the caller.
            AppEventBroadcaster.fireBundleBroadcast(AppEvent.EServerErrorEncountered, b);
        }

        return response;
    }

    // API calls

    public RegisterUserResponse registerUser() throws IOException {
        // Fills the registration request from the stored push registration id, the stored country
        // code and number, the SIM operator details and the current locale language.
        RegisterUserRequest registerUserRequest = new RegisterUserRequest();
        registerUserRequest.setGCMRegistrationId(Preference.GcmRegistrationId.get());
        registerUserRequest.setCountryCode(Preference.MsisdnCountryCode.get());
        registerUserRequest.setMsisdn(Preference.MsisdnNumber.get());
        registerUserRequest.setOperatorCode(MsisdnUtils.getSimOperatorCode());
        registerUserRequest.setOperatorName(MsisdnUtils.getSimOperatorName());
        registerUserRequest.setLanguage(ApplicationUtils.getCurrentLocale().getLanguage());

        return apiRequest(Endpoint.REGISTER_USER, registerUserRequest, RegisterUserResponse.class, DEFAULT_TIMEOUT);
    }

    public ConfirmRegistrationResponse confirmRegistration(ConfirmRegistrationRequest confirmRegistrationRequest) throws IOException {
        // Sends a confirmation request built by the caller, using the default timeout.
        return apiRequest(Endpoint.CONFIRM_REGISTRATION, confirmRegistrationRequest, ConfirmRegistrationResponse.class, DEFAULT_TIMEOUT);
    }

    public GetPendingEventResponse getPendingEvents(int timeOut) throws IOException {
        // Uses the caller's timeout; on this endpoint timeouts return null without logging, and
        // forced upgrade or maintenance statuses are not converted.
        return MyriadApi.INSTANCE.apiRequest(Endpoint.GET_PENDING_EVENTS_URL,
                new GetPendingEventRequest(), GetPendingEventResponse.class, timeOut);
    }
}
