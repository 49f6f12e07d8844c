/*
 * A ViewPager that advances one page every 8 seconds, wrapping to the first page after the last,
 * as long as the adapter has more than one page. The timer starts in setAdapter, stops while a
 * finger is down, and restarts on release or cancel. It reads ViewPager's private mScroller by
 * reflection so each automatic page change can be slowed.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class LooperViewPager extends ViewPager {
  private Scroller mScroller;
  private int DELAY = 8000;
  private int mCurrent = 0;

  private Runnable mLooper = new Runnable() {
    @Override
    public void run() {
      PagerAdapter adapter = getAdapter();
      if (adapter != null && adapter.getCount() > 1) {
        // With 3 pages, mCurrent runs 0, 1, 2, 0.
        ++mCurrent;
        if (mCurrent >= adapter.getCount()) {
          mCurrent = 0;
        }
        setCurrentItem(mCurrent, true);
        updateDuration();
        // Clears any queued run so only one pending loop remains.
        checkAndRemoveAction();
        postDelayed(this, DELAY);
      }

    }
  };


  public LooperViewPager(Context context) {
    super(context);
    init();
  }

  public LooperViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    try {
      Field field = ViewPager.class.getDeclaredField("mScroller");
      field.setAccessible(true);
      // If the field lookup fails, mScroller stays null and updateDuration does nothing.
      mScroller = (Scroller) field.get(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 延长当前滚动的时间
   */
  private void updateDuration() {
    if (mScroller != null) {
      // Scroller.extendDuration sets the total to the elapsed time plus 700ms, so the page change
      // that just started runs about 700ms.
      mScroller.extendDuration(700);
    }
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    super.setAdapter(adapter);
    checkAndRemoveAction();
    postDelayed(mLooper, DELAY);
  }

  public void checkAndRemoveAction() {
    removeCallbacks(mLooper);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    final int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        checkAndRemoveAction();
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        checkAndRemoveAction();
        postDelayed(mLooper, DELAY);
        break;
      default:
        break;
    }

    return super.onTouchEvent(ev);
  }
}
