/*
 * Reply to a block request; it adds nothing to the base messenger response.
 */
package com.pritanix.messenger.model.impl.user.block;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class BlockUserResponse extends MessengerResponse {

}
