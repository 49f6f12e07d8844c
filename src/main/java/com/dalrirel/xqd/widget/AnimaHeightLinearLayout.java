/*
 * A LinearLayout that expands or collapses by animating its LayoutParams height with a
 * viscous-fluid interpolator, and that skips most relayout work while it animates. show and hide
 * measure the full content height off-screen at a fixed width, take the LayoutParams and start one
 * shared animator, whose frames write the height back. During an animation, after the first few
 * passes, onMeasure reports the animated height without measuring children and onLayout returns
 * without laying them out. Children therefore keep the positions from the full-height layout. A
 * freeze flag lets callers record the wanted state without changing the height.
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

import com.dalrirel.base.utils.ViscousFluidInterpolator;

public class AnimaHeightLinearLayout extends LinearLayout {

    /**
     * Duration in milliseconds.
     */
    public static final int ANIMA_DURING = 525;

    private boolean isShow;
    private boolean isAnimaing;
    private boolean isFirstAnima;
    /**
     * While set, the show and hide methods record isShow and return without changing the height.
     */
    private boolean isFreeze;
    private int mRealHeight;
    /**
     * Counts measure and layout passes since the last show or hide; once it is above 2 during an
     * animation, both passes are short-circuited.
     */
    private int mCount;
    private int mWidth;

    private ViewGroup.LayoutParams mParams;
    private ValueAnimator mAnimator;
    private OnHideListener mListener;

    private Runnable mHideRunnable;
    private Runnable mShowRunnable;

    public AnimaHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimaHeightLinearLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        mAnimator = new ValueAnimator();
        mAnimator.setInterpolator(new ViscousFluidInterpolator());
        mAnimator.setDuration(ANIMA_DURING);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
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
                if (isShow) mParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (isShow) {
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
        mWidth = getResources().getDisplayMetrics().widthPixels;
    }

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

    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. on a frame at height 120, the measured height is 120 whatever the children ask for.
        if (isAnimaing && mCount > 2) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mParams.height);
        } else {
            // Measure and layout both increment the counter. After show, the first frame goes
            // measure 0→1, layout 1→2, then measure 2→3; every later pass in that animation takes
            // the shortcut.
            mCount++;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped layouts leave the children where the last full layout placed them.
        if (!isAnimaing || mCount <= 2) {
            mCount++;
            if (isFirstAnima) {
                isFirstAnima = false;
                // On the first layout of an animation, re-measures the children at the current
                // width with an unbounded height so they get their full sizes.
                measureSuper(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            // The bottom is the top plus the full content height, so children are placed as if
            // fully expanded even while the view is shorter.
            super.onLayout(changed, l, t, r, t + mRealHeight);
        }
    }

    public void setFreeze(boolean freeze) {
        isFreeze = freeze;
    }

    /**
     * Delay in milliseconds; show then runs from the view's message queue.
     */
    public void showDelay(int time) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, time);
    }

    /**
     * isShow is recorded even when frozen, so the state is known later.
     */
    public void show() {
        isShow = true;
        if (isFreeze) return;
        mCount = 0;
        isFirstAnima = true;
        isAnimaing = true;
        mRealHeight = measuresHeigh();
        mParams = getLayoutParams();
        mAnimator.setIntValues(0, mRealHeight);
        mAnimator.start();
    }

    /**
     * 直接显示
     */
    public void showRightKnow() {
        // Applies the full height without animating and leaves isAnimaing unchanged.
        isShow = true;
        if (isFreeze) return;
        mCount = 0;
        mRealHeight = measuresHeigh();
        mParams = getLayoutParams();
        // A fixed pixel height rather than WRAP_CONTENT.
        mParams.height = mRealHeight;
        requestLayout();
    }


    /**
     * 直接隐藏
     */
    public void hideRightKnow() {
        isShow = false;
        if (isFreeze) return;
        mCount = 0;
        mParams = getLayoutParams();
        // Collapses to zero at once on the next layout.
        mParams.height = 0;
        requestLayout();
    }

    public void hide() {
        isShow = false;
        if (isFreeze) return;
        mCount = 0;
        isAnimaing = true;
        isFirstAnima = true;
        mRealHeight = measuresHeigh();
        mParams = getLayoutParams();
        mAnimator.setIntValues(mRealHeight, 0);
        mAnimator.start();
    }

    /**
     * Starts from the full content height measured now, not from the current animated height.
     * isAnimaing is not set, so measure and layout run normally during this animation.
     */
    public void animaTo(int vlaue) {
        mRealHeight = measuresHeigh();
        mParams = getLayoutParams();
        mAnimator.setIntValues(mRealHeight, vlaue);
        mAnimator.start();
    }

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

    public int measuresHeigh() {
        measureSuper(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    @SuppressLint("WrongCall")
    private void measureSuper(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public interface OnHideListener {
        void onHide(View view);
    }
}
