/*
 * TextView drawn over a filled circle: measuring makes it a square of its larger side, and drawing
 * paints a circle of that size under the text.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 暂时仅文字用
 * 可以继承 自绘背景实现
 */
public class CircleBackgroupTextView extends TextView {
    /**
     * Anti-aliased paint for the circle; its color stays the paint default until setCircleColor,
     * which takes effect on the next draw.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenter;

    public CircleBackgroupTextView(Context context) {
        super(context);
    }

    public CircleBackgroupTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleBackgroupTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCircleColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        w = w > h ? w : h;
        setMeasuredDimension(w, w);
        // Integer division, so a 45 pixel side gives a center and radius of 22.
        mCenter = w / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 测量方法内依据原大小计算正方形宽高，设置背景图为圆形即可
        canvas.drawCircle(mCenter, mCenter, mCenter, mPaint);
        // The text is drawn after the circle so it sits on top.
        super.onDraw(canvas);
    }
}
