/*
 * Declares how the DM user list is fetched asynchronously, refreshed, read from the cache and
 * checked for new content. getDMUsers reports through a DirectMessagingUsersListener.
 * refreshDMUsers takes no listener and returns no task id. A MainActivityDMUsersListener is
 * registered separately.
 */
package com.pritanix.versyplus.common.type.content.dm;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.type.polling.MainActivityDMUsersListener;

import io.swagger.client.model.IDirectMessagingUser;

import java.util.List;

public interface DirectMessagingUsersManager extends CacheManager {

    @Async
    @Network
    AsyncTaskId getDMUsers(DirectMessagingUsersListener listener) throws AsyncTaskException, NetworkException;

    void refreshDMUsers();

    void cancelRefreshDMUsers();

    @Database
    List<IDirectMessagingUser> getCachedDMUsers();

    /**
     * Overloaded: this form is not tied to any dmId, while the form that takes a dmId is scoped to
     * that one conversation.
     */
    boolean hasNewContent();

    boolean hasNewContent(String dmId);

    void registerMainActivityListener(MainActivityDMUsersListener mainActivityDMUsersListener);

    void updateDMUsersNewContent(List<String> dmIds);

    boolean containsDM(String dmId);
}
