/*
 * A calendar ViewGroup that draws either a whole month grid or a single week row under a weekday
 * header, and places one optional child view directly beneath the grid. It holds three consecutive
 * Month objects (previous, current, next), which a CalendarAdapter fills. The active Controller,
 * either month or week, maps those months into chunk layouts and draws them shifted by mScrollX.
 * dispatchTouchEvent sorts each gesture into a tap, a horizontal page drag or a vertical drag. A
 * horizontal drag pages the month or week triple once the offset passes a full width, and a
 * vertical drag collapses the month to the selected week or expands it back. Settling animations
 * are tasks that AnimaCenter steps once per animation frame. calculate, called from onMeasure,
 * creates the controllers, so any method that uses mController needs a measured view.
 */
package com.bm.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * example code:<br/>
 * <p/>
 * <pre>
 * mCalendarHolder = findViewById(R.id.calendar_holder);
 * mCalendarView = new CalendarView(this);
 * mCalendarView.setCalendarAdapter(mCalendarAdapter);
 * mCalendarView.setCalendarListenr(new CalendarView.CalendarListener() {
 * @Override
 * public void onDaySelect(CalendarView.Day day) {
 * Log.e("onDaySelect", day.toString());
 * }
 * });
 * mCalendarHolder.addView(mCalendarView);
 *
 * </pre>
 * <p/>
 */
@SuppressWarnings("rawtypes")
public class CalendarView extends ViewGroup {
    /**
     * Values for setMode; setMode treats any value other than MODE_MONTH as week mode.
     */
    public final static int MODE_WEEK = 0;
    public final static int MODE_MONTH = 1;

    /**
     * Sizes are in dp; init multiplies each by the display density and truncates to whole pixels.
     */
    public static final int DEFAULT_DAY_TXT_SIZE = 17; /* 17dp */
    public static final int DEFAULT_CHINESE_TXT_SIZE = 10; /* 10dp */

    public static final int DEFAULT_HEADER_TXT_SIZE = 11; /* 11dp */

    /**
     * Radius of the small dot drawn above a day that has info, in dp.
     */
    public static final int DEFAULT_INFO_RADIUS = 3; /* 3dp */
    /**
     * Radius of the filled circle behind the selected day, in dp.
     */
    public static final int DEFAULT_SELECT_RADIUS = 17; /* 17dp */

    /**
     * Vertical spacing that calculate adds around the texts to get the height of one week row.
     */
    public static final int DEFAULT_LINE_PADDING = 8; /* 8dp */
    public static final int DEFAULT_DAY_MARGIN = 2; /* 2dp */
    public static final int DEFAULT_HEADER_PADDING = 14; /* 14dp */

    /**
     * Extra downward shift of the lower text line, applied only to the selected day so it clears
     * the selection circle.
     */
    public static final int DEFAULT_SEKECT_CHINESE_DELTAY = 5; /* 5dp */

    /**
     * Pixel values derived in init from the dp constants above.
     */
    private int mDayTxtSize, mChineseTxtSize, mHeaderTxtSize, mInfoRadius, mSelectRadius;

    /**
     * Vertical translation of the month grid in MonthController.draw. It lies between 0 and minus
     * mSelectWeek * mChunkHeight, so while collapsing, the grid slides up only until the selected
     * week sits right under the header.
     */
    private int mInterScrollY;
    private int mSelectHeight;
    /**
     * Total vertical shift scrollYBy has applied to the child; onLayout adds it when the child is
     * first placed.
     */
    private int mOffset;
    /**
     * Horizontal drag offset in pixels. scrollXBy keeps it strictly between -mWidth and mWidth;
     * negative values show the next page coming in from the right.
     */
    private int mScrollX;
    /**
     * Vertical collapse offset, never positive: 0 is the fully expanded month and -(month height -
     * mChunkHeight) is collapsed to one row.
     */
    private int mScrollY;
    private int mWidth;
    private int mHeight;
    private int mHalfWidth;
    /**
     * Touch slop squared, so the squared drag distance can be compared without a square root.
     */
    private int mTouchSlopSquare;
    private int mMinFlingVelocity;
    private int mMaximumFlingVelocity;
    /**
     * Text heights come from font metrics (bottom minus top); the header height also includes
     * mHeaderPadding on both sides.
     */
    private int mDayHeight, mChineseHeight, mHeaderHeight, mInfoHeight, mLinePadding, mDayMargin, mHeaderPadding,
            mChineseDeltaY;

    /**
     * Size of one day cell: the width is mWidth / 7, truncated, and the height is one full week
     * row.
     */
    private int mChunkHeight;
    private int mChunkWidth;

    /**
     * The month triple. The neighbors are normally adjacent to mCurrMonth, but
     * MonthController.scrollToDay may put a distant target month into one of them until
     * MonthSkipTask.finish rebuilds all three.
     */
    private Month mCurrMonth;
    private Month mPreMonth;
    private Month mNextMonth;
    private float mLineWidth;
    /**
     * 1-based day number of the selection. Month mode reads it within mCurrMonth; week mode
     * matches it by number against the cells of the current week row.
     */
    private int mCurrentSelectDay;

    private Day mToday;

    private CalendarListener mListener;

    private Paint mDayPaint;
    private Paint mCDayPaint;
    private Paint mHeaderPaint;
    private Paint mPaint;

    private CalendarAdapter mAdapter;
    private MonthController mMonthController;
    private WeekController mWeekController;
    /**
     * Active controller, null until calculate runs. scrollYBy, the touch code and YScrollFixTask
     * assign it directly without setMode, so it can differ from mMode.
     */
    private Controller mController;
    /**
     * A single Scroller with a decelerating interpolator; every YScrollFixTask reuses it instead
     * of taking one from the pool.
     */
    private Scroller mYFixScroll;
    private DecelerateInterpolator mYFixInterpolator;
    /**
     * Template chunks with positions for column 0 and for one row; calculate builds them and the
     * controllers copy them.
     */
    private DayChunk mStandDayChunk;
    private WeekChunk mStandWeekChunk;
    private HeaderChunk mHeaderChunk;

    private int mMode = MODE_MONTH;

    /**
     * Colors are ARGB ints with full alpha.
     */
    private int mDayColor = 0xff151515;
    private int mChineseDayColor = 0xff969798;
    private int mSelectCircleBG = 0xff27b394;
    private int mSelectDayColor = 0xffffffff;
    private int mTodayColor = 0xff27b394;
    private int mInfoColor = 0xffe85968;
    private int mHeaderTxtColor = 0xff666666;
    private int mHeaderBG = 0xfff3f3f3;
    private int mLineColor = 0xffdddddd;

    /**
     * Pool of Scrollers that X-scroll and month-skip tasks take and return.
     */
    private LinkedList<Scroller> mScrollers;
    /**
     * Drives every settling animation; the touch code asks it which task classes are running.
     */
    private AnimaCenter mAnimaCenter;
    private VelocityTracker mVelocityTracker;

    /**
     * mDown* hold the ACTION_DOWN position and mLast* the position already applied as scroll.
     */
    private float mLastX;
    private float mLastY;
    private float mDownX;
    private float mDownY;

    /**
     * True from ACTION_DOWN until the pointer moves past the touch slop; while true, an ACTION_UP
     * counts as a tap.
     */
    private boolean isAlwaysInTapRegion;
    /**
     * Axis of the drag, decided once when the slop is first exceeded.
     */
    private boolean isHandleX;
    private boolean isFreezeYScroll;
    /**
     * True when the down landed on the calendar rows or header, not on the child below.
     */
    private boolean isDownInSelf;
    /**
     * When set, the rest of the gesture is only forwarded to the child and does not scroll the
     * calendar.
     */
    private boolean discardEvent;
    /**
     * Set once the child has been sent ACTION_CANCEL, so a later tap-up is not forwarded to it.
     */
    private boolean isCancelChildEvent;

    /**
     * Optional callback that reports whether the child's content is at its top.
     */
    private ScrollStatusFeedback mScrollFeedback;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates the paints and derives every density-based size. Positions that depend on the view
     * width wait for calculate.
     */
    private void init() {
        // A ViewGroup skips onDraw by default; the calendar draws its grid and header in onDraw.
        setWillNotDraw(false);
        mScrollers = new LinkedList<Scroller>();
        mAnimaCenter = new AnimaCenter();
        mYFixInterpolator = new DecelerateInterpolator(0.8f);
        mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int touchSlop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;

        mDayTxtSize = (int) (DEFAULT_DAY_TXT_SIZE * density);
        mChineseTxtSize = (int) (DEFAULT_CHINESE_TXT_SIZE * density);
        mHeaderTxtSize = (int) (DEFAULT_HEADER_TXT_SIZE * density);
        mInfoRadius = (int) (DEFAULT_INFO_RADIUS * density);
        mSelectRadius = (int) (DEFAULT_SELECT_RADIUS * density);
        mLinePadding = (int) (DEFAULT_LINE_PADDING * density);
        mDayMargin = (int) (DEFAULT_DAY_MARGIN * density);
        mHeaderPadding = (int) (DEFAULT_HEADER_PADDING * density);
        mChineseDeltaY = (int) (DEFAULT_SEKECT_CHINESE_DELTAY * density);

        mDayPaint.setTextSize(mDayTxtSize);
        mDayPaint.setTextAlign(Paint.Align.CENTER);
        mDayPaint.setColor(mDayColor);

        mCDayPaint.setTextSize(mChineseTxtSize);
        mCDayPaint.setTextAlign(Paint.Align.CENTER);
        mCDayPaint.setColor(mChineseDayColor);

        mHeaderPaint.setTextSize(mHeaderTxtSize);
        mHeaderPaint.setTextAlign(Paint.Align.CENTER);
        mHeaderPaint.setColor(mHeaderTxtColor);

        Paint.FontMetricsInt dfm = mDayPaint.getFontMetricsInt();
        Paint.FontMetricsInt cfm = mCDayPaint.getFontMetricsInt();
        Paint.FontMetricsInt hfm = mHeaderPaint.getFontMetricsInt();

        // Example: a header font spanning 30px with 28px padding gives a header height of 30 + 2 *
        // 28 = 86px.
        mDayHeight = dfm.bottom - dfm.top;
        mChineseHeight = cfm.bottom - cfm.top;
        mHeaderHeight = (hfm.bottom - hfm.top) + mHeaderPadding * 2;
        mInfoHeight = mInfoRadius * 2;
        mSelectHeight = mSelectRadius * 2;

        // The separator line is half a dp thick but at least one pixel: density 1.5 gives 0.75,
        // raised to 1, while density 3 gives 1.5.
        mLineWidth = density * 0.5f;
        if (mLineWidth < 1) {
            mLineWidth = 1;
        }

        mPaint.setStrokeWidth(mLineWidth);

        mHeaderChunk = new HeaderChunk();
        mYFixScroll = new Scroller(getContext(), mYFixInterpolator);
    }

