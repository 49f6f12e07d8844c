/*
 * Shows a horizontally pageable strip made from three recycled child views, placed one width to
 * the left, at zero, and one width to the right. mOffsetX records how far the strip has moved from
 * rest. Drags from the gesture detector and Scroller animations both feed offsetX, which shifts
 * all three views. Once a full width is crossed, it rotates the views so the middle one is again
 * the current page and asks the adapter to refill the recycled view. Flags set during touch
 * dispatch decide whether a horizontal drag is taken from the children. setAdapter must run before
 * paging or refreshView.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.bm.calendarview.BmGestureDetector;
import com.dalrirel.base.utils.ViscousFluidInterpolator;

// 由三个View构成一个pageview
public class PageView extends FrameLayout {

    private Scroller mScroller;

    private View mView1, mView2, mView3;
    private View mTmp;
    /**
     * Distance in pixels the strip has moved from rest; positive means the views have shifted left
     * toward the right page, and each page turn brings it back by one width.
     */
    private int mOffsetX;

    /**
     * Last Scroller X seen by computeScroll; it follows the scroller's own coordinate, not
     * mOffsetX, so resetting mOffsetX on a page turn does not disturb the deltas.
     */
    private int mLastX;

    private int mWidth;
    private int mHeight;
    private int mHalfWidth;

    private PagerViewAdapter mAdapter;
    private PagerChangeListener mPagerChangeListener;
    private BmGestureDetector mDetector;
    /**
     * Page animation length in milliseconds, passed to Scroller.startScroll.
     */
    private int DURING = 500;
    /**
     * Callback run once when the current page animation ends, then cleared.
     */
    private Runnable mAnimaDownRunnable;

    public PageView(Context context) {
        super(context);
        init();
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext(), new ViscousFluidInterpolator());
        mDetector = new BmGestureDetector(getContext(), mGestureListener);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            // Scroller reports absolute positions, so only the change since the last frame is
            // applied; example: width 1080, mOffsetX 300, nextPage animates X from 300 to 1080,
            // the deltas sum to 780, mOffsetX reaches 1080 and onOffsetChange turns the page and
            // resets it to 0.
            final int detailX = x - mLastX;
            mLastX = x;

            offsetX(detailX);

            invalidate();
        } else {
            // Reached whenever no animation is running, so a pending runnable fires on the first
            // frame after the animation ends.
            if (mAnimaDownRunnable != null) {
                mAnimaDownRunnable.run();
                mAnimaDownRunnable = null;
            }
        }
    }

    private void onOffsetChange() {
        // The strip has moved right a full width and the left view fills the screen; rotating
        // makes it the middle view, while the old right view, now two widths to the right, jumps
        // three widths left to become the new left view. Example: width 1080, mOffsetX -1080
        // becomes 0.
        if (mOffsetX <= -mWidth) {
            mTmp = mView3;
            mView3 = mView2;
            mView2 = mView1;
            mView1 = mTmp;

            // Tags are reassigned so each view's tag names its slot, 1 on the left to 3 on the
            // right.
            mView1.setTag(1);
            mView2.setTag(2);
            mView3.setTag(3);

            mView1.offsetLeftAndRight(-mWidth * 3);
            mOffsetX += mWidth;

            mAdapter.inflaterView(mView1, -1);

            notifyPageChange(-1);
        } else if (mOffsetX >= mWidth) {

            // Mirror case: the right view fills the screen, so the old left view jumps three
            // widths right to become the new right view and is filled with the next page.
            mTmp = mView1;
            mView1 = mView2;
            mView2 = mView3;
            mView3 = mTmp;

            mView1.setTag(1);
            mView2.setTag(2);
            mView3.setTag(3);

            mView3.offsetLeftAndRight(mWidth * 3);
            mOffsetX -= mWidth;

            mAdapter.inflaterView(mView3, 1);

            notifyPageChange(1);
        }
    }

    private void notifyPageChange(int detailPage) {
        if (mPagerChangeListener != null) {
            mPagerChangeListener.onPageChange(detailPage);
        }
    }

    /**
     * 进行滑动，首先记录滑动的位置，然后开始改变位置
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        // computeScroll measures deltas from this value; the internal callers pass mOffsetX as
        // startX, so the first delta is zero.
        mLastX = mOffsetX;
        mScroller.startScroll(startX, startY, dx, dy, DURING);
        invalidate();
    }

    public void setOnPageChangeListener(PagerChangeListener l) {
        this.mPagerChangeListener = l;
    }

    /**
     * Animates mOffsetX to exactly mWidth, the point where onOffsetChange turns to the next page.
     */
    public void nextPage() {
        // 目标区域是第三个区域，因此需要移动负方向
        startScroll(mOffsetX, 0, mWidth - mOffsetX, 0);
    }

    public void nextPageWithRunnable(Runnable run) {
        nextPage();
        // Set after the scroll starts, so computeScroll runs it when this animation ends; a second
        // call before then replaces the pending runnable.
        mAnimaDownRunnable = run;
    }

    /**
     * Animates mOffsetX to exactly -mWidth, where onOffsetChange turns to the previous page.
     */
    public void previousPage() {
        // 目标区域是第一个区域，因此需要移动正方向
        startScroll(mOffsetX, 0, -mWidth - mOffsetX, 0);
    }

    public void previousPageWithRunnable(Runnable run) {
        previousPage();
        mAnimaDownRunnable = run;
    }

    /**
     * Refills the three views for pages -1, 0 and +1 without moving them; needs an adapter.
     */
    public void refreshView() {
        mAdapter.inflaterView(mView1, -1);
        mAdapter.inflaterView(mView2, 0);
        mAdapter.inflaterView(mView3, +1);
    }

    public View getLeftView() {
        return this.mView1;
    }

    public View getCurrentView() {
        return this.mView2;
    }

    public View getRightView() {
        return this.mView3;
    }

    // 在X轴上偏移
    private int offsetX(int offsetX) {
        // Moves every view left by the delta and adds the delta to mOffsetX, so a positive delta
        // moves toward the next page.
        if (mAdapter != null) {
            mView1.offsetLeftAndRight(-offsetX);
            mView2.offsetLeftAndRight(-offsetX);
            mView3.offsetLeftAndRight(-offsetX);
            mOffsetX += offsetX;
        }
        // Checked after every delta so a page turns as soon as a full width is crossed.
        onOffsetChange();
        return offsetX;
    }

    /**
     * Set once the current gesture is judged horizontal; while it holds, onInterceptTouchEvent
     * takes events away from the children.
     */
    private boolean handleEvent;
    /**
     * True from ACTION_DOWN until the first onScroll, so the direction is decided only once per
     * gesture.
     */
    private boolean isAlwaysInTapRegion;

    private BmGestureDetector.GestureListener mGestureListener = new BmGestureDetector.GestureListener() {

        @Override
        public void onDown(MotionEvent e) {
        }

        @Override
        public boolean onScroll(float distanceX, float distanceY) {
            boolean onScroll = false;
            if (isAlwaysInTapRegion) {
                // Horizontal wins only when its distance is strictly larger; a tie leaves the
                // gesture to the children.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    handleEvent = true;
                }
                isAlwaysInTapRegion = false;
            }

            if (handleEvent) {
                PageView.this.offsetX((int) distanceX);
                onScroll = true;
            }
            return onScroll;
        }

        @Override
        public void onUp(MotionEvent e) {
            if (mOffsetX != 0) {
                // An offset within half a width animates back to rest; otherwise the page turns
                // toward the side of the offset. Example: width 1080 gives a half of 540, so 600
                // turns to the next page and -200 returns to 0.
                if (mOffsetX > -mHalfWidth && mOffsetX < mHalfWidth) {
                    startScroll(mOffsetX, 0, -mOffsetX, 0);
                } else {
                    if (mOffsetX >= mHalfWidth) {
                        nextPage();
                    } else {
                        previousPage();
                    }
                }
            }
        }

        @Override
        public boolean onFling(float velocityX, float velocityY) {
            boolean onFling = false;
            // A fling turns the page only if the drag was already claimed and is mostly
            // horizontal; positive X velocity goes to the previous page.
            if (handleEvent) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    onFling = true;
                    if (velocityX > 0) {
                        previousPage();
                    } else {
                        nextPage();
                    }
                }
            }
            return onFling;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Flags are reset before the detector sees the down event. The detector also runs before
        // super, so a horizontal decision made in onScroll lets onInterceptTouchEvent claim that
        // same event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isAlwaysInTapRegion = true;
            handleEvent = false;
        }
        mDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Always true, so the rest of the gesture keeps arriving even when no child consumes the
        // down event.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleEvent;
    }

    public PagerViewAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(PagerViewAdapter adapter) {
        // A null adapter drops all three views and empties the layout.
        if (adapter == null) {
            mAdapter = null;
            mView1 = null;
            mView2 = null;
            mView3 = null;

            removeAllViews();
        } else {
            removeAllViews();
            // A new adapter starts at rest, with three fresh full-size views filled for pages -1,
            // 0 and 1.
            mOffsetX = 0;
            mAdapter = adapter;
            mView1 = mAdapter.createPageView();
            mView2 = mAdapter.createPageView();
            mView3 = mAdapter.createPageView();

            mView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mView2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mView3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            mAdapter.inflaterView(mView1, -1);
            mAdapter.inflaterView(mView2, 0);
            mAdapter.inflaterView(mView3, 1);

            mView1.setTag(1);
            mView2.setTag(2);
            mView3.setTag(3);

            addView(mView1);
            addView(mView2);
            addView(mView3);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Half width used by onUp as the snap threshold; integer division rounds down, so 1081
        // gives 540.
        mHalfWidth = mWidth / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Views are placed at their rest slots and then shifted by the current offset, so a
        // relayout during a drag keeps them where they were.
        if (getChildCount() >= 3 && mAdapter != null) {

            mView1.layout(-mWidth, 0, 0, mHeight);
            mView2.layout(0, 0, mWidth, mHeight);
            mView3.layout(mWidth, 0, mWidth * 2, mHeight);

            mView1.offsetLeftAndRight(-mOffsetX);
            mView2.offsetLeftAndRight(-mOffsetX);
            mView3.offsetLeftAndRight(-mOffsetX);

        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    //
    // 页面adapter
    //
    public static interface PagerViewAdapter {

        /**
         * Called three times by each setAdapter with a non-null adapter, once for each recycled
         * view.
         */
        public View createPageView();

        /**
         * Fills a view for the page at offset -1, 0 or 1 from the current page; after a page turn,
         * the recycled view arrives with -1 or 1.
         */
        public void inflaterView(View v, int offset);
    }

    //
    // 页面改变监听
    //
    public static interface PagerChangeListener {

        /**
         * Receives -1 after moving to the previous page and 1 after moving to the next.
         */
        public void onPageChange(int offset);
    }
}
