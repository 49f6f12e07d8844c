/*
 * Stacks three children top to bottom and sizes child1 from what child2 and child3 leave. With
 * room to spare, child1 takes half the height left after child2; otherwise it takes whatever
 * child2 and child3 leave, so child2 rises as child3's layout height grows. A logo can fade as
 * child3 grows, which onIMEShow turns on when the keyboard leaves too little room. On API 18 and
 * below with the keyboard shown, a separate measure pins child2 near the bottom and hides child1.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;

public class LoginLayout extends ViewGroup {
  View child1;
  View child2;
  AllAnimaHeightLinearLayout child3;

  boolean isImeShow;

  public LoginLayout(Context context) {
    super(context);
  }

  public LoginLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setIMEShow(boolean imeShow) {
    isImeShow = imeShow;
    requestLayout();
  }

  ImageView logo;

  boolean enableLogoAlpha;
  int maxHeight;

  public void onIMEShow(int imeHeight) {
    // The logo needs 1.5 times its height, and fading turns on when the space left above the
    // keyboard is smaller. Measured sizes must already exist, so call this after a measure pass.
    // Example: a 1920px layout with child2 at 800 and an 800px keyboard leaves 320, while a 300px
    // logo needs 450, so fading turns on.
    int logoh = (int) (logo.getMeasuredHeight() * 1.5f);

    int child2height = getChildAt(1).getMeasuredHeight();
    int herght = getMeasuredHeight() - child2height - imeHeight;
    enableLogoAlpha = herght < logoh;
    if (enableLogoAlpha) {
      // Fading reaches zero when child3's height equals the keyboard height.
      maxHeight = imeHeight;
    } else {
      logo.setAlpha(1f);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    logo = (ImageView) findViewById(R.id.logo_img);
    child1 = getChildAt(0);
    child2 = getChildAt(1);
    child3 = (AllAnimaHeightLinearLayout) getChildAt(2);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (isImeShow && Build.VERSION.SDK_INT <= 18) {
      measure18UnderOnShow(widthMeasureSpec, heightMeasureSpec);
    } else {
      // Restores child1, which the API 18 path makes INVISIBLE.
      child1.setVisibility(VISIBLE);
      measure19UpOrImeHide(widthMeasureSpec, heightMeasureSpec);
    }
  }

  private void measure18UnderOnShow(int widthMeasureSpec, int heightMeasureSpec) {
    final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    child2.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    int padding = UnitUtils.dp2px(10);
    // child1 fills everything above child2 minus 10dp, and child3 gets zero height.
    int c1height = measuredHeight - child2.getMeasuredHeight() - padding;
    child1.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(c1height, MeasureSpec.EXACTLY));
    child3.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
    child1.setVisibility(INVISIBLE);
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  private void measure19UpOrImeHide(int widthMeasureSpec, int heightMeasureSpec) {
    final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    child2.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    // Half of the height left after child2. Example: 1920 tall with child2 at 800 gives 560; a
    // 300px child3 leaves child1 at 560, and a 700px child3 shrinks child1 to 420.
    int suplus = (measuredHeight - child2.getMeasuredHeight()) / 2;
    ViewGroup.LayoutParams layoutParams = child3.getLayoutParams();
    if (layoutParams == null) {
      layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
      child3.setLayoutParams(layoutParams);
    }
    int c3height = layoutParams.height;
    // Negative heights are the MATCH_PARENT and WRAP_CONTENT constants, so the real height comes
    // from an unconstrained measure.
    if (c3height < 0) {
      child3.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      c3height = child3.getMeasuredHeight();
    }

    if (c3height < suplus) {
      child1.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(suplus, MeasureSpec.EXACTLY));
    } else {
      int height = measuredHeight - child2.getMeasuredHeight() - c3height;
      child1.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    if (enableLogoAlpha) {
      // Example: child3 height 400 with maxHeight 800 gives alpha 0.5.
      float alpha = 1 - (float) child3.getLayoutParams().height / maxHeight;
      logo.setAlpha(alpha);
    }

    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    View child1 = getChildAt(0);
    View child2 = getChildAt(1);
    View child3 = getChildAt(2);

    // Each child spans the full width and starts at the previous child's bottom.
    child1.layout(0, 0, r - l, child1.getMeasuredHeight());
    child2.layout(0, child1.getBottom(), r - l, child1.getBottom() + child2.getMeasuredHeight());
    child3.layout(0, child2.getBottom(), r - l, child2.getBottom() + child3.getMeasuredHeight());
  }
}
