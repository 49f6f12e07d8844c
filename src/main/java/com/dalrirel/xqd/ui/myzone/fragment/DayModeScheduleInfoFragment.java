/*
 * Shows a swipeable three-page day view of schedules and keeps its left, current and right days in
 * step with an external CalendarView. The activity supplies each day's schedules through
 * getDaySchedule. inflaterViewWithDay clears a page, returns its schedule TextViews to a reuse
 * pool, then puts all-day entries in a list and timed entries in a DayModeView. Swipes arrive
 * through mPageChange and scroll the calendar; calendar selections arrive through onDaySelect and
 * turn or refill pages. setCalendarView and setToday must be called before any page is filled,
 * because filling reads both.
 */
package com.dalrirel.xqd.ui.myzone.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.bm.calendarview.DayModeView;
import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.myzone.activity.CreateScheduleActivity;
import com.dalrirel.xqd.ui.myzone.activity.ScheduleActivity;
import com.dalrirel.xqd.ui.myzone.bean.Schedule;
import com.dalrirel.xqd.widget.PageView;

import java.util.LinkedList;
import java.util.List;

public class DayModeScheduleInfoFragment extends BaseFragment {

    private LayoutInflater mInflater;
    private ScheduleActivity mAct;
    /**
     * Scratch list for the day's timed (non-all-day) schedules; each inflaterViewWithDay call
     * reuses it and clears it only when the day has schedules.
     */
    private LinkedList<Schedule> mDayScheuleNoAllDay = new LinkedList<>();
    private PageView mPagerView;
    private CalendarView mCalendarView;
    /**
     * mCurrent, mLeft and mRight hold the days shown on the pager's current, left and right pages;
     * onPageSelect, onDaySelect and swipes update them.
     */
    private CalendarView.Day mCurrent;
    private CalendarView.Day mLeft;
    private CalendarView.Day mRight;
    private CalendarView.Day mToday;

    // 可复用的日程视图
    private LinkedList<View> mScheduleViews = new LinkedList<>();

