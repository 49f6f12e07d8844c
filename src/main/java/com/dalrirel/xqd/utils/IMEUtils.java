/*
 * Detects the soft keyboard by measuring the activity content view's visible window frame on every
 * global layout. The first measured change becomes the full-height baseline. Later heights below
 * three quarters of it count as the keyboard showing, and the height that went missing is reported
 * as the keyboard height. A listener receives each change, and one notification can be skipped
 * while the keyboard is visible.
 */
package com.dalrirel.xqd.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class IMEUtils {
    public interface IMEHappenListneer{
        void onSoftKeyboardHappen(boolean show, int IMEHeight, int freeHeight);
    }

    private Rect mRect = new Rect();
    private ViewGroup mRootView;
    private Activity mAct;
    private int mLastHeight;
    private int mIMESoftMinHeight;
    private boolean isFirst = true;
    private int mWindowHeight;
    private int mDiff;
    private IMEHappenListneer mListener;
    private boolean isIMEVisible = false;
    private boolean isIgnoreNextAction = false;

    public IMEUtils(Activity act) {
        mAct = act;
        mRootView = (ViewGroup) mAct.findViewById(android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Nothing is measured until a listener is set, so the baseline is taken from the
                // first height change after setOnIMEHappenListener.
                if (mListener != null) {
                    mRootView.getWindowVisibleDisplayFrame(mRect);
                    final int visibleRough = mRect.height();
                    if (visibleRough != mLastHeight) {
                        if (isFirst) {
                            mWindowHeight = visibleRough;
                            // Example: a first visible height of 1800 sets the threshold at 1350.
                            // A later height of 1000 then reports the keyboard as shown, with
                            // height 800.
                            mIMESoftMinHeight = visibleRough * 3 / 4;
                            mLastHeight = visibleRough;
                            isFirst = false;
                            // mDiff is the part of the root view's height outside the visible
                            // frame at baseline; it is added back to every reported free height.
                            mDiff = mRootView.getHeight() - visibleRough;
                        } else {
                            if (visibleRough < mIMESoftMinHeight) {
                                // 键盘弹出
                                isIMEVisible = true;
                                notifyIMEHappen(true, mWindowHeight - visibleRough, visibleRough + mDiff);
                            } else {
                                isIMEVisible = false;
                                notifyIMEHappen(false, 0, visibleRough + mDiff);
                            }
                            mLastHeight = visibleRough;
                        }
                    }
                }
            }
        });
    }

    private void notifyIMEHappen(boolean show, int IMEHeight, int wOfh) {
        // The skip flag is used up by the next change, whether the keyboard shows or hides.
        if (isIgnoreNextAction) {
            isIgnoreNextAction = false;
        } else {
            mListener.onSoftKeyboardHappen(show, IMEHeight, wOfh);
        }
    }

    /**
     * The flag is only set while the keyboard is visible, so the skipped notification is the next
     * change after that.
     */
    public void ignoreNextActionIfShowing() {
        if (isIMEVisible) isIgnoreNextAction = true;
    }

    public boolean isIMEVisible() {
        return isIMEVisible;
    }

    public void setOnIMEHappenListener(IMEHappenListneer listener) {
        mListener = listener;
    }
}
