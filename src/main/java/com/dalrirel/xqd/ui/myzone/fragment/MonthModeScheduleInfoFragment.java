/*
 * Shows the schedules of the day picked in a calendar as a column of tappable text rows, or an
 * empty notice. setCalendarView must be called before the view is created, since onCreateView
 * hooks the scroll feedback into that calendar and asks the host ScheduleActivity for the selected
 * day's schedules. Later picks arrive through selectSchedule, and a tap on a row passes its
 * schedule and the activity to skipAction.
 */
package com.dalrirel.xqd.ui.myzone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.calendarview.CalendarView;
import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.myzone.activity.ScheduleActivity;
import com.dalrirel.xqd.ui.myzone.bean.Schedule;

import java.util.List;

/**
 * 月视图下方：选中日期的日程列表
 */
public class MonthModeScheduleInfoFragment extends BaseFragment {

    private CalendarView mCalendarView;
    private ScrollView mScrollView;
    private LinearLayout mContent;
    private TextView mEmpty;
    private List<Schedule> mSchedules;

    public void setCalendarView(CalendarView view) {
        this.mCalendarView = view;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row holds its Schedule as the tag set in inflaterSchedules.
            Schedule schedule = (Schedule) v.getTag();
            schedule.skipAction(getActivity());
        }
    };

    // With the calendar folded to a week, a drag down on the list opens the month only once the
    // list is at its top.
    private CalendarView.ScrollStatusFeedback mScrollFeedback = new CalendarView.ScrollStatusFeedback() {
        @Override
        public boolean isScrollTop(float deltaY) {
            // A positive deltaY counts as a downward drag, and canScrollVertically(-1) is false
            // only at the top; e.g. deltaY 12 with the list unscrolled returns true, while the
            // same drag after scrolling down returns false.
            return deltaY > 0 && !mScrollView.canScrollVertically(-1);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgm_month_schedule_info, container, false);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
        mContent = (LinearLayout) view.findViewById(R.id.content);
        mEmpty = (TextView) view.findViewById(R.id.empty);
        mCalendarView.setScrollFeedback(mScrollFeedback);
        // The host must be a ScheduleActivity, or this cast throws.
        mSchedules = ((ScheduleActivity) getActivity()).getDaySchedule(mCalendarView.getCurrentSelectDay());
        inflaterSchedules();
        return view;
    }

    /**
     * The day's schedules, or null for a day without any.
     */
    public void selectSchedule(List<Schedule> schedules) {
        mSchedules = schedules;
        // mContent is null until onCreateView, so an earlier call only stores the list, and
        // onCreateView then replaces it with the host's list.
        if (mContent != null) {
            inflaterSchedules();
        }
    }

    private void inflaterSchedules() {
        // Old rows are removed first, so each call redraws from scratch.
        mContent.removeAllViews();
        if (mSchedules == null || mSchedules.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
            return;
        }
        mEmpty.setVisibility(View.GONE);
        // 11dp of padding in px; e.g. density 3 gives 33.
        int p = (int) (11 * Config.DENSITY);
        for (Schedule schedule : mSchedules) {
            TextView v = new TextView(getActivity());
            v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            v.setBackgroundResource(R.drawable.bg_chunk_select_alpha);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 1px gap above each row separates neighbouring rows.
            params.topMargin = 1;
            v.setLayoutParams(params);
            v.setPadding(p, p, p, p);
            v.setTextColor(0xff006666);
            String time = schedule.allDay ? "全天" : schedule.startMoment.getTimeString() + " ~ " + schedule.endMoment.getTimeString();
            v.setText(schedule.title + "\n" + time);
            v.setTag(schedule);
            v.setOnClickListener(mClick);
            mContent.addView(v);
        }
    }
}
