/*
 * Schedules one-shot wake-up alarms that fire DeltaAlarmReceiver, timing each from the last
 * user-categories interaction time read through PreferenceUtils. The two setInitialAlarm entry
 * points seed the schedule once for the singleton. Later rescheduling goes through resetAlarm
 * after a run or resetAlarmOnError after a failure, and each of these does nothing while the user
 * is unauthenticated. All scheduling funnels into the private resetAlarm(int), which cancels the
 * one shared PendingIntent before setting a new alarm, so this helper keeps at most one alarm
 * pending. verifyProcessAlarmNow and getHoursSinceLastUserCategoriesInteraction use the same
 * timestamp and interval to decide whether a run is due and how many whole hours have passed.
 */
package com.pritanix.versyplus.delta;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.misc.VersyConstants;

import java.util.Date;

/**
 * Class to represent the android alarm to call delta processing, every X minutes.
 * If running in background, the phone won't stay up between each poll, but will wake up
 * for each based on the alarm.
 * To use as a singleton.
 */
public final class DeltaAlarmHelper {
    /**
     * Created lazily in getInstance and then kept for the life of the process.
     */
    private static DeltaAlarmHelper         instance;
    
    /**
     * The full interval, taken from the client config once at class load; a config value that
     * changes afterwards is not seen here.
     */
    private static final int                DEFAULT_DELTA_ALARM_INTERVAL_MILLIS         = VersyClientConfigHelper.getInstance().getUserCategoriesSummaryDeltaPollFrequencyMillis();
    /**
     * The short delay used when the full interval has already passed; the next line holds the
     * retry delay after an error. Both come from integer resources read at class load, so
     * VersyApplication.instance must be set before this class is first used.
     */
    private static final int                DELAY_START_DELTA_ALARM_INTERVAL_MILLIS     = VersyApplication.instance.getResources().getInteger(R.integer.delay_start_delta_alarm_interval_millis);
    private static final int                DELAY_ERROR_DELTA_ALARM_INTERVAL_MILLIS     = VersyApplication.instance.getResources().getInteger(R.integer.delay_error_delta_alarm_interval_millis);
    
    /**
     * getSystemService can return null, and both resetAlarm(int) and cancelAlarm check for that
     * and then schedule nothing.
     */
    private final AlarmManager              alarmManager                                = (AlarmManager) VersyApplication.instance.getSystemService(Context.ALARM_SERVICE);
    private final PendingIntent             alarmIntent; 
    /**
     * Set only after an alarm is actually placed. It stays false when seeding is skipped for an
     * unauthenticated user, so a later setInitialAlarm call tries again.
     */
    private boolean                         isSeeded; 
    
    private DeltaAlarmHelper(){
        // Set up the pending intent for the broadcast receiver
        Intent intent = new Intent(VersyApplication.instance, DeltaAlarmReceiver.class);
        // Built with request code 0 and an explicit intent to DeltaAlarmReceiver. Every set and
        // cancel uses this same PendingIntent, which is what lets cancelAlarm remove the alarm
        // placed earlier.
        alarmIntent = PendingIntent.getBroadcast(VersyApplication.instance, 0, intent, 0);  
        L.i("Alarm-Versy","DeltaAlarmHelper.constructor - DEFAULT_DELTA_ALARM_INTERVAL_MILLIS: " + DEFAULT_DELTA_ALARM_INTERVAL_MILLIS + " (" + (DEFAULT_DELTA_ALARM_INTERVAL_MILLIS / VersyConstants.MINUTE_MILLIS) + " mins), DELAY_START_DELTA_ALARM_INTERVAL_MILLIS: " + DELAY_START_DELTA_ALARM_INTERVAL_MILLIS + " (" + (DELAY_START_DELTA_ALARM_INTERVAL_MILLIS / VersyConstants.MINUTE_MILLIS) + " mins), DELAY_ERROR_DELTA_ALARM_INTERVAL_MILLIS: " + DELAY_ERROR_DELTA_ALARM_INTERVAL_MILLIS + " (" + (DELAY_ERROR_DELTA_ALARM_INTERVAL_MILLIS / VersyConstants.MINUTE_MILLIS) + " mins)");
    }
    
    /**
     * Method to seed the initial alarm on boot.
     * No-op if already seeded.
     */
    public synchronized void setInitialAlarmFromBoot() {
        // The check and resetAlarm run under the instance lock, shared with
        // setInitialAlarmFromActivity, so two concurrent seed calls place only one alarm.
        if (isSeeded){
            L.d("Alarm-Versy", "DeltaAlarmHelper.setInitialAlarmFromBoot - initial alarm already seeded, do nothing");
            return;
        }
        
        L.i("Alarm-Versy", "DeltaAlarmHelper.setInitialAlarmFromBoot - seed initial alarm...");     
        resetAlarm();
    }
    
