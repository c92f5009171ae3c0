/*
 * Reacts to a reconnect event by waking CommandScheduler's API event alarm, then reports success.
 */
package com.lanleria.torch.command.api.event;

import com.lanleria.torch.api.event.ReconnectApiEvent;
import com.lanleria.torch.command.ApiEventCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.util.L;

public class ReconnectEventCommand extends ApiEventCommand<ReconnectApiEvent>
{
    private static final long serialVersionUID = 3164061620971737033L;

    public ReconnectEventCommand(final ReconnectApiEvent aReconnectApiEvent)
    {
        // Unlike the other event commands, this passes a third argument, false, to the parent
        // constructor.
        super(aReconnectApiEvent, CommandType.DB, false);
    }

    @Override
    public CommandResult execute()
    {
        CommandResult ret = updateRetryCount();

        if (ret.isRetry())
        {
            L.d(this, "Got a reconnect event, reconnecting now");

            CommandScheduler.INSTANCE.notifyApiEventAlarm();

            ret = CommandResult.ESuccess;
        }

        return ret;
    }

    /**
     * Failures are not logged here, unlike the other event commands, which call
     * L.logCommandFailure.
     */
    @Override
    public void handleFailure()
    {
    }
}
