/*
 * Shows or hides the soft keyboard through InputMethodManager; hiding needs only a window token.
 */
package com.dalrirel.xqd.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the keyboard of whatever view has the focus, or of the window when nothing has.
     */
    public static void hideSoftInput(Activity act) {
        View view = act.getCurrentFocus();
        if (view == null) {
            view = act.getWindow().getDecorView();
        }
        hideSoftInput(act, view);
    }

    public static void hideSoftInput(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard even when it was opened explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context ctx, View view) {
        // The input method shows the keyboard for the focused view, so focus is requested before
        // showSoftInput.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
