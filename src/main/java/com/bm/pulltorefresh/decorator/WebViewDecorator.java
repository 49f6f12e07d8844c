/*
 * Adapts a WebView and detects only the top, by reading the web view's own vertical scroll. A
 * pull-down is allowed only when the page is scrolled to the top.
 */
package com.bm.pulltorefresh.decorator;

import android.view.View;
import android.webkit.WebView;

import com.bm.pulltorefresh.AbsPullToRefreshLayout;
import com.bm.pulltorefresh.OverScrollListener;

public class WebViewDecorator extends AbsDecorator {

	private WebView mTarget;

	public WebViewDecorator(AbsPullToRefreshLayout refreshLayout) {
		super(refreshLayout);
	}

	@Override
	public void setTarget(View view) {
		super.setTarget(view);
		mTarget = (WebView) view;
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
		// The end is never reported, so footer pulls are not started through this decorator.
		return false;
	}

	@Override
	public void regiestOverScrollListener(OverScrollListener l) {
		
	}

	
	
	
}
