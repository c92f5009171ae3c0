/*
 * Declares how the current user's categories are fetched, created, reordered and tracked for new
 * content. The @Async and @Network calls start a task, return an AsyncTaskId and report to a
 * UserCategoryListener. The other methods work on cached state without a listener. A
 * MainActivityUserCategoryListener is registered separately from the per-call listeners.
 */
package com.pritanix.versyplus.common.type.category;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.type.polling.MainActivityUserCategoryListener;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.IUserCategory;

import java.util.List;

public interface UserCategoryManager extends CacheManager {

    void registerMainActivityListener(MainActivityUserCategoryListener mainActivityListener);

    boolean containsCurrent(String categoryId);

    @Async
    @Network
    AsyncTaskId createOrAddUserCategories(UserCategoryListener listener, List<CategoryInput> categoryInputs) throws AsyncTaskException, NetworkException;

    /**
     * When isPostContent is true, post-content categories go straight to the listener, uncached.
     */
    @Async
    @Network
    AsyncTaskId getCurrentUserCategories(UserCategoryListener listener, boolean isPostContent) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId acceptUserCategoryJoinRequest(UserCategoryListener listener, String userCategoryId, String userId) throws AsyncTaskException, NetworkException;

    @Async
    @Network
    AsyncTaskId rejectUserCategoryJoinRequest(UserCategoryListener listener, String userCategoryId, String userId) throws AsyncTaskException, NetworkException;

    IUserCategory getCachedUserCategory(String categoryId);

    IUserCategory getCachedFirstUserCategory();

    @Database
    List<IUserCategory> getCachedCurrentUserCategories();

    boolean hasCachedCurrentUserCategories();

    /**
     * Swaps two entries of the cached current list by position; lookupCurrentPositionIndex gives
     * the position for a user-category id.
     */
    void swapCurrentUserCategory(int position1, int position2);

    /**
     * Takes user-category ids for the new-content state, which hasNewContent checks either overall
     * or for one id.
     */
    void updateUserCategoriesNewContent(List<String> userCategoryIds);

    boolean hasNewContent();

    boolean hasNewContent(String userCategoryId);

    int lookupCurrentPositionIndex(String userCategoryId);

    void refreshCurrentUserCategories();

    /**
     * Refresh and replace each have their own cancel method, so cancelling one is a separate call
     * from cancelling the other.
     */
    void cancelRefreshUserCategories();

    void cancelReplaceUserCategories();

}
