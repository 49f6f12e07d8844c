/*
 * Dialog that remembers the view given to setContentView(View), so getContentView can return it
 * later.
 */
package com.dalrirel.xqd.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class EQTDialog extends Dialog {

    private View mContentView;

    public EQTDialog(Context context) {
        super(context);
    }

    public EQTDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EQTDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mContentView = view;
    }

    /**
     * Returns null if content was set through another overload, such as a layout id, because only
     * the View overload records it.
     */
    public View getContentView() {
        return mContentView;
    }
}
