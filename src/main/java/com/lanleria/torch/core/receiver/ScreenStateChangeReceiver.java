/*
 * Reports the screen's current on/off state to AppManager whenever a broadcast arrives, reading
 * that state from PowerManager rather than from the intent.
 */
package com.lanleria.torch.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.core.AppManager;

/**
 * Forwards the current screen on / off state to {@link com.lanleria.torch.core.AppManager}.
 */
public class ScreenStateChangeReceiver extends BroadcastReceiver {

    /**
     * Resolved once when the class loads, so TorchApplication.instance must already be set by
     * then.
     */
    private static final PowerManager powerManager = (PowerManager) TorchApplication.instance.getSystemService(Context.POWER_SERVICE);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppManager.INSTANCE.screenStateChanged(powerManager.isScreenOn());
    }

}
