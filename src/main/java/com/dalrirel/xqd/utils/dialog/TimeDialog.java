/*
 * Builds date and time pickers from WheelView columns, shown in bottom popups or in an EQTDialog,
 * and reports the choice through DialogUtils.DialogResult. The bounded picker parses yyyy-MM-dd
 * limits and fills the year wheel once. Its year and month listeners then rebuild the month and
 * day lists through getMonthRange and getDayRange, so each column depends on the choice in the
 * column before it. showTimeSelect instead fills a fixed date grid through YMDCombination, plus
 * hour and five-minute columns. It returns epoch milliseconds built in the shared
 * DateUtils.mCalender. Each picker delivers a result only from its ensure button.
 */
package com.dalrirel.xqd.utils.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.EQTDialog;
import com.dalrirel.xqd.base.EQTPopupWindow;
import com.dalrirel.xqd.utils.DateUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.widget.WheelView;

import java.util.Calendar;

/**
 * 时间选择dialog
 */

public class TimeDialog {

    /**
     * Days in each month from January to December. The February slot is 0 and is never read,
     * because getMonthTotalDay works out February from the leap-year rule.
     */
    private static final int MD[] = new int[]{31, 0, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * * 展示完成时间选择对话框
     *
     * @param act        Activity
     * @param startDate  开始日期yyyy-MM-dd
     * @param endDate    结束日期yyyy-MM-dd
     * @param result     结果监听
     */
    public static void showWeekCompleteTimeSelect(Activity act, boolean looper, String startDate, String endDate, final DialogUtils.DialogResult result) {
        // Uses the Activity's root content view as the popup parent, with no default selection and
        // the default title.
        showWeekCompleteTimeSelect(act, act.findViewById(android.R.id.content), looper, null, startDate, endDate, result);
    }

    public static void showWeekCompleteTimeSelect(Activity act, View showTarget, boolean looper, String defaul, String startDate, String endDate, final DialogUtils.DialogResult result) {
        showWeekCompleteTimeSelect(act, "选择完成时间", showTarget, looper, defaul, startDate, endDate, result);
    }

    /**
     * Full form. startDate and endDate are inclusive yyyy-MM-dd bounds. defaul, when not null or
     * empty, is a yyyy-MM-dd date to preselect and must lie inside the bounds for the computed
     * wheel indexes to be valid.
     */
    public static void showWeekCompleteTimeSelect(Activity act, String title, View showTarget, boolean looper, String defaul, String startDate, String endDate, final DialogUtils.DialogResult result) {
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_three_wheel_select, null);
        final EQTPopupWindow popup = getDefaultTimePopupWindow(act, view);
        popup.HUAWEI_BOTTOM_DELTAY = 0;
        popup.setShowParent(showTarget);
        popup.show();
        // Integer.valueOf accepts zero-padded parts, so "2023-05-09" yields 2023, 5 and 9. A
        // string with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] sd = startDate.split("-");
        String[] ed = endDate.split("-");
        final int startYear = Integer.valueOf(sd[0]);
        final int startMonth = Integer.valueOf(sd[1]);
        final int startDay = Integer.valueOf(sd[2]);

        final int endYear = Integer.valueOf(ed[0]);
        final int endMonth = Integer.valueOf(ed[1]);
        final int endDay = Integer.valueOf(ed[2]);

        ((TextView) view.findViewById(R.id.title)).setText(title);
        final WheelView yearWheel = (WheelView) view.findViewById(R.id.one);
        final WheelView monthWheel = (WheelView) view.findViewById(R.id.two);
        final WheelView dayWheel = (WheelView) view.findViewById(R.id.three);
        // Only the year list is filled here. The month and day lists are filled by the listeners
        // below from the selected year and month.
        yearWheel.setDataSet(getYearRange(startYear, endYear));
        yearWheel.setUnit("年");
        yearWheel.setCenterTxtScale(1.0f);
        yearWheel.setUnitOffset(UnitUtils.dp2px(27f));
        yearWheel.setSupportLoop(looper);

        monthWheel.setUnit("月");
        monthWheel.setUnitOffset(UnitUtils.dp2px(20f));
        monthWheel.setCenterTxtScale(1.0f);
        monthWheel.setSupportLoop(looper);

        dayWheel.setUnit("日");
        dayWheel.setUnitOffset(UnitUtils.dp2px(20f));
        dayWheel.setCenterTxtScale(1.0f);
        dayWheel.setSupportLoop(looper);

        // Rebuilds the day list for the chosen month, reading the year from the year wheel. With
        // bounds 2023-05-20 to 2023-06-10, May 2023 gives 20 to 31 and June 2023 gives 1 to 10.
        monthWheel.setItemChangListener(new WheelView.ItemChangeListener() {
            @Override
            public void onItemChange(int position, String data) {
                int year = Integer.valueOf(yearWheel.getSelectData());
                int month = Integer.valueOf(data);
                dayWheel.setDataSet(getDayRange(year, month, startYear, startMonth, startDay, endYear, endMonth, endDay));
            }
        });
        // Rebuilds the month list for the chosen year. With bounds 2022-11-01 to 2024-03-31, 2022
        // gives 11 to 12, 2023 gives 1 to 12 and 2024 gives 1 to 3.
        yearWheel.setItemChangListener(new WheelView.ItemChangeListener() {
            @Override
            public void onItemChange(int position, String data) {
                int year = Integer.valueOf(data);
                monthWheel.setDataSet(getMonthRange(year, startYear, startMonth, endYear, endMonth));
            }
        });

        // Shared by ensure and cancel, which both close the popup. Only ensure with a non-null
        // listener delivers the three selected strings as year, month and day, unpadded, e.g.
        // {"2023", "5", "9"}.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (v.getId() == R.id.ensure && result != null) {
                    result.onDialogResult(new String[]{yearWheel.getSelectData(), monthWheel.getSelectData(), dayWheel.getSelectData()});
                }
            }
        };
        view.findViewById(R.id.ensure).setOnClickListener(click);
        view.findViewById(R.id.cancel).setOnClickListener(click);

        // Positions are list indexes, not values, so each one subtracts the first entry of its
        // list. The month list starts at startMonth only in startYear, and the day list starts at
        // startDay only in that start month. From 2023-05-20, default 2023-05-25 gives indexes 0,
        // 0 and 5, while 2023-07-03 gives 0, 2 and 2.
        if (!Utils.isNullOrEmpty(defaul)) {
            String[] def = defaul.split("-");
            int defYear = Integer.valueOf(def[0]);
            int defMonth = Integer.valueOf(def[1]);
            yearWheel.setPosition(defYear - startYear);
            monthWheel.setPosition(defMonth - (defYear == startYear ? startMonth : 1));
            dayWheel.setPosition(Integer.valueOf(def[2]) - (defYear == startYear && defMonth == startMonth ? startDay : 1));
        }
    }

    /**
     * Creates the bare dialog that showTimeSelect expects. Its content view must hold the title,
     * date_layout, time_layout, wheel and ensure views that are looked up there.
     */
    public static EQTDialog createTimeSelectDialog(Activity act) {
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_schedule_time_select, null);
        EQTDialog dialog = new EQTDialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * showData and showTime choose which column groups are visible. time is the preselected
     * instant in epoch milliseconds, and on ensure the listener receives the chosen instant in
     * epoch milliseconds.
     */
    public static void showTimeSelect(final EQTDialog dialog, String titleString, final boolean showData, final boolean showTime, long time, final DialogUtils.DialogResult result) {
        final View view = dialog.getContentView();
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleString);

        final ViewGroup dateLayout = (ViewGroup) view.findViewById(R.id.date_layout);
        final ViewGroup timeLayout = (ViewGroup) view.findViewById(R.id.time_layout);
        final WheelView year = (WheelView) view.findViewById(R.id.year);
        final WheelView month = (WheelView) view.findViewById(R.id.month);
        final WheelView day = (WheelView) view.findViewById(R.id.day);
        final WheelView hour = (WheelView) view.findViewById(R.id.hour);
        final WheelView minute = (WheelView) view.findViewById(R.id.minute);
        // DateUtils.mCalender is one shared Calendar instance. It is reset to time here and used
        // again on ensure, where set replaces year through minute.
        final Calendar calendar = DateUtils.mCalender;
        calendar.setTimeInMillis(time);
        final int yy = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to match the 1 to 12 values the month wheel
        // shows.
        final int mm = calendar.get(Calendar.MONTH) + 1;
        final int dd = calendar.get(Calendar.DATE);
        final int hh = calendar.get(Calendar.HOUR_OF_DAY);
        final int MM = calendar.get(Calendar.MINUTE);

        if (showData) {

            dateLayout.setVisibility(View.VISIBLE);
            year.setPreviewCount(1);
            year.setTextSize(13);
            year.setCenterTxtScale(1f);
            year.setUnit("年");
            month.setPreviewCount(1);
            month.setTextSize(13);
            month.setCenterTxtScale(1f);
            month.setUnit("月");
            day.setPreviewCount(1);
            day.setTextSize(13);
            day.setCenterTxtScale(1f);
            day.setUnit("日");
            // Fills the year wheel with 2011 to 2036 and the month wheel with 1 to 12, and links
            // the day list to them; hasAll is false, so no "全部" entry is added. The instance is
            // not stored and stays reachable through the listeners it attaches.
            new YMDCombination(year, month, day, false);

            // Indexes follow the lists YMDCombination built: year Y sits at Y - 2011, and month or
            // day N at N - 1. For example, 2024-03-15 gives 13, 2 and 14.
            year.setPosition(yy - 2011);
            month.setPosition(mm - 1);
            day.setPosition(dd - 1);
        } else {
            dateLayout.setVisibility(View.GONE);
        }

        if (showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            hour.setPreviewCount(1);
            hour.setTextSize(13);
            hour.setCenterTxtScale(1f);
            hour.setUnit("时");
            minute.setPreviewCount(1);
            minute.setTextSize(13);
            minute.setCenterTxtScale(1f);
            minute.setUnit("分");

            // Hours run 0 to 23 and minutes 0 to 55 in steps of five, formatted by
            // Utils.numberPolishing.
            String[] hoursData = new String[24];
            String[] minuteData = new String[12];
            for (int i = 0; i < hoursData.length; i++) {
                hoursData[i] = Utils.numberPolishing(i);
            }
            for (int i = 0; i < minuteData.length; i++) {
                minuteData[i] = Utils.numberPolishing(i * 5);
            }
            hour.setDataSet(hoursData);
            minute.setDataSet(minuteData);

            hour.setPosition(hh);
            // The minute is rounded down to its five-minute slot, e.g. 37 gives index 7, the 35
            // entry. When showTime is false the exact minute is kept instead.
            minute.setPosition(MM / 5);

        } else {
            timeLayout.setVisibility(View.GONE);
        }

        // Only ensure is registered here. A hidden part keeps the values from the given time.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ensure:
                        int y = showData ? Utils.toInteger(year.getSelectData()) : yy;
                        int m = showData ? Utils.toInteger(month.getSelectData()) : mm;
                        int d = showData ? Utils.toInteger(day.getSelectData()) : dd;
                        int sh = showTime ? Utils.toInteger(hour.getSelectData()) : hh;
                        int sm = showTime ? Utils.toInteger(minute.getSelectData()) : MM;
                        // Back to Calendar's 0-based month. Seconds and milliseconds are cleared.
                        calendar.set(y, m - 1, d, sh, sm);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        result.onDialogResult(calendar.getTimeInMillis());
                        break;
                }
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.ensure).setOnClickListener(click);

        dialog.show();
    }

    public static void showYMDHMSelectPopupWindow() {
    }

    /**
     * * *展示时间选择对话框
     *
     * @param act    Activity
     * @param year   起始年
     * @param month  起始月[1-12]
     * @param day    天数
     * @param result 结果监听
     */
    public static void showSimpleDaySelectTimeSelect(Activity act, String title, int year, int month, String[] day, final DialogUtils.DialogResult result) {
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_three_wheel_select, null);
        final EQTPopupWindow popup = getDefaultTimePopupWindow(act, view);
        popup.show();

        ((TextView) view.findViewById(R.id.title)).setText(title);

        final WheelView yearWheel = (WheelView) view.findViewById(R.id.one);
        final WheelView monthWheel = (WheelView) view.findViewById(R.id.two);
        final WheelView dayWheel = (WheelView) view.findViewById(R.id.three);

        // The year and month wheels hold one fixed entry each, so only the day is chosen, from the
        // caller's day array. The result is the three selected strings, delivered only on ensure
        // with a non-null listener.
        yearWheel.setDataSet(new String[]{String.valueOf(year)});
        yearWheel.setSupportLoop(false);
        yearWheel.setSuffix("年");

        monthWheel.setDataSet(new String[]{String.valueOf(month)});
        monthWheel.setSupportLoop(false);
        monthWheel.setSuffix("月");

        dayWheel.setDataSet(day);
        dayWheel.setSupportLoop(false);
        dayWheel.setSuffix("日");

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (v.getId() == R.id.ensure && result != null) {
                    result.onDialogResult(new String[]{yearWheel.getSelectData(), monthWheel.getSelectData(), dayWheel.getSelectData()});
                }
            }
        };
        view.findViewById(R.id.ensure).setOnClickListener(click);
        view.findViewById(R.id.cancel).setOnClickListener(click);
    }

    /**
     * 对话框通用样式
     *
     * @param view 对话框内容
     * @return 对话框PopupWindow
     */
    private static EQTPopupWindow getDefaultTimePopupWindow(Activity act, View view) {
        // Shared popup setup for the pickers here: content placed at the bottom, entering with a
        // down-to-up animation. Callers call show themselves.
        EQTPopupWindow popup = new EQTPopupWindow(act);
        popup.setAnimation(EQTPopupWindow.AnimaStyle.down_to_up);
        popup.setViewPosition(EQTPopupWindow.Position.BOTTOM);
        popup.setContent(view);
        return popup;
    }

    /**
     * Inclusive list of years as strings, e.g. 2020 to 2023 gives four entries. An endYear below
     * startYear makes the size negative, and the array constructor throws.
     */
    private static String[] getYearRange(int startYear, int endYear) {
        String[] range = new String[endYear - startYear + 1];
        for (int i = 0; i < range.length; i++) {
            range[i] = String.valueOf(startYear + i);
        }
        return range;
    }

    /**
     * When startYear equals endYear both limits apply, e.g. bounds 2023-03 to 2023-08 give 3 to 8.
     */
    private static String[] getMonthRange(int currentYear, int startYear, int startMonth, int endYear, int endMonth) {
        int sm = 1;
        int em = 12;
        //当选择开始年时,以初始月为开始月,否则以1月为开始月
        if (currentYear == startYear) {
            sm = startMonth;
        }
        //当选择结束年时,以结束月为结束月,否则以12月结束月
        if (currentYear == endYear) {
            em = endMonth;
        }
        //拼装月份列表
        String[] range = new String[em - sm + 1];
        for (int i = 0; i < range.length; i++) {
            range[i] = String.valueOf(sm + i);
        }
        return range;
    }

    /**
     * Months that are neither the start nor the end month run to their length from
     * getMonthTotalDay, e.g. February 2024 gives 1 to 29 and April 2023 gives 1 to 30. A start and
     * end in the same month give startDay to endDay.
     */
    private static String[] getDayRange(int currentYear, int currentMonth, int startYear, int startMonth, int startDay, int endYear, int endMomth, int endDay) {
        int sd = 1;
        int ed;
        //当选择开始年月时,以初始日为开始日,否则以1日为开始日
        if (currentYear == startYear && currentMonth == startMonth) {
            sd = startDay;
        }
        //当选择结束年月时,以结束天为结束天,否则以当前月的天数结束
        if (currentYear == endYear && currentMonth == endMomth) {
            ed = endDay;
        } else {
            ed = getMonthTotalDay(currentYear, currentMonth);
        }
        //拼装天数列表
        String[] range = new String[ed - sd + 1];
        for (int i = 0; i < range.length; i++) {
            range[i] = String.valueOf(sd + i);
        }
        return range;
    }

    /**
     * 获取某年某月的总天数
     *
     * @param year  年
     * @param month 月
     * @return 天
     */
    private static int getMonthTotalDay(int year, int month) {
        // Only months 1 to 12 are valid, or MD[month - 1] throws. February follows the Gregorian
        // leap rule: 2024 gives 29, 1900 gives 28 and 2000 gives 29.
        if (month != 2) {
            return MD[month - 1];
        }
        // 计算闰年
        int total = ((year % 100 != 0 && year % 4 == 0) || year % 400 == 0) ? 29 : 28;
        return total;
    }
}
