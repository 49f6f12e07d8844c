package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * List whose items slide left to reveal an action area. Each item must be a ViewGroup: child 0 is
 * the action area behind, child 1 is the content that scrolls. At most one item stays open, held
 * in mOpenView.
 */
public class SwipeDismissListView extends ListView {

	private DistanceScroller mScroller;

	private View mTouchView;

	private View mScrollTarget;

	private View mOpenView;

	private boolean hasMove;

	private boolean isAlwaysInTapRegion;

	private int mTouchSlopSquare;

	private float mDownX;
	private float mDownY;

	private float mLastX;

	private boolean handleDown;

	private boolean interceptClickEvent;

	private boolean isDownInActionArea;

	private boolean handleItemScroll;

	private int mWidth;

	private int mScrollTargetWidth;

	private VelocityTracker mVelocityTracker;

	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;

	private static int ANIMA_DURING = 250;

	public SwipeDismissListView(Context context) {
		super(context);
		init();
	}

	public SwipeDismissListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SwipeDismissListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new DistanceScroller();
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		int touchSlop = vc.getScaledTouchSlop();
		mTouchSlopSquare = touchSlop * touchSlop;
		mMinimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	/**
	 * Always returns true, so the list only sees events passed on through dispatchToSuper or
	 * cancelSuperAction. A down in the action area is withheld so the row shows no press. Once a
	 * horizontal drag starts, the list gets a cancel and later moves drive the swipe only.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int Action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (Action) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				isAlwaysInTapRegion = true;
				mTouchView = findTouchView();
				if (mTouchView == null) {
					// 没有触摸到任何ListView 的Item
					// 判断是否有View被打开,有则关闭被打开的View
					if (mOpenView != null) {
						mScroller.setAnimaTarget(mOpenView);
						mScroller.start(mScroller.mAnimaTarget.getScrollX(), -mScroller.mAnimaTarget.getScrollX());
						mOpenView = null;
						interceptClickEvent = true;
					}
				} else {
					mScrollTarget = ((ViewGroup) mTouchView).getChildAt(1);
					mScrollTargetWidth = ((ViewGroup) mTouchView).getChildAt(0).getWidth();
					if (isTouchInActionArea(mTouchView)) {
						// 触摸到ActionView区域
						handleDown = true;
						isDownInActionArea = true;
					} else {
						// 触摸到普通的itemView
						if (mScroller.isRunning()) {
							// mItemTarget holds the whole item, so it is compared with the touched
							// row, not its content child.
							if (mScroller.mItemTarget == mTouchView) {
								// 上一次ListView的Item滑动动画的目标和当前按下的item是同一个,则让直接停止上一次的动画，并处理触摸事件
								mScroller.stop();
								handleDown = true;
							} else {
								// 上一次ListView的Item滑动动画的目标和当前按下的Item不是同一个 则当前不处理触摸事件,等待动画执行完成
								interceptClickEvent = true;
							}
						} else {
							if (mOpenView == null) {
								handleDown = true;
							} else {
								// 有其他的View被打开
								if (mOpenView != mTouchView) {
									mScroller.setAnimaTarget(mOpenView);
									mScroller.start(mScroller.mAnimaTarget.getScrollX(), -mScroller.mAnimaTarget.getScrollX());
									mOpenView = null;
									interceptClickEvent = true;
								} else {
									// 是拥有ActionArea 的item
									mScroller.stop();
									handleDown = true;
								}
							}
						}
					}
				}
				if (!isDownInActionArea) {
					dispatchToSuper(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (handleItemScroll) {
					int scrollX = mScrollTarget.getScrollX();
					// With units of 1000 the velocity is in pixels per second, capped at the
					// system maximum.
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
					float velocity = mVelocityTracker.getXVelocity();
					mScroller.setAnimaTarget(mTouchView);
					if (Math.abs(velocity) > mMinimumFlingVelocity) {
						// A leftward fling opens the item fully whatever its offset; a rightward
						// one closes it.
						if (velocity < 0) {
							mScroller.start(scrollX, mScrollTargetWidth - scrollX);
							mOpenView = mTouchView;
						} else {
							mScroller.start(scrollX, -scrollX);
							mOpenView = null;
						}
					} else {
						// A slow release snaps by position: with an action area 200 wide, scrollX
						// 120 opens the remaining 80, while 90 closes.
						if (scrollX > mScrollTargetWidth / 2) {
							// 如果当前的ScrollX 大于ActionArea宽度的一半，展示收缩的Action
							mScroller.start(scrollX, mScrollTargetWidth - scrollX);
							mOpenView = mTouchView;
						} else {
							mScroller.start(scrollX, -scrollX);
							mOpenView = null;
						}
					}
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				if (interceptClickEvent) {
					// 拦截了down事件, 即要取消List的点击事件
					cancelSuperAction(ev);
				} else if (!handleItemScroll) {
					dispatchToSuper(ev);
				}
				if (isDownInActionArea) {
					prefomActionAreClick(ev);
				}
				handleDown = false;
				isDownInActionArea = false;
				interceptClickEvent = false;
				hasMove = false;
				isAlwaysInTapRegion = true;
				handleItemScroll = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (isAlwaysInTapRegion) {
					int deltaX = (int) (x - mDownX);
					int deltaY = (int) (y - mDownY);
					int distance = (deltaX * deltaX) + (deltaY * deltaY);
					if (distance > mTouchSlopSquare) {
						isAlwaysInTapRegion = false;
						if (handleDown) {
							// Only a mostly horizontal move past the touch slop takes over the
							// gesture; a vertical one leaves scrolling to the list.
							if (Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
								handleItemScroll = true;
								cancelSuperAction(ev);
							}
						}
					}
				} else if (handleItemScroll && !isDownInActionArea) {
					// A finger moving left gives a positive delta and raises scrollX, revealing
					// more of the action area.
					int deltaX = (int) (mLastX - x);
					// The truncated fraction is carried over to the next event.
					x = mLastX - deltaX;
					int scrollX = mScrollTarget.getScrollX();
					if (scrollX > mScrollTargetWidth) {
						// 超出滑动范围
						if (deltaX < 0) {
							mScrollTarget.scrollBy(deltaX, 0);
						} else {
							// Past the full action width, further opening is damped while closing
							// still moves one to one.
							mScrollTarget.scrollBy(calculateResistanceScrollDelta(mWidth, scrollX, deltaX), 0);
						}
					} else {
						// Clamp so the content never scrolls right of its rest position: scrollX
						// 10 with delta -30 moves only -10.
						if (scrollX + deltaX < 0) {
							deltaX = -scrollX;
						}
						mScrollTarget.scrollBy(deltaX, 0);
					}
				}
				if (!handleItemScroll) {
					dispatchToSuper(ev);
				}
				break;
		}
		// Updated after every event, down included, so the first move measures from the down
		// point.
		mLastX = x;
		return true;
	}

	/**
	 * Clicks the action child under the up point, after shifting x into the action area's
	 * coordinates.
	 */
	private void prefomActionAreClick(MotionEvent ev) {
		if (mTouchView != null) {
			ViewGroup actionAreaGroup = (ViewGroup) ((ViewGroup) mTouchView).getChildAt(0);
			float downX = ev.getX() - actionAreaGroup.getLeft();
			int chilidCount = actionAreaGroup.getChildCount();
			for (int i = 0; i < chilidCount; i++) {
				View child = actionAreaGroup.getChildAt(i);
				if (downX > child.getLeft() && downX < child.getRight()) {
					child.performClick();
					break;
				}
			}
		}
	}

