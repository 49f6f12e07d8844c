/*
 * Adapts an AbsListView as the pull-to-refresh content. It becomes the list's scroll listener,
 * records the first-visible, visible-count and total values, and forwards every callback to a
 * listener set through setOnScrollListener. isScrollTop and isScrollEnd use those recorded values
 * to decide when a pull may start. When the list is an XListView, its over-scroll is turned into a
 * fling of the refresh layout.
 */
package com.bm.pulltorefresh.decorator;

import android.view.View;
import android.widget.AbsListView;

import com.bm.pulltorefresh.AbsPullToRefreshLayout;
import com.bm.pulltorefresh.OverScrollListener;
import com.bm.pulltorefresh.widget.XListView;

public class AbsListViewDecorator extends AbsDecorator implements AbsListView.OnScrollListener, OverScrollListener {

	/**
	 * Holds the same view as the base mTarget, typed as a list so that list-only calls are
	 * available.
	 */
	private AbsListView mTarget;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private int mTotalItemCount;
	private AbsListView.OnScrollListener mListener;
	
	public AbsListViewDecorator(AbsPullToRefreshLayout refreshLayout) {
		super(refreshLayout);
	}
	

	@Override
	public void setTarget(View view) {
		super.setTarget(view);
		mTarget = (AbsListView) view;
		mTarget.setOnScrollListener(this);
		// The list's own over-scroll effect is disabled, so pulls past either edge are left to the
		// refresh layout.
		mTarget.setOverScrollMode(AbsPullToRefreshLayout.OVER_SCROLL_NEVER);
		if(mTarget instanceof XListView)
			((XListView)mTarget).setOnOverScrollListener(this);
	}
	
	public void setOnScrollListener(AbsListView.OnScrollListener listener){
		this.mListener = listener;
	}
	
	
	@Override
	public boolean needVelocty() {
		return true;
	}
	
	@Override
	public void onFling(float veloctyY) {
	}
	
	@Override
	public boolean isDefault() {
		return false;
	}
	
	@Override
	public boolean isScrollTop(int scrollY,int deltaY) {
		if(mTotalItemCount > 0) {
			if(mFirstVisibleItem == 0) {
				View child = mTarget.getChildAt(0);
				int top = child.getTop();
				// At the top only if row 0 is fully shown and either the layout is already pulled
				// down (scrollY < 0) or it is at rest while the finger moves down (deltaY > 0).
				return top >= 0 && (scrollY < 0 || (scrollY==0&&deltaY>0));
			}
		}
		
		return false;
	}

	@Override
	public boolean isScrollEnd(int scrollY,int deltaY) {
		// Requires the last row to be visible and the list to hold more rows than fit on screen;
		// for example, 20 rows with 12 visible from row 8 qualifies.
		if(mFirstVisibleItem + mVisibleItemCount == mTotalItemCount && mVisibleItemCount != mTotalItemCount) {
			final View  child = mTarget.getChildAt(mVisibleItemCount - 1);
			// mTargetHeight comes from the inherited onLayout, so the last row must end within the
			// laid-out height.
			return child.getBottom() <= mTargetHeight && (scrollY > 0||(scrollY==0&&deltaY<0));
		}
		
		return  false;
	}

	@Override
	public void regiestOverScrollListener(OverScrollListener l) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mListener!=null)
			mListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		if(mListener!=null)
			mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// The values are stored after forwarding and are read later by isScrollTop and
		// isScrollEnd.
		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
		this.mTotalItemCount = totalItemCount;
	}

	@Override
	public void onOverScroll(int deltaY, int veloctY) {
		// Small velocities are ignored; at -20 the layout is flung with -560 and -20.
		if(Math.abs(veloctY)>=10){
			int velocit = veloctY*28;
			mRefreshLayout.fling(velocit,veloctY);
		}
	}

}
