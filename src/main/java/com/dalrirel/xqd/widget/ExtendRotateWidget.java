/*
 * An ImageView that flips its image between 0° and 180° about its center, either over 250ms or in
 * one millisecond. Both animations keep their final angle (fillAfter), so the icon stays flipped
 * after extend and returns after close. A view whose tag equals the literal string checked in
 * onFinishInflate starts turned 180° through setRotation.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ExtendRotateWidget extends ImageView {

  private Animation mExtend;
  private Animation mClose;


  public ExtendRotateWidget(Context context) {
    super(context);
    init();
  }

  public ExtendRotateWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ExtendRotateWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    mExtend = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    mClose = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    mExtend.setDuration(250);
    mClose.setDuration(250);
    mExtend.setFillAfter(true);
    mClose.setFillAfter(true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if ("展开".equals(getTag())) {
      setRotation(180);
    }
  }

  public void extendRightKnow() {
    // A 1ms duration makes the flip effectively instant. extend and close set 250ms back because
    // they share the same animation objects.
    mExtend.setDuration(1);
    startAnimation(mExtend);
  }

  public void closeRightKnow() {
    mClose.setDuration(1);
    startAnimation(mClose);
  }

  public void extend() {
    mExtend.setDuration(250);
    startAnimation(mExtend);
  }

  public void close() {
    mClose.setDuration(250);
    startAnimation(mClose);
  }

}
