/*
 * Request type with no fields; it declares only an empty constructor.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetRecommendedFriendsRequest extends MessengerRequest {

    public GetRecommendedFriendsRequest() {}
}
