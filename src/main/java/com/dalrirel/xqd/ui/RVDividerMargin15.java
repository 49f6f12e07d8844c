/*
 * Draws a 1px light grey line under each list row except the last, from 15dp inside the left
 * padding to the right padding. getItemOffsets reserves mHeight pixels under those rows and onDraw
 * paints exactly into that gap, so both must use the same height and the same last-row test.
 */
package com.dalrirel.xqd.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrirel.base.utils.UnitUtils;

/**
 * RecyclerView 分割线：1px 灰线，左边缩进 15dp，最后一项下面不画。
 */
public class RVDividerMargin15 extends RecyclerView.ItemDecoration {
    private Paint mPaint = new Paint();
    private int mMarginLeft = UnitUtils.dp2px(15);
    private int mHeight = 1;

    public RVDividerMargin15() {
        mPaint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, positions 0 to 3 get a 1px bottom gap and position 4 gets none.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = mHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mMarginLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            // getBottom is the layout position, so the line lands in the slot reserved by
            // getItemOffsets.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
