/*
 * Decorator with no content view to inspect: top and end are decided only from the layout's scroll
 * offset and the finger's direction, and isTarget matches no view.
 */
package com.bm.pulltorefresh.decorator;

import android.view.View;

import com.bm.pulltorefresh.OverScrollListener;

/**
 * 默认的Decorator，实际上是无效的
 *
 */
public class DefaultDecorator extends AbsDecorator {

	@Override
	public boolean isDefault() {
		return true;
	}
	
	
	@Override
	public boolean isScrollTop(int scrollY, int deltaY) {
		// For example, scrollY 0 and deltaY 5 counts as top, while scrollY 0 and deltaY -5 does
		// not.
		return scrollY < 0||(scrollY==0&&deltaY>0);
	}

	@Override
	public boolean isScrollEnd(int scrollY,int deltaY) {
		return scrollY > 0 ||(scrollY==0&&deltaY<0) ;
	}

	@Override
	public void regiestOverScrollListener(OverScrollListener l) {
	}

	@Override
	public boolean isTarget(View view) {
		return false;
	}
}
