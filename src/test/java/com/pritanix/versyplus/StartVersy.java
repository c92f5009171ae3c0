/*
 * Starts the backend on its default port, launches Versy through VersyHost and prints three
 * things: the application class, the activity the splash screen led to, and one line per shown
 * text view. The backend is stopped in finally, so the port is freed even when the launch fails.
 */
package com.pritanix.versyplus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.versy.VersyBackend;

/**
 * Starts the Versy backend stand-in, then Versy from its launcher under Robolectric, and prints
 * what the first screen shows (README, "Versy"). Not a test: its name keeps it out of the normal
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartVersy {

    @Test
    public void start() throws Exception {
        VersyBackend backend = VersyBackend.start(VersyBackend.DEFAULT_PORT);
        try {
            Activity activity = VersyHost.launch();
            System.out.println("Versy started: " + VersyApplication.instance.getClass().getSimpleName()
                    + ", SplashActivity -> " + activity.getClass().getSimpleName());
            // android.R.id.content is the root of the activity's own layout, so window decoration
            // is left out.
            for (String line : VersyHost.texts(activity.findViewById(android.R.id.content))) {
                System.out.println("  " + line);
            }
        } finally {
            backend.stop();
        }
    }
}
