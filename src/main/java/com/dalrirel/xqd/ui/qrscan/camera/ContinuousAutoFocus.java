/*
 * Keeps the camera refocusing in a loop. Each run asks the manager to autofocus, and each focus
 * callback posts the next run 1500 ms later on the manager's handler, for as long as isRunning
 * stays true.
 */
package com.dalrirel.xqd.ui.qrscan.camera;

import android.hardware.Camera;

public class ContinuousAutoFocus implements Camera.AutoFocusCallback, Runnable {
    private boolean isRunning;
    private EWMManager mManager;

    public ContinuousAutoFocus(EWMManager manager) {
        this.mManager = manager;
    }

    public void startAutoFocus() {
        this.isRunning = true;
        this.mManager.getHandler().postDelayed(this, 1500);
    }

    public void stopAutoFocus() {
        // The flag is cleared before callbacks are removed, so a focus callback already in flight
        // does not repost the loop.
        this.isRunning = false;
        this.mManager.getHandler().removeCallbacks(this);
    }

    public void onAutoFocus(boolean success, Camera camera) {
        if (this.isRunning) {
            this.mManager.getHandler().postDelayed(this, 1500);
        }
    }

    @Override
    public void run() {
        if (this.isRunning) {
            this.mManager.autoFocus(this);
        }
    }
}
