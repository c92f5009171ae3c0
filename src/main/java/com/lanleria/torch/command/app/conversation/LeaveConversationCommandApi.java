/*
 * Removes the current user from a group conversation on the server, and only after the server
 * accepts does it delete the conversation locally and broadcast that it was left. execute first
 * asks updateRetryCount whether another attempt is allowed, then builds a request naming the
 * current user as the sole recipient and sends it. An IOException or a null response is turned
 * into serverTimeOut, and an error response into serverError, so only a clean response touches the
 * local database.
 */
package com.lanleria.torch.command.app.conversation;

import android.os.Bundle;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.api.User;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.UserTriggeredCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.ConversationManager;
import com.lanleria.torch.util.L;
import com.pritanix.messenger.model.impl.conversation.RemoveUsersFromConversationRequest;
import com.pritanix.messenger.model.impl.conversation.RemoveUsersFromConversationResponse;

import java.io.IOException;

/**
 * Command to remove the current user from a conversation on the server
 */
class LeaveConversationCommandApi extends UserTriggeredCommand {

    private static final long serialVersionUID = -5082944654503495488L;

    protected String mConvId;

    public LeaveConversationCommandApi(
            UserTriggeredEventObserver eventObserver, String convId) {
        super(eventObserver, CommandType.NETWORK);
        mConvId = convId;
    }

    @Override
    public CommandResult execute() {

        // When the returned result is not a retry, it is returned unchanged at the end and no
        // request is sent.
        CommandResult ret = updateRetryCount();
        if (ret.isRetry()) {
            L.d(this , " leaveConversation: " + mConvId);

            RemoveUsersFromConversationRequest request = new RemoveUsersFromConversationRequest();
            // The recipients are the users to remove, here only the current user, whose id is read
            // from the stored user preference.
            request.setRecipients(new String[] {((User) Preference.User.get()).getId()});
            request.setConversationId(mConvId);

            final RemoveUsersFromConversationResponse result;

            try {
                result = MyriadApi.INSTANCE.apiRequest(
                        Endpoint.LEAVE_CONVERSATION, request, RemoveUsersFromConversationResponse.class);
            } catch (IOException e) {
                L.e(this, e, e.getMessage());
                // Returns at once, so none of the response checks below run after a failed
                // request.
                return serverTimeOut();
            }

            if (result == null) {
                ret = serverTimeOut();
            } else if (result.hasErrors()) {
                ret = serverError(result.getError());
            } else {

                // delete conversation on local device
                ConversationManager.INSTANCE.deleteConversation(mConvId);
                Bundle bundle = getReferenceBundle();
                // The conversation id travels in the reference bundle under "conversation_id" so
                // receivers of EConversationLeft know which conversation went away; the local
                // delete runs before this broadcast.
                bundle.putString("conversation_id", mConvId);
                AppEventBroadcaster.fireBundleBroadcast(AppEvent.EConversationLeft, bundle);
                ret = CommandResult.ESuccess;

            }
        }

        return ret;
    }

}
