/*
 * Shows a copy and delete menu above a chat item at the point of a long press. listenerWith
 * attaches a helper that remembers where the finger went down and passes those coordinates to the
 * long-click callback, which can then call showChatPopupAt with them. The menu reports the chosen
 * action as RESULT_COPY or RESULT_DEL and closes itself.
 */
package com.dalrirel.xqd.utils.dialog;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.EQTPopupWindow;
import com.dalrirel.xqd.utils.StatusBarUtils;

public class ChatPopup {


    public static final int RESULT_COPY = 0;
    public static final int RESULT_DEL = 1;

    public interface LongClickListener {
        void onLongClick(View v, float x, float y);
    }

    public static void listenerWith(View view, LongClickListener listener) {
        // The helper installs itself as the view's touch and long-click listener, replacing any
        // listeners the view already had.
        new Bundle(view, listener);
    }

    public static void showChatPopupAt(final BaseActivity act, float x, float y, View target, final DialogUtils.DialogResult result) {
        View view = LayoutInflater.from(act).inflate(R.layout.item_chat_popup_menu, null, false);
        // Measures the menu with the screen size as an upper bound, so its width and height are
        // known before it is placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(Config.SCREEN_WIDTH, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Config.SCREEN_HEIGHT, View.MeasureSpec.AT_MOST));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        int[] location = new int[2];
        target.getLocationInWindow(location);
        // Places the menu's bottom 3 dp above the target; for a target top at 500 in the window, a
        // status bar of 60, a menu height of 120 and 3 dp as 9 px, the top margin is 311.
        int deltaY = location[1] - StatusBarUtils.mStatusBarHeight - height - UnitUtils.dp2px(3);
        // Centres the menu on x: x 400 with width 200 gives a left margin of 300.
        int deltaX = (int) (x - width / 2);

        final EQTPopupWindow popup = new EQTPopupWindow(act);
        popup.setViewPosition(EQTPopupWindow.Position.TOP, EQTPopupWindow.Position.LEFT);
        popup.setShadeBackgroupShow(false);
        popup.setContent(view);
        popup.setContentMargin(deltaX, deltaY, 0, 0);
        popup.show();

        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.copy:
                        result.onDialogResult(RESULT_COPY);
                        break;

                    case R.id.del:
                        result.onDialogResult(RESULT_DEL);
                        break;
                    default:
                        break;

                }
                // Any click closes the menu after its result is reported.
                popup.dismiss();
            }
        };

        view.findViewById(R.id.copy).setOnClickListener(click);
        view.findViewById(R.id.del).setOnClickListener(click);
        // 获取一个震动服务，提供给用户一个消息。
        Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        // Short 25 ms vibration as feedback that the menu opened.
        vibrator.vibrate(25);

    }

    private static class Bundle implements View.OnTouchListener, View.OnLongClickListener {

        float x, y;
        LongClickListener mListener;

        public Bundle(View view, LongClickListener listener) {
            view.setOnLongClickListener(this);
            view.setOnTouchListener(this);
            mListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the down position is kept, so the long click reports where the press began.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x = event.getX();
                y = event.getY();
            }
            // Returns false so the view still handles the touch and can detect the long press.
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onLongClick(v, x, y);
            }
            return false;
        }
    }
}
