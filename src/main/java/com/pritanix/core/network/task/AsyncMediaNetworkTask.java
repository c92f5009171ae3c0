/*
 * Base for tasks that fetch media from a URL with OkHttp. The constructor checks the group id, URL
 * and listener. The public execute() checks connectivity and then hands mediaUrl to the subclass's
 * execute(String). Subclasses get their client through getOkHttpClient.
 */
package com.pritanix.core.network.task;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CallbackListener;
import com.squareup.okhttp.OkHttpClient;

public abstract class AsyncMediaNetworkTask {

    /**
     * One client per task; subclasses receive clones of it rather than this instance.
     */
    private final OkHttpClient client = new OkHttpClient();

    protected final String mediaUrl;

    protected final CallbackListener listener;

    protected AsyncMediaNetworkTask(String mediaUrl, CallbackListener listener) {
        // getGroupId is an override called from the base constructor, so it runs before subclass
        // fields are assigned and must not rely on them.
        if (getGroupId() == null) {
            throw new IllegalArgumentException("IllegalArgument: groupId can not be null");
        }
        if (mediaUrl == null) {
            throw new IllegalArgumentException("IllegalArgument: mediaUrl can not be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("IllegalArgument: listener can not be null");
        }

        this.mediaUrl = mediaUrl;
        this.listener = listener;
    }

    protected abstract String getGroupId();

    protected abstract AsyncTaskId execute(String requestUrl) throws AsyncTaskException, NetworkException;

    public final AsyncTaskId execute() throws AsyncTaskException, NetworkException {

        // Connectivity is checked on every call, so NetworkException is thrown before any subclass
        // work starts.
        if (!NetworkConnectivityManager.getInstance().isNetworkAvailable())
            throw new NetworkException("No network connection");

        return execute(mediaUrl);
    }

    /**
     * Get a clone of the OkHttpClient
     *
     * @return Clone of this task's OkHttpClient
     */
    protected OkHttpClient getOkHttpClient() {
        // OkHttp's clone copies the settings, so changes made on the copy leave this task's client
        // unchanged.
        return client.clone();
    }
}
