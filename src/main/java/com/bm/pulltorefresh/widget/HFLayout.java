package com.bm.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holder of a header or footer row. Its height is set from code with setHeight, whatever its
 * content measures, so a pull can open or close the row. The content keeps its natural height and
 * is cut at the holder's edges; the gravity decides which edge of the content stays in view.
 */
public class HFLayout extends LinearLayout {

	private int mHeight;
	private int mOriginHeight;

	public HFLayout(Context context) {
		super(context);
		init();
	}

	public HFLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HFLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	/**
	 * Sets the visible height in pixels. Content taller than this is cut.
	 */
	public void setHeight(int height) {
		if (mHeight != height) {
			mHeight = height;
			requestLayout();
		}
	}

	/**
	 * The height last given to setHeight (View.getHeight only follows after the next layout).
	 */
	public int getHeightX() {
		return mHeight;
	}

	/**
	 * The full height that resetOrightHeight goes back to.
	 */
	public void setOriginHeight(int height) {
		mOriginHeight = height;
	}

	public void resetOrightHeight() {
		setHeight(mOriginHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The row spans all the width it is offered, and the content is measured at its natural
		// height. The holder then reports the height set from code instead.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getMeasuredWidth(), mHeight);
	}
}
