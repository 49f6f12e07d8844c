/*
 * Adapts a ScrollView by comparing its own scroll position with the height of its first child. The
 * top is reached at scroll 0 or less, and the end is reached when the bottom of the viewport
 * reaches the bottom of the child; a pull is allowed only at those edges.
 */
package com.bm.pulltorefresh.decorator;

import android.view.View;
import android.widget.ScrollView;

import com.bm.pulltorefresh.AbsPullToRefreshLayout;
import com.bm.pulltorefresh.OverScrollListener;

public class ScrollViewDecorator extends AbsDecorator {

	private ScrollView mTarget;
	private View mChild0;
	

	public ScrollViewDecorator(AbsPullToRefreshLayout refreshLayout) {
		super(refreshLayout);
	}

	@Override
	public void setTarget(View view) {
		super.setTarget(view);
		mTarget = (ScrollView) view;
		// The child is captured once, so the ScrollView must already hold its child when set as
		// target.
		mChild0 = mTarget.getChildAt(0);
	}

	@Override
	public boolean isDefault() {
		return false;
	}
	

	@Override
	public boolean isScrollTop(int scrollY, int deltaY) {
		final int sy = mTarget.getScrollY();
		return sy <= 0&&(scrollY < 0||(scrollY==0&&deltaY>0));
	}

	@Override
	public boolean isScrollEnd(int scrollY, int deltaY) {
		final int sy = mTarget.getScrollY();
		// For example, a 2000-pixel child in an 800-pixel view counts as the end from scroll 1200
		// onward.
		return sy + mTarget.getHeight() >= mChild0.getHeight() && (scrollY > 0||(scrollY==0&&deltaY<0));
	}

	@Override
	public void regiestOverScrollListener(OverScrollListener l) {
		
	}

	
	
	
}
