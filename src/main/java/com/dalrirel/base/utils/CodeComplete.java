/*
 * Short wrappers over findViewById. The typed variants cast the found view and throw
 * ClassCastException when it is of another type.
 */
package com.dalrirel.base.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CodeComplete {

    public static View fView(View parent, int id){
        return parent.findViewById(id);
    }

    public static TextView fTextView(View parent, int id){
        return (TextView) parent.findViewById(id);
    }

    public static ImageView fImageView(View parent, int id){
        return (ImageView) parent.findViewById(id);
    }

}