    // 获取自Activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ScheduleActivity, or this cast throws ClassCastException; mAct is
        // then used for inflating views, looking up schedules and starting activities.
        mAct = (ScheduleActivity) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter's createPageView uses this inflater, so pages can only be created after
        // onCreate.
        this.mInflater = LayoutInflater.from(mAct);
    }

    public void setCalendarView(CalendarView view) {
        this.mCalendarView = view;
    }

    public void setToday(CalendarView.Day day) {
        this.mToday = day;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // inflaterViewWithDay sets the tag to the Schedule this view shows.
            Schedule schedule = (Schedule) v.getTag();
            schedule.skipAction(mAct);
        }
    };

    private DayModeView.ActionClickListener mActionClick = new DayModeView.ActionClickListener() {
        @Override
        public void onClick(int start, int end) {
            CalendarView.Day current = mCurrent;
            // Builds a "year-month-day-hour-0" string from the Day fields, unpadded; for example,
            // start 9 on year Y, month M, day D gives "Y-M-D-9-0".
            String timeStart = current.mYear + "-" + current.mMonth + "-" + current.mDay + "-" + start + "-" + 0;
            String timeEnd = current.mYear + "-" + current.mMonth + "-" + current.mDay + "-" + end + "-" + 0;
            Intent i = new Intent(mAct, CreateScheduleActivity.class);
            i.putExtra("start", timeStart);
            i.putExtra("end", timeEnd);
            // Started from the activity, so the result goes to the activity's onActivityResult
            // with request code 100.
            mAct.startActivityForResult(i, 100);
        }
    };

    /**
     * onDaySelect sets this before it turns the page itself, so the onPageChange that turn causes
     * is consumed once, without shifting the days again or scrolling the calendar back.
     */
    private boolean ignoreNextAction;

    private PageView.PagerChangeListener mPageChange = new PageView.PagerChangeListener() {
        @Override
        public void onPageChange(int detal) {
            if (ignoreNextAction) {
                ignoreNextAction = false;
            } else {
                // A delta of -1 means the user swiped to the previous day: the old current becomes
                // the right day, the left becomes current, and the calendar follows. A delta of +1
                // mirrors this.
                if (detal == -1) {
                    mRight = mCurrent;
                    mCurrent = mLeft;
                    mCalendarView.scrollToDay(mLeft);
                } else if (detal == +1) {
                    mLeft = mCurrent;
                    mCurrent = mRight;
                    mCalendarView.scrollToDay(mRight);
                }
            }
        }
    };

    /**
     * Re-reads all three days from the calendar and refills all three pages. It does nothing until
     * the pager view and its adapter exist.
     */
    public void onPageSelect() {
        mCurrent = mCalendarView.getCurrentSelectDay();
        mLeft = mCalendarView.getSelectDayPreDay();
        mRight = mCalendarView.getSelectDayNextDay();
        if (mPagerView != null && mPagerView.getAdapter() != null) {
            {
                ViewGroup leftView = (ViewGroup) mPagerView.getLeftView();
                inflaterViewWithDay(leftView, mLeft);
            }
            {
                ViewGroup rightView = (ViewGroup) mPagerView.getRightView();
                inflaterViewWithDay(rightView, mRight);
            }
            {
                ViewGroup curView = (ViewGroup) mPagerView.getCurrentView();
                inflaterViewWithDay(curView, mCurrent);
            }
        }
    }

    public void onDaySelect() {
        CalendarView.Day current = mCalendarView.getCurrentSelectDay();
        CalendarView.Day left = mCalendarView.getSelectDayPreDay();
        CalendarView.Day right = mCalendarView.getSelectDayNextDay();
        // Same current day: at most one neighbour changed, so only that page is refilled. If none
        // changed, the current page is refilled, which refreshes its schedules.
        if (mCurrent.equals(current)) {
            if (!mLeft.equals(left)) {
                ViewGroup leftView = (ViewGroup) mPagerView.getLeftView();
                inflaterViewWithDay(leftView, left);
            } else if (!mRight.equals(right)) {
                ViewGroup rightView = (ViewGroup) mPagerView.getRightView();
                inflaterViewWithDay(rightView, right);
            } else {
                ViewGroup curView = (ViewGroup) mPagerView.getCurrentView();
                inflaterViewWithDay(curView, current);
            }
        } else if (mCurrent.isAfter(current)) {
            // A page turn follows, so the listener's next callback must be ignored.
            ignoreNextAction = true;
            // The left page already shows the target day, so only the animation is needed.
            if (mLeft.equals(current)) {
                mPagerView.previousPage();
            } else {
                // The target is further back: the left page is filled with it before the
                // animation, and after the turn the runnable fills the new right page with the
                // calendar's next day.
                View leftView = mPagerView.getLeftView();
                ViewGroup viewGroup = (ViewGroup) leftView;
                inflaterViewWithDay(viewGroup, current);
                mPagerView.previousPageWithRunnable(new Runnable() {
                    @Override
                    public void run() {
                        View rightView = mPagerView.getRightView();
                        CalendarView.Day right = mCalendarView.getSelectDayNextDay();
                        inflaterViewWithDay((ViewGroup) rightView, right);
                    }
                });
            }
        } else {
            ignoreNextAction = true;
            if (mRight.equals(current)) {
                mPagerView.nextPage();
            } else {
                View rightView = mPagerView.getRightView();
                ViewGroup viewGroup = (ViewGroup) rightView;
                inflaterViewWithDay(viewGroup, current);
                mPagerView.nextPageWithRunnable(new Runnable() {
                    @Override
                    public void run() {
                        View leftView = mPagerView.getLeftView();
                        CalendarView.Day left = mCalendarView.getSelectDayPreDay();
                        inflaterViewWithDay((ViewGroup) leftView, left);
                    }
                });
            }
        }
        // The fields are stored only at the end, because the branches above compare against the
        // old values.
        mCurrent = current;
        mLeft = left;
        mRight = right;
    }

    private void inflaterViewWithDay(ViewGroup view, CalendarView.Day day) {
        List<Schedule> schedule = mAct.getDaySchedule(day);
        ViewGroup all_day = (ViewGroup) view.findViewById(R.id.all_day);
        DayModeView dayModeView = (DayModeView) view.findViewById(R.id.dayview);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        all_day.removeAllViews();
        // removeAllView hands back the DayModeView's schedule views, which go into the pool for
        // obtainScheduleView to reuse.
        View[] olds = dayModeView.removeAllView();
        // 移除与清除
        recycleScheduleView(olds);
        // A page reused for another day starts scrolled to the top.
        scrollView.scrollTo(0, 0);

        // Today gets CURRENT, later days NONE and earlier days OVER_ALL; the comparison depends on
        // mToday having been set through setToday.
        if (day.equals(mToday)) {
            dayModeView.setTimeOverStatus(DayModeView.TimeOverStatus.CURRENT);
        } else if (day.isAfter(mToday)) {
            dayModeView.setTimeOverStatus(DayModeView.TimeOverStatus.NONE);
        } else {
            dayModeView.setTimeOverStatus(DayModeView.TimeOverStatus.OVER_ALL);
        }

        dayModeView.setActionListener(mActionClick);
        if (schedule != null && !schedule.isEmpty()) {
            int allday = 0;
            mDayScheuleNoAllDay.clear();
            for (Schedule schel : schedule) {
                // All-day schedules go straight into the all_day container and are counted; timed
                // ones are collected for the DayModeView.
                if (schel.allDay) {
                    ++allday;
                    TextView btn = obtainScheduleView();
                    btn.setOnClickListener(mClick);
                    btn.setTag(schel);
                    btn.setText(schel.title);
                    all_day.addView(btn);
                } else {
                    mDayScheuleNoAllDay.add(schel);
                }
            }
            boolean _4roll = false;
            if (!mDayScheuleNoAllDay.isEmpty()) {
                int count = mDayScheuleNoAllDay.size();
                DayModeView.ViewBundle[] viewBundles = new DayModeView.ViewBundle[count];
                Schedule schel;
                for (int i = 0; i < count; i++) {
                    schel = mDayScheuleNoAllDay.get(i);
                    TextView btn = obtainScheduleView();
                    btn.setOnClickListener(mClick);
                    btn.setTag(schel);
                    btn.setText(schel.title);
                    // Each timed view is paired with its schedule's time range so the DayModeView
                    // can place it; three timed schedules give an array of three bundles.
                    DayModeView.ViewBundle vb = new DayModeView.ViewBundle(btn, schel.getScheduleTimeRange());
                    viewBundles[i] = vb;
                }
                dayModeView.clearSelect();
                dayModeView.addView(viewBundles);
                _4roll = true;
            }

            // Child index 2 of the page layout is shown only when at least one all-day schedule
            // exists; this depends on the child order in layout_day_page.
            if (allday <= 0) {
                view.getChildAt(2).setVisibility(View.GONE);
            } else {
                view.getChildAt(2).setVisibility(View.VISIBLE);
            }

            if (_4roll) {
                // Scrolls so the first schedule sits an eighth of the viewport below the top; for
                // example, loc 800 and height 640 give scrollTo(0, 720).
                int loc = dayModeView.findFirstScheduleTop();
                scrollView.scrollTo(0, loc - scrollView.getHeight() / 8);
            }
        } else {
            // A day with no schedules, null or empty, hides the all-day section and keeps the top
            // scroll.
            view.getChildAt(2).setVisibility(View.GONE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The pager is kept across view recreation; it is detached from its old parent first,
        // because a View can have only one parent.
        if (mPagerView != null) {
            PageView old = (PageView) mPagerView.getParent();
            if (old != null) {
                old.removeView(mPagerView);
            }
        } else {
            // Only on first creation are the pager inflated and the adapter and page listener
            // attached.
            mPagerView = (PageView) inflater.inflate(R.layout.fgm_day_day_info, container, false);
            mPagerView.setAdapter(mAdapter);
            mPagerView.setOnPageChangeListener(mPageChange);
        }
        return mPagerView;
    }

    private PageView.PagerViewAdapter mAdapter = new PageView.PagerViewAdapter() {
        @Override
        public View createPageView() {
            return mInflater.inflate(R.layout.layout_day_page, null);
        }

        @Override
        public void inflaterView(View view, int type) {
            // Type 0 fills the page with the calendar's selected day, -1 with the day before and
            // +1 with the day after; any other type leaves the page untouched.
            if (type == 0) {
                inflaterViewWithDay((ViewGroup) view, mCalendarView.getCurrentSelectDay());
            } else if (type == -1) {
                inflaterViewWithDay((ViewGroup) view, mCalendarView.getSelectDayPreDay());
            } else if (type == +1) {
                inflaterViewWithDay((ViewGroup) view, mCalendarView.getSelectDayNextDay());
            }
        }
    };


    /**
     * Takes the first pooled view, or builds a new styled one; padding is 11 times Config.DENSITY,
     * so density 2 gives 22 px.
     */
    private TextView obtainScheduleView() {
        TextView v;
        if (mScheduleViews.isEmpty()) {
            v = new TextView(mAct);
            v.setGravity(Gravity.LEFT | Gravity.TOP);
            v.setBackgroundResource(R.drawable.bg_chunk_select_alpha);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            int p = (int) (11 * Config.DENSITY);
            v.setPadding(p, p, p, p);
            v.setClickable(true);
            v.setTextColor(0xff006666);
        } else {
            // The cast holds as long as the pool receives only the TextViews made here.
            v = (TextView) mScheduleViews.remove(0);
        }
        return v;
    }

    private void recycleScheduleView(View[] views) {
        // Appends every returned view to the pool; views are not checked for duplicates.
        for (View view : views) {
            mScheduleViews.add(view);
        }
    }

}
