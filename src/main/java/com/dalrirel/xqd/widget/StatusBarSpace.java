/*
 * Hands itself to StatusBarUtils.initStatusBarViewHeight from every constructor; otherwise it
 * measures like its Space superclass.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrirel.xqd.utils.StatusBarUtils;

public class StatusBarSpace extends Space {

    public StatusBarSpace(Context context) {
        super(context);
        init();
    }

    public StatusBarSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusBarSpace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        StatusBarUtils.initStatusBarViewHeight(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