    /**
     * Method to seed the initial alarm when starting the main activity.
     * No-op if already seeded.
     */
    public synchronized void setInitialAlarmFromActivity() {
        // Same seeding path as setInitialAlarmFromBoot, and whichever of the two succeeds first
        // makes the other a no-op.
        if (isSeeded){
            L.d("Alarm-Versy", "DeltaAlarmHelper.setInitialAlarmFromActivity - initial alarm already seeded, do nothing");
            return;
        }
        
        L.i("Alarm-Versy", "DeltaAlarmHelper.setInitialAlarmFromActivity - seed initial alarm...");
        resetAlarm();
    }

    /**
     * Method to verify whether a delta processing should be run right away.
     */
    boolean verifyProcessAlarmNow(){
        // An unauthenticated user is never reported as due.
        if (!(UserHelper.getInstance().isUserAuthenticated())){
            L.w("Alarm-Versy", "DeltaAlarmHelper.verifyProcessAlarmNow - user not authenticated, do nothing");
            return false;
        }
        long                        userCategoriesLastInteractionMillis = PreferenceUtils.getUserCategoriesLastInteractionMillis();
        L.d("Alarm-Versy", "DeltaAlarmHelper.verifyProcessAlarmNow - userCategoriesLastInteractionMillis: " + new Date(userCategoriesLastInteractionMillis));
        // A stored 0 means no interaction has been recorded, and that case falls through to return
        // true below.
        if (userCategoriesLastInteractionMillis != 0){
            // Time left until one interval after the last interaction. E.g. with the last
            // interaction at 10:00, a 30-minute interval and now at 10:20, it gives +10 minutes,
            // so not due; at 10:45 it gives -15 minutes, so due.
            int deltaMillis = (int)((userCategoriesLastInteractionMillis + DEFAULT_DELTA_ALARM_INTERVAL_MILLIS) - System.currentTimeMillis());
            L.d("Alarm-Versy", "DeltaAlarmHelper.verifyProcessAlarmNow - deltaMillis: " + deltaMillis + " (" + (deltaMillis / VersyConstants.MINUTE_MILLIS) + " mins)");
            return (deltaMillis <= 0);
        }
        return true;
    }
    
    /**
     * Method to reset the alarm, based on the last user categories interaction.
     * No-op if the user is not authenticated.
     */
    void resetAlarm() {
    	// Returns without cancelling anything, so an alarm set earlier stays pending while the
    	// user is unauthenticated.
    	if (!(UserHelper.getInstance().isUserAuthenticated())){
            L.w("Alarm-Versy", "DeltaAlarmHelper.resetAlarm - user not authenticated, do nothing");
            return;
        }
        long                        userCategoriesLastInteractionMillis = PreferenceUtils.getUserCategoriesLastInteractionMillis();
        L.d("Alarm-Versy", "DeltaAlarmHelper.resetAlarm - userCategoriesLastInteractionMillis: " + new Date(userCategoriesLastInteractionMillis));
        // No interaction recorded, so the helper waits one full interval.
        if (userCategoriesLastInteractionMillis == 0){
            resetAlarm(DEFAULT_DELTA_ALARM_INTERVAL_MILLIS);
        } else {
            // Same remaining-time formula as verifyProcessAlarmNow.
            int deltaMillis = (int)((userCategoriesLastInteractionMillis + DEFAULT_DELTA_ALARM_INTERVAL_MILLIS) - System.currentTimeMillis());
            L.d("Alarm-Versy", "DeltaAlarmHelper.resetAlarm - deltaMillis: " + deltaMillis + " (" + (deltaMillis / VersyConstants.MINUTE_MILLIS) + " mins)");
            // If the interval is already over, the alarm fires after the short start delay instead
            // of a negative delay, which resetAlarm(int) would reject. Otherwise it waits the
            // remaining time; in the 10:20 example the alarm is set 10 minutes out.
            if (deltaMillis <= 0) {
                resetAlarm( DELAY_START_DELTA_ALARM_INTERVAL_MILLIS );
            } else {
                resetAlarm(deltaMillis);
            }
        } 
    }
    
    /**
     * Method to reset the alarm on error.
     * No-op if the user is not authenticated.
     */
    void resetAlarmOnError() {
    	if (!(UserHelper.getInstance().isUserAuthenticated())){
            L.w("Alarm-Versy", "DeltaAlarmHelper.resetAlarmOnError - user not authenticated, do nothing");
            return;
        }
    	// Uses the fixed error delay, whatever the last interaction time.
    	resetAlarm( DELAY_ERROR_DELTA_ALARM_INTERVAL_MILLIS );
    }

