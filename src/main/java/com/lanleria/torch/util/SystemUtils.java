/*
 * Schedules a single broadcast of an intent a given number of milliseconds from now, using the
 * alarm service fetched once from the application instance when the class loads.
 */
package com.lanleria.torch.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanleria.torch.TorchApplication;

import java.util.Calendar;

public class SystemUtils {
    private static AlarmManager alarmManager;

    static {
        alarmManager = (AlarmManager) TorchApplication.instance.getSystemService(Context.ALARM_SERVICE);
    }

    /*
     * Broadcasts the intent after the given delay
     */
    public static void setAlarm(long millisFromNow, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with a matching intent reuses
        // this PendingIntent, taking its new extras and replacing the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(TorchApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP takes wall-clock time, so a delay of 5000 gives now plus 5000 ms.
        long timeInMillis = Calendar.getInstance().getTimeInMillis() + millisFromNow;

        if (Build.VERSION.SDK_INT >= 19) {
            // KitKat and above requirement to get exact timing
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }
}
