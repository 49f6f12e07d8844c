/*
 * Moves a pair of stacked children across three equal slots and cross-fades between them.
 * onFinishInflate takes child 0 as the gray view and child 1 as the white one, and onLayout puts
 * both in the middle of the first third. setPosition scrolls the content by one third of the width
 * per step, animated through the Scroller and computeScroll once the view has a width. With
 * isFirstGray set, gray shows in position 1 and white elsewhere.
 */
package com.dalrirel.xqd.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SearchFilterTips extends FrameLayout {
	
	private Scroller mScroller;
	
	private View mGray;
	
	private View mWhite;
	
	
	/**
	 * Shared fade animators created without a target; setPosition points them at the gray and
	 * white views before each start.
	 */
	private ValueAnimator in = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f); 
	
	private ValueAnimator out = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f); 
	/**
	 * Current slot; starts at 1.
	 */
	private int mPosition = 1;

	private boolean isFirstGray = true;
	
	public SearchFilterTips(Context context) {
		super(context);
		init(context);
	}

	public SearchFilterTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchFilterTips(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGray = getChildAt(0);
		mWhite = getChildAt(1);
	}
	
	public void setFirstGray(boolean firstGray) {
	    isFirstGray = firstGray;
	}
	
	private void init(Context ctx) {
		mScroller = new Scroller(ctx);
		
		in.setDuration(250);
		out.setDuration(250);
	}

	@Override
	public void computeScroll() {
		if(mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			invalidate();
		}
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        View d1 = getChildAt(0);
        View d2 = getChildAt(1);
        // Centres the children in the first third; example: width 900 and child width 100 give
        // left 150 - 50 = 100.
        int left = (w / 3) / 2 - d1.getMeasuredWidth() / 2;
        d1.layout(left, 0, left + d1.getMeasuredWidth(), d1.getMeasuredHeight());
        d2.layout(left, 0, left + d1.getMeasuredWidth(), d1.getMeasuredHeight());
    }

    public void setPosition(int position) {

		if(mPosition != position) {
			// Before the first layout the width is 0, so the scroll is applied at once using the
			// screen width and no animation runs.
			if (getWidth() > 0) {
			    // Fades happen only when leaving or entering position 1: leaving it fades white
			    // in, entering it fades gray in.
			    if (isFirstGray && mPosition == 1) {
	                in.setTarget(mWhite);
	                out.setTarget(mGray);
	                in.start();
                    out.start();
			    } else if (isFirstGray && position == 1) {
			        in.setTarget(mGray);
                    out.setTarget(mWhite);
			        in.start();
			        out.start();
			    }
				
				// Scrolls one third per slot with the sign of mPosition - position; example: width
				// 900, moving from 1 to 3 scrolls by -600, which shifts the content right.
				mScroller.startScroll(getScrollX(), 0, (mPosition - position) * getWidth() / 3, 0);					
				invalidate();
				
			} else {
				int width = getResources().getDisplayMetrics().widthPixels;
			    scrollTo((mPosition - position) * width / 3, 0);
			    
			    // Without animation the alphas are set directly; gray is shown only when
			    // isFirstGray holds and the new position is 1.
			    if (isFirstGray && position == 1) {
			        mGray.setAlpha(1f);
		    		mWhite.setAlpha(0f);
		        }
			    else {
		    		mGray.setAlpha(0f);
		    		mWhite.setAlpha(1f);		
			    }
			}
			mPosition = position;
		}
	}
}
