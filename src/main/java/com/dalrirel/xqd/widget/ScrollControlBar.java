package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A bar laid over the top of a list. scrollBy moves it with the list's scroll: it slides out of
 * sight while the list scrolls up and comes back as soon as the list scrolls down.
 */
public class ScrollControlBar extends LinearLayout {

    public ScrollControlBar(Context context) {
        super(context);
    }

    public ScrollControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measures the bar at screen width before layout and returns its height.
     */
    public int measureMeHeight() {
        measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    /**
     * dy is the list's vertical scroll delta; the bar moves the other way, between fully shown and
     * fully hidden.
     */
    public void scrollBy(int dy) {
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        float y = getTranslationY() - dy;
        setTranslationY(Math.max(-height, Math.min(0, y)));
    }

    /**
     * Called when the list stops. Away from the first item a half-hidden bar slides fully in or
     * out, whichever is nearer; on the first item it stays in step with the list.
     */
    public void decidePosition(int firstVisiblePosition) {
        if (firstVisiblePosition <= 0) {
            return;
        }
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        animate().translationY(getTranslationY() > -height / 2f ? 0 : -height).setDuration(200).start();
    }
}
