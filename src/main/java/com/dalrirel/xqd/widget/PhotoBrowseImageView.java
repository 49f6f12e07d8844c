/*
 * Subclasses the library PhotoView without adding behaviour; each constructor passes its arguments
 * to the matching PhotoView constructor.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bm.library.PhotoView;

public class PhotoBrowseImageView extends PhotoView {

    public PhotoBrowseImageView(Context context) {
        super(context);
    }

    public PhotoBrowseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoBrowseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
