/*
 * Supplies inflated header and footer views to AbsPullToRefreshLayout and restyles their text and
 * icon in each state callback. init enables header and footer, turns the completion delay off and
 * builds the animations. The callbacks look up children with ids tv and img, so they rely on
 * onCreateHeaderView and onCreateFooterView having stored those views first.
 */
package com.bm.pulltorefresh;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 自定义RefreshLayout。
 * 
 */
public class PullToRefreshLayout extends AbsPullToRefreshLayout {

	private View mHeaderView, mFooterView;
	private RotateAnimation mRotate1, mRotate2, mRotate;
	private Drawable mRefreshFailure, mRefreshing, mArrows;

	private void init() {
		Resources res = getResources();
		mRefreshFailure = res.getDrawable(R.mipmap.ico_refresh_failure);
		mRefreshing = res.getDrawable(R.mipmap.ico_refreshing);
		mArrows = res.getDrawable(R.mipmap.ico_arrows);
		setSupportHeader(true);
		setSupportFooter(true);
		setSupportCompleteDelay(false);
		// Endless spinner in 30-degree ticks, because the interpolator snaps progress to twelfths;
		// e.g. input 0.3 gives (int) 3.6 = 3, which returns 0.25, i.e. 90 degrees.
		mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate.setDuration(1000);
		mRotate.setInterpolator(new Interpolator() {
			float x = 1f / 12;

			@Override
			public float getInterpolation(float input) {
				int i = (int) (input / x);
				return i * x;
			}

		});
		mRotate.setRepeatMode(Animation.RESTART);
		mRotate.setRepeatCount(Animation.INFINITE);
		// Half-turn arrow flips of 300 ms that hold their end angle: mRotate1 turns to -180 for
		// the release state, and mRotate2 turns back for the pull state.
		mRotate1 = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate1.setDuration(300);
		mRotate1.setFillAfter(true);
		mRotate2 = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate2.setDuration(300);
		mRotate2.setFillAfter(true);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
		init();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected View onCreateHeaderView() {
		// Inflated with no parent; the reference is kept so the state callbacks can find its
		// children.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.default_refresh_header, null);
		return mHeaderView;
	}

	@Override
	protected View onCreateFooterView() {
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.default_refresh_footer, null);
		return mFooterView;
	}

	@Override
	public void changeHeaderPullToRefresh(boolean smooth) {
		((TextView) mHeaderView.findViewById(R.id.tv)).setText("下拉刷新");
		// Smooth mode flips the arrow back. Otherwise any animation is cleared and the arrow image
		// restored, for example after the spinner replaced it.
		if (smooth) {
			mHeaderView.findViewById(R.id.img).startAnimation(mRotate2);
		} else {
			mHeaderView.findViewById(R.id.img).clearAnimation();
			((ImageView) mHeaderView.findViewById(R.id.img)).setImageResource(R.mipmap.ico_arrows);
		}
	}

	@Override
	public void changeHeaderReleaseRefresh(boolean smooth) {
		((TextView) mHeaderView.findViewById(R.id.tv)).setText("释放刷新");
		if (smooth) {
			mHeaderView.findViewById(R.id.img).startAnimation(mRotate1);
		} else {
			mHeaderView.findViewById(R.id.img).clearAnimation();
		}
	}

	@Override
	public void changeHeaderRefreshing() {
		((TextView) mHeaderView.findViewById(R.id.tv)).setText("正在加载");
		// The arrow flip is cleared first, so the spinner starts from the icon's resting angle.
		mHeaderView.findViewById(R.id.img).clearAnimation();
		((ImageView) mHeaderView.findViewById(R.id.img)).setImageDrawable(mRefreshing);
		mHeaderView.findViewById(R.id.img).startAnimation(mRotate);
	}

	@Override
	public void changeHeaderNone() {
		((ImageView) mHeaderView.findViewById(R.id.img)).clearAnimation();
	}

	@Override
	public void changeHeaderRefreshComplete() {
		((TextView) mHeaderView.findViewById(R.id.tv)).setText("刷新完成");
	}

	@Override
	public void changeFooterPullToRefresh(boolean smooth) {
		((TextView) mFooterView.findViewById(R.id.tv)).setText("下拉刷新");
	}

	@Override
	public void changeFooterReleaseRefresh(boolean smooth) {
		((TextView) mFooterView.findViewById(R.id.tv)).setText("释放刷新");
	}

	@Override
	public void changeFooterRefreshing() {
		((TextView) mFooterView.findViewById(R.id.tv)).setText("正在加载");
		((ImageView) mFooterView.findViewById(R.id.img)).setImageDrawable(mRefreshing);
		mFooterView.findViewById(R.id.img).startAnimation(mRotate);
	}

	@Override
	public void changeFooterRefreshFailure() {
		((TextView) mFooterView.findViewById(R.id.tv)).setText("刷新失败，点击重试");
		((ImageView) mFooterView.findViewById(R.id.img)).setImageDrawable(mRefreshFailure);
		// Failure swaps in its own icon and stops any spin left from the refreshing state.
		mFooterView.findViewById(R.id.img).clearAnimation();
	}
}
