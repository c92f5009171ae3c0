/*
 * Stores the recommended friends carried by an API event through FriendManager and reports success
 * once the call returns, as no result from addRecommendedFriend is checked; when the retry check
 * says not to run, its result is returned unchanged.
 */
package com.lanleria.torch.command.api.event;

import com.lanleria.torch.api.event.RecommendedFriendsApiEvent;
import com.lanleria.torch.command.ApiEventCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.util.L;

public class RecommendedFriendEventCommand extends ApiEventCommand<RecommendedFriendsApiEvent>
{
    private static final long serialVersionUID = 1388620970480639566L;

    public RecommendedFriendEventCommand(final RecommendedFriendsApiEvent aRecommendedFriendsApiEvent)
    {
        super(aRecommendedFriendsApiEvent, CommandType.DB);
    }

    @Override
    public CommandResult execute()
    {
        CommandResult ret = updateRetryCount();

        if (ret.isRetry())
        {
            FriendManager.INSTANCE.addRecommendedFriend(event.getRecommendedFriends());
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
