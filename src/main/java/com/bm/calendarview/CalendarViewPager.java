/*
 * Hosts three pages laid out left, middle and right, and lets the user drag them horizontally,
 * then settles on the middle page or moves to a neighbour. Every touch goes first through a
 * BmGestureDetector, whose listener moves this view's horizontal scroll offset. Once the detector
 * claims an event, the children get one cancel per gesture and then see only the events it does
 * not claim. On release the offset is animated by a Scroller that computeScroll steps, and the
 * PagerChangeListener is told of a page change before that animation starts. A thin line is drawn
 * across the top of the visible area.
 */
package com.bm.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dalrirel.base.config.Config;

public class CalendarViewPager extends FrameLayout{
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mHalfWidth;
	private int mWidth;
	private BmGestureDetector mDetector;
	private Scroller mScroller;
	private PagerChangeListener mListener;
	/**
	 * Set once the children have been sent a cancel for the current gesture, and cleared by
	 * onDown.
	 */
	private boolean isCancelChildEnvent;
	
	public CalendarViewPager(Context context) {
		super(context);
		init();
	}

	public CalendarViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// One density-scaled pixel, and never thinner than one pixel.
		float height = 1 * Config.DENSITY;
		height = height<1?1:height;
		mPaint.setColor(0xffdddddd);
		mPaint.setStrokeWidth(height);
		mDetector = new BmGestureDetector(getContext(), mGestureListener);
		mScroller = new Scroller(getContext());
	}

	public void setPagerChangeListener(PagerChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			invalidate();
		}
	}

	/**
	 * Scales 950 ms by the share of a page width travelled; for example, 540 px on a 1080 px page
	 * takes 475 ms. mWidth comes from onSizeChanged.
	 */
	public int getDuration(int distance) {
		return (int) (950 * ((float) Math.abs(distance) / mWidth));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The first claimed event of a gesture is sent to the children as a copy turned into
		// ACTION_CANCEL; unclaimed events reach them unchanged.
		boolean handle = mDetector.onTouchEvent(ev);
		if(handle){
			if(!isCancelChildEnvent){
				MotionEvent newEv = MotionEvent.obtain(ev);
				newEv.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(newEv);
				newEv.recycle();
				isCancelChildEnvent = true;
			}
		}else{
			super.dispatchTouchEvent(ev);
		}
		// Always true, so this view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.save();
		// Shifting by the scroll offset keeps the top line fixed on screen while the pages move
		// under it.
		canvas.translate(getScrollX(), 0);
		canvas.drawLine(0, 0, getWidth(), 0, mPaint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHalfWidth = mWidth / 2;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Children 0, 1 and 2 sit at -width, 0 and width, so an offset of 0 shows the middle page
		// and ±width shows a neighbour; three children are needed.
		int left = -width;
		for (int i = 0; i < 3; i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + width, height);
			left += width;
		}
	}

	private BmGestureDetector.GestureListener mGestureListener = new BmGestureDetector.GestureListener() {
		private boolean isFirstEvent;
		private boolean handleScroll = true;

		@Override
		public void onDown(MotionEvent ev) {
			isFirstEvent = true;
			isCancelChildEnvent = false;
			mScroller.abortAnimation();
			// Each gesture starts from the middle page: any running settle is stopped and the
			// offset snaps to 0.
			scrollTo(0, 0);
		}

		@Override
		public void onUp(MotionEvent ev) {
			int scrollX = getScrollX();
			// Within half a page either way, the pager snaps back. Otherwise the neighbour on that
			// side is announced and the offset finishes at ±mWidth. For example, with a width of
			// 1080 and scrollX of -600, scrollToPrevious runs and the offset animates by -480 to
			// -1080.
			if(scrollX>-mHalfWidth && scrollX<mHalfWidth){
				startScroll(scrollX, 0, -scrollX, 0);
			}else if(scrollX <0){
				mListener.scrollToPrevious();
				startScroll(scrollX, 0, -mWidth-scrollX, 0);
			}else{
				mListener.scrollToNext();
				startScroll(scrollX, 0, mWidth-scrollX, 0);
			}
		}
		
		private void startScroll(int startX, int startY, int dx, int dy){
			mScroller.startScroll(startX, startY, dx, dy, getDuration(dx));
			invalidate();
		}

		@Override
		public boolean onScroll(float deltaX, float deltaY) {
			if (isFirstEvent) {
				// The first scroll delta fixes the direction for the whole gesture. A mostly
				// vertical start leaves the pager still and returns false, so the children keep
				// getting the moves.
				handleScroll = Math.abs(deltaX) > Math.abs(deltaY);
				isFirstEvent = false;
			}
			if (handleScroll) {
				scrollBy((int)deltaX, 0);
			}
			return handleScroll;
		}

		@Override
		public boolean onFling(float velocityX, float velocityY) {
			boolean handle = false;
			// A positive velocityX is a rightward fling toward the previous page, taken only when
			// the offset is at or left of centre. A fling against the current drag settles back to
			// 0.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				int scrollX = getScrollX();
				if (velocityX > 0) {
					if (scrollX <= 0) {
						mListener.scrollToPrevious();
						startScroll(scrollX, 0, -mWidth-scrollX, 0);
					}else{
						startScroll(scrollX, 0, -scrollX, 0);
					}
				} else {
					if (scrollX >= 0) {
						mListener.scrollToNext();
						startScroll(scrollX, 0, mWidth-scrollX, 0);
					}else{
						startScroll(scrollX, 0, -scrollX, 0);
					}
				}
				handle = true;
			}
			return handle;
		}
	};
	
	public interface PagerChangeListener{
		void scrollToNext();
		void scrollToPrevious();
	}
}
