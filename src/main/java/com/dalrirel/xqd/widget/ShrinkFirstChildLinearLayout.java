package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ShrinkFirstChildLinearLayout extends LinearLayout {

	public ShrinkFirstChildLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShrinkFirstChildLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Needs two children with margin layout params. When their natural widths overflow, child 2
	 * keeps its width and child 1 gets what is left after child 2 and all horizontal margins.
	 * Width 300, child 2 at 80 and margins 20 leave at most 200.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxWidth = getMeasuredWidth();
		View child1 = getChildAt(0);
		View child2 = getChildAt(1);
		if (child2.getVisibility() != View.GONE) {
			int child1W = measureWidth(child1);
			int child2W = measureWidth(child2);
			MarginLayoutParams child1LP = (MarginLayoutParams) child1.getLayoutParams();
			MarginLayoutParams child2LP = (MarginLayoutParams) child2.getLayoutParams();
			int margins = child1LP.leftMargin + child1LP.rightMargin + child2LP.leftMargin + child2LP.rightMargin;
			if (child1W + child2W + margins > maxWidth) {
				child1.measure(
						MeasureSpec.makeMeasureSpec(maxWidth - child2W - margins, MeasureSpec.AT_MOST),
						heightMeasureSpec);
				child2.measure(MeasureSpec.makeMeasureSpec(child2W, MeasureSpec.EXACTLY), heightMeasureSpec);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * Measures with no constraint, giving the view's natural size.
	 */
	public int measureWidth(View v) {
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(w, w);
		return v.getMeasuredWidth();
	}

}
