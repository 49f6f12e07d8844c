/*
 * Hosts two stacked panels (morelayout and facelayout) and animates a reserved space height,
 * mSpaceSize, up to mHeight (212dp), to a keyboard height, to any chosen value, or down to 0. Each
 * animator frame requests layout of the linked RecyclerView and scrolls it by the change since the
 * previous frame, so its content follows the growing or shrinking space. When the bar is already
 * shown, switching panels runs a Scroller that slides one panel out and the other in, and
 * computeScroll hides whichever panel ends fully scrolled away. relevanceScrollView must be called
 * before any animation starts, because every frame uses mTarget.
 */
package com.dalrirel.xqd.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;

public class FaceToolBarLayout extends FrameLayout {

  View mMore;
  View mFace;
  int mHeight;

  private Scroller mScroller;

  private ValueAnimator animator = new ValueAnimator();

  RecyclerView mTarget;

  private boolean isShow = false;
  private boolean isAnima = false;

  private int mSpaceSize;
  /**
   * Holds the space size at the previous frame. Every animation start resets it to mSpaceSize, so
   * the first frame's delta is measured from the current value.
   */
  int last;

  public FaceToolBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public FaceToolBarLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FaceToolBarLayout(Context context) {
    super(context);
    init();
  }

  /**
   * msg.what carries the scroll distance and msg.obj the RecyclerView to scroll.
   */
  private static Handler mHandler = new DelayHandler();

  public static class DelayHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      ((RecyclerView) msg.obj).scrollBy(0, msg.what);
    }
  }

  private void init() {

    mScroller = new Scroller(getContext());

    mHeight = UnitUtils.dp2px(212);

    animator.setDuration(250);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        mSpaceSize = (Integer) animation.getAnimatedValue();
        mTarget.requestLayout();
        // Example: animating 0 to 636 with frames at 0, 200 and 636 gives deltas 0, 200 and 436.
        // Growing deltas are applied 50ms later through mHandler, and shrinking ones are applied
        // at once.
        int detal = mSpaceSize - last;
        last = mSpaceSize;

        if (detal != 0) {
          if (detal > 0) {
            Message msg = Message.obtain(mHandler, detal, FaceToolBarLayout.this.mTarget);
            mHandler.sendMessageDelayed(msg, 50);
          } else {
            mTarget.scrollBy(0, detal);
          }
        }
      }
    });

    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        isAnima = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        isAnima = false;
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  public void relevanceScrollView(View view) {
    mTarget = (RecyclerView) view;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mMore = findViewById(R.id.morelayout);
    mFace = findViewById(R.id.facelayout);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Height is measured UNSPECIFIED so the panels take their natural height whatever space the
    // parent offers.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
  }

  @Override
  public void computeScroll() {
    if (mScroller.computeScrollOffset()) {
      // The scroller's X track drives mMore's vertical scroll and its Y track drives mFace's, so
      // one Scroller moves both panels in opposite directions.
      int y = mScroller.getCurrX();
      int y1 = mScroller.getCurrY();

      mMore.scrollTo(0, y);
      mFace.scrollTo(0, y1);
      invalidate();
    } else {
      // A panel left at scrollY -mHeight has slid fully out, so it is removed from layout.
      if (mMore.getScrollY() == -mHeight) {
        mMore.setVisibility(View.GONE);
      }
      if (mFace.getScrollY() == -mHeight) {
        mFace.setVisibility(View.GONE);
      }
    }
  }

  public void moreClick() {

    if (isShow) {
      if (mMore.getVisibility() == View.VISIBLE) {
        hide();
      } else {
        mMore.setVisibility(View.VISIBLE);
        // X runs from -mHeight to 0, bringing mMore into place, while Y runs from 0 to -mHeight,
        // pushing mFace out. computeScroll then hides mFace.
        mScroller.startScroll(-mHeight, 0, mHeight, -mHeight, 220);
        invalidate();
      }
    } else {
      // When the bar is not shown, the chosen panel is reset to scroll 0 and the other one is
      // hidden before the space opens.
      if (mMore.getVisibility() == View.GONE) {
        mMore.setVisibility(View.VISIBLE);
        mMore.scrollTo(0, 0);
      }
      mFace.setVisibility(GONE);
      show();
    }
  }

  public void faceClick() {
    if (isShow) {
      if (mFace.getVisibility() == View.VISIBLE) {
        hide();
      } else {
        mFace.setVisibility(View.VISIBLE);
        // This mirrors moreClick: X runs from 0 to -mHeight so mMore leaves, and Y runs from
        // -mHeight to 0 so mFace arrives.
        mScroller.startScroll(0, -mHeight, -mHeight, mHeight, 220);
        invalidate();
      }
    } else {
      if (mFace.getVisibility() == View.GONE) {
        mFace.setVisibility(View.VISIBLE);
        mFace.scrollTo(0, 0);
      }
      mMore.setVisibility(GONE);
      show();
    }
  }

  public boolean isShow() {
    return isShow;
  }

  public boolean isAniming() {
    return isAnima;
  }

  public void onImeShow(int imeHeight) {
    // The keyboard takes over the space, so the panel counts as hidden while the space animates to
    // imeHeight.
    isShow = false;
    last = mSpaceSize;
    animator.setIntValues(mSpaceSize, imeHeight);
    animator.start();
  }

  public void animaTo(int to) {
    last = mSpaceSize;
    animator.setIntValues(mSpaceSize, to);
    animator.start();
  }

  public void show() {
    isShow = true;
    last = mSpaceSize;
    // The end value simplifies to mHeight.
    animator.setIntValues(mSpaceSize, mSpaceSize + (mHeight - mSpaceSize));
    animator.start();
  }

  public void hide() {
    isShow = false;
    last = mSpaceSize;
    animator.setIntValues(mSpaceSize, 0);
    animator.start();
  }

  public void hideAtOnce() {
    isShow = false;
    // Jumps straight to zero without the animator, so mTarget is neither laid out again nor
    // scrolled here.
    mSpaceSize = 0;
    requestLayout();
  }

  public int getSpaceSize() {
    return mSpaceSize;
  }

  public interface AnimaFinishListener {
    void onAnimaFinish();
  }
}
