/*
 * Callback signalling that the DM users list was updated; it passes no data.
 */
package com.pritanix.versyplus.common.type.polling;

public interface MainActivityDMUsersListener {

    public void onDMUsersUpdated();
}
