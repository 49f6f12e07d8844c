/*
 * Marks the days of a calendar month that have schedules. setDateProvider must be called before
 * the calendar asks for a month, because getMonthDate reads from that activity.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import com.bm.calendarview.CalendarView;
import com.bm.calendarview.DefaultCalendarAdapter;
import com.dalrirel.xqd.ui.myzone.activity.ScheduleActivity;
import com.dalrirel.xqd.ui.myzone.bean.Schedule;

import java.util.List;
import java.util.Map;

public class ScheduleAdapter extends DefaultCalendarAdapter {
    private ScheduleActivity mAct;

    public void setDateProvider(ScheduleActivity act) {
        this.mAct = act;
    }

    @Override
    public void getMonthDate(CalendarView.Month out) {
        super.getMonthDate(out);

        // Each flag is cleared first, so days from a previously shown month do not stay marked.
        for (CalendarView.Day day : out.mDateArray) {
            day.hasInfo = false;
        }

        Map<Integer, List<Schedule>> days = mAct.getMonthSchedule(out.mYear, out.mMonth);
        if (days != null && !days.isEmpty()) {
            for (Integer day : days.keySet()) {
                // Keys are treated as 1-based days of the month. For example, key 5 marks
                // mDateArray[4].
                out.mDateArray[day - 1].hasInfo = true;
            }
        }
    }
}
