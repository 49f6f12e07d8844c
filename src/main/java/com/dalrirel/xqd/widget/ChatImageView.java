/*
 * ImageView for chat pictures that sizes itself from its drawable rather than from the parent's
 * measure specs. It clamps the height to 40–125 dp and the width to 60–180 dp. A picture more than
 * 2.5 times taller than it is wide is shown from its top with FIT_START; other pictures are
 * center-cropped.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bm.library.PhotoView;

/**
 * 展示聊天图片专用image view
 */
public class ChatImageView extends ImageView {
    private int mMaxHeight;
    private int mMinHeight;
    private int mMinWidth;
    private int mMaxWidth;
    public static final int MAX_HEIGHT = 125;
    public static final int MIN_HEIGHT = 40;
    public static final int MAX_WIDTH = 180;
    public static final int MIN_WIDTH = 60;

    public ChatImageView(Context context) {
        super(context);
        init();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mMaxHeight = (int) (dm.density * MAX_HEIGHT);
        mMinHeight = (int) (dm.density * MIN_HEIGHT);
        mMaxWidth = (int) (dm.density * MAX_WIDTH);
        mMinWidth = (int) (dm.density * MIN_WIDTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int drawableHeight = 0;
        int drawableWidth = 0;
        int h = 0;
        int w = 0;
        if (drawable != null) {
            // Drawable size comes from the PhotoView helpers; with no drawable, both sizes stay 0.
            drawableWidth = PhotoView.getDrawableWidth(drawable);
            w = drawableWidth;
            drawableHeight = PhotoView.getDrawableHeight(drawable);
            h = drawableHeight;
        }
        // With no drawable, 0 times an infinite ratio is NaN, which casts to 0, so the view ends
        // at the minimum width and height.
        if (drawableHeight < mMinHeight) {
            h = mMinHeight;
            // Width scales with the height clamp to keep the ratio; the later width clamp acts on
            // its own and can change the ratio.
            w = (int) (w * (mMinHeight / (float) drawableHeight));
        } else if (drawableHeight > mMaxHeight) {
            h = mMaxHeight;
            w = (int) (w * (mMaxHeight / (float) drawableHeight));
        }
        // Example at density 2: a 100 × 600 picture gets height 250, width 100 × 250 / 600 = 41,
        // then width 120 from the minimum.
        if (w < mMinWidth) {
            w = mMinWidth;
        } else if (w > mMaxWidth) {
            w = mMaxWidth;
        }
        // 细长图片从顶部开始显示
        if (drawableWidth != 0 && (float) drawableHeight / drawableWidth > 2.5f) {
            setScaleType(ScaleType.FIT_START);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
        setMeasuredDimension(w, h);
    }
}
