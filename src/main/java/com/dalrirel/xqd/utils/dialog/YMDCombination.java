/*
 * Links three WheelViews into a year, month and day picker: years 2011 to 2036 and months 1 to 12,
 * each with a leading "全部" entry when hasAll is set. The month listener swaps the day list for a
 * cached 28, 29, 30 or 31 entry array. The year listener re-applies the month position so February
 * can follow leap years. The constructor preselects the current year through the shared
 * DateUtils.mCalender, and the getters read the selections back as ints.
 */
package com.dalrirel.xqd.utils.dialog;

import com.dalrirel.xqd.utils.DateUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.widget.WheelView;

import java.util.Calendar;

/**
 * @description 选择年月日组合
 */
public class YMDCombination {

    /**
     * Month lengths from January to December; the February 0 is never read because
     * getMonthTotalDay handles month 2 first.
     */
    private final static int MD[] = new int[]{31, 0, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private WheelView mYear, mMonth, mDay;
    private boolean hasAll;

    private WheelView.ItemChangeListener mYearChange = new WheelView.ItemChangeListener() {
        @Override
        public void onItemChange(int position, String data) {
            // Re-applies the current month index so the day list can be rebuilt for the new year.
            // Only February changes, with 29 days in 2024 and 28 in 2023.
            mMonth.setPosition(mMonth.getPosition());
        }
    };

    private WheelView.ItemChangeListener mMonthChange = new WheelView.ItemChangeListener() {
        @Override
        public void onItemChange(int position, String data) {
            // With "全部" chosen as the month, all 31 days are offered, since no single month limits
            // them.
            if (hasAll && "全部".equals(data)) {
                mDay.setDataSet(get31Day());
            } else {
                int day = getMonthTotalDay(Utils.toInteger(mYear.getSelectData()), Utils.toInteger(data));
                mDay.setDataSet(getTargetCountArray(day));
            }
        }
    };

    public YMDCombination(WheelView year, WheelView month, WheelView day, boolean hasAll) {
        mYear = year;
        mMonth = month;
        mDay = day;
        this.hasAll = hasAll;
        // Holds 26 years, 2011 to 2036, plus one slot for "全部" when hasAll is set.
        String[] yDate = new String[(hasAll ? 1 : 0) + 26];
        String[] mDate = new String[(hasAll ? 1 : 0) + 12];
        if (hasAll) {
            yDate[0] = "全部";
            mDate[0] = "全部";
        }
        inflateArray(yDate, 2011);
        inflateArray(mDate, 1);
        mYear.setDataSet(yDate);
        mMonth.setDataSet(mDate);

        final Calendar calendar = DateUtils.mCalender;
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With the leading "全部" entry, year Y sits at index Y - 2010, e.g. 2011 at 1; without it,
        // at Y - 2011.
        mYear.setPosition(calendar.get(Calendar.YEAR) - 2011 + (hasAll ? 1 : 0));
        mYear.setItemChangListener(mYearChange);
        mMonth.setItemChangListener(mMonthChange);
    }

    private void inflateArray(String[] arr, int offset) {
        // i counts values and j counts array slots, so with hasAll the values start at slot 1. A
        // 13-slot month array becomes "全部" followed by "1" to "12".
        int i = 0, j = 0;
        if (hasAll) {
            arr[j++] = "全部";
        }
        for (; j < arr.length; j++, i++) {
            arr[j] = String.valueOf(i + offset);
        }
    }

    /**
     * Each day list is built once per length, and the same array is returned on later calls. With
     * hasAll each list has "全部" at index 0, so day N sits at index N rather than N - 1.
     */
    public String[] get28Day() {
        if (day28 == null) {
            day28 = new String[(hasAll ? 1 : 0) + 28];
            inflateArray(day28, 1);
        }
        return day28;
    }

    private String[] day28, day29, day30, day31;

    private String[] get29Day() {
        if (day29 == null) {
            day29 = new String[(hasAll ? 1 : 0) + 29];
            inflateArray(day29, 1);
        }
        return day29;
    }

    private String[] get30Day() {
        if (day30 == null) {
            day30 = new String[(hasAll ? 1 : 0) + 30];
            inflateArray(day30, 1);
        }
        return day30;
    }

    private String[] get31Day() {
        if (day31 == null) {
            day31 = new String[(hasAll ? 1 : 0) + 31];
            inflateArray(day31, 1);
        }
        return day31;
    }

    private String[] getTargetCountArray(int count) {
        String[] ss;
        switch (count) {
            case 28:
                ss = get28Day();
                break;
            case 29:
                ss = get29Day();
                break;
            case 30:
                ss = get30Day();
                break;
            case 31:
                ss = get31Day();
                break;
            // Lengths other than 28 to 31 fall back to the 30-day list.
            default:
                ss = get30Day();
                break;
        }
        return ss;
    }

    /**
     * 获取某年某月的总天数
     *
     * @param year  年
     * @param month 月
     * @return 天
     */
    private static int getMonthTotalDay(int year, int month) {
        if (month != 2) {
            return MD[month - 1];
        }
        // 计算闰年
        int total = ((year % 100 != 0 && year % 4 == 0) || year % 400 == 0) ? 29 : 28;
        return total;
    }

    /**
     * Each getter converts the wheel's selected text with Utils.toInteger.
     */
    public int getYear() {
        String year = mYear.getSelectData();
        return Utils.toInteger(year);
    }

    public int getMonth() {
        String month = mMonth.getSelectData();
        return Utils.toInteger(month);
    }

    public int getDay() {
        String day = mDay.getSelectData();
        return Utils.toInteger(day);
    }
}
