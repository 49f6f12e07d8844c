/*
 * LinearLayout that holds a checked flag and mirrors it as the selected state of each direct
 * child, so child selectors can style the row.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearyout2 extends LinearLayout implements Checkable {
    public CheckableLinearyout2(Context context) {
        super(context);
    }

    boolean isCheck = false;

    public CheckableLinearyout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean b) {
        // Children are updated only on a real change; a child added after checking keeps its own
        // selected state until the next change.
        if (isCheck != b) {
            isCheck = b;
            final int childCount = getChildCount();
            View child;
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                child.setSelected(isCheck);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return isCheck;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
