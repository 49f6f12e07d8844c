/*
 * Formats a message timestamp for display: the time alone for today, the yesterday pattern for the
 * previous calendar day, and month-day plus time for anything else, with no year shown.
 */
package com.dalrirel.xqd.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUitl {

    private static SimpleDateFormat todayFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat yesterdayFormat = new SimpleDateFormat("昨天 HH:mm");
    private static SimpleDateFormat defaultFormat = new SimpleDateFormat("MM-dd HH:mm");

    public static String format(long time) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // the day before today, also across month and year boundaries
        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);

        // Today requires year, month and day all to match; e.g. the same day of month one month
        // earlier fails on the month.
        boolean isSameYear = create.get(Calendar.YEAR) == now.get(Calendar.YEAR);
        boolean isSameMonth = create.get(Calendar.MONTH) == now.get(Calendar.MONTH);
        boolean isSameDay = create.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
        // Yesterday is matched by year and day of year, so on the first day of a year a time on
        // the last day of the previous year counts.
        boolean isYesterday = create.get(Calendar.YEAR) == yesterdayCal.get(Calendar.YEAR)
                && create.get(Calendar.DAY_OF_YEAR) == yesterdayCal.get(Calendar.DAY_OF_YEAR);

        String formatString;
        if (isSameYear && isSameMonth && isSameDay) {
            formatString = todayFormat.format(create.getTime());
        } else if (isYesterday) {
            formatString = yesterdayFormat.format(create.getTime());
        } else {
            formatString = defaultFormat.format(create.getTime());
        }

        return formatString;
    }

}
