/*
 * Application subclass whose onCreate only defers to the network-layer application's startup.
 */
package com.pritanix.versyplus.service;

import com.pritanix.versyplus.network.NetworkVersyApplication;

public class ServiceVersyApplication extends NetworkVersyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
