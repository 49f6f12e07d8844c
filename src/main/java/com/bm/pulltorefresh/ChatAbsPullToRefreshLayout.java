/*
 * Hosts one ChatRecyclerView child and takes vertical drags away from it once the finger passes
 * the touch slop while the list sits at its top or end. Those drags move the child through its
 * scrollBy/scrollTo methods with damping, and a pull at the top starts a header refresh through
 * OnRefreshListener. Release, fling and refresh completion all feed one OverScroller, and
 * computeScroll copies its position onto the child each frame. mHeaderState, isInTouch and the two
 * posted Runnables decide when the header returns to NONE. setHeaderView must be called before a
 * refresh starts, because the spinner icon comes from that view.
 */
package com.bm.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.ChatRecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.bm.pulltorefresh.widget.HFLayout;

public class ChatAbsPullToRefreshLayout extends ViewGroup {

	/**
	 * Header lifecycle: a drag at the top sets REFRESH_IN_BACKGROUD, and completion either resets
	 * to NONE or passes through REFRESH_COMPLETE_DELAY first.
	 */
	enum RefreshState {
		NONE,
		PULL_TO_REFRESH,
		RELEASE_TO_REFRESH,
		REFRESH_IN_BACKGROUD,
		REFRESH_IN_FOREGROUD,
		REFRESH_COMPLETE_DELAY
	}
	private ChatRecyclerView mDecorator;
	private HFLayout mHeaderView;
	private int mMaximumFlingVelocity;
	private OverScroller mScroller;
	private int mScroll, mMaxScroll;
	private static final String TAG = "ChatAbsPullToRefresh";
	/**
	 * Finger touch slop square
	 */
	private int mTouchSlopSquare;
	private float mDownX, mDownY, mLastX, mLastY;
	/**
	 * isChildHasDown tells whether the child currently owns a touch stream; it is cleared when a
	 * drag is taken over and set again by a synthetic DOWN.
	 */
	private boolean isAlwaysInTapRegion, isChildHasDown;
	/**
	 * state
	 */
	private boolean isInTouch, isHeaderNoMore, isFling, isCompleteDelay;
	/**
	 * Durations in milliseconds, used with the scroller and with postDelayed.
	 */
	private int DURATION = 400,// default springback duration
			COMPLETE_SPRINGBACK_DURATION = 800, // default springback duration after call complete() method
			REFRESH_COMPLETE_DELATE = 1000;// after refresh delate complet delay
	private FooterPullMode mFooterMode = FooterPullMode.PULL; // footer pull
															  // mode
	private RefreshState mHeaderState = RefreshState.NONE;
	private DecoratorConfig mConfig = new DecoratorConfig(); // decorator config

	private boolean isSupportCompleteDelay = true;
	/**
	 * Animation & Interpolator。
	 */
	private OnRefreshListener mListener;
	private RotateAnimation mRotate;
	private float mResistance = 1.f;
	private ImageView mHeaderIco;
	/**
	 * Posted by onHeaderRefreshComplete; it animates the offset back to zero unless a new touch
	 * has begun or the state has left REFRESH_COMPLETE_DELAY. ACTION_DOWN also removes it.
	 */
	private Runnable mCompleteSpringback = new Runnable() {

		@Override
		public void run() {
			if (isInTouch || mHeaderState != RefreshState.REFRESH_COMPLETE_DELAY) {
				return;
			}
			final int scroll = mDecorator.getScrollYEx();
			mScroller.startScroll(0, scroll, 0, -scroll, DURATION);
			invalidate();
		}
	};
	/**
	 * Ends the completion delay. The state is reset here only if the list is already at zero or a
	 * fling is running; otherwise computeScroll resets it when scrolling stops at zero.
	 */
	private Runnable mCompleteOk = new Runnable() {

		@Override
		public void run() {
			isCompleteDelay = false;
			if (mDecorator.getScrollYEx() == 0 || isFling) {
				changeHeaderNone();
				mHeaderState = RefreshState.NONE;
			}
		}
	};

