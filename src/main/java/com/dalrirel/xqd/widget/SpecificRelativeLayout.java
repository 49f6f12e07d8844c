/*
 * Measures as a LinearLayout. When the first child is wider than the room left after a minimum
 * width from resources and the padding, it shrinks that child to the room and gives the second
 * child exactly the minimum width.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrirel.xqd.R;

public class SpecificRelativeLayout extends LinearLayout {

    private int mMinWidth;

    public SpecificRelativeLayout(Context context) {
        super(context);
        init();
    }

    public SpecificRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMinWidth = (int) getResources().getDimension(R.dimen.select_usr_search_min_width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Expects at least two children. Example: measured width 1000, minimum 200 and padding 20
        // on each side give maxWidth 760, so a first child measured at 900 is remeasured to
        // exactly 760.
        int maxWidth = getMeasuredWidth() - mMinWidth - getPaddingLeft() - getPaddingRight();

        View child1 = getChildAt(0);
        View child2 = getChildAt(1);
        if (child1.getMeasuredWidth() > maxWidth) {
            child1.measure(
                    MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(child1.getMeasuredHeight(), MeasureSpec.AT_MOST));
            child2.measure(
                    MeasureSpec.makeMeasureSpec(mMinWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(child2.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

}
