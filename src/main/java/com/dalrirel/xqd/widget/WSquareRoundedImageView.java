/*
 * Forces the measured height to the measured width, then clips drawing to an oval or a rounded
 * rectangle that covers the whole view before ImageView draws the image. Each setter invalidates,
 * so a changed shape appears on the next draw. The path and rectangle are rebuilt on every draw
 * from the current size.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as high as it is wide, drawn with rounded corners, or as a circle when oval.
 */
public class WSquareRoundedImageView extends ImageView {
    private boolean mOval;
    /**
     * The default of 0 gives square corners unless mOval is set.
     */
    private float mCornerRadius;
    /**
     * mPath and mRect are reused on every onDraw instead of being allocated each frame.
     */
    private Path mPath = new Path();
    private RectF mRect = new RectF();

    public WSquareRoundedImageView(Context context) {
        super(context);
    }

    public WSquareRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WSquareRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width counts: a measurement of 120 wide by 80 high becomes 120x120, whatever
        // the height spec asked.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle covers the whole view, padding included, so padding is clipped along with
        // the image.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        if (mOval) {
            mPath.addOval(mRect, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        // save and restore confine the clip to ImageView's own drawing, so later drawing on this
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
