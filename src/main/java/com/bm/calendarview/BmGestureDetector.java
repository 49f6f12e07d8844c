/*
 * Turns a raw touch stream into down, scroll, fling and up callbacks on one GestureListener. Each
 * event passes through onTouchEvent, which feeds a VelocityTracker that lives from the first event
 * until up or cancel, and is then recycled. Scrolling starts only after the finger has left a
 * touch-slop circle around the down point. From then on, each move reports the whole-pixel offset
 * since the last reported position. On up or cancel a fling is tried first, and onUp runs only
 * when no fling was taken.
 */
package com.bm.calendarview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BmGestureDetector {

	private float mLastX;
	private float mLastY;
	private float mDownX;
	private float mDownY;
	private boolean isAlwaysInTapRegion;
	private VelocityTracker mVelocityTracker;
	private GestureListener mListener;
	private int mTouchSlopSquare;
	private int mMinFlingVelocity;
	private int mMaximumFlingVelocity;

	public BmGestureDetector(Context context, GestureListener listener) {
		mListener = listener;
		ViewConfiguration config = ViewConfiguration.get(context);
		int touchSlop = config.getScaledTouchSlop();
		// Kept squared so the move test can compare against dx²+dy² without a square root; for
		// example, a slop of 8 gives 64.
		mTouchSlopSquare = touchSlop * touchSlop;
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();
		final float y = ev.getY();

		boolean handle = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = mDownX = x;
			mLastY = mDownY = y;
			isAlwaysInTapRegion = true;
			mListener.onDown(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The 1000 gives pixels per second, and each axis is clamped to the platform maximum
			// before the minimum check below.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			float velocityX = mVelocityTracker.getXVelocity();
			float velocityY = mVelocityTracker.getYVelocity();
			if (Math.abs(velocityY) > mMinFlingVelocity
					|| Math.abs(velocityX) > mMinFlingVelocity) {
				handle = mListener.onFling(velocityX, velocityY);
			}
			// A fling the listener accepts replaces onUp, so the two never both run for one
			// release.
			if(!handle){
				mListener.onUp(ev);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isAlwaysInTapRegion) {
				final float deltaX = (x - mDownX);
				final float deltaY = (y - mDownY);
				float distance = (deltaX * deltaX) + (deltaY * deltaY);
				// The move that crosses the slop only clears the flag; onScroll first runs on the
				// following move.
				if (distance > mTouchSlopSquare) {
					isAlwaysInTapRegion = false;
				}
			} else {
				// Last minus current, so dragging right gives a negative deltaX, the sign scrollBy
				// expects. The truncated fraction is carried over to the next event.
				int deltaX = (int) (mLastX - x);
				int deltaY = (int) (mLastY - y);
				handle = mListener.onScroll(deltaX, deltaY);
				mLastX -= deltaX;
				mLastY -= deltaY;
				return handle;
			}
		}
		// Updated for every action except a scrolling move, including down, so the first scroll
		// delta is measured from the previous move.
		mLastX = x;
		mLastY = y;
		return handle;
	}

	public interface GestureListener {
		boolean onScroll(float deltaX, float deltaY);

		boolean onFling(float velocityX, float velocityY);

		void onDown(MotionEvent ev);
		
		void onUp(MotionEvent ev);
	}
}
