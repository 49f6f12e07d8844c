/*
 * Shows a non-cancelable AlertDialog with a spinning image while a request runs, acting as a
 * RequestStatusListener; start and dismiss just call the two listener methods. mDialog marks
 * whether the dialog is up, so repeated starts reuse it and completion clears it for the next
 * start.
 */
package com.dalrirel.xqd.utils.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrirel.base.net.callback.RequestStatusListener;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.widget.AnimaRotateImageView;

/**
 * @description requesting dialog
 */
public class WaitingDialog implements RequestStatusListener{

    private Activity mAct;
    private AlertDialog mDialog;
    private AnimaRotateImageView mImg;

    public WaitingDialog(Activity act) {
        mAct = act;
    }

    public void start() {
        onRequestStart();
    }

    public void dismiss() {
        onRequestComplete();
    }

    @Override
    public void onRequestStart() {
        // A request replayed after logging in again starts before the first one completes; the
        // dialog already shown stays the one that is dismissed.
        if (mDialog != null)
            return;
        View view = LayoutInflater.from(mAct).inflate(R.layout.dialog_network_wait, null);
        mImg = (AnimaRotateImageView) view.findViewById(R.id.img);
        mImg.start();
        mDialog = new AlertDialog.Builder(mAct, R.style.dialog).setView(view).create();
        // The back key cannot close it; in this class only onRequestComplete dismisses it.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    public void onRequestComplete() {
        // Works when nothing is shown, since both steps are null-checked. Clearing mDialog lets
        // the next start build a fresh dialog.
        if (mImg != null) {
            mImg.stop();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