	/**
	 * True only when the down falls in the strip now revealed at the right edge and inside the
	 * action view's horizontal bounds.
	 */
	private boolean isTouchInActionArea(View touchView) {
		ViewGroup touchItem = (ViewGroup) touchView;
		View topView = touchItem.getChildAt(1);
		if (mDownX > mWidth - Math.abs(topView.getScrollX())) {
			View actionView = touchItem.getChildAt(0);
			if (mDownX > actionView.getLeft() && mDownX < actionView.getRight()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the row spanning the down y, or null when no row is hit, for example below the last
	 * item.
	 */
	private View findTouchView() {
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (mDownY > child.getTop() && mDownY < child.getBottom()) {
					return child;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * 取消默认的动作
	 */
	private void cancelSuperAction(MotionEvent ev) {
		// The list gets a copy turned into a cancel, so its pending press, click or scroll is
		// dropped.
		MotionEvent canelEvent = MotionEvent.obtain(ev);
		canelEvent.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(canelEvent);
		canelEvent.recycle();
	}

	private void dispatchToSuper(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
	}

	/**
	 * Animates child 1 of one item over postOnAnimation frames. stop clears isRunn, so a frame
	 * already posted ends instead of scrolling.
	 */
	private class DistanceScroller implements Runnable {

		private Scroller mScroller;

		private View mAnimaTarget;

		private ViewGroup mItemTarget;

		private boolean isRunn;

		public DistanceScroller() {
			mScroller = new Scroller(getContext());
		}

		public void setAnimaTarget(View mAnimaTarget) {
			this.mItemTarget = (ViewGroup) mAnimaTarget;
			this.mAnimaTarget = this.mItemTarget.getChildAt(1);;
		}

		/**
		 * distance is relative: start(x, -x) returns to 0, start(x, w - x) ends at w.
		 */
		public void start(int startOffset, int distance) {
			isRunn = true;
			mScroller.startScroll(startOffset, 0, distance, 0);
			post();
		}

		public void stop() {
			isRunn = false;
			mScroller.abortAnimation();
			mAnimaTarget = null;
			mItemTarget = null;
		}

		private void post() {
			SwipeDismissListView.this.postOnAnimation(this);
		}

		@Override
		public void run() {
			if (isRunn && mScroller.computeScrollOffset()) {
				mAnimaTarget.scrollTo(mScroller.getCurrX(), 0);
				post();
			} else {
				stop();
			}
		}

		public boolean isRunning() {
			return isRunn;
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
	}

	/**
	 * Scales the delta by the current offset relative to mWidth: width 1000, scrollX 500, delta 20
	 * gives 10.
	 */
	private int calculateResistanceScrollDelta(float measuredWidth, float scrollXOffset, float deltaX) {
		return (int) ((scrollXOffset / measuredWidth) * deltaX);
	}
}
