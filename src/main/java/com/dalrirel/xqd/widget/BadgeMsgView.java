/*
 * TextView badge showing an unread count, capped as "99+" above 99 and hidden when the count is
 * zero or less.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeMsgView extends TextView {
    public BadgeMsgView(Context context) {
        super(context);
    }

    public BadgeMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static final String MAX = "99+";

    public void setMsgCount(int count) {
        if (count > 99) {
            setText(MAX);
        } else {
            setText(String.valueOf(count));
        }
        // INVISIBLE keeps the badge's space in its parent; the text is still set for non-positive
        // counts.
        setVisibility(count <= 0 ? INVISIBLE : VISIBLE);
    }
}