    /**
     * Only swaps the active controller and redraws; it does not remap dates. Before calculate both
     * controllers are null, and calculate calls this again once they exist.
     */
    public void setMode(int mode) {
        mMode = mode;
        if (mode == MODE_MONTH) {
            mController = mMonthController;
        } else {
            mController = mWeekController;
        }
        invalidate();
    }

    /**
     * scroll to the day
     */
    public void scrollToDay(Day target) {
        // Delegates to the active controller, so the view must be measured first.
        mController.scrollToDay(target);
    }

    public void setScrollFeedback(ScrollStatusFeedback scrollFeedback) {
        this.mScrollFeedback = scrollFeedback;
    }

    /**
     * get day which is selected now
     */
    public Day getCurrentSelectDay() {
        // Before the controllers exist, reads straight from mCurrMonth with a 1-based index:
        // selected day 5 is mDateArray[4].
        return mController == null ? mCurrMonth.mDateArray[mCurrentSelectDay - 1] : mController.getSelectDay();
    }

    /**
     * today's day object
     */
    public Day toDay() {
        return mToday;
    }

    /**
     * get the first day next to current selected day,
     * if current select day is last day of this month
     * <p/>
     * the returned day is first day of the month after this month
     */
    public Day getSelectDayNextDay() {
        return mController.getSelectDayNextDay();
    }

    /**
     * get the first day before to current selected day,
     * if current select day is first day of this month
     * <p/>
     * the returned day is last day of the previous month
     */
    public Day getSelectDayPreDay() {
        return mController.getSelectDayPreDay();
    }

    /**
     * switch to week mode，scroll to select week which contain select day<br/>
     * <p/>
     * does nothing if current mode is already week mode
     */
    public void scrollToCurrentSelectWeekMode() {
        // Does nothing when already in week mode. The running vertical animation is aborted first
        // so that two tasks never move mScrollY at once.
        if (mController != mWeekController) {
            mAnimaCenter.abortAnimation(YScrollFixTask.class); // stop the running y scroll fix animation
            changeToWeekMode();
        }
    }

    /**
     * if mode is month mode, scroll to the top of month
     */
    public void scrollToMonthMode() {
        // mScrollY of 0 already means the fully expanded month, so there is nothing to animate.
        if (mScrollY != 0) {
            mAnimaCenter.abortAnimation(YScrollFixTask.class);
            changeToMonthMode();
        }
    }

    /**
     * The full collapse distance: the month grid height minus one row.
     */
    private int getSupportScroll() {
        return mMonthController.getHeight() - mChunkHeight;
    }

    /**
     * when frozen, vertical drags are ignored
     */
    public void freezeYScroll(boolean isFreeze) {
        isFreezeYScroll = isFreeze;
    }

    /**
     * A null adapter clears the month triple. Otherwise it selects today, loads the months around
     * today and reports the selection to the listener.
     */
    public void setCalendarAdapter(CalendarAdapter adapter) {
        mAdapter = adapter;
        if (adapter == null) {
            mCurrMonth = null;
            mPreMonth = null;
            mNextMonth = null;
        } else {
            mToday = adapter.today();
            mCurrentSelectDay = mToday.mDay;
            initializeWithDay(mToday.mYear, mToday.mMonth);
            noticeDaySelect();
        }
    }

    /**
     * refresh day info text and week info text,<br/>
     * this will use
     * {@link CalendarAdapter#getMonthDate(Month month)}
     * to rebuild the draw data,
     */
    public void refreshDate() {
        // The adapter fills the existing Month objects again in place; then the controller rebinds
        // its chunks to the new arrays.
        mAdapter.getMonthDate(mCurrMonth);
        mAdapter.getMonthDate(mPreMonth);
        mAdapter.getMonthDate(mNextMonth);
        if (mController != null) {
            mController.mapDate();
        }
        invalidate();
    }

    /**
     * The new listener is told the current selection at once when an adapter is already set.
     */
    public void setCalendarListenr(CalendarListener listenr) {
        mListener = listenr;
        if (mAdapter != null) {
            noticeDaySelect();
        }
    }

    /**
     * Builds a new month triple around the given month, with months 1 to 12. previousMonth and
     * nextMonth wrap across years.
     */
    private void initializeWithDay(int year, int month) {
        mCurrMonth = new Month();
        mCurrMonth.set(year, month);
        mAdapter.getMonthDate(mCurrMonth);

        mPreMonth = mCurrMonth.previousMonth();
        mAdapter.getMonthDate(mPreMonth);

        mNextMonth = mCurrMonth.nextMonth();
        mAdapter.getMonthDate(mNextMonth);

        if (mController != null) {
            mController.mapDate();
        }
        invalidate();
    }

    /**
     * Derives all cell geometry from the measured width. onMeasure calls it whenever the size
     * changes, and it creates new controllers, so every chunk position follows the new width.
     */
    private void calculate() {
        int chunkWidth = mWidth / 7;
        // Row height stacks two line paddings, two day margins, the day text, the info dot and the
        // lower text. Example at density 2: 32 + 8 + 12 = 52px of spacing, and with 45px and 27px
        // texts the row is 124px.
        int chunkHeight = mLinePadding * 2 + mDayMargin * 2 + mDayHeight;
        chunkHeight += mInfoHeight;
        chunkHeight += mChineseHeight;

        mChunkWidth = chunkWidth;
        mChunkHeight = chunkHeight;

        mStandWeekChunk = new WeekChunk();
        mStandDayChunk = new DayChunk();

        // The cell center is taken from integer halves, so with an odd cell width it rounds down.
        float centerX = (chunkWidth / 2);
        float centerY = (chunkHeight / 2);
        Paint.FontMetrics hfm = mHeaderPaint.getFontMetrics();
        // hfm.top is negative, so -top puts the text's top edge mHeaderPadding below the top of
        // the view.
        mHeaderChunk.mBaseLine = -hfm.top + mHeaderPadding;
        for (int i = 0; i < 7; i++) {
            mHeaderChunk.mCenterX[i] = mChunkWidth * i + centerX; // 0 - 6
        }
        Paint.FontMetrics dfm = mDayPaint.getFontMetrics();
        Paint.FontMetrics cfm = mCDayPaint.getFontMetrics();

        // The day baseline sits below the top padding, the info dot row and one margin;
        // subtracting dfm.top (negative) moves it down by the text's ascent.
        mStandDayChunk.mDayBaseLine = mLinePadding + mInfoHeight + mDayMargin - dfm.top;
        mStandDayChunk.mCenterX = centerX;
        mStandDayChunk.mCenterY = centerY;
        // The lower text starts one margin below the bottom of the day text.
        mStandDayChunk.mChineseBaseLine = mStandDayChunk.mDayBaseLine + dfm.bottom + mDayMargin - cfm.top;
        mStandDayChunk.mInfoCenterX = centerX;
        // dfm.top added to the baseline gives the top of the day text; the dot center is one
        // margin plus its radius above that, so the dot's lower edge is one margin above the text.
        mStandDayChunk.mInfoCenterY = mStandDayChunk.mDayBaseLine + dfm.top - mDayMargin - mInfoRadius;
        // The selection circle is centered on the vertical middle of the day text.
        mStandDayChunk.mSelectCircleCenterY = mLinePadding + mInfoHeight + mDayHeight / 2 + mDayMargin;
        // Every cell position is shifted below the header once, here, so rows only need row
        // offsets later.
        mStandDayChunk.offset(0, mHeaderHeight);

        // The week template is seven copies of the cell template, each shifted right by one column
        // width.
        for (int i = 0; i < 7; i++) {
            mStandDayChunk.copyTo(mStandWeekChunk.mDayChunks[i]);
            mStandWeekChunk.mDayChunks[i].offset(mChunkWidth * i, 0);
        }

        // In a layout preview no controllers are created; onDraw and onLayout skip controller work
        // there too.
        if (!isInEditMode()) {
            mMonthController = new MonthController();
            mWeekController = new WeekController();
            setMode(mMode);
            // mapDate reads the month triple, so the adapter's months must already be loaded.
            mController.mapDate();
        }
    }

    /**
     * 移动到下个月份，相对于当前拖拽的月份而言
     */
    private void moveToNextMonthDay() {
        // Shifts the triple one month forward and asks the adapter only for the new next month.
        // The controller must remap afterwards.
        mPreMonth = mCurrMonth;
        mCurrMonth = mNextMonth;
        mNextMonth = mNextMonth.nextMonth();
        mAdapter.getMonthDate(mNextMonth);
    }

