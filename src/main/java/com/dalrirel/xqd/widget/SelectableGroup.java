/*
 * Tracks one selected child of this LinearLayout and reports selection changes and repeat taps
 * through OnItemSelectListener. Events reach the children first and then a GestureDetector. Its
 * single-tap callback finds the child whose bounds contain the touch point and moves the selection
 * to it. setSelect applies the same rules from code, and getSelectView returns the tracked child.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SelectableGroup extends LinearLayout implements GestureDetector.OnGestureListener{

    private GestureDetector mDetector;

    private View mSelect;

    private OnItemSelectListener mListener;

    /**
     * When true, tapping the already selected child toggles its selected state.
     */
    private boolean mSeleteAngin = false;

    public SelectableGroup(Context context) {
        super(context);
        init(context);
    }

    public SelectableGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context ctx) {
        mDetector = new GestureDetector(ctx, this);
    }

    public void setOnItemSelectListener(OnItemSelectListener l) {
        this.mListener = l;
    }

    public View getSelectView() {
        return mSelect;
    }

    /**
     * Deselecting reports the view whatever it is and forgets it only if it was tracked. Selecting
     * another view reports the old one as deselected, then stores the new one before reporting it,
     * so a listener calling getSelectView already sees the new view.
     */
    public void setSelect(View view, boolean select) {
        if(!select) {
            doCallback(view, select);
            if(view == mSelect) {
                mSelect = null;
            }
            return;
        }

        if(view == mSelect) {
            doCallback(view, select);
        } else {
            doCallback(mSelect, false);
            mSelect = view;
            doCallback(view, select);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see each event before the detector, and true is returned so the rest of the
        // gesture keeps arriving.
        super.dispatchTouchEvent(ev);
        mDetector.onTouchEvent(ev);
        return true;
    }

    private boolean isTouchInView(View v, MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Inclusive test against the child's edges in this layout's coordinates; example: a child
        // from left 0 to right 100 matches X 100 but not 100.5.
        return x >= v.getLeft()
                && x <= v.getRight()
                && y >= v.getTop()
                &&y <= v.getBottom();
    }

    private void doCallback(View v, boolean isSelect) {
        // Null is skipped, which covers the first selection when nothing is tracked yet.
        if(v != null) {
            v.setSelected(isSelect);
            if(mListener != null) {
                mListener.onSelect(v, isSelect);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Stops at the first child that contains the tap and returns false when the tap lands
        // between children.
        boolean handle = false;
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if(isTouchInView(v, e)) {
                handle = true;
                // A repeat tap may toggle the selection off but leaves the child tracked, then
                // reports onSelectClick.
                if(mSelect == v) {
                    if(mSeleteAngin) {
                        doCallback(v, !v.isSelected());
                    }

                    if(mListener != null) {
                        mListener.onSelectClick(v);
                    }
                } else {
                    doCallback(mSelect, false);
                    mSelect = v;
                    doCallback(v, true);
                }
                break;
            }
        }

        return handle;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    /**
     * onSelect reports every selection change; onSelectClick reports a tap on the already selected
     * child.
     */
    public static interface OnItemSelectListener {
        public void onSelect(View item, boolean isSelect);

        public void onSelectClick(View item);
    }

}
