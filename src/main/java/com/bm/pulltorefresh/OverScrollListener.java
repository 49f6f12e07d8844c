package com.bm.pulltorefresh;

/**
 * Callback for a view scrolled past its content edge.
 */
public interface OverScrollListener{
	
	/**
	 * Called when view was over scrolled.
	 */
	public void onOverScroll(int l, int r);
	
}
