/*
 * Base for REST calls sent through Volley. The constructor checks its arguments and builds the
 * full URL once from the configured endpoint and the path. The public execute() checks
 * connectivity, then passes that URL to the subclass's execute(String). Static helpers encode
 * parameter values and paths before they are put into URLs.
 */
package com.pritanix.core.network.task;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.core.network.config.NetworkConfigManager;
import com.pritanix.core.network.volley.VolleyManager;

import java.net.URLEncoder;

public abstract class AsyncRestApiNetworkTask {

    /**
     * Fetched when each task is constructed, so VolleyManager must be ready by then.
     */
    protected final VolleyManager volleyManager = VolleyManager.getInstance();

    protected final String path;
    protected final CallbackListener listener;

    private final String url;

    protected AsyncRestApiNetworkTask(String path, CallbackListener listener) {

        // getGroupId runs from the base constructor, before subclass fields are assigned, so its
        // override must not rely on them.
        if (getGroupId() == null) {
            throw new IllegalArgumentException("IllegalArgument: groupId can not be null");
        }

        if (path == null) {
            throw new IllegalArgumentException("IllegalArgument: path can not be null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("IllegalArgument: listener can not be null");
        }

        this.path = path;
        this.listener = listener;

        // NetworkConfigManager must already be initialised, or getInstance throws
        // IllegalStateException. The path is appended with no separator added, so the endpoint or
        // the path must supply the slash.
        url = NetworkConfigManager.getInstance().getApiEndpoint() + this.path;
    }

    protected abstract boolean isRestrictedEndpoint();

    protected abstract String getGroupId();

    protected abstract AsyncTaskId execute(String requestUrl) throws AsyncTaskException, NetworkException;

    public final AsyncTaskId execute() throws AsyncTaskException, NetworkException {

        if (!NetworkConnectivityManager.getInstance().isNetworkAvailable())
            throw new NetworkException("No network connection");

        return execute(url);
    }


    protected static String encodeParameterValue(String paramValue) throws AsyncTaskException {
        try {
            // Form encoding turns a space into "+" and "&" into "%26", so "a b&c" becomes
            // "a+b%26c". A null value also fails and is wrapped.
            return URLEncoder.encode(paramValue, "utf-8");
        } catch (Exception e) {
            throw new AsyncTaskException("Unable to encode parameter: " + paramValue, e);
        }
    }

    protected static String encodePath(String path) throws AsyncTaskException {
        try {
            String encodedPath;
            // Splits on spaces, encodes each piece and joins the pieces with "%20", so "my file"
            // becomes "my%20file". Slashes are encoded too, as "%2F". Because split drops trailing
            // empty pieces, a trailing space is lost: "a " becomes "a".
            if (path.contains(" ")) {
                String[] pathParts = path.split(" ");
                StringBuilder buffy = new StringBuilder();
                for (int i = 0; i < pathParts.length; i++) {
                    buffy.append(URLEncoder.encode(pathParts[i], "utf-8"));
                    if (i < pathParts.length - 1) {
                        //add %20 to simulate space, avoids + encoding of space in path
                        buffy.append("%20");
                    }
                }
                encodedPath = buffy.toString();
            } else {
                // With no space, the whole path is encoded in one call.
                encodedPath = URLEncoder.encode(path, "utf-8");
            }
            return encodedPath;
        } catch (Exception e) {
            throw new AsyncTaskException("Unable to encode path: " + path, e);
        }
    }
}
