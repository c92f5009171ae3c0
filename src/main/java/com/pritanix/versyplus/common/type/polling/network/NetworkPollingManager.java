/*
 * Starts network polls. Every method is marked @Async and @Network, takes the
 * NetworkPollingListener to report to, and returns an AsyncTaskId for the started task. The three
 * delta polls also take an id and a polling token, and their listener callbacks each carry an old
 * delta token. The DM users, user categories and alerts calls take only the listener.
 */
package com.pritanix.versyplus.common.type.polling.network;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;

public interface NetworkPollingManager {

    /**
     * Pass the polling token kept from the previous poll of this category.
     */
    @Async
    @Network
    AsyncTaskId pollCategoryDelta(NetworkPollingListener networkPollingListener, String categoryId, String pollingToken) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId pollContentFeedDelta(NetworkPollingListener networkPollingListener, String contentId, String pollingToken) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId pollDMFeedDelta(NetworkPollingListener networkPollingListener, String userId, String pollingToken) throws AsyncTaskException, NetworkException;

    /**
     * Takes no token or id, unlike the delta polls.
     */
    @Async
    @Network
    AsyncTaskId pollDMUsers(NetworkPollingListener networkPollingListener) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId pollUserCategories(NetworkPollingListener networkPollingListener) throws AsyncTaskException, NetworkException;

    /**
     * Takes a stream polling token; the result arrives as a PollingResponse rather than an id
     * list.
     */
    @Async
    @Network
    AsyncTaskId pollVersyStream(NetworkPollingListener networkPollingListener, String versyStreamPollingToken) throws AsyncTaskException, NetworkException;

    /**
     * Alerts come back as a ListWrapperIClientAlert through onPullAlerts.
     */
    @Async
    @Network
    AsyncTaskId pullAlerts(NetworkPollingListener networkPollingListener) throws AsyncTaskException, NetworkException;
}
