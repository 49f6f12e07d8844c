// Stand-in for the zcw ToggleButton library: an on/off switch view that flips on click, draws a green track with the knob on the right when on and a grey track with the knob on the left when off, and tells its listener.
package com.zcw.togglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    private static final int ON_COLOR = 0xff4cd964;
    private static final int OFF_COLOR = 0xffc8c8c8;
    private static final int KNOB_COLOR = 0xffffffff;
    private static final int ANIMA_DURING = 200;

    private boolean toggleOn;
    /** 0 = knob on the left (off), 1 = knob on the right (on). */
    private float mKnobPos;
    private ValueAnimator mAnimator;
    private OnToggleChanged listener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * Flips the state and tells the listener.
     */
    public void toggle() {
        if (toggleOn) {
            toggleOff();
        } else {
            toggleOn();
        }
    }

    /**
     * Switches on and tells the listener.
     */
    public void toggleOn() {
        setToggleOn(true);
        if (listener != null) listener.onToggle(true);
    }

    /**
     * Switches off and tells the listener.
     */
    public void toggleOff() {
        setToggleOff(true);
        if (listener != null) listener.onToggle(false);
    }

    /**
     * Switches on without telling the listener; animate slides the knob instead of jumping.
     */
    public void setToggleOn(boolean animate) {
        toggleOn = true;
        moveKnob(1f, animate);
    }

    /**
     * Switches off without telling the listener; animate slides the knob instead of jumping.
     */
    public void setToggleOff(boolean animate) {
        toggleOn = false;
        moveKnob(0f, animate);
    }

    private void moveKnob(float to, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animate) {
            mKnobPos = to;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mKnobPos, to);
        mAnimator.setDuration(ANIMA_DURING);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mKnobPos = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight();
        float h = getHeight() - top - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float r = h / 2f;
        mPaint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        mRect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        float inset = h / 15f;
        float cx = left + r + (w - 2 * r) * mKnobPos;
        mPaint.setColor(KNOB_COLOR);
        canvas.drawCircle(cx, top + r, r - inset, mPaint);
    }
}
