/*
 * LinearLayout that holds a checked flag, as checkable list rows use, and shows it as a white
 * background when checked and a transparent one otherwise.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearyout extends LinearLayout implements Checkable {
    public CheckableLinearyout(Context context) {
        super(context);
    }

    boolean isCheck = false;
    int normel = 0X00DDDDDD;

    public CheckableLinearyout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean b) {
        // The background changes only when the state actually changes, so repeated calls with the
        // same value do nothing.
        if (isCheck != b) {
            isCheck = b;
            if (isCheck) {
                setBackgroundColor(Color.WHITE);
            } else {
                setBackgroundColor(Color.TRANSPARENT);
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
