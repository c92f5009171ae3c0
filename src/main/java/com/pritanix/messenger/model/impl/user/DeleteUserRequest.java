package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Request to delete the user with the given id.
 */
@SuppressWarnings("unused")
public class DeleteUserRequest extends MessengerRequest {

    protected String userIdToDelete;

	/*
	 * No param constructor is required for Jackson JSON encoding
	 */
    public DeleteUserRequest() {
        // nothing to init
    }

    public String getUserIdToDelete() {
        return userIdToDelete;
    }

    public void setUserIdToDelete(String userIdToDelete) {
        this.userIdToDelete = userIdToDelete;
    }
}
