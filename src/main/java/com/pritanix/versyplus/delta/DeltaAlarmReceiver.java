/*
 * Handles the delta alarm broadcast by starting DeltaIntentService through the wakeful-service
 * helper.
 */
package com.pritanix.versyplus.delta;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.pritanix.versyplus.common.log.L;

/**
 * Broadcast receiver for the alarm.
 */
public class DeltaAlarmReceiver extends WakefulBroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("Alarm-Versy","DeltaAlarmReceiver.onReceive - received delta alarm...");
         
        Intent service = new Intent(context, DeltaIntentService.class);
        // startWakefulService takes a wake lock before starting the service. The lock is held
        // until completeWakefulIntent is called with that intent.
        startWakefulService(context, service);
    }
}