    /**
     * 移动到前一个月，相对于当前拖拽的月份而言
     */
    private void moveToPreviousMonthDay() {
        // Mirror of moveToNextMonthDay: only the new previous month is fetched from the adapter.
        mNextMonth = mCurrMonth;
        mCurrMonth = mPreMonth;
        mPreMonth = mPreMonth.previousMonth();
        mAdapter.getMonthDate(mPreMonth);
    }

    /**
     * Pages once the offset reaches a full width and wraps it back. Example with width 1080:
     * mScrollX -1070 plus x -20 gives -1090, so the controller pages to the next month or week and
     * mScrollX becomes -10.
     */
    private void scrollXBy(int x) {
        mScrollX += x;
        if (mScrollX <= -mWidth) {
            mController.pagerScrollToNext();
            mScrollX += mWidth;
        } else if (mScrollX >= mWidth) {
            mController.pagerScrollToPrevious();
            mScrollX -= mWidth;
        }
        // The month controller uses every offset change to move the child toward the neighbor
        // month's height.
        mController.onScrollChange();
        invalidate();
    }

    /**
     * A positive y is a downward drag, which expands. From week mode it first rebuilds the month
     * grid collapsed around the selected week, so the expansion starts from a matching picture.
     */
    private void scrollYBy(int y) {
        if (mController.isWeekController() && y > 0) {
            mWeekController.changeToMonthModeFromCurrentMoment();
            mController = mMonthController;
            mController.mapDate();
        }

        // Clamped at 0, the fully expanded state.
        mScrollY += y;
        if (mScrollY > 0) {
            mScrollY = 0;
        }
        // Dragging up slides the grid up, stopping once the selected week reaches the header.
        if (y < 0) {
            mInterScrollY += y;
            if (-mInterScrollY > mController.getSelectWeekTop() - mHeaderHeight) {
                mInterScrollY = -(mController.getSelectWeekTop() - mHeaderHeight);
            }
        } else {
            // Dragging down slides the grid back, never past its resting position at 0.
            mInterScrollY += y;
            if (mInterScrollY >= 0) {
                mInterScrollY = 0;
            }
        }
        // The child moves by the same y, clamped between the bottom of the sliding selected week
        // and the bottom of the full grid. At full collapse the lower limit works out to
        // mHeaderHeight + mChunkHeight, right under one row.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int cTop = child.getTop();
            int afterTop = cTop + y;
            if (afterTop < mController.getSelectWeekBottom() + mInterScrollY - mHeaderHeight) {
                y = mController.getSelectWeekBottom() - mHeaderHeight + mInterScrollY - cTop;
            } else if (afterTop > mController.getChunkBottom()) {
                y = mController.getChunkBottom() - cTop;
            }
            // Recorded so that onLayout can place the child at the same shifted spot.
            mOffset += y;
            child.offsetTopAndBottom(y);
        }
        invalidate();
    }

    /**
     * Always consumes the event. The child only sees events that dispatchEventToChild or
     * cancelSuperEvent forward to it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int Action = ev.getAction();
        // No velocity is tracked while a gesture is being discarded.
        if (discardEvent && mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        if (!discardEvent) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
        }
        switch (Action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastX = x;
                mDownY = y;
                mLastY = y;
                isAlwaysInTapRegion = true;
                discardEvent = false;
                isCancelChildEvent = false;
                // A running month skip must not be interrupted, so the whole gesture only goes to
                // the child.
                if (mAnimaCenter.hasTargetTask(MonthSkipTask.class)) {
                    discardEvent = true;
                }
                dispatchEventToChild(ev);
                // The week controller reports one row as its height, so in week mode only the top
                // row and header count as the calendar.
                isDownInSelf = y <= (mController.getHeight() + mHeaderHeight);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A discarded gesture ends at the child only.
                if (discardEvent) {
                    dispatchEventToChild(ev);
                    return true;
                }
                // On a tap, any partial scroll is settled first. Because of the short-circuit, the
                // vertical check runs only when nothing was settled horizontally, and a click
                // happens only if neither settled and the tap is within the grid.
                if (isAlwaysInTapRegion) {
                    if (!fixSelfXPosition() && !fixSelfYPosition() && y < mController.getChunkBottom()) {
                        mController.preformClick(x, y);
                    }
                    if (!isCancelChildEvent) {
                        dispatchEventToChild(ev);
                    }
                } else {
                    // Velocity is in pixels per second (units of 1000 ms). A negative velocity
                    // means a leftward fling, which moves to the next page.
                    if (isHandleX) {
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                        float velocityX = mVelocityTracker.getXVelocity();
                        if (Math.abs(velocityX) > mMinFlingVelocity) {
                            if (velocityX < 0) {
                                scrollToNextPager();
                            } else {
                                scrollToPreviousPager();
                            }
                        } else {
                            fixSelfXPosition();
                        }
                    } else {
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                        float velocityY = mVelocityTracker.getYVelocity();
                        if (Math.abs(velocityY) > mMinFlingVelocity) {
                            // An upward fling collapses. If the child already sits right under a
                            // single row, the controller switches to week mode at once with no
                            // animation. A downward fling expands unless the month is already
                            // expanded.
                            if (velocityY < 0) {
                                if (getChildCount() > 0 && getChildAt(0).getTop() == mHeaderHeight + mChunkHeight) {
                                    mController = mWeekController;
                                    mController.mapDate();
                                    invalidate();
                                } else {
                                    changeToWeekMode();
                                }
                            } else if (mScrollY != 0) {
                                changeToMonthMode();
                            }
                        } else {
                            // A slow release snaps to whichever end is nearer.
                            fixSelfYPosition();
                        }
                    }

                    // The tracker is released after each drag and obtained again on the next
                    // event.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (discardEvent) {
                    dispatchEventToChild(ev);
                    return true;
                }

                // Until the slop is passed, distance is measured from the down point rather than
                // from the previous event.
                if (isAlwaysInTapRegion) {
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    float distanceX = deltaX * deltaX;
                    float distanceY = deltaY * deltaY;
                    float distance = distanceX + distanceY;
                    // In week mode the child keeps receiving moves while the gesture could still
                    // be a tap.
                    if (mController.isWeekController()) dispatchEventToChild(ev);
                    if (distance > mTouchSlopSquare) {
                        isAlwaysInTapRegion = false;
                        // The axis is whichever squared component is larger; a tie counts as
                        // vertical.
                        isHandleX = distanceX > distanceY;
                        if (isHandleX) {
                            // A horizontal drag that starts on the child is left to the child.
                            if (!isDownInSelf) discardEvent = true;
                        } else {
                            if (isFreezeYScroll) discardEvent = true;
                            // In week mode, a vertical drag that starts on the child is also left
                            // to it, unless the feedback reports the child's content at its top;
                            // with no feedback set, such drags are not discarded.
                            if (!isDownInSelf && mScrollFeedback != null && mController == mWeekController && !mScrollFeedback.isScrollTop(deltaY)) discardEvent = true;
                        }

                        // An animation on the other axis blocks the new drag. An animation on the
                        // same axis is aborted so the drag continues from the current offset.
                        if (isHandleX) {
                            if (mAnimaCenter.hasTargetTask(YScrollFixTask.class)) {
                                discardEvent = true;
                            }
                            mAnimaCenter.abortAnimation(XScrollFixTask.class);
                        } else {
                            if (mAnimaCenter.hasTargetTask(XScrollFixTask.class)) {
                                discardEvent = true;
                            }
                            mAnimaCenter.abortAnimation(YScrollFixTask.class);
                        }

                        // Once the calendar claims the gesture, the child gets a single
                        // ACTION_CANCEL.
                        if (!discardEvent) cancelSuperEvent(ev);

                    }
                } else {
                    if (isHandleX) {
                        float deltaX = x - mLastX;
                        // Scrolls by the movement since the previous event, truncated to whole
                        // pixels.
                        scrollXBy((int) (deltaX));
                        // The truncated fraction is carried over to the next event.
                        x = mLastX + (int) deltaX;
                    } else {
                        float deltaY = y - mLastY;
                        scrollYBy((int) deltaY);
                        y = mLastY + (int) deltaY;
                    }
                }
                break;
        }
        // Stores the position whose movement has already been applied.
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * Goes through ViewGroup's normal dispatch, which delivers the event to the child.
     */
    private void dispatchEventToChild(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
    }

    /**
     * Sends a cancel copy of the event so the child drops its own gesture; the copy is recycled
     * right after.
     */
    private void cancelSuperEvent(MotionEvent ev) {
        isCancelChildEvent = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Month mode only. If the child already sits under one row, it switches to the week
     * controller. Otherwise a half-collapsed grid animates to the nearer end: with 6 rows of 124px
     * the maximum is 620, so -300 expands and -320 collapses. Returns true only when an animation
     * started.
     */
    private boolean fixSelfYPosition() {
        boolean isFixed = false;
        if (!mController.isWeekController()) {
            if (getChildCount() > 0 && getChildAt(0).getTop() == mHeaderHeight + mChunkHeight) {
                mController = mWeekController;
                mController.mapDate();
                invalidate();
            } else {
                final int maxScrollY = mController.getHeight() - mChunkHeight;
                if (-mScrollY != maxScrollY && mScrollY != 0) {
                    if (-mScrollY < maxScrollY / 2) {
                        changeToMonthMode();
                    } else {
                        changeToWeekMode();
                    }
                    isFixed = true;
                }
            }
        }
        return isFixed;
    }

    /**
     * Animates mScrollY from its current value to 0, so the delta is -mScrollY.
     */
    private void changeToMonthMode() {
        YScrollFixTask ysft = new YScrollFixTask();
        ysft.start(mScrollY, -mScrollY);
        mAnimaCenter.start(ysft);
    }

    /**
     * The target is -(month height - mChunkHeight), so the delta is that target minus the current
     * mScrollY.
     */
    private void changeToWeekMode() {
        YScrollFixTask ysft = new YScrollFixTask();
        ysft.start(mScrollY, -(mController.getHeight() - mChunkHeight + mScrollY));
        mAnimaCenter.start(ysft);
    }

    /**
     * Settles the horizontal offset around half the width. With width 1080, -600 goes on to the
     * next page and -200 returns to the current one. Returns true when any animation was started.
     */
    private boolean fixSelfXPosition() {
        boolean isFixed;
        int absScrollX = Math.abs(mScrollX);
        if (absScrollX >= mHalfWidth) {
            isFixed = true;
            if (mScrollX > 0) {
                scrollToPreviousPager();
            } else {
                scrollToNextPager();
            }
        } else {
            if (mScrollX != 0) {
                scrollToCurrent();
                isFixed = true;
            } else {
                isFixed = false;
            }
        }
        return isFixed;
    }

    /**
     * If the drag points the other way (positive offset), it returns to the current page instead.
     * Example: mScrollX -600 with width 1080 gives a delta of 480. XScrollFixTask moves the offset
     * by -480 to -1080, where scrollXBy pages and wraps it to 0.
     */
    private void scrollToNextPager() {
        if (mScrollX > 0) {
            scrollToCurrent();
        } else {
            XScrollFixTask xsft = new XScrollFixTask();
            xsft.start(mScrollX, mWidth + mScrollX);
            mAnimaCenter.start(xsft);
        }
    }

    /**
     * Mirror case: mScrollX 600 gives a delta of -480, the offset grows to 1080 and scrollXBy
     * pages to the previous page.
     */
    private void scrollToPreviousPager() {
        if (mScrollX < 0) {
            scrollToCurrent();
        } else {
            XScrollFixTask xsft = new XScrollFixTask();
            xsft.start(mScrollX, -(mWidth - mScrollX));
            mAnimaCenter.start(xsft);
        }
    }

    /**
     * A delta equal to mScrollX moves the offset by -mScrollX, back to 0.
     */
    private void scrollToCurrent() {
        XScrollFixTask xsft = new XScrollFixTask();
        xsft.start(mScrollX, mScrollX);
        mAnimaCenter.start(xsft);
    }

    /**
     * Before the controllers exist, the listener gets the selected day straight from mCurrMonth.
     */
    private void noticeDaySelect() {
        if (mListener != null) {
            mListener.onDaySelect(mController == null ? mCurrMonth.mDateArray[mCurrentSelectDay - 1] : mController.getSelectDay());
        }
    }

    /**
     * The grid is drawn first and the header last, so rows translated upward are hidden under the
     * header band.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) mController.draw(canvas);
        mHeaderChunk.draw(canvas);
    }

    /**
     * A child whose top is 0 has not been placed yet and goes below the grid, header and
     * accumulated offset. Later layouts keep the bounds that offsetTopAndBottom has already moved.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isInEditMode()) return;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int origin = child.getTop();
            if (origin == 0) {
                int top = mController.getHeight() + mHeaderHeight + mOffset;
                int bottom = top + child.getMeasuredHeight();
                child.layout(0, top, mWidth, bottom);
            } else {
                child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
    }

    /**
     * Takes the spec sizes as given and recomputes geometry only when the size changes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mHalfWidth = mWidth / 2;
            calculate();
        }

        if (getChildCount() > 0) {
            // The child gets exactly the height left under one row and the header, so it fits when
            // the calendar is collapsed to a week.
            getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight - mChunkHeight - mHeaderHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Reuses the most recently returned Scroller, or creates one with the default interpolator.
     */
    private Scroller obtainScroller() {
        return mScrollers.isEmpty() ? new Scroller(getContext()) : mScrollers.removeLast();
    }

    private void recycleScroller(Scroller scroller) {
        mScrollers.add(scroller);
    }

    /**
     * The Scroller runs from `from` to `from + deltaX` over 450 ms. Each frame applies the negated
     * step through scrollXBy, so mScrollX moves by -deltaX in total, and crossing a full width
     * pages the controller.
     */
    private class XScrollFixTask extends AbsAnimaTask {
        int mLastX;

        private XScrollFixTask() {
        }

        void start(int from, int deltaX) {
            // Every caller passes mScrollX as `from`, so the Scroller and mLastX start at the same
            // value.
            mLastX = mScrollX;
            mScroller.startScroll(from, 0, deltaX, 0, 450);
        }

        @Override
        void update() {
            int x = mScroller.getCurrX();
            scrollXBy(mLastX - x);
            mLastX = x;
        }
    }

    /**
     * Same motion as XScrollFixTask. Callers add or subtract 1 so the total move stops one pixel
     * short of a full width: from 0 with width 1080 it ends at 1079. scrollXBy therefore never
     * pages, and finish does the month change itself.
     */
    private class MonthSkipTask extends AbsAnimaTask {
        int mLastX;
        Day mTarget;

        private MonthSkipTask() {
        }

        void start(int from, int deltaX, Day target) {
            mLastX = mScrollX;
            mScroller.startScroll(from, 0, deltaX, 0, 450);
            mTarget = target;
        }

        @Override
        void update() {
            int x = mScroller.getCurrX();
            scrollXBy(mLastX - x);
            mLastX = x;
        }

        /**
         * Runs when the slide ends. It selects the target day, rebuilds the whole triple around
         * the target's month from the adapter, remaps the controller and resets the offset so the
         * new current page shows unshifted.
         */
        @Override
        void finish() {
            mCurrentSelectDay = mTarget.mDay;

            mCurrMonth = new Month();
            mCurrMonth.mYear = mTarget.mYear;
            mCurrMonth.mMonth = mTarget.mMonth;
            mAdapter.getMonthDate(mCurrMonth);

            mNextMonth = mCurrMonth.nextMonth();
            mAdapter.getMonthDate(mNextMonth);

            mPreMonth = mCurrMonth.previousMonth();
            mAdapter.getMonthDate(mPreMonth);

            mController.mapDate();

            mScrollX = 0;

            invalidate();
        }
    }

    /**
     * Animates mScrollY directly. Unlike the X tasks, update applies each step with its own sign.
     */
    private class YScrollFixTask extends AbsAnimaTask {
        int mLastY;

        private YScrollFixTask() {
        }

        void start(int from, int deltaY) {
            // max is the full collapse distance of the month grid. With 6 rows of 124px it is 620,
            // so a 310px settle takes 150 ms.
            int max = mMonthController.getHeight() - mChunkHeight;
            float percent = ((float) Math.abs(deltaY)) / max;
            // duration is proportional to the distance, 300ms for the full month height
            int duration = (int) (300 * percent);
            mScroller.startScroll(0, from, 0, deltaY, duration);
            mLastY = from;
        }

        @Override
        void update() {
            int y = mScroller.getCurrY();
            int deltaY = y - mLastY;
            scrollYBy(deltaY);
            mLastY = y;
        }

        /**
         * Any non-zero mScrollY at the end is taken as collapsed, so the week controller takes
         * over; a settle to 0 stays in month mode.
         */
        @Override
        void finish() {
            if (mScrollY != 0) {
                mController = mWeekController;
                mController.mapDate();
                invalidate();
            }
        }

        /**
         * Returns the shared mYFixScroll. The empty recycle keeps that Scroller out of the pool.
         */
        @Override
        Scroller obtain() {
            return mYFixScroll;
        }

        @Override
        void recycle() {
        }
    }

    /**
     * Runs all active tasks once per animation frame through postOnAnimation and reposts itself
     * while any task remains. A task whose Scroller has finished gets finish(), is removed and
     * recycled.
     */
    private class AnimaCenter implements Runnable {

        private boolean isRunning = false;
        private LinkedList<AbsAnimaTask> mTasks;

        AnimaCenter() {
            mTasks = new LinkedList<AbsAnimaTask>();
        }

        /**
         * Compares exact classes, so a subclass of the given class does not count.
         */
        boolean hasTargetTask(Class cls) {
            boolean has = false;
            for (AbsAnimaTask task : mTasks) {
                if (task.getClass() == cls) {
                    has = true;
                    break;
                }
            }
            return has;
        }

        /**
         * Iterates backward so removing by index does not skip entries. Aborted tasks get abort()
         * but not finish(); for example, an aborted MonthSkipTask does not rebuild the months.
         */
        void abortAnimation(Class cls) {
            int size = mTasks.size();
            for (int i = size - 1; i >= 0; i--) {
                AbsAnimaTask task = mTasks.get(i);
                if (task.getClass() == cls) {
                    task.mScroller.abortAnimation();
                    task.abort();
                    task.recycle();
                    mTasks.remove(i);
                }
            }
        }

        /**
         * isRunning keeps a second task from starting a second chain of frame callbacks.
         */
        void start(AbsAnimaTask task) {
            mTasks.add(task);
            task.start();
            if (!isRunning) {
                isRunning = true;
                post();
            }
        }

        void post() {
            postOnAnimation(this);
        }

        @Override
        public void run() {
            // Iterates backward so finished tasks can be removed during the loop.
            // computeScrollOffset advances the Scroller and reports whether it is still running.
            int size = mTasks.size();
            for (int i = size - 1; i >= 0; i--) {
                AbsAnimaTask task = mTasks.get(i);
                if (task.mScroller.computeScrollOffset()) {
                    task.update();
                } else {
                    task.finish();
                    mTasks.remove(i);
                    task.recycle();
                }
            }

            if (mTasks.isEmpty()) {
                isRunning = false;
            } else {
                post();
            }
        }
    }

    /**
     * Base for animation tasks. Its Scroller comes from obtain() in the constructor, which
     * subclasses may override.
     */
    private abstract class AbsAnimaTask {

        Scroller mScroller;

        AbsAnimaTask() {
            mScroller = obtain();
        }

        void abort() {
        }

        void finish() {
        }

        void start() {
        }

        Scroller obtain() {
            return obtainScroller();
        }

        void recycle() {
            recycleScroller(mScroller);
        }

        abstract void update();
    }

    /**
     * 封装日历一个月份的基本信息，day和week以0为开始
     */
    public static class Month {

        public int mYear;
        public int mMonth;

        /**
         * 表示该月份第一天是周日(0),周一(1),周二(2),周三(3),周四(4),周五(5),周六(6)
         */
        public int mFirstDayOfWeek;

        /**
         * 表示该月份最后一天是周日(0),周一(1),周二(2),周三(3),周四(4),周五(5),周六(6)
         */
        public int mLastDayOfWeek;

        public Day[][] mDate;
        public Day[] mDateArray;

        /**
         * mDateArray must end at the month's last day and start at its first.
         */
        Day lastDay() {
            return mDateArray[mDateArray.length - 1];
        }

        Day firstDay() {
            return mDateArray[0];
        }

        boolean isInMonth(Day day) {
            return mYear == day.mYear && mMonth == day.mMonth;
        }

        /**
         * True when the given day falls in a month earlier than this one, so
         * mCurrMonth.isBefore(target) means the target lies in the past.
         */
        boolean isBefore(Day day) {
            return day.mYear < mYear || (day.mYear == mYear && day.mMonth < mMonth);
        }

        /**
         * True when the given day falls in a month later than this one.
         */
        boolean isAfter(Day day) {
            return day.mYear > mYear || (day.mYear == mYear && day.mMonth > mMonth);
        }

        void set(int year, int month) {
            mYear = year;
            mMonth = month;
        }

        /**
         * Shares the date arrays by reference instead of copying them.
         */
        void copyTo(Month out) {
            out.mYear = mYear;
            out.mMonth = mMonth;
            out.mDate = mDate;
            out.mDateArray = mDateArray;
            out.mFirstDayOfWeek = mFirstDayOfWeek;
            out.mLastDayOfWeek = mLastDayOfWeek;
        }

        /**
         * Month 12 wraps to month 1 of the next year; the new Month has no dates until the adapter
         * fills it.
         */
        Month nextMonth() {
            Month next = new Month();
            next.mYear = mYear;
            next.mMonth = mMonth + 1;
            if (next.mMonth > 12) {
                next.mMonth = 1;
                next.mYear++;
            }
            return next;
        }

        /**
         * Month 1 wraps to month 12 of the previous year.
         */
        Month previousMonth() {
            Month pre = new Month();
            pre.mYear = mYear;
            pre.mMonth = mMonth - 1;
            if (pre.mMonth <= 0) {
                pre.mMonth = 12;
                pre.mYear -= 1;
            }
            return pre;
        }

        /**
         * Equality and hash use only year and month; the date arrays are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Month month = (Month) o;

            if (mYear != month.mYear) return false;
            if (mMonth != month.mMonth) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = mYear;
            result = 31 * result + mMonth;
            return result;
        }
    }

    /**
     * 日期数据
     */
    public static class Day implements Serializable {

        public int mYear;

        public int mMonth;

        public int mDay;

        public transient Object mExtra; // *extra data

        public transient String mDayTxt;

        public transient String mInfoTxt;

        public transient String gFestival;

        public transient String lFestival;

        public transient String mSolarTxt;

        public transient String mMonthTxt;

        public transient String mChineseDay; // eg: 正月初一

        /**
         * hasInfo shows the dot above the day, and isEmpty makes DayChunk.draw skip the cell.
         */
        public transient boolean hasInfo = false;

        public transient boolean isEmpty = true; // 标记该日为空日期，空日期在日历面板中不绘制

        public transient boolean isToday = false;

        public void set(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        /**
         * Clears the texts and marks the day empty; hasInfo, isToday and mExtra keep their values.
         */
        public void recycle() {
            mDayTxt = null;
            mInfoTxt = null;
            gFestival = null;
            lFestival = null;
            mSolarTxt = null;
            mMonthTxt = null;
            mChineseDay = null;
            isEmpty = true;
        }

        /**
         * Compares year first, then month, then day.
         */
        public boolean isAfter(Day day) {
            return mYear == day.mYear ? (mMonth == day.mMonth ? mDay > day.mDay : mMonth > day.mMonth) : mYear > day.mYear;
        }

        /**
         * This overload is chosen when the argument's static type is Day; it dereferences the
         * argument, so the argument must not be null.
         */
        public boolean equals(Day day) {
            return day.mYear == mYear && day.mMonth == mMonth && day.mDay == mDay;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || !(o instanceof Day)) return false;

            Day day = (Day) o;

            if (mYear != day.mYear) return false;
            if (mMonth != day.mMonth) return false;
            if (mDay != day.mDay) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = mYear;
            result = 31 * result + mMonth;
            result = 31 * result + mDay;
            return result;
        }

        @Override
        public String toString() {
            return mYear + "-" + mMonth + "-" + mDay;
        }
    }


    /**
     * The two implementations share the view's fields; the view switches between them by
     * reassigning mController.
     */
    interface Controller {
        void draw(Canvas canvas);

        void mapDate();

        void scrollToDay(Day target);

        void pagerScrollToNext();

        void pagerScrollToPrevious();

        boolean isWeekController();

        Day getSelectDay();

        Day getSelectDayNextDay();

        Day getSelectDayPreDay();

        int getHeight();

        int getSelectWeekTop();

        int getSelectWeekBottom();

        int getChunkBottom();

        void preformClick(float x, float y);

        void onScrollChange();
    }

    /**
     * Shows three week rows side by side at -mWidth, 0 and +mWidth. mSelectWeek is the row index
     * within mCurrMonth.mDate of the visible week.
     */
    private class WeekController implements Controller {
        int mSelectWeek;
        int mSelectWeekTop;
        int mSelectWeekBottom;

        WeekChunk mPreWeekChunk = new WeekChunk();
        WeekChunk mCurrWeekChunk = new WeekChunk();
        WeekChunk mNextWeekChunk = new WeekChunk();

        WeekController() {
            mStandWeekChunk.copyTo(mPreWeekChunk);
            mStandWeekChunk.copyTo(mCurrWeekChunk);
            mStandWeekChunk.copyTo(mNextWeekChunk);
            mPreWeekChunk.offset(-mWidth, 0);
            mNextWeekChunk.offset(mWidth, 0);
        }

        /**
         * A first row with a selected number above 7 holds the previous month's trailing days, so
         * the triple steps back; a last row with a number below 7 steps forward. The month grid is
         * then set fully collapsed with the week at the top. Example: 5 rows, week row 2, 124px
         * rows gives mInterScrollY -248 and mScrollY -496.
         */
        void changeToMonthModeFromCurrentMoment() {
            if (mSelectWeek == 0 && mCurrentSelectDay > 7) {
                moveToPreviousMonthDay();
                mSelectWeek = mCurrMonth.mDate.length - 1;
            } else if (mSelectWeek == mCurrMonth.mDate.length - 1 && mCurrentSelectDay < 7) {
                moveToNextMonthDay();
                mSelectWeek = 0;
            }
            mInterScrollY = -mSelectWeek * mChunkHeight;
            mScrollY = -(mCurrMonth.mDate.length - 1) * mChunkHeight;
        }

        @Override
        public void draw(Canvas canvas) {
            // Only a horizontal translation is needed, since week rows never scroll vertically.
            canvas.save();
            canvas.translate(mScrollX, 0);
            mCurrWeekChunk.draw(canvas);
            mNextWeekChunk.draw(canvas);
            mPreWeekChunk.draw(canvas);
            canvas.restore();
        }

        @Override
        public void mapDate() {
            // The week index must be computed first, because the three inflaters read mSelectWeek.
            calculateSelectWeek();

            inflaterCurrentWeek();
            inflateNextWeek();
            inflaterPreviousWeek();

            noticeDaySelect();
        }

        /**
         * Loads the target's month fresh and returns its week. mDate[0][6] is the first Saturday,
         * which always belongs to the month. Example: a month starting on Wednesday (3) has 4
         * there, so days 1 to 4 use the merged first row, and day 10 gives row (10 + 3 - 1) / 7 =
         * 1.
         */
        private Day[] getDayOfWeekDays(Day day) {
            Month month = new Month();
            month.mYear = day.mYear;
            month.mMonth = day.mMonth;
            mAdapter.getMonthDate(month);

            int firstWeekLastDay = month.mDate[0][6].mDay;
            int lastWeekFirstDay = month.mDate[month.mDate.length - 1][0].mDay;
            Day[] dayOfWeek;

            // For the first and last rows, a mixed seven-day array is built with the neighbor
            // month's days filling the outside columns.
            if (day.mDay <= firstWeekLastDay) {
                Month pre = month.previousMonth();
                mAdapter.getMonthDate(pre);
                dayOfWeek = getMonthFirstWeekDays(month, pre);
            } else if (day.mDay >= lastWeekFirstDay) {
                Month next = month.nextMonth();
                mAdapter.getMonthDate(next);
                dayOfWeek = getMonthLastWeekDays(month, next);
            } else {
                int week = (day.mDay + (month.mFirstDayOfWeek) - 1) / 7;
                dayOfWeek = month.mDate[week];
            }
            return dayOfWeek;
        }

        /**
         * A target in the visible week is selected in place, and one in an adjacent week animates
         * one page. Any other target is mapped into the neighbor slot on the side given by
         * Month.isBefore, and MonthSkipTask slides it in and rebuilds the months at the end.
         */
        @Override
        public void scrollToDay(Day target) {
            mAnimaCenter.abortAnimation(XScrollFixTask.class);

            if (mCurrWeekChunk.isInWeek(target)) {
                mCurrentSelectDay = target.mDay;
                noticeDaySelect();
                invalidate();
            } else if (mPreWeekChunk.isInWeek(target)) {
                mCurrentSelectDay = target.mDay;
                XScrollFixTask xsft = new XScrollFixTask();
                xsft.start(mScrollX, -(mWidth - mScrollX));
                mAnimaCenter.start(xsft);
            } else if (mNextWeekChunk.isInWeek(target)) {
                mCurrentSelectDay = target.mDay;
                XScrollFixTask xsft = new XScrollFixTask();
                xsft.start(mScrollX, mWidth + mScrollX);
                mAnimaCenter.start(xsft);
            } else {
                if (mCurrMonth.isBefore(target)) {
                    Day[] days = getDayOfWeekDays(target);
                    mPreWeekChunk.mapDate(days);
                    MonthSkipTask xsft = new MonthSkipTask();
                    xsft.start(mScrollX, -(mWidth - mScrollX) + 1, target);
                    mAnimaCenter.start(xsft);
                } else {
                    Day[] days = getDayOfWeekDays(target);
                    mNextWeekChunk.mapDate(days);
                    MonthSkipTask xsft = new MonthSkipTask();
                    xsft.start(mScrollX, mWidth + mScrollX - 1, target);
                    mAnimaCenter.start(xsft);
                }
            }
        }

        /**
         * The first and last rows are merged with neighbor-month days, so all seven cells hold
         * real dates.
         */
        private void inflaterCurrentWeek() {
            Day[] currWeek;
            if (mSelectWeek == 0) {
                currWeek = getMonthFirstWeekDays(mCurrMonth, mPreMonth);
            } else if (mSelectWeek == mCurrMonth.mDate.length - 1) {
                currWeek = getMonthLastWeekDays(mCurrMonth, mNextMonth);
            } else {
                currWeek = mCurrMonth.mDate[mSelectWeek];
            }
            mCurrWeekChunk.mapDate(currWeek);
        }

        /**
         * From row 1 the previous week is the merged first row. From row 0 it is the previous
         * month's last full row: its final row if that month ends on Saturday (6), otherwise the
         * one before, since its final row is the same merged week now shown.
         */
        private void inflaterPreviousWeek() {
            Day[] preWeek;
            if (mSelectWeek - 1 == 0) {
                preWeek = getMonthFirstWeekDays(mCurrMonth, mPreMonth);
            } else if (mSelectWeek - 1 < 0) {
                if (mPreMonth.mLastDayOfWeek == 6) {
                    preWeek = mPreMonth.mDate[mPreMonth.mDate.length - 1];
                } else {
                    preWeek = mPreMonth.mDate[mPreMonth.mDate.length - 2];
                }
            } else {
                preWeek = mCurrMonth.mDate[mSelectWeek - 1];
            }
            mPreWeekChunk.mapDate(preWeek);
        }

        /**
         * Mirror of inflaterPreviousWeek: from the last row, the next week is the next month's row
         * 0 if that month starts on Sunday, otherwise its row 1.
         */
        private void inflateNextWeek() {
            Day[] nextWeek;
            if (mSelectWeek + 1 == mCurrMonth.mDate.length - 1) {
                nextWeek = getMonthLastWeekDays(mCurrMonth, mNextMonth);
            } else if (mSelectWeek + 1 > mCurrMonth.mDate.length - 1) {
                if (mNextMonth.mFirstDayOfWeek == 0) {
                    nextWeek = mNextMonth.mDate[0];
                } else {
                    nextWeek = mNextMonth.mDate[1];
                }
            } else {
                nextWeek = mCurrMonth.mDate[mSelectWeek + 1];
            }
            mNextWeekChunk.mapDate(nextWeek);
        }

        /**
         * A month starting on Sunday fills its own first row. Otherwise columns 0 to the previous
         * month's last weekday take that month's trailing days, filled backward. Example: the
         * previous month ends on Tuesday (2), so columns 2, 1 and 0 get its last three days and
         * columns 3 to 6 get days 1 to 4.
         */
        private Day[] getMonthFirstWeekDays(Month month, Month preMonth) {
            Day[] firstWeek = new Day[7];
            if (month.mFirstDayOfWeek == 0) {
                for (int i = 0; i < 7; i++) {
                    firstWeek[i] = month.mDateArray[i];
                }
            } else {
                int count = preMonth.mDateArray.length - 1;
                for (int i = preMonth.mLastDayOfWeek; i >= 0; i--, count--) {
                    firstWeek[i] = preMonth.mDateArray[count];
                }
                for (int i = preMonth.mLastDayOfWeek + 1, within = 0; i < 7; i++, within++) {
                    firstWeek[i] = month.mDateArray[within];
                }
            }
            return firstWeek;
        }

        /**
         * Columns up to the month's last weekday take its final days, filled backward, and the
         * rest take the next month's first days. A month ending on Saturday needs none.
         */
        private Day[] getMonthLastWeekDays(Month month, Month nextMonth) {
            Day[] lastWeek = new Day[7];
            for (int i = month.mLastDayOfWeek, within = month.mDateArray.length - 1; i >= 0; i--, within--) {
                lastWeek[i] = month.mDateArray[within];
            }
            for (int i = month.mLastDayOfWeek + 1, within = 0; i < 7; i++, within++) {
                lastWeek[i] = nextMonth.mDateArray[within];
            }
            return lastWeek;
        }

        /**
         * Keeps the same weekday column: the new selection is the next week's day at the index of
         * the old one. If the visible week held the month's last day, the triple steps forward.
         * mapDate then finds the row from the chunk that contains the selection.
         */
        @Override
        public void pagerScrollToNext() {
            int index = mCurrWeekChunk.indexOfWeek(mCurrentSelectDay);
            if (index != -1) {
                mCurrentSelectDay = mNextWeekChunk.mDate[index].mDay;
            }
            if (mCurrWeekChunk.isInWeek(mCurrMonth.lastDay())) {
                moveToNextMonthDay();
            }
            mapDate();
        }

        @Override
        public void pagerScrollToPrevious() {
            int index = mCurrWeekChunk.indexOfWeek(mCurrentSelectDay);
            if (index != -1) {
                mCurrentSelectDay = mPreWeekChunk.mDate[index].mDay;
            }
            if (mCurrWeekChunk.isInWeek(mCurrMonth.firstDay())) {
                moveToPreviousMonthDay();
            }
            mapDate();
        }

        @Override
        public boolean isWeekController() {
            return true;
        }

        /**
         * Matches by day number only; when nothing matches, it falls back to the Sunday cell.
         */
        @Override
        public Day getSelectDay() {
            for (Day day : mCurrWeekChunk.mDate) {
                if (day.mDay == mCurrentSelectDay) {
                    return day;
                }
            }
            return mCurrWeekChunk.mDate[0];
        }

        /**
         * Uses the visible chunk unless the selection's number now lies only in the next or
         * previous chunk. A chunk holding the month's last day gives the last row, one holding day
         * 1 gives row 0, and otherwise the row is (day + first weekday - 1) / 7: day 17 with a
         * Wednesday start gives 19 / 7 = 2. The bottom adds a second header height, which
         * scrollYBy subtracts again.
         */
        private void calculateSelectWeek() {
            WeekChunk weekChunk;
            if (!mCurrWeekChunk.hasDate()) {
                weekChunk = mCurrWeekChunk;
            } else if (mCurrWeekChunk.isInWeek(mCurrentSelectDay)) {
                weekChunk = mCurrWeekChunk;
            } else if (mNextWeekChunk.isInWeek(mCurrentSelectDay)) {
                weekChunk = mNextWeekChunk;
            } else {
                weekChunk = mPreWeekChunk;
            }
            if (weekChunk.isInWeek(mCurrMonth.lastDay())) {
                mSelectWeek = (mCurrMonth.lastDay().mDay + (mCurrMonth.mFirstDayOfWeek) - 1) / 7;
            } else if (weekChunk.isInWeek(mCurrMonth.firstDay())) {
                mSelectWeek = ((mCurrMonth.mFirstDayOfWeek + 1) - 1) / 7;
            } else {
                mSelectWeek = (mCurrentSelectDay + (mCurrMonth.mFirstDayOfWeek) - 1) / 7;
            }
            mSelectWeekTop = mSelectWeek * mChunkHeight + mHeaderHeight;
            mSelectWeekBottom = mSelectWeekTop + mChunkHeight + mHeaderHeight;
        }

        @Override
        public int getHeight() {
            // In week mode the grid is one row high.
            return mChunkHeight;
        }

        @Override
        public int getSelectWeekTop() {
            return mSelectWeekTop;
        }

        @Override
        public int getSelectWeekBottom() {
            return mSelectWeekBottom;
        }

        @Override
        public int getChunkBottom() {
            return mChunkHeight + mHeaderHeight;
        }

        /**
         * There is only one row, so y is ignored and the column comes from x, clamped to 6 for
         * touches past the last full cell.
         */
        @Override
        public void preformClick(float x, float y) {
            int dayOfWeek = Math.min((int) (x / mChunkWidth), 6);
            mCurrentSelectDay = mCurrWeekChunk.mDate[dayOfWeek].mDay;
            noticeDaySelect();
            invalidate();
        }

        @Override
        public void onScrollChange() {

        }

        /**
         * At the Saturday cell it continues with the next week's Sunday; otherwise it takes the
         * following cell in the visible week.
         */
        @Override
        public Day getSelectDayNextDay() {
            Day day = getCurrentSelectDay();
            return mCurrWeekChunk.mDate[6].equals(day) ? mNextWeekChunk.mDate[0] : mCurrWeekChunk.getTheDayNextDay(day);
        }

        /**
         * At the Sunday cell it continues with the previous week's Saturday.
         */
        @Override
        public Day getSelectDayPreDay() {
            Day day = getCurrentSelectDay();
            return mCurrWeekChunk.mDate[0].equals(day) ? mPreWeekChunk.mDate[6] : mCurrWeekChunk.getTheDayPreDay(day);
        }
    }

    /**
     * Shows three month grids side by side, each with up to 6 rows stacked at multiples of
     * mChunkHeight below the header.
     */
    private class MonthController implements Controller {

        int mSelectWeek;
        int mSelectWeekTop;
        int mSelectWeekBottom;

        MonthChunk mPreMonthChunk = new MonthChunk();
        MonthChunk mCurrMonthChunk = new MonthChunk();
        MonthChunk mNextMonthChunk = new MonthChunk();

        /**
         * Stacks six copies of the week template one row apart, then copies that layout to the
         * neighbor grids shifted one width left and right.
         */
        MonthController() {
            int offsetY = 0;
            for (int i = 0; i < 6; i++) {
                mStandWeekChunk.copyTo(mCurrMonthChunk.mWeekChunks[i]);
                mCurrMonthChunk.mWeekChunks[i].offset(0, offsetY);
                offsetY += mChunkHeight;
            }
            mCurrMonthChunk.copyTo(mPreMonthChunk);
            mCurrMonthChunk.copyTo(mNextMonthChunk);
            mPreMonthChunk.offset(-mWidth, 0);
            mNextMonthChunk.offset(mWidth, 0);
            calculateSelectWeek();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            // The vertical translation is the collapse slide that scrollYBy tracks.
            canvas.translate(mScrollX, mInterScrollY);
            mPreMonthChunk.draw(canvas);
            mCurrMonthChunk.draw(canvas);
            mNextMonthChunk.draw(canvas);
            canvas.restore();
        }

        @Override
        public void mapDate() {
            mPreMonthChunk.mapDate(mPreMonth.mDate);
            mCurrMonthChunk.mapDate(mCurrMonth.mDate);
            mNextMonthChunk.mapDate(mNextMonth.mDate);
            // Clamps the selection to the new month's length: a selected 31 becomes 30 when paging
            // into a 30-day month.
            if (mCurrMonth.mDateArray.length < mCurrentSelectDay) {
                mCurrentSelectDay = mCurrMonth.mDateArray.length;
            }
            noticeDaySelect();
            calculateSelectWeek();
        }

        /**
         * For an adjacent month, the page-turn animation starts here, but mapDate runs on a later
         * frame and so sees the day set here. For a distant month, the target month replaces the
         * neighbor slot on the side given by Month.isBefore, and MonthSkipTask slides it in.
         */
        @Override
        public void scrollToDay(Day target) {
            mAnimaCenter.abortAnimation(XScrollFixTask.class);
            if (mCurrMonth.isInMonth(target)) {
                mCurrentSelectDay = target.mDay;
                calculateSelectWeek();
                invalidate();
                noticeDaySelect();
            } else if (mNextMonth.isInMonth(target)) {
                scrollToNextPager();
                mCurrentSelectDay = target.mDay;
            } else if (mPreMonth.isInMonth(target)) {
                scrollToPreviousPager();
                mCurrentSelectDay = target.mDay;
            } else {
                if (mCurrMonth.isBefore(target)) {
                    Month month = new Month();
                    month.mYear = target.mYear;
                    month.mMonth = target.mMonth;
                    mAdapter.getMonthDate(month);
                    mPreMonth = month;
                    mPreMonthChunk.mapDate(mPreMonth.mDate);
                    MonthSkipTask xsft = new MonthSkipTask();
                    xsft.start(mScrollX, -(mWidth - mScrollX) + 1, target);
                    mAnimaCenter.start(xsft);
                } else {
                    Month month = new Month();
                    month.mYear = target.mYear;
                    month.mMonth = target.mMonth;
                    mAdapter.getMonthDate(month);
                    mNextMonth = month;
                    mNextMonthChunk.mapDate(mNextMonth.mDate);
                    MonthSkipTask xsft = new MonthSkipTask();
                    xsft.start(mScrollX, mWidth + mScrollX - 1, target);
                    mAnimaCenter.start(xsft);
                }
            }
        }

        @Override
        public void pagerScrollToNext() {
            moveToNextMonthDay();
            mapDate();
        }

        @Override
        public void pagerScrollToPrevious() {
            moveToPreviousMonthDay();
            mapDate();
        }

        @Override
        public boolean isWeekController() {
            return false;
        }

        /**
         * The selection is 1-based, hence the -1 index.
         */
        @Override
        public Day getSelectDay() {
            return mCurrMonth.mDateArray[mCurrentSelectDay - 1];
        }

        @Override
        public int getHeight() {
            // Grid height is the current month's row count times the row height.
            return (mCurrMonthChunk.getHeight());
        }

        @Override
        public int getSelectWeekTop() {
            return mSelectWeekTop;
        }

        @Override
        public int getSelectWeekBottom() {
            return mSelectWeekBottom;
        }

        @Override
        public int getChunkBottom() {
            return mCurrMonthChunk.getHeight() + mHeaderHeight;
        }

        /**
         * Example: with a Wednesday start (3), day 1 gives (1 + 2) / 7 = 0 and day 5 gives 7 / 7 =
         * 1.
         */
        private void calculateSelectWeek() {
            mSelectWeek = (mCurrentSelectDay + (mCurrMonth.mFirstDayOfWeek) - 1) / 7;
            mSelectWeekTop = mSelectWeek * mChunkHeight + mHeaderHeight;
            mSelectWeekBottom = mSelectWeekTop + mChunkHeight + mHeaderHeight;
        }

        /**
         * The row comes from y below the header and the column from x, clamped to 6. Null or empty
         * cells are ignored, and tapping the already selected day sends no callback.
         */
        @Override
        public void preformClick(float x, float y) {
            y = y - mHeaderHeight;
            Day select = mCurrMonth.mDate[(int) (y / mChunkHeight)][Math.min((int) (x / mChunkWidth), 6)];
            if (select != null && !select.isEmpty && select.mDay != mCurrentSelectDay) {
                mCurrentSelectDay = select.mDay;
                noticeDaySelect();
                calculateSelectWeek();
                invalidate();
            }
        }

        /**
         * While paging, the child moves in proportion to the drag toward the neighbor month's grid
         * height. Example: 620px now, 744px next, and 540 of 1080 dragged gives a target of 62px
         * below its resting spot under the current grid.
         */
        @Override
        public void onScrollChange() {
            if (getChildCount() > 0) {
                if (mScrollX < 0) {
                    if (mCurrMonthChunk.getHeight() != mNextMonthChunk.getHeight()) {
                        View child = getChildAt(0);
                        float scrollPercent = ((float) Math.abs(mScrollX)) / mWidth;
                        int offsetTarget = (int) ((mNextMonthChunk.getHeight() - mCurrMonthChunk.getHeight()) * scrollPercent);
                        int currentOffset = child.getTop() - mCurrMonthChunk.getHeight() - mHeaderHeight;
                        int offset = offsetTarget - currentOffset;
                        child.offsetTopAndBottom(offset);
                    }
                } else if (mScrollX > 0) {
                    if (mCurrMonthChunk.getHeight() != mPreMonthChunk.getHeight()) {
                        View child = getChildAt(0);
                        float scrollPercent = ((float) Math.abs(mScrollX)) / mWidth;
                        int offsetTarget = (int) ((mPreMonthChunk.getHeight() - mCurrMonthChunk.getHeight()) * scrollPercent);
                        int currentOffset = child.getTop() - mCurrMonthChunk.getHeight() - mHeaderHeight;
                        int offset = offsetTarget - currentOffset;
                        child.offsetTopAndBottom(offset);
                    }
                }
            }
        }

        @Override
        public Day getSelectDayNextDay() {
            Day day = getCurrentSelectDay();
            // mDateArray[day.mDay] is the following day because the array index is zero-based; the
            // last day continues with the next month's first.
            return day.mDay == mCurrMonth.mDateArray.length ? mNextMonth.mDateArray[0] : mCurrMonth.mDateArray[day.mDay];
        }

        @Override
        public Day getSelectDayPreDay() {
            Day day = getCurrentSelectDay();
            // Index mDay - 2 is the previous day, and day 1 continues with the previous month's
            // last.
            return day.mDay == 1 ? mPreMonth.mDateArray[(mPreMonth.mDateArray.length - 1)] : mCurrMonth.mDateArray[day.mDay - 2];
        }
    }

    /**
     * Pixel positions for one cell's drawings, bound to a Day by mapDay; all texts share the
     * center x.
     */
    private class DayChunk {
        Day mDay;
        float mCenterX;
        float mCenterY;
        float mInfoCenterX;
        float mInfoCenterY;
        float mDayBaseLine;
        float mChineseBaseLine;
        float mSelectCircleCenterY;

        void clear() {
        }

        /**
         * Copies positions only, not the bound day.
         */
        void copyTo(DayChunk out) {
            out.mCenterX = mCenterX;
            out.mCenterY = mCenterY;
            out.mInfoCenterX = mInfoCenterX;
            out.mInfoCenterY = mInfoCenterY;
            out.mDayBaseLine = mDayBaseLine;
            out.mChineseBaseLine = mChineseBaseLine;
            out.mSelectCircleCenterY = mSelectCircleCenterY;
        }

        void offset(float x, float y) {
            mCenterX += x;
            mCenterY += y;
            mInfoCenterX += x;
            mInfoCenterY += y;
            mDayBaseLine += y;
            mChineseBaseLine += y;
            mSelectCircleCenterY += y;
        }

        void mapDay(Day day) {
            mDay = day;
        }

        /**
         * The info dot is hidden on the selected day. The circle is drawn before the text so the
         * text lies on top, and the shared paint color is restored for the next cell. The lower
         * line shows mInfoTxt.
         */
        void draw(Canvas canvas) {
            if (mDay == null) return;
            if (mDay.isEmpty) return;
            if (mDay.hasInfo && mDay.mDay != mCurrentSelectDay) {
                mPaint.setColor(mInfoColor);
                canvas.drawCircle(mInfoCenterX, mInfoCenterY, mInfoRadius, mPaint);
            }

            if (mDay.mDay == mCurrentSelectDay) {
                mPaint.setColor(mSelectCircleBG);
                canvas.drawCircle(mCenterX, mSelectCircleCenterY, mSelectRadius, mPaint);
                int origin = mDayPaint.getColor();
                mDayPaint.setColor(mSelectDayColor);
                canvas.drawText(mDay.mDayTxt, mCenterX, mDayBaseLine, mDayPaint);
                mDayPaint.setColor(origin);
                canvas.drawText(mDay.mInfoTxt, mCenterX, mChineseBaseLine + mChineseDeltaY, mCDayPaint);
            } else if (mDay.isToday) {
                int origin = mDayPaint.getColor();
                mDayPaint.setColor(mTodayColor);
                canvas.drawText(mDay.mDayTxt, mCenterX, mDayBaseLine, mDayPaint);
                mDayPaint.setColor(origin);
                canvas.drawText(mDay.mInfoTxt, mCenterX, mChineseBaseLine, mCDayPaint);
            } else {
                canvas.drawText(mDay.mDayTxt, mCenterX, mDayBaseLine, mDayPaint);
                canvas.drawText(mDay.mInfoTxt, mCenterX, mChineseBaseLine, mCDayPaint);
            }
        }

    }

    /**
     * Draws the header band, labels for Sunday through Saturday matching column 0 as Sunday, then
     * a separator line.
     */
    private class HeaderChunk {
        String[] mData = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        float mBaseLine;
        float[] mCenterX = new float[7];

        void draw(Canvas canvas) {
            mPaint.setColor(mHeaderBG);
            canvas.drawRect(0, 0, mWidth, mHeaderHeight, mPaint);
            for (int i = 0; i < 7; i++) {
                canvas.drawText(mData[i], mCenterX[i], mBaseLine, mHeaderPaint);
            }
            mPaint.setColor(mLineColor);
            canvas.drawLine(0, mHeaderHeight, mWidth, mHeaderHeight, mPaint);
        }
    }

    /**
     * Seven cells plus a separator line along the bottom of the row, from left to right.
     */
    private class WeekChunk {
        DayChunk[] mDayChunks;
        Day[] mDate;

        int left;
        int right;
        int bottom;

        WeekChunk() {
            mDayChunks = new DayChunk[7];
            for (int i = 0; i < 7; i++) {
                mDayChunks[i] = new DayChunk();
            }
            // The separator sits one line width below the row, which lies below the header; right
            // starts at the view width and left at 0.
            bottom = (int) (mChunkHeight + mHeaderHeight + mLineWidth);
            right += mWidth;
        }

        @Override
        public String toString() {
            return "WeekChunk{" +
                    "mDate=" + Arrays.toString(mDate) +
                    '}';
        }

        Day getLastWeekDay() {
            return mDate[6];
        }

        Day getFirstWeekDay() {
            return mDate[0];
        }

        /**
         * Compares full dates. isInWeek(int) below compares day numbers only, so the same number
         * from a neighbor month also matches.
         */
        boolean isInWeek(Day day) {
            if (mDate != null) {
                for (Day d : mDate) {
                    if (day.equals(d)) {
                        return true;
                    }
                }
            }
            return false;
        }

        boolean isInWeek(int day) {
            boolean contain = false;
            for (Day d : mDate) {
                if (d.mDay == day) {
                    contain = true;
                    break;
                }
            }
            return contain;
        }

        /**
         * Returns the first column with that day number, or -1.
         */
        int indexOfWeek(int day) {
            for (int index = 0; index < 7; index++) {
                if (mDate[index].mDay == day) {
                    return index;
                }
            }
            return -1;
        }

        /**
         * Returns null when the day is the last cell or not present.
         */
        Day getTheDayNextDay(Day day) {
            boolean nextDayIsTarget = false;
            for (Day day1 : mDate) {
                if (nextDayIsTarget) {
                    return day1;
                }
                if (day.equals(day1)) {
                    nextDayIsTarget = true;
                }
            }
            return null;
        }

        /**
         * Returns null when the day is the first cell or not present.
         */
        Day getTheDayPreDay(Day day) {
            Day preDay = null;
            for (Day day1 : mDate) {
                if (day1.equals(day)) {
                    return preDay;
                }
                preDay = day1;
            }
            return null;
        }

        boolean isBefore(Day day) {
            return day.mYear < mDate[0].mYear || (day.mYear == mDate[0].mYear && (day.mMonth < mDate[0].mMonth || (day.mMonth == mDate[0].mMonth && day.mDay < mDate[0].mDay)));
        }

        /**
         * Keeps a reference to the given array, which needs at least seven entries.
         */
        void mapDate(Day[] date) {
            mDate = date;
            for (int i = 0; i < 7; i++) {
                mDayChunks[i].mapDay(mDate[i]);
            }
        }

        /**
         * Copies positions and line bounds only, not the bound days.
         */
        void copyTo(WeekChunk out) {
            for (int i = 0; i < 7; i++) {
                mDayChunks[i].copyTo(out.mDayChunks[i]);
            }
            out.left = left;
            out.right = right;
            out.bottom = bottom;
        }

        void offset(float x, float y) {
            for (int i = 0; i < 7; i++) {
                mDayChunks[i].offset(x, y);
            }
            left += x;
            right += x;
            bottom += y;
        }

        void draw(Canvas canvas) {
            for (int i = 0; i < 7; i++) {
                mDayChunks[i].draw(canvas);
            }
            mPaint.setColor(mLineColor);
            canvas.drawLine(left, bottom, right, bottom, mPaint);
        }

        public boolean hasDate() {
            return mDate != null;
        }
    }

    /**
     * Holds up to 6 week rows; only the first mDate.length rows are drawn and counted in the
     * height.
     */
    private class MonthChunk {
        WeekChunk[] mWeekChunks;
        Day[][] mDate;
        int mWeekCount;
        int mHeight;

        MonthChunk() {
            mWeekChunks = new WeekChunk[6];
            for (int i = 0; i < 6; i++) {
                mWeekChunks[i] = new WeekChunk();
            }
        }

        /**
         * Example: 5 rows of 124px give a height of 620. Rows past the array length keep their old
         * mapping but are not drawn.
         */
        void mapDate(Day[][] date) {
            mDate = date;
            mWeekCount = date.length;
            for (int i = 0; i < date.length; i++) {
                mWeekChunks[i].mapDate(date[i]);
            }
            mHeight = date.length * mChunkHeight;
        }

        int getHeight() {
            return mHeight;
        }

        /**
         * Copies row positions only.
         */
        void copyTo(MonthChunk out) {
            for (int i = 0; i < 6; i++) {
                mWeekChunks[i].copyTo(out.mWeekChunks[i]);
            }
        }

        void offset(float x, float y) {
            for (int i = 0; i < 6; i++) {
                mWeekChunks[i].offset(x, y);
            }
        }

        void draw(Canvas canvas) {
            for (int i = 0; i < mDate.length; i++) {
                mWeekChunks[i].draw(canvas);
            }
        }
    }

    /**
     * Receives the selected Day each time noticeDaySelect runs.
     */
    public interface CalendarListener {
        /**
         * 选中日期变化时回调，调用setCalendarAdapter或者scrollToDay的时候也会回调该接口
         */
        void onDaySelect(Day day);
    }


    /**
     * Supplies today and fills each Month's date arrays on request.
     */
    public interface CalendarAdapter {
        /**
         * 提供当前日期
         */
        Day today();

        /**
         * 调用setCalendarAdapter、refreshDate或者切换前后月份的时候会请求该接口，完成月份数据的初始化<br/>
         * 4,5,6月的时候就会把5月份数据传递过来，year = mYear, month = mMonth, 这个时候你再根据你的数据填充相关数据信息
         *
         * @param month fill mDate and mDateArray
         */
        void getMonthDate(Month month);
    }


    /**
     * Lets the calendar take vertical drags that start on the child while in week mode.
     */
    public interface ScrollStatusFeedback {
        /**
         * 获取日历控件滚动状态，是否处于顶部位置，如果在控件上面滚动，需要判断是否处于顶部
         *
         * @param deltaY 相对于这次down之后的dy移动值
         */
        boolean isScrollTop(float deltaY);
    }
}
