/*
 * Builds two popup menus that are pinned to the bottom, slide up, fill the width with a 10 dp
 * margin and close on an outside touch. Each button click closes the popup first and passes the
 * choice to the DialogResult as an integer only after the dismissal finishes, so the caller acts
 * once the menu is gone.
 */
package com.dalrirel.xqd.utils.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.EQTPopupWindow;

public class SimplePopupMenu {


    /**
     * Reports 0 for no_attend and 1 for assign.
     */
    public static void showMeetingNoAttendWindown(Activity act, final DialogUtils.DialogResult result) {
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_no_attend_popup, null, false);
        // Full-width, content-height layout params, so the menu spans the screen inside the
        // margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        final EQTPopupWindow popup = new EQTPopupWindow(act);
        // Config.DENSITY times 10, for example 30 px at density 3.
        int padding = (int) (Config.DENSITY * 10);
        popup.setContentMargin(padding, padding, padding, padding);
        popup.setAnimation(EQTPopupWindow.AnimaStyle.down_to_up);
        popup.setViewPosition(EQTPopupWindow.Position.BOTTOM);
        popup.setContent(view);
        popup.setTouchOutsideDismiss(true);
        popup.show();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no result the click is ignored and the popup stays open until an outside
                // touch.
                if (result == null) {
                    return;
                }
                // The id is copied into a final local because the runnable reads it only after the
                // dismissal.
                final int id = v.getId();
                popup.dismissWithCallbalck(new Runnable() {
                    @Override
                    public void run() {
                        switch (id) {
                            case R.id.no_attend:
                                result.onDialogResult(0);
                                break;
                            case R.id.assign:
                                result.onDialogResult(1);
                                break;
                            default:
                                break;
                        }
                    }
                });

            }
        };
        view.findViewById(R.id.no_attend).setOnClickListener(click);
        view.findViewById(R.id.assign).setOnClickListener(click);


    }


    /**
     * Reports 0 for select_photo and 1 for tack_photo; cancel reports nothing.
     */
    public static void showUserPictureSelectDialog(Activity act, final DialogUtils.DialogResult result) {

        View view = LayoutInflater.from(act).inflate(R.layout.dialog_user_ico_select, null, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        final EQTPopupWindow popup = new EQTPopupWindow(act);
        int padding = (int) (Config.DENSITY * 10);
        popup.setContentMargin(padding, padding, padding, padding);
        popup.setAnimation(EQTPopupWindow.AnimaStyle.down_to_up);
        popup.setViewPosition(EQTPopupWindow.Position.BOTTOM);
        popup.setContent(view);
        popup.setTouchOutsideDismiss(true);
        popup.show();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the menu above, a null result still closes this popup, at once and
                // without a callback.
                if (result == null) {
                    popup.dismiss();
                    return;
                }
                final int id = v.getId();
                popup.dismissWithCallbalck(new Runnable() {
                    @Override
                    public void run() {
                        switch (id) {
                            case R.id.select_photo:
                                result.onDialogResult(0);
                                break;
                            // Only closes the popup; no result is reported.
                            case R.id.cancel:
                                popup.dismiss();
                                break;
                            case R.id.tack_photo:
                                result.onDialogResult(1);
                                break;
                            default:
                                break;
                        }
                    }
                });

            }
        };
        view.findViewById(R.id.select_photo).setOnClickListener(click);
        view.findViewById(R.id.tack_photo).setOnClickListener(click);
        view.findViewById(R.id.cancel).setOnClickListener(click);


    }
}
