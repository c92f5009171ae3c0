package com.lanleria.torch.util;

import android.content.res.Resources;

import com.lanleria.torch.TorchApplication;
import com.solsavia.chat.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper clss for date manipulation + formatting
 * 
 */
public class DateUtils {

    /**
     * These are calculated in int before widening to long. Each fits in an int; a larger product
     * would need an L suffix.
     */
    public static final long MILLS_IN_DAY = 24 * 60 * 60 * 1000;
    public static final long MILLS_IN_MINUTE = 60 * 1000;
    public static final long MILLS_IN_HOUR = 60 * 60 * 1000;
    /**
     * The year length is 365.2422 days in milliseconds: 31556908800 / 86400000 = 365.2422.
     */
    public static final long MILLS_IN_A_YEAR = 31556908800L;

    /**
     * This function handles date formatting logic for presence dates. This
     * means that: - if the date is today it will return 'Today'
     * - if the date is yesterday it will return 'Yesterday'
     * - if the date is within the last week it returns the week day name
     * - if the date is within the last year it returns day and month
     * - otherwise returns the formatted date (Note: no specific format required in this code as the data is localized and formatting is handled by DateFormat)
     * 
     * @param messageDate
     * @return String presence date display
     */
    public static String getPresenceTime(Date messageDate) {
        // Comparisons use the default time zone of the device.
        Calendar calToday = Calendar.getInstance();
        Calendar calMessage = Calendar.getInstance();
        calMessage.setTime(messageDate);
        
        Resources res = TorchApplication.instance.getResources();
        String presence = null;

        // check if messageDate is Today
        if (calToday.get(Calendar.YEAR) == calMessage.get(Calendar.YEAR)
                && calToday.get(Calendar.MONTH) == calMessage.get(Calendar.MONTH)
                && calToday.get(Calendar.DATE) == calMessage.get(Calendar.DATE)) {
            presence = res.getString(R.string.today);
        }

        if (presence == null) {
            // check if messageDate is Yesterday
            calToday.add(Calendar.DAY_OF_YEAR, -1);
            if (calToday.get(Calendar.YEAR) == calMessage.get(Calendar.YEAR)
                    && calToday.get(Calendar.MONTH) == calMessage.get(Calendar.MONTH)
                    && calToday.get(Calendar.DATE) == calMessage.get(Calendar.DATE)) {
                presence = res.getString(R.string.yesterday);
            }
        }

        if (presence == null) {
            // check if messageDate is within the last week
            calToday.add(Calendar.DAY_OF_YEAR, -5);
            // The week check requires the same calendar year. Dates from late December, seen in
            // early January, fall through to the "dd MMM" format.
            if (calMessage.get(Calendar.YEAR) == calToday.get(Calendar.YEAR)
                    && calMessage.get(Calendar.DAY_OF_YEAR) >= calToday.get(Calendar.DAY_OF_YEAR)) {
                presence = calMessage.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, res.getConfiguration().locale);
            }
        }
        
        // A name shorter than 2 characters is treated as unusable and falls back to the date.
        if (presence == null || presence.length() < 2) {
            Date now = new Date();
            long timespan = now.getTime() - messageDate.getTime();
            // Future dates, shown by a negative timespan, and dates a year old or more get the
            // full short locale date.
            if (timespan < 0 || timespan >= MILLS_IN_A_YEAR) {
                presence = getFormattedDate(messageDate);
            } else {
                // This uses the default locale, unlike the weekday name, which uses the
                // configuration locale.
                presence = new SimpleDateFormat("dd MMM").format(messageDate);
            }
        } else {
            // Make sure the first character of the presence display is uppercase for nicer looking presence messages (note if the
            // format actually has the date first then ICS & JB overrides the capitalization...)
            presence = presence.substring(0, 1).toUpperCase() + presence.substring(1).toLowerCase();
        }

        return presence;
    }
    
    // TODO do we want to be using locale info here?
    public static String getFormattedTime(Date date) {
        DateFormat defFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        return defFormatter.format(date);
    }
    
    public static String getFormattedDate(Date date) {
        DateFormat defFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        return defFormatter.format(date);
    }
    
    /**
     * If the date is today it returns the time otherwise it
     * returns the date with presence time
     * 
     * @param date
     * @return formatted date
     */
    public static String getFormattedEffectiveDate(Date date) {
        // Get date day, month and year
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Get current (today's) date day, month and year
        Date today = new Date();
        calendar.setTime(today);
        int todayDay = calendar.get(Calendar.DATE);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayYear = calendar.get(Calendar.YEAR);

        // Check if date it today
        if (todayDay == day && todayMonth == month && todayYear == year) {
            // Today shows only the time, so getPresenceTime is never asked to produce "Today" from
            // here.
            return getFormattedTime(date);
        }
        return getPresenceTime(date);
    }
    
    public static String getFormattedEffectiveDate(long dateInMills) {
        Date date = new Date(dateInMills);
        return getFormattedEffectiveDate(date);
    }
    
    public static String getTimeOfTheDay(Date date) {
        // A 24-hour clock is always used, whatever the user's setting.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(date).toString();
    }
    
    /**
     * Check if the two dates represent the same year, month of year and day of month
     * @param date1InMillis
     * @param date2InMillis
     * @return true if they match, false otherwise 
     */
    public static boolean isSameDate(long date1InMillis, long date2InMillis) {
        boolean isSameDate = true;
        
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(date1InMillis));
        
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(date2InMillis));
        
        isSameDate &= calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        isSameDate &= calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        isSameDate &= calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
        
        return isSameDate;
    }
    
}
