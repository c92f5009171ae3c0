/*
 * A lazily created singleton that starts network polling tasks and returns each task's AsyncTaskId
 * to the caller. Three methods take a caller-supplied polling token: delta polls for a content
 * feed, a DM feed and a category. The rest take only the listener, apart from pollVersyStream,
 * which also takes a version string: they poll user categories, poll DM users, poll the stream and
 * pull alerts. Every method builds a new task from its arguments and calls execute, and
 * AsyncTaskException or NetworkException propagate to the caller. The singleton keeps no polling
 * state of its own.
 */
package com.pritanix.versyplus.service.type.polling;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingListener;
import com.pritanix.versyplus.common.type.polling.network.NetworkPollingManager;
import com.pritanix.versyplus.network.task.category.PollCategoryDeltaTask;
import com.pritanix.versyplus.network.task.category.PollUserCategoriesTask;
import com.pritanix.versyplus.network.task.content.dm.PollDMFeedDeltaTask;
import com.pritanix.versyplus.network.task.content.dm.PollDMUsersTask;
import com.pritanix.versyplus.network.task.content.feed.PollContentFeedDeltaTask;
import com.pritanix.versyplus.network.task.device.alerts.PullAlertsTask;
import com.pritanix.versyplus.network.task.stream.PollVersyStreamTask;

public final class NetworkPollingManagerImpl extends TypeGenericManager implements NetworkPollingManager {

    private static NetworkPollingManagerImpl instance;

    private NetworkPollingManagerImpl() {
        super();
    }

    @Override
    public AsyncTaskId pollContentFeedDelta(final NetworkPollingListener listener, final String contentId, final String pollingToken) throws AsyncTaskException, NetworkException {
        // The polling token is passed through as given, and this class never stores it between
        // calls.
        return new PollContentFeedDeltaTask(listener, contentId, pollingToken).execute();
    }

    @Override
    public AsyncTaskId pollDMFeedDelta(final NetworkPollingListener listener, final String userId, final String pollingToken) throws AsyncTaskException, NetworkException {
        return new PollDMFeedDeltaTask(listener, userId, pollingToken).execute();
    }

    @Override
    public AsyncTaskId pollCategoryDelta(final NetworkPollingListener listener, final String cateogryId, final String pollingToken) throws AsyncTaskException, NetworkException {
        // The category id argument goes to the task as it stands.
        return new PollCategoryDeltaTask(listener, cateogryId, pollingToken).execute();
    }

    @Override
    public AsyncTaskId pollUserCategories(final NetworkPollingListener listener) throws AsyncTaskException, NetworkException {
        return new PollUserCategoriesTask(listener).execute();
    }

    @Override
    public AsyncTaskId pollDMUsers(final NetworkPollingListener listener) throws AsyncTaskException, NetworkException {
        return new PollDMUsersTask(listener).execute();
    }

    @Override
    public AsyncTaskId pollVersyStream(NetworkPollingListener listener, final String version) throws AsyncTaskException, NetworkException {
        // The version string goes unchanged to PollVersyStreamTask.
        return new PollVersyStreamTask(listener, version).execute();
    }
    
    @Override
    public AsyncTaskId pullAlerts(final NetworkPollingListener listener) throws AsyncTaskException, NetworkException {
        return new PullAlertsTask(listener).execute();
    }

    /**
     * Synchronized so that racing first calls cannot each create their own instance.
     */
    public static synchronized NetworkPollingManager getInstance() {
        if (null == instance) {
            instance = new NetworkPollingManagerImpl();
        }

        return instance;
    }

}
