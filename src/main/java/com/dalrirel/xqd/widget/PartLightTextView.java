/*
 * Sets text with one run of characters recoloured by a ForegroundColorSpan, either a run of fixed
 * length or everything from an index to the end.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class PartLightTextView extends TextView {

    public PartLightTextView(Context context) {
        super(context);
    }

    public PartLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colours from startIndex up to, but not including, startIndex + lenght; the range must lie
     * inside txt or setSpan throws.
     */
    public void setTextWithFixLenght(String txt, int startIndex, int lenght, int lightColor) {
        SpannableString sbs = new SpannableString(txt);
        ForegroundColorSpan forcolor = new ForegroundColorSpan(lightColor);
        sbs.setSpan(forcolor, startIndex, startIndex + lenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(sbs);
    }

    public void setTextFromIndex(String txt, int startIndex, int lightColor) {
        int lenght = txt.length();
        // An index past the end falls back to plain text. An index equal to the length gives an
        // empty span and no colour. Example: "abcdef" from 2 colours "cdef".
        if (lenght < startIndex) {
            setText(txt);
        } else {
            SpannableString sbs = new SpannableString(txt);
            ForegroundColorSpan forcolor = new ForegroundColorSpan(lightColor);
            sbs.setSpan(forcolor, startIndex, lenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(sbs);
        }
    }
}
