/*
 * Refreshes a friend's locally stored profile after the server reports that it changed. It
 * resolves the friend id to a local contact without creating one, fetches the user from the API by
 * that contact's phone number, saves the returned user through FriendManager and broadcasts a
 * friends-updated app event. Network failures map to the inherited timeout result and API errors
 * to the inherited server-error result. When the retry check says not to run, the command reports
 * success instead of passing that result on.
 */
package com.lanleria.torch.command.api.event;

import com.lanleria.torch.api.event.FriendUpdatedProfileApiEvent;
import com.lanleria.torch.command.ApiEventCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.L;
import com.lanleria.torch.util.UserUtils;
import com.pritanix.messenger.model.impl.user.GetUserResponse;

import java.io.IOException;

public class FriendProfileUpdatedEventCommand extends ApiEventCommand<FriendUpdatedProfileApiEvent>
{
    private static final long serialVersionUID = 6828694355180328180L;

    public FriendProfileUpdatedEventCommand(final FriendUpdatedProfileApiEvent aFriendUpdatedProfileApiEvent)
    {
        super(aFriendUpdatedProfileApiEvent, CommandType.DB);
    }

    @Override
    public CommandResult execute()
    {
        CommandResult ret = updateRetryCount();

        if (ret.isRetry())
        {
            // a friend has updated their profile details
            // we should update them locally
            String friendId = event.getUpdatedProfileFriendId();

            L.d(this, "Getting user " + friendId);

            // false asks for no new contact; a null here means the friend is unknown locally, and
            // the command fails without calling the server.
            Contact oldContact = FriendManager.INSTANCE.getOrCreateContact(friendId, false);

            if (oldContact == null)
            {
                ret = CommandResult.EFailed;
            }
            else
            {
                String msisdn = oldContact.getPhoneNo();

                GetUserResponse userResponse;
                try
                {
                    // The lookup key is the phone number stored on the contact, not the friend id
                    // from the event.
                    userResponse = UserUtils.getApiUser(msisdn);
                }
                catch (IOException e)
                {
                    L.e(this, e, e.getMessage());

                    // An IOException returns at once with the timeout result, the same outcome as
                    // a null response below.
                    return serverTimeOut();
                }

                if (userResponse == null)
                {
                    ret = serverTimeOut();
                }
                else if (userResponse.hasErrors())
                {
                    ret = serverError(userResponse.getError());
                }
                else // no errors
                {
                    boolean updateSucceeded = FriendManager.INSTANCE.updateFriendProfile(userResponse.getUser());

                    if (updateSucceeded)
                    {
                        // The broadcast is sent only after the local update reports success, so
                        // listeners are told only about profiles that were saved.
                        AppEventBroadcaster.fireCommandBroadcast(AppEvent.EFriendsUpdatedSolsavia, this);
                        ret = CommandResult.ESuccess;
                    }
                    else
                    {
                        L.e(this, "Contact " + oldContact + " could not be updated");
                        ret = CommandResult.EFailed;
                    }
                }
            }
        }
        else
        {
            ret = CommandResult.ESuccess;
        }

        return ret;
    }

    @Override
    public void handleFailure()
    {
        L.logCommandFailure(this);
    }
}
