// Stand-in for the PhotoView library's zoomable image view: a plain ImageView that, once enabled, zooms by pinch or double tap and pans while zoomed, and animates (scale and translate) from or to a recorded Info.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final int ANIMA_DURING = 340;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private boolean isEnable;
    private float mScale = 1f;
    private Info mPendingFrom;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        super(context);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), false);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale <= 1f) {
                    return false;
                }
                setTranslationX(clampTranslation(getTranslationX() - dx, getWidth()));
                setTranslationY(clampTranslation(getTranslationY() - dy, getHeight()));
                return true;
            }
        });
    }

    public static int getDefaultAnimaDuring() {
        return ANIMA_DURING;
    }

    public static int getDrawableWidth(Drawable d) {
        int w = d.getIntrinsicWidth();
        if (w <= 0) w = d.getBounds().width();
        if (w <= 0) w = d.getMinimumWidth();
        return w;
    }

    public static int getDrawableHeight(Drawable d) {
        int h = d.getIntrinsicHeight();
        if (h <= 0) h = d.getBounds().height();
        if (h <= 0) h = d.getMinimumHeight();
        return h;
    }

    /**
     * Records where the view sits in the window and which part of its picture shows there.
     */
    public static Info getImageViewInfo(ImageView v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        RectF rect = new RectF(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
        RectF imgRect = new RectF(rect);
        Drawable d = v.getDrawable();
        if (d != null && getDrawableWidth(d) > 0 && getDrawableHeight(d) > 0) {
            RectF drawn = new RectF(0, 0, getDrawableWidth(d), getDrawableHeight(d));
            Matrix m = v.getImageMatrix();
            if (m != null) m.mapRect(drawn);
            drawn.offset(loc[0] + v.getPaddingLeft(), loc[1] + v.getPaddingTop());
            if (!imgRect.intersect(drawn)) {
                imgRect.set(rect);
            }
        }
        return new Info(rect, imgRect, v.getScaleType());
    }

    public void enable() {
        isEnable = true;
    }

    /**
     * Starts from the recorded view's place and size and grows into this view's own. Waits for
     * the first layout when the view has no size yet.
     */
    public void animaFrom(Info from) {
        if (getWidth() == 0 || getHeight() == 0) {
            mPendingFrom = from;
            return;
        }
        // This stub animates the view's own scale and translation from the recorded place. The
        // PhotoView library animates the picture's matrix inside a view that stays at its own size
        // and place.
        animate().cancel();
        float[] t = transformTo(from);
        setScaleX(t[0]);
        setScaleY(t[0]);
        setTranslationX(t[1]);
        setTranslationY(t[2]);
        mScale = 1f;
        animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0)
                .setDuration(ANIMA_DURING).start();
    }

    /**
     * Shrinks back onto the recorded view's place and size, then runs completeCallBack if given.
     */
    public void animaTo(Info to, final Runnable completeCallBack) {
        animate().cancel();
        float[] t = transformTo(to);
        animate().scaleX(t[0]).scaleY(t[0]).translationX(t[1]).translationY(t[2])
                .setDuration(ANIMA_DURING).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (completeCallBack != null) completeCallBack.run();
                    }
                }).start();
    }

    /**
     * The uniform scale and the translation that lay this view's picture, at rest, over the
     * target's visible picture: {scale, translationX, translationY}.
     */
    private float[] transformTo(Info target) {
        float sx = getScaleX(), sy = getScaleY(), tx = getTranslationX(), ty = getTranslationY();
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
        RectF home = getImageViewInfo(this).mImgRect;
        int[] loc = new int[2];
        getLocationInWindow(loc);
        setScaleX(sx);
        setScaleY(sy);
        setTranslationX(tx);
        setTranslationY(ty);

        RectF dst = target.mImgRect;
        float scale = 1f;
        if (home.width() > 0 && home.height() > 0) {
            scale = Math.max(dst.width() / home.width(), dst.height() / home.height());
        }
        float pivotX = loc[0] + getWidth() / 2f;
        float pivotY = loc[1] + getHeight() / 2f;
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        float transX = dst.centerX() - pivotX - scale * (home.centerX() - pivotX);
        float transY = dst.centerY() - pivotY - scale * (home.centerY() - pivotY);
        return new float[]{scale, transX, transY};
    }

    /**
     * In this stub, zooming scales and moves the whole view about its centre, up to 3x. The
     * PhotoView library instead zooms the picture inside the view through its image matrix and
     * leaves the view's own scale alone.
     */
    private void zoomTo(float scale, boolean animate) {
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        float tx = clampTranslation(getTranslationX(), getWidth());
        float ty = clampTranslation(getTranslationY(), getHeight());
        if (animate) {
            animate().scaleX(mScale).scaleY(mScale).translationX(tx).translationY(ty)
                    .setDuration(ANIMA_DURING).start();
        } else {
            setScaleX(mScale);
            setScaleY(mScale);
            setTranslationX(tx);
            setTranslationY(ty);
        }
    }

    /**
     * Keeps the zoomed view covering its own bounds while panning.
     */
    private float clampTranslation(float t, int size) {
        float max = (mScale - 1f) * size / 2f;
        return Math.max(-max, Math.min(max, t));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mPendingFrom != null && getWidth() > 0 && getHeight() > 0) {
            Info from = mPendingFrom;
            mPendingFrom = null;
            animaFrom(from);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed, the drag pans the photo instead of paging the parent.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}
