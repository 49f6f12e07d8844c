/*
 * FrameLayout that normally sizes itself to its largest visible child. While the isAnimaing flag
 * is set, it instead reports a frozen width and an animated height. The Scroller serves only as an
 * interpolator: computeScroll copies its current Y into mLastHeight and requests layout on each
 * frame, then clears the flag once the scroller has finished. onSizeChanged seeds the remembered
 * width and height from the first real size.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class AutoSizeAnimaChangeLayout extends FrameLayout {
    /**
     * Used only to interpolate a height value through its Y coordinate, not to scroll content.
     */
    private Scroller mSizeCalculater;
    private int mLastHeight;
    private int mLastWidth;
    private ViewGroup.LayoutParams mParams;
    private boolean isInit;

    public AutoSizeAnimaChangeLayout(Context context) {
        super(context);
        init(context);
    }

    public AutoSizeAnimaChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoSizeAnimaChangeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        mSizeCalculater = new Scroller(ctx);
    }

    @Override
    public void computeScroll() {
        if (mSizeCalculater.computeScrollOffset()) {
            mLastHeight = mSizeCalculater.getCurrY();
            // requestLayout makes onMeasure pick up the new mLastHeight on the next pass.
            this.requestLayout();
            this.invalidate();
        } else {
            isAnimaing = false;
        }
    }

    private boolean isAnimaing;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isAnimaing) {
            setMeasuredDimension(mLastWidth, mLastHeight);
        } else {
            final int count = getChildCount();
            int maxHeight = 0;
            int maxWidth = 0;
            final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Children are forced to the full parent width and may use up to the parent height.
            int csSize = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
            int csHeightSize = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);
            int measureWidth;
            int measureHeight;
            View child;
            for (int i = 0; i < count; i++) {
                child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                child.measure(csSize, csHeightSize);
                measureWidth = child.getMeasuredWidth();
                measureHeight = child.getMeasuredHeight();
                if (measureWidth > maxWidth) {
                    maxWidth = measureWidth;
                }
                if (measureHeight > maxHeight) {
                    maxHeight = measureHeight;
                }

            }
            // Width and height are taken independently, so they can come from different children;
            // with no visible children the size is 0 by 0.
            setMeasuredDimension(maxWidth, maxHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first size change is recorded, so later resizes leave the stored width and
        // height unchanged.
        if (!isInit) {
            mLastWidth = w;
            mLastHeight = h;
            isInit = true;
        }
    }
}
