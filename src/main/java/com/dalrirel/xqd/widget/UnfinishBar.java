package com.dalrirel.xqd.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

public class UnfinishBar extends ImageView {

	public static final int MAX_DURING = 5500;

	private Scroller mScroller;

	private int mCurrent;

	private int mTarget;

	private TextView mTv;

	private int mTo;

	private int mMaxHeight;

	private int during;

	public UnfinishBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UnfinishBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UnfinishBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		mScroller = new Scroller(ctx, new LinearInterpolator());
	}

	/**
	 * The scroller animates two values at once: x is the bar height in pixels, y the percentage
	 * shown. Being linear, both move in step. Reposts until the scroll finishes.
	 */
	private Runnable mRun = new Runnable() {

		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int height = mScroller.getCurrX();
				mCurrent = mScroller.getCurrY();
				String persent = mCurrent + "%";
				set(height, persent, mTv);
				// postOnAnimation exists only from API 16.
				if (Build.VERSION.SDK_INT >= 16) {
					postOnAnimation(this);
				} else {
					post(this);
				}
			}
		}
	};

	public void setHeight(int target, int maxHeight, int to, TextView tv) {
		mTarget = target;
		mMaxHeight = maxHeight;
		mTv = tv;
		mTo = to;
		float persent = (float) (mTarget - getHeight()) / mMaxHeight;
		during = (int) (persent * MAX_DURING);
	}

	public void animaHeight() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				// Starts from the current height and the last shown percentage, so a repeat
				// animation continues rather than restarting from 0.
				mScroller.startScroll(getHeight(), mCurrent, mTarget - getHeight(), mTo - mCurrent, during);
				post(mRun);
			}
		}, 20);
	}

	/**
	 * The parent must be a LinearLayout, since its params are cast to that type.
	 */
	public void set(int height, String persent, TextView tv) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
		tv.setText(persent);
	}

}
