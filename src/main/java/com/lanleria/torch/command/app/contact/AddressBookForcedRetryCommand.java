package com.lanleria.torch.command.app.contact;

import com.lanleria.torch.command.Command;
import com.lanleria.torch.command.CommandResult;
import com.lanleria.torch.command.CommandType;
import com.lanleria.torch.command.api.event.AddressBookUpdatedEventCommand;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;

import java.util.Calendar;
import java.util.Date;

public class AddressBookForcedRetryCommand extends Command {
    private final boolean limitToOnceEvery24h;

    /**
     * When executed, runs the address book sync procedure unless it has been run before in the last 24 hours.
     *
     * @param limitToOnceEvery24h Whether to run the sync at most once every 24 hours
     */
    public AddressBookForcedRetryCommand(boolean limitToOnceEvery24h) {
        super(CommandType.NETWORK, false);
        this.limitToOnceEvery24h = limitToOnceEvery24h;
    }

    @Override
    public CommandResult execute() {
        Calendar cal = Calendar.getInstance();
        // Threshold is exactly one calendar day before now; a stored sync time earlier than this
        // counts as stale.
        cal.add(Calendar.DAY_OF_MONTH, -1);

        // Defaults to 0 when no sync was ever saved, which dates to 1970 and so always triggers
        // the sync.
        Long storedTime = Preference.LastAddressBookSyncTime.get(0L);
        // With the limit off the time check is skipped and the sync is chained unconditionally.
        if (!limitToOnceEvery24h || new Date(storedTime).before(cal.getTime())) {
            L.d(this, "Automatic address book update after 24 hours without sync");
            chain(new AddressBookUpdatedEventCommand(null));
        } else {
            L.d(this, "Last address book update: " + new Date(storedTime) + "; no sync needed");
        }
        // Reports success in both branches; the actual sync runs in the chained command.
        return CommandResult.ESuccess;
    }

    @Override
    public void handleFailure() {
    }

}
