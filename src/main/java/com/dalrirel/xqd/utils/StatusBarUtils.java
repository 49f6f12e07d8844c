/*
 * Reads the system status-bar height and uses it to size StatusBarSpace placeholder views, so
 * content can sit below a translucent or transparent status bar. init caches the height in
 * mStatusBarHeight, and initStatusBarViewHeight applies that cached value, so init must run first
 * or spaces get height 0. setFullScreenWithStatusBarMode looks the height up directly instead and,
 * on Lollipop and later, lays the window out behind a transparent status bar.
 */
package com.dalrirel.xqd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.widget.StatusBarSpace;

public class StatusBarUtils {

    public static boolean isSupport = true;
    /**
     * Translucent status bars need KitKat or later; below it, init and initStatusBarViewHeight do
     * nothing.
     */
    public static boolean isSupportStatusBarTrance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static int mStatusBarHeight;

    public static void setup(Activity act) {
    }

    public static int getStatusBarHeight(Context ctx) {
        return getInternalDimensionSize(ctx.getResources(), "status_bar_height");
    }

    private static int getInternalDimensionSize(Resources res, String key) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the height falls back to
        // 0.
        int resourceId = res.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void initStatusBarViewHeight(View view) {
        if (!isSupport || !isSupportStatusBarTrance) return;

        if (view != null) {
            // Accepts either the spacer itself or a container holding one with id
            // status_bar_space; a container without it is left as is.
            if (view instanceof StatusBarSpace) {
                StatusBarSpace sbs = (StatusBarSpace) view;
                sbs.setHeightPixs(mStatusBarHeight);
                sbs.setVisibility(View.VISIBLE);
            } else {
                StatusBarSpace sbs = (StatusBarSpace) view.findViewById(R.id.status_bar_space);
                if (sbs != null) {
                    sbs.setHeightPixs(mStatusBarHeight);
                    sbs.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static void setStatusBarColor(Activity act, int color) {
    }

    public static void setFullScreenWithStatusBarMode(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarSpace sbs = (StatusBarSpace) act.findViewById(R.id.status_bar_space);
            if (sbs != null) {
                sbs.setHeightPixs(getStatusBarHeight(act));
                sbs.setVisibility(View.VISIBLE);
                Window window = act.getWindow();
                // These flags let content extend under the status and navigation bars, which is
                // why the spacer takes the status-bar height first.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    public static void init(Context ctx) {
        if (!isSupport || !isSupportStatusBarTrance) return;

        mStatusBarHeight = getStatusBarHeight(ctx);
    }
}
