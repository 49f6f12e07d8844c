package com.bm.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bm.pulltorefresh.OverScrollListener;

/**
 * A ListView that reports when a fling runs into its top or bottom edge, so the refresh layout can
 * carry the rest of the fling on as a bounce.
 */
public class XListView extends ListView {

	private OverScrollListener mOverScrollListener;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnOverScrollListener(OverScrollListener l) {
		mOverScrollListener = l;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only a fling reaching the edge is passed on. deltaY is the distance the fling overshot in
		// this frame: negative at the top, positive at the bottom. Touch drags are left to the
		// refresh layout, which handles them itself.
		if (!isTouchEvent && deltaY != 0 && mOverScrollListener != null) {
			mOverScrollListener.onOverScroll(deltaX, deltaY);
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}
}
