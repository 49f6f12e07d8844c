/*
 * Lets the user drag past the top or bottom edge of a scrollable child to reveal a header or
 * footer and trigger a refresh. Every touch passes through dispatchTouchEvent, which decides on
 * each move whether the child keeps the gesture or this layout shifts the content through the
 * Decorator, and on release whether to spring back, start a refresh or park at header or footer
 * height. Offsets are animated by an OverScroller whose frames computeScroll applies to the
 * decorator. Header and footer progress live in two RefreshState fields, and each transition calls
 * an empty change* hook for subclasses to redraw. After OnRefreshListener fires, callers end the
 * refresh with onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.bm.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.bm.pulltorefresh.decorator.Decorator;

/**
 * Registers itself as its own hierarchy listener in init, so adding or removing the content child
 * swaps the decorator that measures, lays out and scrolls.
 */
public abstract class AbsPullToRefreshLayout extends ViewGroup implements OverScrollListener, ViewGroup.OnHierarchyChangeListener {
	/**
	 * Its positions are never applied to this view's own scroll; computeScroll hands them to
	 * mDecorator.scrollTo.
	 */
	private OverScroller mScroller;

	// 回弹时间常量
	private int DURATION = 400;
	// 回弹时间常量
	private int COMPLETE_SPRINGBACK_DURATION = 800;
	/**
	 * Milliseconds until mCompleteOk runs; it is later than COMPLETE_SPRINGBACK_DURATION, so the
	 * springback starts at 800 ms and the header state is cleared at 1000 ms.
	 */
	private int REFRESH_COMPLETE_DELATE = 1000;

	private ScrollWatcherFactory mFactory = new ScrollWatcherFactory();
	/**
	 * Starts as the factory default, is replaced when a supported scrollable child is added, and
	 * reverts when that child is removed.
	 */
	private Decorator mDecorator = mFactory.getDefault();

	// footer模式是否是自动加载 。
	private FooterPullMode mFooterMode = FooterPullMode.PULL;

	/**
	 * 子视图是否正在接收本次触摸事件。
	 */
	private boolean isChildHasDown;
	/**
	 * True from DOWN until UP or CANCEL; the completion paths check it so they never start an
	 * animation under the user's finger.
	 */
	private boolean isInTouch;

	private float mLastY;
	private int mScroll;
	private int mMaxScroll;
	private float mLastX;
	private float mDownX;
	private float mDownY;
	/**
	 * Squared once so the slop test in ACTION_MOVE can compare squared distances without a square
	 * root.
	 */
	private int mTouchSlopSquare;
	private int mMaximumFlingVelocity;
	private VelocityTracker mVelocityTracker;
	/**
	 * Set by fling and cleared when the scroller finishes; mCompleteOk resets the header during a
	 * fling even if the offset is not yet 0.
	 */
	private boolean isFling;
	/**
	 * While true, MOVE events are not treated as a drag, because the finger has not yet moved far
	 * enough vertically.
	 */
	private boolean isAlwaysInTapRegion;

	private RefreshState mHeaderState = RefreshState.NONE;
	private RefreshState mFooterState = RefreshState.NONE;

	private DecoratorConfig mConfig = new DecoratorConfig();
	private View mHeaderView;
	private View mFooterView;
	private OnRefreshListener mListener;

	private boolean isSupportCompleteDelay = true;

	/** 是否来自 complete delay 打断了标志 */
	private boolean isCompleteDelay;

	/** 标记为刷新的失败 */
	private boolean isFooterRefreshFailure;

	private float mResistance = 1.0f;

