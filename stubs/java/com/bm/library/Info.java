// Stand-in for the PhotoView library's Info: where an image view and the part of its picture that shows sat in the window, recorded by PhotoView.getImageViewInfo for the zoom between a thumbnail and the photo browser.
package com.bm.library;

import android.graphics.RectF;
import android.widget.ImageView;

public class Info {
    /** The view's bounds, in window coordinates. */
    final RectF mRect = new RectF();
    /** The visible part of the drawn picture, in window coordinates. */
    final RectF mImgRect = new RectF();
    final ImageView.ScaleType mScaleType;

    Info(RectF rect, RectF imgRect, ImageView.ScaleType scaleType) {
        mRect.set(rect);
        mImgRect.set(imgRect);
        mScaleType = scaleType;
    }
}
