/*
 * Response type that declares no members of its own.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class InviteFriendResponse extends MessengerResponse {

}
