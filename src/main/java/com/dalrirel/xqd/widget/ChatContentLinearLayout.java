/*
 * Chat screen container that stacks its four children by index: a RecyclerView message list at 0,
 * a divider at 1, the input row at 2 and a FaceToolBarLayout panel at 3. The input row and divider
 * sit above a bottom line that is raised by the panel's getSpaceSize, and the list gets whatever
 * height remains. When a measure pass finds the list shorter than before, the layout animates a
 * scroll of the list by the lost height over 200 ms. This keeps the bottom messages in view while
 * the keyboard or panel opens.
 */
package com.dalrirel.xqd.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 主要用于出现键盘或者表情板时 更大化listview显示区域
 */
public class ChatContentLinearLayout extends ViewGroup {

    /**
     * Panel at index 3; its space size sets how much bottom height is reserved, and its animation
     * state suppresses the list scroll.
     */
    private FaceToolBarLayout mToolbar;
    private ValueAnimator animator = new ValueAnimator();
    /**
     * Scroll already applied in the current animation, so each frame scrolls only the difference.
     */
    int last;
    /**
     * Total scroll the running animation must reach.
     */
    int targetValue;

    public ChatContentLinearLayout(Context context) {
        super(context);
        this.animator.setDuration(200);
        // Each frame scrolls by the change since the last frame; animated values 0, 120 and 300
        // scroll by 120 and then by 180.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int anima = (int) animation.getAnimatedValue();
                int deltaY = anima - last;
                last = anima;
                RecyclerView lv = (RecyclerView) getChildAt(0);
                lv.scrollBy(0, deltaY);
            }
        });
    }

    public ChatContentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int anima = (int) animation.getAnimatedValue();
                int deltaY = anima - last;
                last = anima;
                RecyclerView lv = (RecyclerView) getChildAt(0);
                lv.scrollBy(0, deltaY);
            }
        });
    }

    public ChatContentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int anima = (int) animation.getAnimatedValue();
                int deltaY = anima - last;
                last = anima;
                RecyclerView lv = (RecyclerView) getChildAt(0);
                lv.scrollBy(0, deltaY);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed, and index 3 must be a FaceToolBarLayout.
        mToolbar = (FaceToolBarLayout) getChildAt(3);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int unspecifiedHeightMeaseure = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        View toobar = getChildAt(3);
        toobar.measure(widthMeasureSpec, unspecifiedHeightMeaseure);
        View chatInput = getChildAt(2);
        chatInput.measure(widthMeasureSpec, unspecifiedHeightMeaseure);
        View cutline = getChildAt(1);
        // The divider is measured at exactly its layout-params height, so that height must be a
        // fixed pixel size.
        cutline.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(cutline.getLayoutParams().height, MeasureSpec.EXACTLY));
        RecyclerView lv = (RecyclerView) getChildAt(0);
        int oldHeight = lv.getMeasuredHeight();
        // The list may take at most the height left after the input row, the divider and the
        // reserved panel space.
        lv.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(sizeHeight - chatInput.getMeasuredHeight() - cutline.getMeasuredHeight() - mToolbar.getSpaceSize(), MeasureSpec.AT_MOST));
        int deltaHeight = lv.getMeasuredHeight() - oldHeight;
        // Skipped on the first pass (old height 0), when the list grew, and while the panel runs
        // its own animation.
        if (!mToolbar.isAniming() && oldHeight != 0 && deltaHeight < 0) {
            if (animator.isRunning()) {
                animator.cancel();
                // A running scroll is cut short, but its remaining distance is applied at once, so
                // no scroll is lost.
                lv.scrollBy(0, targetValue - last);
            }
            last = 0;
            // Example: a list shrinking from 800 to 500 pixels animates a 300 pixel scroll.
            targetValue = oldHeight - lv.getMeasuredHeight();
            animator.setIntValues(0, targetValue);
            animator.start();
        }
        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int sizeWidth = r - l;
        int sizeHeight = b - t;
        View toobar = getChildAt(3);
        View chatInput = getChildAt(2);
        View cutline = getChildAt(1);
        View lv = getChildAt(0);
        int withSpaceSizeBottom = sizeHeight - mToolbar.getSpaceSize();
        chatInput.layout(0, withSpaceSizeBottom - chatInput.getMeasuredHeight(), sizeWidth, withSpaceSizeBottom);
        cutline.layout(0, chatInput.getTop() - cutline.getMeasuredHeight(), sizeWidth, chatInput.getTop());
        // The panel starts at the raised bottom line and extends downward by its measured height.
        toobar.layout(0, withSpaceSizeBottom, sizeWidth, withSpaceSizeBottom + toobar.getMeasuredHeight());
        lv.layout(0, 0, sizeWidth, lv.getMeasuredHeight());
    }
}
