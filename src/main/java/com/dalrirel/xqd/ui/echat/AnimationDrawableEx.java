/*
 * The visibility argument is discarded, while the caller's restart flag and the base class's
 * return value pass through unchanged.
 */
package com.dalrirel.xqd.ui.echat;

import android.graphics.drawable.AnimationDrawable;

/**
 * 始终以可见状态调用 setVisible，使动画不会因隐藏而停止
 */

public class AnimationDrawableEx extends AnimationDrawable {

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(true, restart);
    }
}
