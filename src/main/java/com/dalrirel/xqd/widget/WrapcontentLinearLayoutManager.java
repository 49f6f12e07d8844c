/*
 * Measures a RecyclerView list by the natural height of its attached children: each child is
 * measured at the given width with an unspecified height, the heights are summed, and the total is
 * capped at the height spec's size unless that spec is UNSPECIFIED. Width always takes the spec
 * size, and with no attached children both dimensions come straight from the specs.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WrapcontentLinearLayoutManager extends LinearLayoutManager {
    public WrapcontentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapcontentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapcontentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // 对测量的修订
        int c = getChildCount();
        if (c == 0) {
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
        } else {
            int height = 0;
            for (int i = 0; i < c; i++) {
                View view = getChildAt(i);
                view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height += view.getMeasuredHeight();
            }
            // Example: three 40 px children under an AT_MOST spec of 100 sum to 120 and are capped
            // at 100.
            if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.UNSPECIFIED
                    && height > View.MeasureSpec.getSize(heightSpec)) {
                height = View.MeasureSpec.getSize(heightSpec);
            }
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
        }
    }
}
