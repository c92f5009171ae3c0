/*
 * Asks the server to invite a contact, identified by phone number, and on success marks the invite
 * as sent and announces it. Responses are mapped like the other network commands: an IOException
 * or a null response gives a server time-out, and a response with errors gives a server error.
 * Only a response without errors updates FriendManager and fires EInviteFriendSent, with the
 * contact attached under INVITED_USER.
 */
package com.lanleria.torch.command.app.invite;

import android.os.Bundle;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;
import com.pritanix.messenger.model.impl.user.InviteFriendRequest;
import com.pritanix.messenger.model.impl.user.InviteFriendResponse;

import java.io.IOException;

public class InviteFriendCommandApi extends UserTriggeredCommand {

    private static final long serialVersionUID = 4711534508618342525L;

    /**
     * Bundle key under which the invited Contact is broadcast.
     */
    public static final String INVITED_USER = "INVITED_USER";

    private Contact contact;

    public InviteFriendCommandApi(UserTriggeredEventObserver observer, Contact contact) {
        super(observer, CommandType.NETWORK);

        this.contact = contact;
    }

    @Override
    public CommandResult execute() {

        CommandResult ret = updateRetryCount();

        // Nothing is sent unless the retry check allows it; otherwise the result from
        // updateRetryCount is returned as it is.
        if (ret.isRetry()) {

            InviteFriendResponse result = null;

            try {
                result = inviteFriend(contact.getPhoneNo());
            } catch (IOException e) {
                ret = serverTimeOut();
                return ret;
            }

            if (result == null) {
                ret = serverTimeOut();
            } else if (result.hasErrors()) {
                ret = serverError(result.getError());
            } else {

                // The local invite flag is set only after the server accepts the invite, so a
                // failed request leaves the contact unmarked.
                FriendManager.INSTANCE.setInviteSent(contact, true);

                // Starts from this command's reference bundle and adds the contact as a
                // Serializable value.
                Bundle bundle = getReferenceBundle();
                bundle.putSerializable(INVITED_USER, contact);
                AppEventBroadcaster.fireBundleBroadcast(AppEvent.EInviteFriendSent, bundle);

                ret = CommandResult.ESuccess;
            }
        }

        return ret;
    }

    private InviteFriendResponse inviteFriend(String phoneNumber) throws IOException {

        InviteFriendRequest request = new InviteFriendRequest();
        // The phone number is sent as the request's external id.
        request.setExternalId(phoneNumber);

        return MyriadApi.INSTANCE.apiRequest(Endpoint.INVITE_FRIEND_URL, request, InviteFriendResponse.class);
    }
}
