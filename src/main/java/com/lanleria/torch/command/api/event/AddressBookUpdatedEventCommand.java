/*
 * Handles an address-book-updated API event as a DB-type command: once the inherited retry check
 * lets it run, it queues two follow-up commands and reports success; any other result from that
 * check is returned unchanged.
 */
package com.lanleria.torch.command.api.event;

import com.lanleria.torch.api.event.AddressBookUpdatedApiEvent;
import com.lanleria.torch.command.ApiEventCommand;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.app.contact.AddressBookSyncCommandApi;
import com.lanleria.torch.command.app.recommended.UpdateRecommendedContactsCommandApi;
import com.lanleria.torch.util.L;

public class AddressBookUpdatedEventCommand extends ApiEventCommand<AddressBookUpdatedApiEvent>
{
    private static final long serialVersionUID = 6828694355180328180L;

    public AddressBookUpdatedEventCommand(final AddressBookUpdatedApiEvent aAddressBookUpdatedApiEvent)
    {
        super(aAddressBookUpdatedApiEvent, CommandType.DB);
    }

    @Override
    public CommandResult execute()
    {
        CommandResult ret = updateRetryCount();

        if(ret.isRetry())
        {
            // Recommended contacts are chained before the address book sync with false; success
            // here means only that both were queued, not that they ran.
            chain(new UpdateRecommendedContactsCommandApi());
            chain(new AddressBookSyncCommandApi(false));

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
