/*
 * Static helpers for measuring views: one turns a MeasureSpec mode into its name, the other gets a
 * view's height when its width is fixed to the screen width.
 */
package com.dalrirel.xqd.rubbish;

import android.app.Activity;
import android.view.View;

public class RubbishUtils {

    public static String translateMeasureSpecMode(int mode) {
        // Any value other than the three modes returns this empty string.
        String spec = "";
        switch (mode) {
            case View.MeasureSpec.AT_MOST:
                spec = "AT_MOST";
                break;
            case View.MeasureSpec.UNSPECIFIED:
                spec = "UNSPECIFIED";
                break;
            case View.MeasureSpec.EXACTLY:
                spec = "EXACTLY";
                break;
        }
        return spec;
    }

    public static int measureHeightAtScreenWidth(Activity act, View view) {
        // Width is forced to the display width in pixels and height is left unspecified, so the
        // measured height is what the view wants at full screen width.
        view.measure(View.MeasureSpec.makeMeasureSpec(act.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
