/*
 * An ImageView that spins continuously while started. One infinitely repeating animator goes from
 * 0 to 360 degrees each second and sets the view's rotation on every frame. Its interpolator
 * rounds progress down to tenths, so the image turns in 36-degree steps instead of smoothly.
 */
package com.dalrirel.xqd.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class AnimaRotateImageView extends ImageView {

    ValueAnimator mAnimator = new ValueAnimator();
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int angle = (int) animation.getAnimatedValue();
            setRotation(angle);
        }
    };
    private Interpolator mInterpolter = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // E.g. an input of 0.37 becomes 3.7, truncates to 3 and gives 0.3, which is 108
            // degrees; each step lasts 100 ms.
            return (int) (input * 10) / 10f;
        }
    };

    public AnimaRotateImageView(Context context) {
        super(context);
        init();
    }

    public AnimaRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimaRotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // One full turn per 1000 ms.
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(mInterpolter);
        mAnimator.setIntValues(0, 360);
        mAnimator.addUpdateListener(updateListener);
    }


    public boolean isStart() {
        return mAnimator.isRunning();
    }

    public void start() {
        mAnimator.start();
    }


    public void stop() {
        // Cancelling leaves the view at its last rotation rather than resetting it to 0.
        mAnimator.cancel();
    }
}