	public AbsPullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public AbsPullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbsPullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}


	/**
	 * The minimum and maximum y are both 0, so the fling can only overshoot by up to |deltaY| and
	 * must settle back at offset 0.
	 */
	public void fling(float veloctY, int deltaY) {
		mScroller.abortAnimation();
		isFling = true;
		mScroller.fling(0, mDecorator.getScrollYEx(), 0, (int) (veloctY), 0, 0, 0, 0, 0, Math.abs(deltaY));
		invalidate();
	}

	protected abstract View onCreateFooterView();

	protected abstract View onCreateHeaderView();

	@Override
	public void computeScroll() {
		// Each frame copies the scroller's y into the decorator and invalidates to request the
		// next frame. Once the animation ends with no touch and offset 0, any leftover header
		// state such as PULL_TO_REFRESH or REFRESH_COMPLETE_DELAY goes back to NONE; refreshing
		// states are kept.
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			mDecorator.scrollTo(y);
			invalidate();
		} else {
			isFling = false;
			if (!isInTouch && mDecorator.getScrollYEx() == 0) {
				// mHeaderState 判断是防止refreshing 和swipe refresh complete 被呼叫的state
				if (mHeaderState != RefreshState.NONE && mHeaderState != RefreshState.REFRESH_IN_BACKGROUD && mHeaderState != RefreshState.REFRESH_IN_FOREGROUD) {
					mHeaderState = RefreshState.NONE;
					changeHeaderNone();
				}
			}
		}
	}

	/**
	 * In AUTO mode a release over the footer always springs back, and dragging never moves the
	 * footer into PULL_TO_REFRESH or RELEASE_TO_REFRESH.
	 */
	public void setFooterPullMode(FooterPullMode mode) {
		mFooterMode = mode;
	}

	/**
	 * 公开 setMeasuredDimension 供装饰器调用。
	 */
	public void setMeasuredDimensionEx(int widht, int height) {
		setMeasuredDimension(widht, height);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mDecorator.onSizeChange(w, h);
	}

	/**
	 * Measuring is left wholly to the decorator, which must record the size through
	 * setMeasuredDimensionEx because onMeasure itself never calls setMeasuredDimension.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mDecorator.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mDecorator.onLayout(this, l, t, r, b);
	}

	/**
	 * 是否支持头部
	 */
	public void setSupportHeader(boolean isSupport) {
		// Acts only on a real change; without a child the header is not created yet, but
		// onChildViewAdded applies the flag later.
		if (mConfig.isSupportHeader != isSupport) {
			mConfig.isSupportHeader = isSupport;
			addHeaderIfNeed();
		}
	}

	/**
	 * 是否支持footer。
	 */
	public void setSupportFooter(boolean isSupport) {
		if (mConfig.isSupportFooter != isSupport) {
			mConfig.isSupportFooter = isSupport;
			addFooterIfNeed();
		}
	}

	/**
	 * 是否支持footer的过度移动效果。
	 * <p>
	 * e.g. 当到达footer 的高度时，是否仍然可以透支一定的距离，然后再回弹到footer高度
	 */
	public void setSupportFooterOverMove(boolean isSupport) {
		// Stored in the shared mConfig; in this class it gates over-pulling past the footer height
		// and the footer's release-to-refresh state.
		mConfig.isSupportFooterOverMove = isSupport;
	}

	/**
	 * 是否支持header的过度移动效果。
	 * <p>
	 * e.g. 当到达header 的高度时，是否仍然可以透支一定的距离，然后再回弹到header高度
	 */
	public void setSupportHeaderOverMove(boolean isSupport) {
		mConfig.isSupportHeaderOverMove = isSupport;
	}

	/**
	 * 设置是否开启 footer功能
	 */
	public void setFooterEnable(boolean isEnable) {
		// Gates only whether a drag at the bottom edge moves the content; whether a footer view
		// exists is controlled by setSupportFooter.
		mConfig.isFooterEnable = isEnable;
	}

	/**
	 * 设置是否开启 header功能
	 */
	public void setHeaderEnable(boolean isEnable) {
		mConfig.isHeaderEnable = isEnable;
	}

	/**
	 * 设置 header的最大下拉刷新高度
	 */
	public void setHeaderMaxMoveRefresh(int headerMaxMoveRefresh) {
		// Stored in mConfig, the same object handed to every decorator, so it takes effect without
		// re-calling setConfig.
		mConfig.mHeaderMaxMoveRefresh = headerMaxMoveRefresh;
	}

	/**
	 * 设置 footer的最大上拉刷新高度
	 */
	public void setFooterMaxMoveRefresh(int footerMaxMoveRefresh) {
		mConfig.mFooterMaxMoveRefresh = footerMaxMoveRefresh;
	}

	/**
	 * 设置 Footer的显示与否
	 */
	public void setFooterVisibility(boolean visibility) {
		mDecorator.setFooterVisibility(visibility);
	}

	/**
	 * 设置 Header的显示与否
	 */
	public void setHeaderVisibility(boolean visibility) {
		mDecorator.setHeaderVisibility(visibility);
	}

	/**
	 * 设置刷新阻力
	 */
	public void setResistance(float resistance) {
		mResistance = resistance;
	}

	public Decorator getDecorator() {
		return mDecorator;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mListener = l;
	}

	/**
	 * 停止刷新头。
	 */
	public void onHeaderRefreshComplete() {
		// If the footer is refreshing, the header is cleared and sprung to 0 immediately, even
		// when the header was not refreshing.
		if (mFooterState == RefreshState.REFRESH_IN_FOREGROUD || mFooterState == RefreshState.REFRESH_IN_BACKGROUD) {
			// 如果footer也在进行加载，则毫不迟疑的立刻去掉刷新的头部
			int scrollY = mDecorator.getScrollYEx();
			changeHeaderNone();
			mScroller.startScroll(0, scrollY, 0, -scrollY, DURATION);
			mHeaderState = RefreshState.NONE;
			invalidate();
		} else if (mHeaderState == RefreshState.REFRESH_IN_BACKGROUD || mHeaderState == RefreshState.REFRESH_IN_FOREGROUD) {
			int scrollY = mDecorator.getScrollYEx();
			changeHeaderRefreshComplete();
			// The delayed finish needs no touch, delay support, a foreground refresh and a pull at
			// least as deep as the header. Example: scrollY -180, header height 120 gives a delta
			// of 60, settling at -120; the springback runs at 800 ms and the reset at 1000 ms.
			if (!isInTouch && isSupportCompleteDelay && mHeaderState == RefreshState.REFRESH_IN_FOREGROUD
					&& scrollY <= -mDecorator.getHeaderHeight()) {
				// 支持延迟完成时，先停留在头部高度，延迟后再回弹
				mHeaderState = RefreshState.REFRESH_COMPLETE_DELAY;
				mScroller.startScroll(0, scrollY, 0, -scrollY - mDecorator.getHeaderHeight(), DURATION);
				isCompleteDelay = true;
				postDelayed(mCompleteOk, REFRESH_COMPLETE_DELATE);
				postDelayed(mCompleteSpringback, COMPLETE_SPRINGBACK_DURATION);
				invalidate();
			} else if (!isInTouch) { // 整个reset当前头部视图
				mScroller.startScroll(0, scrollY, 0, -scrollY, DURATION);
				invalidate();
				mHeaderState = RefreshState.NONE;
			} else {
				isCompleteDelay = true;
				mHeaderState = RefreshState.REFRESH_COMPLETE_DELAY;
				postDelayed(mCompleteOk, REFRESH_COMPLETE_DELATE);
			}
		}
	}

	/**
	 * 停止刷新脚。
	 */
	public void onFooterRefreshComplete() {
		// The state is reset before the springback, and the footer stops being clickable so the
		// tap-to-retry from setFooterRefreshFailure ends; while touching, ACTION_UP decides where
		// the content goes.
		mFooterState = RefreshState.NONE;
		changeFooterNone();
		isFooterRefreshFailure = false;
		int scrollY = mDecorator.getScrollYEx();
		if (mFooterView != null) mFooterView.setClickable(false);
		if (!isInTouch && scrollY > 0) {
			// 回弹到初始位置
			mScroller.startScroll(0, scrollY, 0, -scrollY, DURATION);
			invalidate();
		}
	}

	/**
	 * 停止刷新脚，并立即复位，不带动画。
	 */
	public void onFooterRefreshCompleteAtOnce() {
		// Jumps the decorator straight to offset 0 with no scroller, so any header offset is
		// dropped too.
		mFooterState = RefreshState.NONE;
		changeFooterNone();
		isFooterRefreshFailure = false;
		mDecorator.scrollTo(0);
		if (mFooterView != null) mFooterView.setClickable(false);
	}

	/**
	 * 提示用户刷新失败的底视图。
	 */
	public void setFooterRefreshFailure() {
		// Makes the footer clickable so a tap runs makeFooterRefresh as a retry; the flag also
		// stops ACTION_UP from springing the footer back.
		isFooterRefreshFailure = true;
		changeFooterRefreshFailure();
		if (mFooterView != null) {
			mFooterView.setClickable(true);
		}
	}

	public void setSupportCompleteDelay(boolean isSupport) {
		isSupportCompleteDelay = isSupport;
	}

	public boolean getIsSupportCompleteDelay() {
		return isSupportCompleteDelay;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获取事件类型。
		int Action = ev.getAction();
		// Returns true for every event and forwards to children through super only while
		// isChildHasDown, so this layout decides on each event whether the child sees it.
		float x = ev.getX();
		float y = ev.getY();
		// 装饰器需要时跟踪滑动速度
		if (needVelocty()) {
			// Obtained lazily and recycled on UP or CANCEL, and only while the decorator asks for
			// velocity.
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			} // end if
			mVelocityTracker.addMovement(ev);
		}
		switch (Action) {
		// 响应DOWN事件
			case MotionEvent.ACTION_DOWN:
				// A new DOWN cancels a pending springback and freezes any running animation, so a
				// finger can catch the header mid-flight; mCompleteOk is not cancelled.
				isInTouch = true;
				isChildHasDown = true;
				isAlwaysInTapRegion = true;
				mLastX = x;
				mDownX = x;
				mLastY = y;
				mDownY = y;
				removeCallbacks(mCompleteSpringback);
				if (!mScroller.isFinished()) mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_UP:
				if (needVelocty()) {
					// Pixels per second, capped at the system's maximum fling velocity; after the
					// fling, UP falls through into the CANCEL handling on purpose.
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
					float velocityY = mVelocityTracker.getYVelocity();
					onFling(velocityY);
				} // end if
				// UP 继续执行 CANCEL 的处理
			case MotionEvent.ACTION_CANCEL: {
				if (needVelocty()) {
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					} // end if
				}
				isInTouch = false;
				isAlwaysInTapRegion = true;
				// Springs back to 0 if the pulled side is unsupported, the pull is no deeper than
				// the header or footer height, a complete delay is pending, or the footer is in
				// AUTO mode, unless the header is parked at exactly -headerHeight while
				// refreshing, the footer sits at exactly its height, or a footer failure is shown.
				// Example: header 120 high, release at -80 springs back; release at -150 goes on
				// to the next branch.
				int scrollY = mDecorator.getScrollYEx();
				// 不需要刷新时直接回弹到原点
				if ((scrollY < 0 && !mConfig.isSupportHeader || scrollY > 0 && !mConfig.isSupportFooter
						|| (scrollY < 0 && scrollY >= -mDecorator.getHeaderHeight())
						|| (scrollY > 0 && scrollY <= mDecorator.getFooterHeight())
						|| mHeaderState == RefreshState.REFRESH_COMPLETE_DELAY
						|| (scrollY > 0 && mFooterMode == FooterPullMode.AUTO))
						&& !(scrollY == -mDecorator.getHeaderHeight() && mHeaderState == RefreshState.REFRESH_IN_FOREGROUD)
						// 当 不是正在加载Footer
						&& scrollY != mDecorator.getFooterHeight() && !isFooterRefreshFailure) {
					mScroller.startScroll(0, scrollY, 0, -scrollY, DURATION);
					invalidate();
				}// 当Touch头视图超出有效区域
				else if (scrollY < -mDecorator.getHeaderHeight()) {
					// 处于释放刷新状态
					if (mHeaderState == RefreshState.RELEASE_TO_REFRESH) {
						// 开始刷新并通知监听器
						mHeaderState = RefreshState.REFRESH_IN_BACKGROUD;
						changeHeaderRefreshing();
						if (mListener != null) mListener.onHeaderRefresh();
					} // end if
						// 滚动到头部高度，在前台显示刷新
					if (mHeaderState == RefreshState.REFRESH_IN_BACKGROUD) {
						// Reached both by a new release and by a refresh already running in the
						// background; the header parks at -headerHeight.
						mHeaderState = RefreshState.REFRESH_IN_FOREGROUD;
						mScroller.startScroll(0, scrollY, 0, -scrollY - mDecorator.getHeaderHeight(), DURATION);
						invalidate();
					} // end if
					else {
						// 转为后台刷新并回弹到原点
						mHeaderState = RefreshState.REFRESH_IN_BACKGROUD;
						// A release past the header while it is not in background refresh, for
						// example during a foreground refresh, hides it and keeps refreshing in
						// the background, so repeated pulls switch between foreground and
						// background.
						mScroller.startScroll(0, scrollY, 0, -scrollY, DURATION);
						invalidate();
					} // end else
				} // end if
				else if (scrollY > mDecorator.getFooterHeight() && mFooterMode == FooterPullMode.PULL) {
					// 处于释放刷新状态
					if (mFooterState == RefreshState.RELEASE_TO_REFRESH) {
						// 开始刷新并通知监听器
						mFooterState = RefreshState.REFRESH_IN_BACKGROUD;
						changeFooterRefreshing();
						if (mListener != null) mListener.onFooterRefresh();
					} // end if
					if (mFooterState == RefreshState.REFRESH_IN_BACKGROUD || isFooterRefreshFailure) {
						mFooterState = RefreshState.REFRESH_IN_FOREGROUD;
						// Settles at +footerHeight. Example: scrollY 200, footer 90 gives a delta
						// of -110, ending at 90.
						mScroller.startScroll(0, mDecorator.getScrollYEx(), 0, -scrollY + mDecorator.getFooterHeight(),// 滚动到脚的高度。
								DURATION);
						invalidate();
					} // end if
					else {
						// 转为后台刷新并回弹到原点
						mFooterState = RefreshState.REFRESH_IN_BACKGROUD;
						// Mirrors the header case: a footer not yet in the background and not
						// failed becomes a background refresh and scrolls to 0.
						mScroller.startScroll(0, mDecorator.getScrollYEx(), 0, -mDecorator.getScrollYEx(), DURATION);
						invalidate();
					} // end else
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Vertical movement must exceed both the horizontal movement and the slop.
				// Example: slop 8 gives 64; dx 3, dy 9 gives 81 > 9 and 81 > 64, so the drag
				// starts; otherwise break still forwards the event to the child.
				if (isAlwaysInTapRegion) {
					float deltaX = x - mDownX;
					float deltaY = y - mDownY;

					float distanceX = deltaX * deltaX;
					float distanceY = deltaY * deltaY;
					// 只有纵向移动超过 mTouchSlopSquare 才开始滚动
					if (distanceY > distanceX && distanceY > mTouchSlopSquare) {
						isAlwaysInTapRegion = false;
					} else {
						break;
					} // end if
				} // end if
				// 计算偏移 -getScrollYEx返回当前的相对位置的偏移量。
				int scrollY = mDecorator.getScrollYEx();
				float deltaY = y - mLastY;
				// The fraction dropped here is taken off y, so mLastY keeps it for the next event.
				// Example: mLastY 100, y 103.7 gives a step of 3 and a stored 103.0, so the next y
				// of 104.2 gives a delta of 1.2.
				int amendment = (int) deltaY;
				// 保留取整时丢掉的小数部分，累计到下次事件。
				y -= (deltaY - amendment);
				// Once the decorator reports the top reached for this step, the child gets a
				// CANCEL and this layout moves the header instead.
				if (mConfig.isHeaderEnable && mDecorator.isScrollTop(scrollY, amendment)) {
					// 取消子视图的触摸事件，由本布局处理滚动。
					if (isChildHasDown) cancelChildEvent(ev);
					// Limits the step to the current offset so an upward move cannot carry a
					// header offset over 0 to the footer side.
					if (scrollY - amendment > 0) {
						amendment = scrollY;
					}
					// 当头视图超出头部高度
					if (scrollY < -mDecorator.getHeaderHeight()) {
						// 如果状态改变
						if (!isCompleteDelay && mHeaderState != RefreshState.RELEASE_TO_REFRESH
								&& mHeaderState != RefreshState.REFRESH_IN_FOREGROUD
								&& mHeaderState != RefreshState.REFRESH_IN_BACKGROUD) {
							// The hook fires only when the threshold is crossed, never during a
							// complete delay or a refresh; smooth is true when coming from
							// PULL_TO_REFRESH.
							changeHeaderReleaseRefresh(mHeaderState == RefreshState.PULL_TO_REFRESH);
							mHeaderState = RefreshState.RELEASE_TO_REFRESH;
						}
						// The first argument is the distance from the header height, which sets
						// how strongly resistanceScrollBy damps the step.
						resistanceScrollBy(scrollY + mDecorator.getHeaderHeight(), -amendment);
					} else {
						// 如果状态改变
						if (!isCompleteDelay && mHeaderState != RefreshState.PULL_TO_REFRESH
								&& mHeaderState != RefreshState.REFRESH_IN_FOREGROUD
								&& mHeaderState != RefreshState.REFRESH_IN_BACKGROUD) {
							changeHeaderPullToRefresh(mHeaderState == RefreshState.RELEASE_TO_REFRESH);
							mHeaderState = RefreshState.PULL_TO_REFRESH;
						}
						resistanceScrollBy(scrollY + mDecorator.getHeaderHeight(), -amendment);
					}
					// here we clean up are underExcute footer state
					// clean footer state
					if (mFooterState != RefreshState.NONE && mFooterState != RefreshState.REFRESH_IN_FOREGROUD
							&& mFooterState != RefreshState.REFRESH_IN_BACKGROUD) {
						// Dragging the header drops any pull or release state the footer had,
						// unless the footer is refreshing.
						mFooterState = RefreshState.NONE;
						changeFooterNone();
					}
				} else if (mConfig.isFooterEnable && mDecorator.isScrollEnd(scrollY, amendment)) {
					if (isChildHasDown) cancelChildEvent(ev);
					// Same limit as the header side, so a downward move cannot carry a footer
					// offset below 0.
					if (scrollY - amendment < 0) {
						amendment = scrollY;
					}
					// Without a footer the content moves only if over-move is allowed, and then
					// always with resistance.
					if (!mConfig.isSupportFooter) {
						// 不显示页脚，但支持页脚越界，还是运行一段距离的阻力
						if (mConfig.isSupportFooterOverMove) {
							resistanceScrollBy(scrollY - mDecorator.getFooterHeight(), -amendment);
						}
					} else if (scrollY > mDecorator.getFooterHeight() && mConfig.isSupportFooterOverMove) {
						// 如果状态改变
						if (mFooterState != RefreshState.RELEASE_TO_REFRESH
								&& mFooterState != RefreshState.REFRESH_IN_FOREGROUD
								&& mFooterState != RefreshState.REFRESH_IN_BACKGROUD && mFooterMode == FooterPullMode.PULL) {
							// The release threshold exists only with over-move support and PULL
							// mode; otherwise dragging stays in the branch below.
							changeFooterReleaseRefresh(mFooterState == RefreshState.PULL_TO_REFRESH);
							mFooterState = RefreshState.RELEASE_TO_REFRESH;
						}
						resistanceScrollBy(scrollY - mDecorator.getFooterHeight(), -amendment);
					} else {
						// 如果状态改变
						if (mFooterState != RefreshState.PULL_TO_REFRESH
								&& mFooterState != RefreshState.REFRESH_IN_FOREGROUD
								&& mFooterState != RefreshState.REFRESH_IN_BACKGROUD
								&& mFooterMode == FooterPullMode.PULL) {
							changeFooterPullToRefresh(mFooterState == RefreshState.RELEASE_TO_REFRESH);
							mFooterState = RefreshState.PULL_TO_REFRESH;
						}
						// Up to the footer height the content follows the finger one to one, with
						// no resistance.
						doScrollBy(-amendment);
					}

					// here we clean up are underExcute header state
					// clean header state
					if (mHeaderState != RefreshState.NONE && mHeaderState != RefreshState.REFRESH_IN_FOREGROUD
							&& mHeaderState != RefreshState.REFRESH_IN_BACKGROUD) {
						// Dragging the footer drops any pull or release state the header had,
						// unless the header is refreshing.
						mHeaderState = RefreshState.NONE;
						changeHeaderNone();
					}
				} else {
					// Neither edge applies, so a child cancelled earlier gets a synthetic DOWN and
					// takes the rest of the gesture.
					if (!isChildHasDown) {
						dispatchChildDown(ev);
					}
				}
				break;
			}
		}
		// 储存本次touch的(x,y).
		mLastY = y;
		mLastX = x;
		// Forwarded after the state updates, so events that cancelChildEvent cut off are not also
		// sent through super.
		if (isChildHasDown) {
			super.dispatchTouchEvent(ev);
		}
		return true;
	}

	/**
	 * 进行底脚刷新。
	 */
	public void makeFooterRefresh() {
		// Enters a foreground refresh with no scroll of its own and notifies the listener; the
		// footer tap and callers use it.
		if (mFooterView != null) {
			mFooterView.setClickable(false);
		} // end if
		mFooterState = RefreshState.REFRESH_IN_FOREGROUD;
		changeFooterRefreshing();
		if (mListener != null) {
			mListener.onFooterRefresh();
		} // end if
	}

	/**
	 * 查看页脚刷新。
	 */
	public boolean isFooterRefreshing() {
		// A background refresh counts too, although the footer is then scrolled out of view.
		return (mFooterState == RefreshState.REFRESH_IN_FOREGROUD || mFooterState == RefreshState.REFRESH_IN_BACKGROUD);
	}

	/**
	 * 检查头部刷新。
	 */
	public boolean isHeaderRefreshing() {
		return (mHeaderState == RefreshState.REFRESH_IN_FOREGROUD || mHeaderState == RefreshState.REFRESH_IN_BACKGROUD);
	}

	/**
	 * 获取脚刷新是否失败。
	 */
	public boolean isFooterRefreshFailure() {
		return isFooterRefreshFailure;
	}

	/**
	 * 重置脚为空状态。
	 */
	public void setFooterStateNone() {
		// Unlike onFooterRefreshComplete, calls no hook, starts no scroll and leaves clickability
		// unchanged.
		isFooterRefreshFailure = false;
		mFooterState = RefreshState.NONE;
	}

	public static interface OnRefreshListener {
		public void onHeaderRefresh();

		public void onFooterRefresh();
	}

	private void init(Context ctx) {
		ViewConfiguration config = ViewConfiguration.get(ctx);
		int touchSlop = config.getScaledTouchSlop();
		mTouchSlopSquare = touchSlop * touchSlop;
		mMaximumFlingVelocity = config.getScaledMaximumFlingVelocity();
		// The same mConfig object is given to every decorator, so the setters above reach
		// whichever decorator is active.
		mDecorator.setParent(this);
		mDecorator.setConfig(mConfig);
		mScroller = new OverScroller(ctx, new DecelerateInterpolator(1.6f));
		setOnHierarchyChangeListener(this);
	}

	/**
	 * 装饰器是否需要跟踪滑动速度。
	 */
	private boolean needVelocty() {
		return mDecorator.needVelocty();
	}

	private void onFling(float veloctY) {
		mDecorator.onFling(veloctY);
	}

	/**
	 * 运行自动回弹效果
	 */
	private Runnable mCompleteSpringback = new Runnable() {

		@Override
		public void run() {
			// Runs only if the delay was not ended by a touch; ACTION_DOWN removes this callback,
			// leaving the springback to ACTION_UP.
			if (!isInTouch && mHeaderState == RefreshState.REFRESH_COMPLETE_DELAY) {
				int scrollY = mDecorator.getScrollYEx();
				mScroller.startScroll(0, scrollY, 0, -scrollY, DURATION);
				invalidate();
			}
		}
	};

	/**
	 * 延迟结束后复位头部状态。
	 */
	private Runnable mCompleteOk = new Runnable() {
		public void run() {
			isCompleteDelay = false;
			// If the offset has not reached 0, the reset is left to computeScroll, which clears
			// REFRESH_COMPLETE_DELAY once the animation ends at 0.
			if (mDecorator.getScrollYEx() == 0 || isFling) {
				changeHeaderNone();// 复位头部视图
				mHeaderState = RefreshState.NONE;
			}
		}
	};

	/**
	 * 按越界距离计算阻力后滚动。
	 */
	private void resistanceScrollBy(int overScroll, int detalY) {
		int h = getHeight();
		// The step shrinks as the offset moves from the reference point. Example: height 1000,
		// overScroll 200, step 10 gives 10 × 0.8 × 0.7 = 5.6, truncated to 5; at |overScroll|
		// equal to the height the step is 0.
		float s = detalY * (((float) (h - Math.abs(overScroll))) / h) * 0.7f;
		doScrollBy((int) s);
	}

	/**
	 * 滚动不计算阻力。
	 */
	private void doScrollBy(int detalY) {
		mDecorator.scrollBy(detalY);
	}

	/**
	 * 向子视图发送 CANCEL 事件，取消其触摸处理。
	 */
	private void cancelChildEvent(MotionEvent ev) {
		// The flag is cleared first so later events stop going through super; the copy is sent
		// straight to the decorator's target and recycled.
		isChildHasDown = false;
		MotionEvent e = MotionEvent.obtain(ev);
		e.setAction(MotionEvent.ACTION_CANCEL);
		mDecorator.getTarget().dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * 向子视图补发 DOWN 事件，使其重新接收触摸。
	 */
	private void dispatchChildDown(MotionEvent ev) {
		// The flag is set first so this and later events go to the child through super again.
		isChildHasDown = true;
		MotionEvent e = MotionEvent.obtain(ev);
		e.setAction(MotionEvent.ACTION_DOWN);
		mDecorator.getTarget().dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * 需要时创建并设置头部视图。
	 */
	private void addHeaderIfNeed() {
		// Needs an existing child; the header is created once and kept, and the decorator gets
		// null while the header is unsupported.
		if (getChildCount() > 0) {
			if (mConfig.isSupportHeader && mHeaderView == null) {
				mHeaderView = onCreateHeaderView();
			} // end if
			mDecorator.setHeaderView(mConfig.isSupportHeader ? mHeaderView : null);
		} // end if
	}

	/**
	 * 需要时创建并设置页脚视图。
	 */
	private void addFooterIfNeed() {
		if (getChildCount() > 0) {
			if (mConfig.isSupportFooter && mFooterView == null) {
				mFooterView = onCreateFooterView();
				// The click listener is attached only once, when the footer is first created.
				mFooterView.setOnClickListener(mFooterClick);
			} // end if
			mDecorator.setFooterView(mConfig.isSupportFooter ? mFooterView : null);
		} // end if
	}

	/** 添加可滚动的子视图时，替换为对应的装饰器。 */
	public void onChildViewAdded(View parent, View child) {
		// Header and footer views are skipped, and only the first supported child replaces the
		// default decorator, since isDefault must be true.
		if (child != mHeaderView && child != mFooterView) {
			if (mDecorator.isDefault() && mFactory.isSupportScrollableView(child)) {
				mDecorator = mFactory.newInstance(this, child);
				mDecorator.setParent(this);
				// 更新配置
				mDecorator.setConfig(mConfig);
				addHeaderIfNeed();
				addFooterIfNeed();
			} // end if
		} // end if
	}

	@Override
	public void onOverScroll(int dx, int dy) {
		// TODO 现在还没有要实现这种方法。
	}

	public void onChildViewRemoved(View parent, View child) {
		// Reverts to the default decorator; the header and footer views stay cached in their
		// fields.
		if (mDecorator.isTarget(child)) {
			mDecorator = mFactory.getDefault();
		} // end if
	}

	/**
	 * Empty hooks for subclasses to redraw the header or footer; smooth is true when the state
	 * comes straight from its opposite pull state.
	 */
	public void changeHeaderNone() {
	}

	public void changeHeaderPullToRefresh(boolean smooth) {
	}

	public void changeHeaderReleaseRefresh(boolean smooth) {
	}

	public void changeHeaderRefreshing() {
	}

	public void changeHeaderRefreshComplete() {
	}

	public void changeFooterPullToRefresh(boolean smooth) {
	}

	public void changeFooterReleaseRefresh(boolean smooth) {
	}

	public void changeFooterRefreshing() {
	}

	public void changeFooterNone() {
	}

	public void changeFooterRefreshFailure() {
	}

	public RefreshState getHeaderState() {
		return mHeaderState;
	}

	public RefreshState getFooterState() {
		return mFooterState;
	}

	/**
	 * 脚底点击监听器。
	 */
	private View.OnClickListener mFooterClick = new OnClickListener() {
		// The footer is clickable only between setFooterRefreshFailure and the next completion or
		// refresh.
		public void onClick(View v) {
			makeFooterRefresh();
		} // end onClick(View)
	};// end new

	/**
	 * 刷新状态。
	 */
	enum RefreshState {
		NONE,// default
		PULL_TO_REFRESH, // 下拉以刷新
		RELEASE_TO_REFRESH, // 释放刷新
		/**
		 * Refreshing while the header or footer has been scrolled back out of view.
		 */
		REFRESH_IN_BACKGROUD, // 后台刷新
		REFRESH_IN_FOREGROUD,// 前台刷新，头部保持显示
		/**
		 * Set while the header stays visible after completion, before its springback and reset.
		 */
		REFRESH_COMPLETE_DELAY// 刷新完成后延迟回弹
	}// end enum

	public enum FooterPullMode {
		/**
		 * AUTO stops pull gestures from starting a footer refresh; PULL lets a release past the
		 * footer height start one.
		 */
		AUTO, PULL,
	}
}
