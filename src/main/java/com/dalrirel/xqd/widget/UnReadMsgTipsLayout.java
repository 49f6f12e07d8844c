package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrirel.xqd.R;

public class UnReadMsgTipsLayout extends RelativeLayout {

	public UnReadMsgTipsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UnReadMsgTipsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnReadMsgTipsLayout(Context context) {
		super(context);
	}

	/**
	 * After normal layout the unread tip is centred on the icon's right edge and raised a quarter
	 * of its height. A 40x20 tip, icon right 100 and top 10, no margin, gives left 80 and top 5.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View ico = findViewById(R.id.ico);
		View tips = findViewById(R.id.unread_msg);
		MarginLayoutParams lp = (MarginLayoutParams) tips.getLayoutParams();
		int left = ico.getRight() - tips.getMeasuredWidth() / 2;
		int top = ico.getTop() - tips.getMeasuredHeight() / 4 + lp.topMargin;
		tips.layout(left, top, left + tips.getMeasuredWidth(), top + tips.getMeasuredHeight());
	}

}
