/*
 * Callback for user-category requests. Fetches deliver the list, additions report only that they
 * finished, and accepting or rejecting a join request echoes the category id, the user id and a
 * success flag so the response can be matched to its request.
 */
package com.pritanix.versyplus.common.type.category;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.IUserCategory;

import java.util.List;

public interface UserCategoryListener extends CallbackListener {

    void onUserCategoriesUpdated(AsyncTaskId taskId, List<IUserCategory> userCategories);

    void onUserCategoriesAdded(AsyncTaskId taskId);

    void onAcceptCategoryJoinRequest(AsyncTaskId taskId, String userCategoryId, String userId, boolean success);

    void onRejectCategoryJoinRequest(AsyncTaskId taskId, String userCategoryId, String userId, boolean success);

}
