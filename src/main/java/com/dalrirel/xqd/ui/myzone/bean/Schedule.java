/*
 * Represents one calendar entry that stands for a plan, a meeting or an ordinary event, chosen by
 * eventType. processTime must run before getScheduleTimeRange, because it fills in missing start
 * and end values and derives the startMoment and endMoment that method reads. skipAction splits id
 * on commas and routes the entry to the detail or edit screen for its type. Equality and hashing
 * use the raw id string.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import android.app.Activity;
import android.content.Intent;

import com.bm.calendarview.DayModeView;
import com.dalrirel.xqd.ui.myzone.activity.CreateScheduleActivity;
import com.dalrirel.xqd.ui.myzone.activity.MeetingDetailActivity;
import com.dalrirel.xqd.ui.myzone.activity.PlanDetailActivity;
import com.dalrirel.xqd.utils.Utils;

import java.io.Serializable;
import java.util.Calendar;

public class Schedule implements Serializable {

    public String id;
    public String title;
    public long start;
    public long end;
    public int eventType; // 0是计划，1是会议，2是普通
    public boolean editable;
    public boolean allDay;

    public Moment startMoment;
    public Moment endMoment;

    /**
     * A two-part comma-separated id returns its first part; any other shape is returned whole,
     * e.g. "12,x" gives "12" while "12" or "1,2,3" stay unchanged.
     */
    public String getId() {
        String[] x = id.split(",");
        if (x.length == 2) {//普通日程
            return x[0];
        }
        return id;
    }

    /**
     * The caller supplies c, which is left set to the end time afterwards. Example: start 0 and
     * end 0 give start = now and end = now + 3,600,000 ms; start 0 and end T give start = T, and
     * end then equals start, so end moves to T plus one hour.
     */
    public void processTime(Calendar c) {
        if (eventType == 0) {
            allDay = true;
        }
        if (start == 0) {
            start = end == 0 ? System.currentTimeMillis() : end;
        }
        if (end == 0 || end == start) {
            end = start + 60 * 60 * 1000;
        }
        c.setTimeInMillis(start);
        startMoment = Moment.fromCalendar(c);
        c.setTimeInMillis(end);
        endMoment = Moment.fromCalendar(c);
    }

    /**
     * startTime and endTime are minutes from midnight, e.g. 09:30 gives 570; only hour and minute
     * are used, so the day of each moment plays no part.
     */
    public DayModeView.TimeRange getScheduleTimeRange() {
        DayModeView.TimeRange timeRange = new DayModeView.TimeRange();
        timeRange.startHour = startMoment.mHour;
        timeRange.startMinute = startMoment.mMinute;
        timeRange.endHour = endMoment.mHour;
        timeRange.endMinute = endMoment.mMinute;
        timeRange.startTime = timeRange.startHour * 60 + timeRange.startMinute;
        timeRange.endTime = timeRange.endHour * 60 + timeRange.endMinute;
        return timeRange;
    }

    /**
     * Plan and meeting entries pass the first comma-separated part of id, converted by
     * Utils.toInteger, to their detail screen; ordinary entries open CreateScheduleActivity in
     * edit mode with this object under request code 1001. Any other eventType does nothing.
     */
    public void skipAction(Activity activity) {
        String[] x = id.split(",");
        switch (eventType) {
            case 0:
                Intent intent = new Intent(activity, PlanDetailActivity.class);
                intent.putExtra("type", PlanDetailActivity.TYPE_FROM_DETAIL_ID);
                intent.putExtra("detailId", Utils.toInteger(x[0]));
                activity.startActivity(intent);
                break;
            case 1:
                intent = new Intent(activity, MeetingDetailActivity.class);
                intent.putExtra("meetingId", Utils.toInteger(x[0]));
                activity.startActivity(intent);
                break;
            case 2:
                intent = new Intent(activity, CreateScheduleActivity.class);
                intent.putExtra("mode", CreateScheduleActivity.MODE_EDIT_SCHEDULE);
                intent.putExtra("schedule", this);
                activity.startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Schedule schedule = (Schedule) o;
        return id.equals(schedule.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return title;
    }

    public static class Moment implements Serializable {
        public int mYear;
        public int mMonth;
        public int mDay;
        public int mHour;
        public int mMinute;

        public static Moment fromCalendar(Calendar calendar) {
            Moment moment = new Moment();
            moment.mYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January is stored as 0.
            moment.mMonth = calendar.get(Calendar.MONTH);
            moment.mDay = calendar.get(Calendar.DAY_OF_MONTH);
            moment.mHour = calendar.get(Calendar.HOUR_OF_DAY);
            moment.mMinute = calendar.get(Calendar.MINUTE);
            return moment;
        }

        /**
         * Hours up to and including 12 get the 上午 prefix, later hours 下午; the hour stays in
         * 24-hour form and is joined to the minute with a full-width colon.
         */
        public String getTimeString() {
            String times = "";
            if (mHour <= 12) {
                times = times + "上午 " + Utils.numberPolishing(mHour) + "：" + Utils.numberPolishing(mMinute);
            } else {
                times = times + "下午 " + Utils.numberPolishing(mHour) + "：" + Utils.numberPolishing(mMinute);
            }
            return times;
        }

        /**
         * Compares the calendar date only, ignoring hour and minute.
         */
        public boolean isSamleDay(Moment moment) {
            return mYear == moment.mYear && mMonth == moment.mMonth && mDay == moment.mDay;
        }
    }
}
