package com.lanleria.torch.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.app.notification.NotificationCommandBuffer;
import com.lanleria.torch.core.receiver.AlarmReceiver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.ConnectivityUtils;
import com.lanleria.torch.util.L;
import com.solsavia.chat.R;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton that ties together the poll alarms, network state and foreground state. Its fields
 * read TorchApplication.instance when the enum first loads, so that instance must already be set
 * before AppManager is touched.
 */
public enum AppManager {

    /** the instance */
    INSTANCE;

    /** system services */
    private final AlarmManager alarmManager = (AlarmManager) TorchApplication.instance.getSystemService(Context.ALARM_SERVICE);
    private final PowerManager powerManager = (PowerManager) TorchApplication.instance.getSystemService(Context.POWER_SERVICE);

    /** network availability as perceived by the app */
    public final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);

    /** number of polls to do at active rate */
    private final int aggressivePollingBatchLength = TorchApplication.instance.getResources().getInteger(R.integer.aggressive_polling_batch_size);

    /** whether the app is in the foreground */
    private boolean isAppInForeground;

    //***********************************************************************************************
    // ALARM HANDLING
    //***********************************************************************************************

    /**
     * Schedule an alarm
     * @param resetAggressivePolling true to restart aggressive polling, false to continue it
     */
    public synchronized void setApiEventAlarm(boolean resetAggressivePolling) {

        // The interval is computed first because getApiEventAlarmInterval also resets or advances
        // the persisted aggressive polling counter.
        long pollInterval = getApiEventAlarmInterval(resetAggressivePolling);
        L.v(this, "Setting API event alarm for " + pollInterval + "ms, mode: " + getMode());

        // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the pending API alarm
        // instead of adding another, so at most one API poll is scheduled.
        PendingIntent pending = PendingIntent.getBroadcast(TorchApplication.instance, 0, AlarmReceiver.getApiIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(pollInterval, pending);
    }

    /**
     * Schedule a notification alarm
     * @param commandId the command id
     */
    public synchronized void setNotificationAlarm(String commandId) {

        int pollInterval = NotificationCommandBuffer.notificationBufferDuration;
        // Request code 1 keeps this alarm apart from the API alarm. A new notification alarm
        // replaces the pending one, and the new command id replaces the old one in its extras.
        PendingIntent pending = PendingIntent.getBroadcast(TorchApplication.instance, 1, AlarmReceiver.getNotificationIntent(commandId), PendingIntent.FLAG_UPDATE_CURRENT);
        L.v(this, "Setting notification alarm for " + pollInterval + "ms, notification command ID:" + commandId + "; mode: " + getMode());

        setAlarm(pollInterval, pending);
    }

    /**
     * Schedule an alarm
     * @param interval the interval in milliseconds
     * @param pending the pending intent to fire
     */
    private synchronized void setAlarm(long interval, PendingIntent pending) {
        // From KitKat on, set() may be batched and delayed, so setExact keeps the poll timing.
        // RTC_WAKEUP counts in wall clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, (new Date()).getTime() + interval, pending);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, (new Date()).getTime() + interval, pending);
    }

    /**
     * Get the alarm interval
     * @param resetAggressivePolling true to restart aggressive polling, false to continue it
     * @return the interval
     */
    private long getApiEventAlarmInterval(boolean resetAggressivePolling) {

        // The counter in the preference is absent (read as -1) when no batch is running. Otherwise
        // it holds the current iteration, from 0 to batch length - 1.
        boolean isInAggressive;

        // reset counter
        if (resetAggressivePolling) {
            Preference.AggressivePollingIteration.save(0);
            isInAggressive = true;
            L.v(this, "Resetting aggressive polling counter");
        }

        else {
            // Example with a batch length of 5: a reset saves 0, the following calls save 1 to 4,
            // and the next call reaches 5 and drops the key, ending the batch.
            Integer currentPollCount = Preference.AggressivePollingIteration.get(-1);

            // no aggressive polling in progress
            if (currentPollCount == -1) {
                isInAggressive = false;
            }

            // keep polling aggressively
            else {
                ++currentPollCount;
                if (currentPollCount < aggressivePollingBatchLength) {
                    Preference.AggressivePollingIteration.save(currentPollCount);
                    isInAggressive = true;
                    L.v(this, "Continuing aggressive polling, iteration " + currentPollCount);
                }

                // aggressive polling batch finished
                else {
                    Preference.AggressivePollingIteration.drop();
                    isInAggressive = false;
                    L.v(this, "Finished aggressive polling");
                }
            }
        }

        // The backoff period is a floor on the interval. With an active interval of 5000 and a
        // backoff of 30000 the result is 30000; with no backoff stored it adds nothing.
        return Math.max(isInAggressive ? PollingMode.EActive.getInterval() : getMode().getInterval(), Preference.ApiBackoffPeriod.get(0L));
    }

    //***********************************************************************************************
    // BROADCAST EVENTS
    //***********************************************************************************************

    /**
     * Handle alarm event
     */
    public void onApiAlarm() {
        L.v(this, "Received alarm, mode: " + getMode());
        CommandScheduler.INSTANCE.notifyApiEventAlarm();
    }

    /** handle screen on/off */
    public void screenStateChanged(boolean isScreenOn) {
        L.v(this, "Screen state changed to " + (isScreenOn ? "on" : "off") + ", mode: " + getMode());
    }

    /**
     * Listen for network status changes
     */
    public void networkStatusChanged() {
        if (ConnectivityUtils.isNetworkAvailable())
            onNetworkAvailable();
        else
            onNetworkUnAvailable();
    }

    /**
     * Set network unavailable
     */
    private void onNetworkUnAvailable() {
        L.v(this, "Network unavailable, mode: " + getMode());
        // Locking on the flag makes the state change and the scheduler notification one step, so
        // two network changes cannot interleave.
        synchronized (isNetworkAvailable) {
            isNetworkAvailable.set(false);
            CommandScheduler.INSTANCE.notifyNetworkChanged();
        }
    }

    /**
     * Set network available
     */
    private void onNetworkAvailable() {
        L.v(this, "Network available, mode: " + getMode());
        synchronized (isNetworkAvailable) {
            isNetworkAvailable.set(true);
            CommandScheduler.INSTANCE.notifyNetworkChanged();
        }
    }

    /**
     * Handle GCM broadcast
     */
    public void onGcmKick() {
        L.v(this, "Received GCM kick, mode: " + getMode());
        CommandScheduler.INSTANCE.notifyGcm();
    }

    //***********************************************************************************************
    // APP FOREGROUND/BACKGROUND
    //***********************************************************************************************

    /**
     * Set in foreground/background
     * @param inForeground true if the app is in the foreground, false otherwise
     */
    public void setAppInForeground(boolean inForeground) {

        // Stored before logging so that getMode already reflects the new state.
        isAppInForeground = inForeground;

        L.v(this, "Setting app in " + (inForeground ? "foreground" : "background") + ", mode: " + getMode());

        // poll now when brought to the foreground, if registered
        if (isAppInForeground && Preference.ApiRegistrationId.get() != null) {
            onApiAlarm();
        }
    }

    //***********************************************************************************************
    // MODE
    //***********************************************************************************************

    /**
     * Get the current mode
     * @return the current mode
     */
    public synchronized PollingMode getMode() {

        // With the screen off the mode is always idle, whatever the foreground state.
        if (powerManager.isScreenOn()) {
            if (isAppInForeground)
                return PollingMode.EActive;
            else
                return PollingMode.EPassive;
        }

        else {
            return PollingMode.EIdle;
        }
    }

}
