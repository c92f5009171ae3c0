/*
 * Application subclass whose startup only defers to the database-layer application's onCreate.
 */
package com.pritanix.versyplus.network;

import com.pritanix.versyplus.database.DatabaseVersyApplication;

public class NetworkVersyApplication extends DatabaseVersyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
