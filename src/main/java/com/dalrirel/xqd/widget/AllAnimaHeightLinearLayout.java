/*
 * A LinearLayout that expands or collapses by animating its LayoutParams height between zero and
 * its full content height. The full height is measured off-screen at a fixed width. show and hide
 * measure the content, capture the current LayoutParams and start one shared ValueAnimator, and
 * each frame writes the animated height back through setLayoutParams. When a show ends, the height
 * returns to WRAP_CONTENT and any pending show runnable is posted; when a hide ends, any pending
 * hide runnable is posted.
 */
package com.dalrirel.xqd.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AllAnimaHeightLinearLayout extends LinearLayout {

    /**
     * Duration in milliseconds.
     */
    public static final int ANIMA_DURING = 370;

    /**
     * Target state of the last show or hide, set when the animation starts rather than when it
     * ends.
     */
    private boolean isShow;
    /**
     * True from show or hide until the animation ends; animaTo does not set it.
     */
    private boolean isAnimaing;
    private boolean isFirstAnima;
    private int mRealHeight;
    private int mCount;
    /**
     * Width used to measure the content height; it starts as the screen width and follows the
     * view's real width after each size change.
     */
    private int mWidth;

    private ViewGroup.LayoutParams mParams;
    private ValueAnimator mAnimator;
    private OnHideListener mListener;

    private Runnable mHideRunnable;
    private Runnable mShowRunnable;

    public AllAnimaHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AllAnimaHeightLinearLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        mAnimator = new ValueAnimator();
        mAnimator.setDuration(ANIMA_DURING);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // mParams must be set before the animator starts, which is why show, hide and
                // animaTo assign it first.
                mParams.height = value;
                setLayoutParams(mParams);
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimaing = false;
                mCount = 0;
                // Only a shown layout switches back to WRAP_CONTENT; a hidden one keeps the final
                // height of 0 from the last frame.
                if (isShow) mParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (isShow) {
                    // The runnable is posted with a 10 ms delay instead of running inline, then
                    // cleared so that it fires only once.
                    if (mShowRunnable != null)
                        postDelayed(mShowRunnable, 10);
                    mShowRunnable = null;
                } else {
                    if (mHideRunnable != null)
                        postDelayed(mHideRunnable, 10);
                    mHideRunnable = null;
                }
                isFirstAnima = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Fallback width until onSizeChanged reports the real one.
        mWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Only records the state; the height is left unchanged.
     */
    public void setDefaultStatus(boolean isShow) {
        this.isShow = isShow;
    }

    public void setOnHideListener(OnHideListener l) {
        this.mListener = l;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
    }

    /**
     * Lets callers set the measuring width before the view has been sized.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void show() {
        mCount = 0;
        isShow = true;
        isFirstAnima = true;
        isAnimaing = true;
        mRealHeight = measuresHeigh();
        mParams = getLayoutParams();
        // E.g. content that measures 300 px at the current width animates from 0 to 300 over 370
        // ms.
        mAnimator.setIntValues(0, mRealHeight);
        mAnimator.start();
    }

    public void hide() {
        mCount = 0;
        isShow = false;
        isAnimaing = true;
        isFirstAnima = true;
        mRealHeight = measuresHeigh();
        mParams = getLayoutParams();
        mAnimator.setIntValues(mRealHeight, 0);
        mAnimator.start();
    }

    /**
     * Starts from the last applied height when it is a real pixel value. WRAP_CONTENT and
     * MATCH_PARENT are negative, so in that case it falls back to the current measured height;
     * e.g. after a show the height is WRAP_CONTENT (-2), so animaTo(100) starts from
     * getMeasuredHeight().
     */
    public void animaTo(int vlaue) {
        if (mParams != null && mParams.height >= 0) {
            mRealHeight = mParams.height;
        } else {
            mRealHeight = getMeasuredHeight();
        }
        mParams = getLayoutParams();
        mAnimator.setIntValues(mRealHeight, vlaue);
        mAnimator.start();
    }

    /**
     * The runnable runs once, 10 ms after the show animation ends.
     */
    public void showWithRunnable(Runnable run) {
        mShowRunnable = run;
        show();
    }

    public void hideWithRunnable(Runnable run) {
        mHideRunnable = run;
        hide();
    }

    public boolean isAnimaing() {
        return isAnimaing;
    }

    public boolean isShow() {
        return isShow;
    }

    @SuppressLint("WrongCall")
    public int measuresHeigh() {
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }


    public interface OnHideListener {
        void onHide(View view);
    }
}
