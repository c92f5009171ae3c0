package com.pritanix.versyplus.polling;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.service.ServiceVersyApplication;

public class PollingUtils {

    // ---------------------------------------
    // class fields
    // ---------------------------------------

    private static final int MAX_BACKGROUND_POLLING_INTERVAL;

    private static final int APP_BACKGROUND_INTERVAL_UNTIL_NOTIFICATIONS_MILLIS;

    static {
        // Read from resources when the class first loads, so VersyApplication.instance must
        // already be set by then.
        MAX_BACKGROUND_POLLING_INTERVAL = VersyApplication.instance.getResources().getInteger(R.integer.max_background_polling_interval);

        // With zero, any background time greater than 0 ms makes isTreatAsAndroidNotification
        // return true.
        APP_BACKGROUND_INTERVAL_UNTIL_NOTIFICATIONS_MILLIS = 0;
    }

    // ---------------------------------------
    // private constructor
    // ---------------------------------------

    private PollingUtils() {
        super();
        // class is not meant to be instantiated
    }

    // ---------------------------------------
    // class methods
    // ---------------------------------------

    public static boolean isScheduleNextPoll() {
        // Whether to poll again depends only on the app being in the foreground.
        boolean isAppInForeground = ServiceVersyApplication.instance.isAppInForeground();
        ServiceVersyApplication.instance.getTotalMillisAppHasSpentInBackground(); // TODO do we use this?

        return isAppInForeground;
    }

    /**
     * Determine if we should treat this instance of notifications polling as an android notification,
     * i.e. the app is in background for longer than APP_BACKGROUND_INTERVAL_UNTIL_NOTIFICATIONS_MILLIS.
     *
     * @return whether or not to treat this as an android notification
     */
    public static boolean isTreatAsAndroidNotification() {
        boolean isTreatAsNotification = false;

        boolean isAppInForeground = ServiceVersyApplication.instance.isAppInForeground();
        int totalMillisAppHasSpentInBackground = ServiceVersyApplication.instance.getTotalMillisAppHasSpentInBackground();

        if (isAppInForeground) {
            // app in foreground - we don't treat these updates as a notification (i.e. android notification or in app notification)
            isTreatAsNotification = false;
        } else {
            // Strictly greater: a background total of exactly 0 ms still returns false.
            if (totalMillisAppHasSpentInBackground > APP_BACKGROUND_INTERVAL_UNTIL_NOTIFICATIONS_MILLIS) {
                isTreatAsNotification = true;
                L.d("Polling-Versy", "PollingUtils.isTreatAsAndroidNotification - true - isAppInForeground: "
                        + isAppInForeground + ", totalMillisAppHasSpentInBackground: " + totalMillisAppHasSpentInBackground);
            } else {
                isTreatAsNotification = false;
                L.d("Polling-Versy", "PollingUtils.isTreatAsAndroidNotification - false - isAppInForeground: "
                        + isAppInForeground + ", totalMillisAppHasSpentInBackground: " + totalMillisAppHasSpentInBackground);
            }
        }

        return isTreatAsNotification;
    }
}