	private void init(Context ctx) {
		final ViewConfiguration configuration = ViewConfiguration.get(ctx);
		final int touchSlop = configuration.getScaledTouchSlop();
		mTouchSlopSquare = touchSlop * touchSlop;
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// Flings and spring-backs share this one scroller, so starting a new one replaces or
		// aborts the previous motion.
		mScroller = new OverScroller(ctx, new DecelerateInterpolator(1.6f));
		mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate.setDuration(1000);
		// Snaps progress to twelfths, so the icon turns in 30-degree ticks; e.g. input 0.55 gives
		// (int) 6.6 = 6, which returns 0.5, i.e. 180 degrees.
		mRotate.setInterpolator(new Interpolator() {
			float x = 1f / 12;

			@Override
			public float getInterpolation(float input) {
				int i = (int) (input / x);
				return i * x;
			}

		});
	}

	public ChatAbsPullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child is used. It must be a ChatRecyclerView or the cast fails, and it is
		// given a reference back to this layout.
		mDecorator = (ChatRecyclerView) getChildAt(0);
		mDecorator.setParent(this);
	}

	public ChatAbsPullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatAbsPullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Flings from the current offset with both bounds at zero, so the whole motion is overscroll
	 * of up to |deltaY| pixels before springing back. isFling stays true until computeScroll sees
	 * the scroller finish.
	 */
	public void fling(float veloctY, int deltaY) {
		mScroller.abortAnimation();
		isFling = true;
		mScroller.fling(0, mDecorator.getScrollYEx(), 0, (int) veloctY, 0, 0, 0, 0, 0, Math.abs(deltaY));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame copies the scroller position onto the child and asks for another frame until
		// the animation ends.
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			mDecorator.scrollTo(y);
			invalidate();
		} else {
			isFling = false;
			// Once idle at offset zero with no finger down, any state other than a running refresh
			// falls back to NONE.
			if (!isInTouch && mDecorator.getScrollYEx() == 0 && mHeaderState != RefreshState.NONE && mHeaderState != RefreshState.REFRESH_IN_BACKGROUD
					&& mHeaderState != RefreshState.REFRESH_IN_FOREGROUD) {
				mHeaderState = RefreshState.NONE;
				changeHeaderNone();

			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The child is forced to exactly this layout's size, whatever mode the parent passed.
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		getChildAt(0).measure(widthSpec, heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getChildAt(0).layout(0, 0, r - l, b - t);
	}

	public void setHeaderMaxMoveRefresh(int headerMaxMoveRefresh) {
		mConfig.mHeaderMaxMoveRefresh = headerMaxMoveRefresh;
	}

	public void setFooterMaxMoveRefresh(int footerMaxMoveRefresh) {
		mConfig.mFooterMaxMoveRefresh = footerMaxMoveRefresh;
	}

	/**
	 * Set Resistance
	 */
	public void setResistance(float Resistance) {
		this.mResistance = Resistance;
	}

	/**
	 * Set OnRefreshListener for refresh event.
	 */
	public void setOnRefreshListener(OnRefreshListener l) {
		mListener = l;
	}

	/**
	 * Call when refresh complete.
	 */
	public void onHeaderRefreshComplete() {
		// Does nothing unless a refresh is running.
		if (mHeaderState != RefreshState.REFRESH_IN_BACKGROUD && mHeaderState != RefreshState.REFRESH_IN_FOREGROUD) {
			return;
		}
		final int scollY = mDecorator.getScrollYEx();
		changeHeaderRefreshComplete();
		// Delayed path, taken only with no finger down, delay enabled, foreground state and the
		// header fully revealed. The list first settles at minus the header height;
		// mCompleteSpringback returns it to zero after 800 ms and mCompleteOk clears the state
		// after 1000 ms.
		if (!isInTouch && isSupportCompleteDelay && mHeaderState == RefreshState.REFRESH_IN_FOREGROUD && scollY <= -mDecorator.getHeaderHeight()) {
			mHeaderState = RefreshState.REFRESH_COMPLETE_DELAY;
			mScroller.startScroll(0, scollY, 0, -scollY - mDecorator.getHeaderHeight(), DURATION);
			isCompleteDelay = true;
			postDelayed(mCompleteOk, REFRESH_COMPLETE_DELATE);
			postDelayed(mCompleteSpringback, COMPLETE_SPRINGBACK_DURATION);
			invalidate();
		} else {
			// Without the delay the list springs straight to zero. If a finger is down, the
			// scrolling is left to ACTION_UP and only mCompleteOk is queued.
			if (!isInTouch) {
				mScroller.startScroll(0, scollY, 0, -scollY, DURATION);
				invalidate();
				mHeaderState = RefreshState.NONE;
			} else {
				isCompleteDelay = true;
				mHeaderState = RefreshState.REFRESH_COMPLETE_DELAY;
				postDelayed(mCompleteOk, REFRESH_COMPLETE_DELATE);
			}
		}

	}

	public void setHeaderView(HFLayout view) {
		this.mHeaderView = view;
		// The header view must contain a child with id img, which the refreshing and complete
		// callbacks animate.
		mHeaderIco = (ImageView) mHeaderView.findViewById(R.id.img);
	}

	/**
	 * Resets the state at once and stops the icon without moving the list.
	 */
	public void setHeaderRefreshComplete() {
		mHeaderState = RefreshState.NONE;
		changeHeaderRefreshComplete();
	}

	public void setSupportCompleteDelay(boolean isSupport) {
		isSupportCompleteDelay = isSupport;
	}

	public boolean getIsSupportCompleteDelay() {
		return isSupportCompleteDelay;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is consumed here, since the method always returns true; the child sees an
		// event only while isChildHasDown is set.
		final int Action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (Action) {
			case MotionEvent.ACTION_DOWN: {
				isInTouch = true;
				isChildHasDown = true;
				isAlwaysInTapRegion = true;
				mLastX = x;
				mDownX = x;
				mLastY = y;
				mDownY = y;
				// A new touch cancels any pending spring-back and stops running motion, so the
				// finger takes over at the current offset.
				removeCallbacks(mCompleteSpringback);
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				isInTouch = false;
				isAlwaysInTapRegion = true;
				final int scroll = mDecorator.getScrollYEx();
				Log.i(TAG, "dispatchTouchEvent:   " + scroll);
				// A negative offset means the header is pulled out; that animation ends at minus
				// the header height, keeping the header visible. A positive offset returns to
				// zero.
				if (scroll != 0) {
					if (scroll < 0) {
						mScroller.startScroll(0, scroll - mDecorator.getHeaderHeight(), 0, -scroll, DURATION);
					} else {
						mScroller.startScroll(0, scroll, 0, -scroll, DURATION);
					}
				}
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// A drag starts only when vertical movement beats horizontal and exceeds the slop;
				// e.g. with slop 8 (square 64), dy 9 and dx 3 give 81 > 9 and 81 > 64.
				if (isAlwaysInTapRegion) {
					final float deltaX = x - mDownX;
					final float deltaY = y - mDownY;
					float distance = deltaY * deltaY;
					if (distance > deltaX * deltaX && distance > mTouchSlopSquare) {
						isAlwaysInTapRegion = false;
					} else {
						break;
					}
				}
				final int scroll = mDecorator.getScrollYEx();
				float deltaY = y - mLastY;
				// keep the fractional part of the move for the next event
				int detalY = (int) deltaY;
				mLastY += detalY;
				// At the top edge the child's touch is cancelled, and the move is damped by how
				// far the header is already pulled out.
				if (mConfig.isHeaderEnable && mDecorator.isScrollTop(scroll, detalY)) {
					if (isChildHasDown)
						cancelChildEvent(ev);
					// An upward push is capped at the current offset, so one step does not carry
					// the list past zero.
					if (scroll - detalY > 0) {
						detalY = scroll;
					}
					resistanceScrollBy(mDecorator.getHeaderHeight() + scroll, -detalY);
					// The listener fires once per pull, on the first top-edge move while not
					// already refreshing in the background, and not at all after
					// setHeaderHasNoMore. mListener must be set before this point.
					if (!isHeaderNoMore && mHeaderState != RefreshState.REFRESH_IN_BACKGROUD) {
						mListener.onHeaderRefresh();
						mHeaderState = RefreshState.REFRESH_IN_BACKGROUD;
						changeHeaderRefreshing();
					}
					break;
				}
				// At the bottom edge the same damping uses the current offset alone.
				if (mDecorator.isScrollEnd(scroll, detalY)) {
					if (isChildHasDown)
						cancelChildEvent(ev);
					resistanceScrollBy(scroll, -detalY);
					break;
				}
				// Away from both edges the child gets a fresh DOWN, so it resumes scrolling from
				// here.
				if (!isChildHasDown)
					dispatchChildDown(ev);
			}
				break;
		}
		// During a drag mLastY is advanced only by whole pixels above, so it is not overwritten
		// here.
		if (Action != MotionEvent.ACTION_MOVE || isAlwaysInTapRegion)
			mLastY = y;
		mLastX = x;
		if (isChildHasDown)
			super.dispatchTouchEvent(ev);
		return true;
	}

	public boolean isHeaderRefreshing() {
		return mHeaderState == RefreshState.REFRESH_IN_FOREGROUD || mHeaderState == RefreshState.REFRESH_IN_BACKGROUD;
	}

	public void setHeaderHasNoMore() {
		isHeaderNoMore = true;
		mDecorator.setHeaderHasNoMore();
	}

	/**
	 * Scales the step by the share of the layout height not yet overscrolled, then by 0.7; e.g.
	 * height 1000, overScroll 200 and step -10 give 0.8 × -10 × 0.7 = -5.6, truncated to -5.
	 */
	private void resistanceScrollBy(int overScroll, int detalY) {
		int h = getHeight();
		float s = (((float) (h - Math.abs(overScroll)) / h) * detalY) * 0.7f;
		doScrollBy((int) s);
	}

	private void doScrollBy(int detalY) {
		mDecorator.scrollBy(detalY);
	}

	/**
	 * Sends the child a copy of the event marked CANCEL so it drops its own tracking; the copy is
	 * recycled after dispatch.
	 */
	private void cancelChildEvent(MotionEvent ev) {
		isChildHasDown = false;
		final MotionEvent e = MotionEvent.obtain(ev);
		e.setAction(MotionEvent.ACTION_CANCEL);
		mDecorator.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Uses the same copy approach, marked DOWN, so the child starts a new gesture at the current
	 * position.
	 */
	private void dispatchChildDown(MotionEvent ev) {
		isChildHasDown = true;
		final MotionEvent e = MotionEvent.obtain(ev);
		e.setAction(MotionEvent.ACTION_DOWN);
		mDecorator.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Action to do when header change。
	 */
	public void changeHeaderPullToRefresh(boolean smooth) {
	}

	public void changeHeaderReleaseRefresh(boolean smooth) {
	}

	/**
	 * Starts the stepped spin on the icon found by setHeaderView.
	 */
	public void changeHeaderRefreshing() {
		mHeaderIco.startAnimation(mRotate);
	}

	public void changeHeaderNone() {

	}

	/**
	 * Stops the spin started by changeHeaderRefreshing.
	 */
	public void changeHeaderRefreshComplete() {
		mHeaderIco.clearAnimation();
	}

	/**
	 * On refresh listener.
	 */
	public interface OnRefreshListener {
		void onHeaderRefresh();
	}

	public enum FooterPullMode {
		AUTO, PULL
	}
}
