/*
 * Touch listener for a list. When a row holding a title view is pressed and held, it shows that
 * title in a popup just above the row and cancels the list's own press on it. onTouch hands every
 * event to a GestureDetector and records the touched row on ACTION_DOWN; the detector's
 * onShowPress then builds the popup. Lifting or cancelling the touch, on the list or on the
 * popup's parent, dismisses the popup. Because onTouch returns false, the list still handles every
 * event.
 */
package com.dalrirel.xqd.ui;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.EQTPopupWindow;

public class LvShortPressShowListener implements View.OnTouchListener {

    GestureDetector mDetector;
    boolean         cancelSuperEvent;
    EQTPopupWindow  popup;
    View            mView;
    /**
     * Offset in pixels that the synthetic cancel event is moved by on each axis.
     */
    int             delta = UnitUtils.dp2px(20);
    AbsListView              mLv;
    BaseActivity mAct;

    public LvShortPressShowListener(BaseActivity act, AbsListView lv) {
        mAct = act;
        mDetector = new GestureDetector(act, mListener);
        mLv = lv;
    }

    private void doShowPress() {
        // Acts only when a row is recorded. onShowPress calls this only after checkIsTitleSoLong
        // found a title view, so title is non-null.
        if (mView != null) {
            TextView title = (TextView) mView.findViewById(R.id.title);

            View view = LayoutInflater.from(mAct).inflate(R.layout.item_plan_title_hit, null);
            // Measuring at screen width with unspecified height gives the hint's height before it
            // is shown, which the margin below needs.
            view.measure(View.MeasureSpec.makeMeasureSpec(Config.SCREEN_WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int[] loc = new int[2];
            mView.getLocationInWindow(loc);
            int[] locc = new int[2];
            View appContent = mAct.findViewById(R.id.appbar_content);
            // Without appbar_content, locc stays at 0,0 and the row's window position is used as
            // is.
            if (appContent != null) {
                appContent.getLocationInWindow(locc);
            }
            popup = new EQTPopupWindow(mAct);
            ((TextView) view.findViewById(R.id.tv)).setText(title.getText());
            popup.setAnimation(EQTPopupWindow.AnimaStyle.scale_up);
            popup.setContent(view);
            // The top margin puts the hint just above the row. For example, row top 500, content
            // top 200 and hint height 80 give a margin of 220.
            popup.setContentMargin(0, loc[1] - locc[1] - view.getMeasuredHeight(), 0, 0);
            popup.setViewPosition(EQTPopupWindow.Position.TOP);
            // Once the popup shows, its parent can receive the touch, so it needs its own handler
            // to dismiss on release.
            popup.getParent().setOnTouchListener(mPopupTouch);
            popup.setShowParent(mAct.findViewById(android.R.id.content));
            popup.show();
        }
    }

    private View.OnTouchListener mPopupTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelPopup();
                    break;
            }
            // Returning false leaves the event to the popup's normal handling.
            return false;
        }
    };

    private View findTouchView(float y) {
        int count = mLv.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = mLv.getChildAt(i);
            // y is compared with child bounds in the list's coordinates. Bounds are inclusive, so
            // a y on a shared edge matches the upper row, and a y in no row gives null.
            if (y >= childAt.getTop() && y <= childAt.getBottom()) {
                return childAt;
            }
        }
        return null;
    }

    private GestureDetector.OnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public void onShowPress(MotionEvent e) {
            // The detector calls this after a press has been held briefly without moving, by which
            // time ACTION_DOWN has set mView.
            if (mView != null && checkIsTitleSoLong(mView)) {
                cancelSuperEvent = true;
                doShowPress();
                // Sending the list a cancel stops the row's pressed state and its click.
                cancelListViewClick(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };

    private boolean checkIsTitleSoLong(View view) {
        // Only the presence of a title view is checked, not the length of its text.
        View t = view.findViewById(R.id.title);
        return t != null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees the event before mView is updated. onShowPress fires later, so mView
        // is set by then.
        mDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mView = findTouchView(event.getY());
                break;
            // ACTION_UP has no break: it dismisses the popup and then also clears mView, as
            // ACTION_CANCEL does.
            case MotionEvent.ACTION_UP:
                cancelPopup();
            case MotionEvent.ACTION_CANCEL:
                mView = null;
                break;
        }
        // Returning false lets the list go on handling the touch.
        return false;
    }

    private void cancelPopup() {
        if (popup != null && popup.isShow()) {
            popup.dismiss();
            // Setting popup to null means the next press builds a new one.
            popup = null;
        }
    }

    private void cancelListViewClick(MotionEvent ev) {
        // A copy is changed rather than the detector's event, and the copy is recycled after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(ev);
        e.setAction(MotionEvent.ACTION_CANCEL);
        e.setLocation(e.getX() + delta, e.getY() + delta);
        // If this listener is attached to mLv, the cancel also passes back through onTouch and
        // clears mView.
        mLv.dispatchTouchEvent(e);
        e.recycle();
    }
}
