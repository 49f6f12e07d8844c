/*
 * Passes every touch event straight to the LinearLayout superclass for dispatch. It also builds a
 * GestureDetector whose listener writes an info log line on down, show-press and single-tap-up.
 * Apart from logging, the listener keeps the SimpleOnGestureListener defaults.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ShortPressShowTitleLinearLayout extends LinearLayout {
    
    /**
     * Log tag for the listener's messages.
     */
    private static final String TAG = "ShortPressShowTitle";

    private GestureDetector mDetector;

    /**
     * Each override logs and then returns the superclass default, which is false for onDown and
     * onSingleTapUp.
     */
    private GestureDetector.OnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onShowPress(MotionEvent e) {
            Log.i(TAG, "onShowPress----");
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(TAG, "onSingleTapUp");
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.i(TAG, "onDown-----------------");
            return super.onDown(e);
        }
    };

    public ShortPressShowTitleLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public ShortPressShowTitleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShortPressShowTitleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        mDetector = new GestureDetector(ctx, mListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
