package com.bm.calendarview;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills months with the Gregorian day and its Chinese lunar date. Months are built once and kept,
 * so each call for the same year and month hands out the same Day objects; a subclass that marks
 * days (hasInfo, mExtra) must reset them itself.
 */
public class DefaultCalendarAdapter implements CalendarView.CalendarAdapter {
    private static final String[] LUNAR_MONTHS = new String[]{"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DAYS = new String[]{"初一", "初二", "初三", "初四", "初五", "初六",
            "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九",
            "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private Map<CalendarView.Month, CalendarView.Month> mMonths = new HashMap<CalendarView.Month, CalendarView.Month>();

    @Override
    public CalendarView.Day today() {
        Calendar now = Calendar.getInstance();
        CalendarView.Month month = new CalendarView.Month();
        month.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        getMonthDate(month);
        return month.mDateArray[now.get(Calendar.DAY_OF_MONTH) - 1];
    }

    /**
     * Rows start on Sunday. Cells before the 1st and after the last day hold empty days, which the
     * calendar does not draw.
     */
    @Override
    public void getMonthDate(CalendarView.Month out) {
        CalendarView.Month month = mMonths.get(out);
        if (month == null) {
            month = buildMonth(out.mYear, out.mMonth);
            mMonths.put(month, month);
        }
        Calendar now = Calendar.getInstance();
        for (CalendarView.Day day : month.mDateArray) {
            day.isToday = day.mYear == now.get(Calendar.YEAR) && day.mMonth == now.get(Calendar.MONTH) + 1
                    && day.mDay == now.get(Calendar.DAY_OF_MONTH);
        }
        month.copyTo(out);
    }

    /**
     * Week number of the day within its year, with weeks starting on Sunday like the calendar rows
     * and week 1 holding January 1st. The last days of December can fall in week 1 of the next
     * year.
     */
    public int getWeekOfYearWithDay(CalendarView.Day day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        calendar.set(day.mYear, day.mMonth - 1, day.mDay);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    private CalendarView.Month buildMonth(int year, int monthOfYear) {
        CalendarView.Month month = new CalendarView.Month();
        month.set(year, monthOfYear);
        // Noon keeps the lunar date clear of any time zone shift around midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear - 1, 1, 12, 0, 0);
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        month.mFirstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        month.mLastDayOfWeek = (month.mFirstDayOfWeek + count - 1) % 7;

        ChineseCalendar lunar = new ChineseCalendar();
        month.mDateArray = new CalendarView.Day[count];
        for (int i = 0; i < count; i++) {
            CalendarView.Day day = new CalendarView.Day();
            day.set(year, monthOfYear, i + 1);
            calendar.set(Calendar.DAY_OF_MONTH, i + 1);
            lunar.setTimeInMillis(calendar.getTimeInMillis());
            String lunarMonth = (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                    + LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)];
            String lunarDay = LUNAR_DAYS[lunar.get(ChineseCalendar.DAY_OF_MONTH) - 1];
            day.mDayTxt = String.valueOf(i + 1);
            day.mMonthTxt = lunarMonth;
            day.mChineseDay = lunarMonth + lunarDay;
            // The first day of a lunar month shows the month's name instead of 初一.
            day.mInfoTxt = lunar.get(ChineseCalendar.DAY_OF_MONTH) == 1 ? lunarMonth : lunarDay;
            day.isEmpty = false;
            month.mDateArray[i] = day;
        }

        int weeks = (month.mFirstDayOfWeek + count + 6) / 7;
        month.mDate = new CalendarView.Day[weeks][7];
        for (int cell = 0; cell < weeks * 7; cell++) {
            int index = cell - month.mFirstDayOfWeek;
            month.mDate[cell / 7][cell % 7] = index >= 0 && index < count ? month.mDateArray[index] : new CalendarView.Day();
        }
        return month;
    }
}
