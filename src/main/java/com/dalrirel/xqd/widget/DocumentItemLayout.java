/*
 * Draws a thin vertical light-gray line down the full height of this RelativeLayout, centered on
 * the child with id t1 and behind all children. init sets up the paint once, onLayout finds the
 * line's x position and height after every layout, and dispatchDraw paints the line before the
 * children so they cover it.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrirel.xqd.R;

public class DocumentItemLayout extends RelativeLayout {
  Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  int height;
  float width;
  float left = 0;

  public DocumentItemLayout(Context context) {
    super(context);
    init();
  }

  public DocumentItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DocumentItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    mPaint.setColor(0xffdddddd);
    // The width is half a density-independent pixel, clamped to at least 1px: density 3 gives
    // 1.5px, and density 1.5 gives 0.75, which becomes 1.
    width = getResources().getDisplayMetrics().density * 0.5f;

    if (width < 1) {
      width = 1;
    }
    mPaint.setStrokeWidth(width);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    height = getHeight();
    // A descendant with id t1 must exist here, or the next line throws.
    View t1 = findViewById(R.id.t1);
    int mid = (t1.getLeft() + t1.getRight()) / 2;
    // Example: t1 spanning x 40 to 120 gives mid 80, and with width 1.5 the line is placed at x
    // 79.25.
    left = mid - width / 2;

  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    canvas.drawLine(left, 0, left, height, mPaint);
    super.dispatchDraw(canvas);
  }
}
