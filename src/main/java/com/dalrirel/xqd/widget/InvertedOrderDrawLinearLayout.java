/*
 * A LinearLayout that lays out its children normally but draws them from last to first, so earlier
 * children paint on top where they overlap. Children that are not VISIBLE are skipped while
 * drawing.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 倒序顺序的线性布局
 */
public class InvertedOrderDrawLinearLayout extends LinearLayout {
    public InvertedOrderDrawLinearLayout(Context context) {
        super(context);
    }

    public InvertedOrderDrawLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        // Starting at the highest index means the first child is drawn last, on top.
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            //防止绘制不可见View
            if (child.getVisibility() == View.VISIBLE) {
                drawChild(canvas, child, getDrawingTime());
            }
        }
    }
}
