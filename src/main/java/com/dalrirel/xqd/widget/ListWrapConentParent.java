/*
 * Measures its children with an effectively unbounded height so child 0 wraps its content. When
 * child 0 comes out with no height, child 1 is stretched to fill the height the parent offered,
 * which requires at least two children.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ListWrapConentParent extends FrameLayout {
  public ListWrapConentParent(Context context) {
    super(context);
  }

  public ListWrapConentParent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ListWrapConentParent(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Integer.MAX_VALUE >> 1 is 2^30-1, the largest size a MeasureSpec can hold.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST));
    final View view = getChildAt(0);

    if (view.getMeasuredHeight() <= 0) {
      int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
      View child = getChildAt(1);
      // Only a shorter child 1 is stretched; otherwise the wrapped size from super stands.
      if (child.getMeasuredHeight() < measuredHeight) {
        child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
      }

    }
  }

}
