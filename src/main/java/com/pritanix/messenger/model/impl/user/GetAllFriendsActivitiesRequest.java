/*
 * Request type that declares no fields, only a no-argument constructor.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetAllFriendsActivitiesRequest extends MessengerRequest {

    public GetAllFriendsActivitiesRequest() {
    }
}
