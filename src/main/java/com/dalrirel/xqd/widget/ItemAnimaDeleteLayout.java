/*
 * Animates an item's deletion: child 1 slides left off-screen while the item's height shrinks to
 * 1px, then a callback runs and the item measures as 0×1. Child 0 keeps its pre-animation height
 * throughout, so it is clipped rather than squashed. reset restores the item so it can be reused.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ItemAnimaDeleteLayout extends FrameLayout {
  private Runnable mRun;
  private boolean isStarted;
  private boolean isAnimaing;
  private boolean isEnd;
  private Scroller mScroller;
  private int mDelBtnHeight;

  public ItemAnimaDeleteLayout(Context context) {
    super(context);
  }

  public ItemAnimaDeleteLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ItemAnimaDeleteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  public void reset() {
    // Does nothing until the view has layout params.
    if (getLayoutParams() != null) {
      if (mScroller != null) {
        mScroller.forceFinished(true);
      }
      getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
      isEnd = false;
      isStarted = false;
      isAnimaing = false;
      getChildAt(1).scrollTo(0, 0);
    }
  }

  @Override
  public void computeScroll() {
    if (mScroller != null) {
      if (mScroller.computeScrollOffset()) {
        int currY = mScroller.getCurrY();
        int currX = mScroller.getCurrX();

        getChildAt(1).scrollTo(currX, 0);

        // Each frame, the scroller's Y value becomes the item's height.
        getLayoutParams().height = currY;
        requestLayout();
        invalidate();
      } else if (isStarted) {
        if (mRun != null) {
          mRun.run();
          mRun = null;
        }
        if (!isEnd) {
          isEnd = true;
          requestLayout();
        }
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (isEnd) {
      setMeasuredDimension(0, 1);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      final View view = getChildAt(0);

      // During the animation, child 0 is measured again at the height it had before, so it does
      // not follow the shrinking parent.
      if (isAnimaing) {
        view.measure(MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mDelBtnHeight, MeasureSpec.EXACTLY));
      } else {
        mDelBtnHeight = view.getMeasuredHeight();
      }
    }
  }

  public void startDelWithCallback(Runnable run) {

    mRun = run;
    isStarted = true;
    isAnimaing = true;
    if (mScroller == null) {
      mScroller = new Scroller(getContext());
    }
    View child = getChildAt(1);
    // Example: with height 120, width 1080 and scrollX 0, X goes from 0 to 1080 and the height
    // from 120 to 1 over 500ms.
    mScroller.startScroll(child.getScrollX(), getHeight(), child.getWidth() - child.getScrollX(), -getHeight() + 1, 500);
    invalidate();
  }
}
