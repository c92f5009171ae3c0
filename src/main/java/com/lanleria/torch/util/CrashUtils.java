package com.lanleria.torch.util;

import com.lanleria.torch.core.CommandExecutor;

public class CrashUtils {

    /**
     * Wraps the thread's existing handler. It must be called after a previous handler is
     * installed, because a null previous handler would throw inside finally.
     */
    public static void handleCrash(Thread thread) {
        Thread.UncaughtExceptionHandler previousHandler = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    L.d(CrashUtils.class, "Caught an uncaught exception, attempting to release the wakelock");
                    CommandExecutor.INSTANCE.releaseWakeLock();
                } catch (Exception e) {
                    // Somehow it can throw an exception if the wake lock isn't held...
                    L.e(this, e, "Received error after attempting to release wakelock on app crash");
                } finally {
                    // After releasing the wake lock make sure that the thread doesn't hang
                    thread.setUncaughtExceptionHandler(previousHandler);
                    // The previous handler is restored first, so it handles the crash as normal,
                    // for example by reporting it and killing the process. Without that, the
                    // thread could hang.
                    previousHandler.uncaughtException(thread, ex);
                    thread.setUncaughtExceptionHandler(previousHandler);
                }
            }
        });
    }
    
}