    /**
     * Hours between now and the last user categories interaction, at least 1.
     */
    int getHoursSinceLastUserCategoriesInteraction(){
        int millisSinceLastUserCategoriesInteraction = getMillisSinceLastUserCategoriesInteraction();
        L.d("Alarm-Versy","DeltaAlarmHelper.getHoursSinceLastUserCategoriesInteraction - millisSinceLastUserCategoriesInteraction: " + millisSinceLastUserCategoriesInteraction + " (" + (millisSinceLastUserCategoriesInteraction / VersyConstants.MINUTE_MILLIS) + " mins)");
        
        // Integer division rounds down, and the floor of 1 covers both the no-interaction case (0
        // millis) and anything shorter than one HOUR_MILLIS. E.g. two and a half HOUR_MILLIS gives
        // 2.
        int hoursSinceLastUserCategoriesInteraction = Math.max(1, millisSinceLastUserCategoriesInteraction / VersyConstants.HOUR_MILLIS);
        L.d("Alarm-Versy","DeltaAlarmHelper.getHoursSinceLastUserCategoriesInteraction - hoursSinceLastUserCategoriesInteraction: " + hoursSinceLastUserCategoriesInteraction);
        
        return hoursSinceLastUserCategoriesInteraction;
    }
    
    /**
     * Millis between now and the last user categories interaction.
     * Returns 0 if there was no interaction yet.
     */
    private int getMillisSinceLastUserCategoriesInteraction(){
        long userCategoriesLastInteractionMillis = PreferenceUtils.getUserCategoriesLastInteractionMillis();
        L.d("Alarm-Versy","DeltaAlarmHelper.getMillisSinceLastUserCategoriesInteraction - userCategoriesLastInteractionMillis: " + new Date(userCategoriesLastInteractionMillis));
        // 0 stands for no interaction yet, so 0 is returned rather than a time since the epoch.
        if (userCategoriesLastInteractionMillis == 0){
            return 0;
        } else {
            int deltaMillis = (int)((userCategoriesLastInteractionMillis + DEFAULT_DELTA_ALARM_INTERVAL_MILLIS) - System.currentTimeMillis());
            L.d("Alarm-Versy","DeltaAlarmHelper.getMillisSinceLastUserCategoriesInteraction - deltaMillis: " + deltaMillis + " (" + (deltaMillis / VersyConstants.MINUTE_MILLIS) + " mins)");
            return (deltaMillis > 0 ? (DEFAULT_DELTA_ALARM_INTERVAL_MILLIS - deltaMillis) : (DEFAULT_DELTA_ALARM_INTERVAL_MILLIS + Math.abs(deltaMillis)));
        } 
    }
    
    /**
     * Internal method to reset the alarm, with a given interval in millis
     */
    private void resetAlarm(int millisUntilAlarm) {
        L.i("Alarm-Versy", "DeltaAlarmHelper.resetAlarm - reset alarm in millis: " + millisUntilAlarm + " (" + (millisUntilAlarm / VersyConstants.MINUTE_MILLIS) + " mins)");
        // Nothing is scheduled or cancelled, and isSeeded is left unchanged.
        if (alarmManager == null){
            L.e("Alarm-Versy", "DeltaAlarmHelper.resetAlarm - alarm manager is null");
            return;
        }
        // A negative delay is refused before any cancel, so the previously set alarm stays in
        // place.
        if (millisUntilAlarm < 0) {
            L.e("Alarm-Versy", "DeltaAlarmHelper.resetAlarm - millisUntilAlarm < 0");
            return;
        }
        
        // always cancel before setting
        cancelAlarm();
        
        // One-shot wakeup alarm at the given number of millis from now
        long triggerAtMillis = System.currentTimeMillis() + millisUntilAlarm;
        // RTC_WAKEUP counts in wall-clock time, matching System.currentTimeMillis above, and wakes
        // the device when the alarm fires. set delivers only once, so the next alarm must come
        // from a later resetAlarm call.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
        L.i("Alarm-Versy", "DeltaAlarmHelper.resetAlarm - alarm set for time: " + new Date(triggerAtMillis));
        // Reached only on this success path; it is what makes later setInitialAlarm calls no-ops.
        isSeeded = true;
    }
    
    private void cancelAlarm(){
        if (alarmManager == null){
            L.e("Alarm-Versy", "DeltaAlarmHelper.cancelAlarm - alarm manager is null");
            return;
        }
        if (alarmIntent == null){
            L.e("Alarm-Versy", "DeltaAlarmHelper.cancelAlarm - alarm intent is null");
            return;
        }
        L.i("Alarm-Versy", "DeltaAlarmHelper.resetAlarm - cancel current alarm...");
        // Removes any pending alarm whose PendingIntent matches alarmIntent, which includes the
        // one set previously through this helper.
        alarmManager.cancel(alarmIntent);
    }
    
    public static synchronized DeltaAlarmHelper getInstance(){
        // The first call constructs the helper and, through the static fields, needs the
        // application instance and config ready.
        if (instance == null){
            instance = new DeltaAlarmHelper();
        }
        return instance;
    }
}
