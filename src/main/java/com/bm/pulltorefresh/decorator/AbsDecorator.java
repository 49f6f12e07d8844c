/*
 * Base decorator that places a header above and a footer below the pull-to-refresh layout's
 * content and moves them by scrolling the layout itself. onMeasure records the header's and
 * footer's natural heights. onLayout then uses those heights to put the header just above the top
 * edge and the footer just below the bottom edge, and records the target's height for subclasses.
 * The parent layout must be set before header or footer views are swapped, and the config must be
 * set before either height is read.
 */
package com.bm.pulltorefresh.decorator;

import android.view.View;

import com.bm.pulltorefresh.AbsPullToRefreshLayout;
import com.bm.pulltorefresh.DecoratorConfig;

public abstract class AbsDecorator implements Decorator {
	
	/**
	 * The layout that owns this decorator; header and footer views are added to it as children,
	 * and all scrolling is applied to it.
	 */
	protected AbsPullToRefreshLayout mRefreshLayout;
	protected View mTarget;
	protected DecoratorConfig mConfig;
	
	protected View mHeaderView;
	protected View mFooterView;
	/**
	 * Natural heights recorded by onMeasure and used by onLayout, so a layout pass only places
	 * these views correctly after a measure pass.
	 */
	protected int mHeaderHeight;
	protected int mFooterHeight;
	/**
	 * Height of the target as last laid out; subclasses compare child bottoms against it to detect
	 * the end of the content.
	 */
	protected int mTargetHeight;
	
	protected boolean isHeaderVisibility;
	protected boolean isFooterVisibility;
	protected FooterMode mFooterMode = FooterMode.PULL;
	
	
	public AbsDecorator(){
		
	}
	
	public AbsDecorator(AbsPullToRefreshLayout refreshLayout){
		mRefreshLayout = refreshLayout;
	}
	
	@Override
	public void setParent(AbsPullToRefreshLayout view) {
		mRefreshLayout = view;
	}

	
	@Override
	public void setTarget(View view){
		mTarget = view;
	}
	
	@Override
	public View getTarget() {
		return mTarget;
	}
	
	@Override
	public void setConfig(DecoratorConfig config){
		this.mConfig = config;
	}
	
	@Override
	public boolean isRefreshView() {
		return false;
	}
	
	@Override
	public void setHeaderView(View headerView) {
		// Passing the current view again does nothing, which avoids a remove and re-add of the
		// same child; passing null only removes the old header.
		if(headerView!=mHeaderView){
			mRefreshLayout.removeView(this.mHeaderView);
			this.mHeaderView = headerView;
			if(mHeaderView!=null)
				mRefreshLayout.addView(mHeaderView);
		}
	}

	@Override
	public void setFooterView(View footerView) {
		if(footerView!=mFooterView){
			mRefreshLayout.removeView(mFooterView);
			this.mFooterView = footerView;
			if(mFooterView!=null)
				mRefreshLayout.addView(mFooterView);
		}
	}

	@Override
	public void removeHeaderView() {
		if(mHeaderView!=null){
			mRefreshLayout.removeView(this.mHeaderView);
		}
	}

	@Override
	public void removeFooterView() {
		if(mFooterView!=null){
			mRefreshLayout.removeView(mFooterView);
		}
	}
	
	@Override
	public int getHeaderHeight() {
		// A positive configured maximum overrides the measured height: with a max of 200 the
		// result is 200, and with 0 it falls back to a measured 120.
		return mConfig.mHeaderMaxMoveRefresh<=0?mHeaderHeight:mConfig.mHeaderMaxMoveRefresh;
	}
	
	@Override
	public int getFooterHeight() {
		return mConfig.mFooterMaxMoveRefresh<=0?mFooterHeight:mConfig.mFooterMaxMoveRefresh;
	}
	
	@Override
	public void setFooterVisibility(boolean visibility) {
		this.isFooterVisibility = visibility;
	}
	
	@Override
	public void setHeaderVisibility(boolean visibility){
		this.isHeaderVisibility = visibility;
	}
	
	
	
	
	@Override
	public boolean needVelocty() {
		return false;
	}
	
	@Override
	public void onFling(float veloctyY) {
	}
	
	@Override
	public boolean isTarget(View view) {
		// Compares against the refresh layout, not against mTarget.
		return mRefreshLayout==view;
	}
	
	@Override
	public void setFooterMode(FooterMode mode) {
		this.mFooterMode = mode;
	}
	
	@Override
	public void onSizeChange(int w, int h) {
	}
	
	@Override
	public void onLayout(AbsPullToRefreshLayout group, int l, int t, int r, int b) {
		// Only the layout's width and height are used for placement, so children are positioned
		// relative to the layout's own origin.
		final int count = group.getChildCount();

		int parentLeft = l - group.getPaddingLeft();
		int parentTop = t - group.getPaddingTop();
		int parentRight = r - group.getPaddingRight();
		int parentBottom = b - group.getPaddingBottom();
		
		int width = r - l;
		int height = b - t;
		
		for (int i = 0; i < count; i++) {
			final View child = group.getChildAt(i);
			if(child==mHeaderView){
				// The header spans negative y, for example -120 to 0 for a 120-pixel header, so it
				// comes into view only when the layout is scrolled to a negative y.
				child.layout(0, -mHeaderHeight, width, 0);
			}else if(child==mFooterView){
				// The footer starts at the bottom edge, for example 800 to 900 for a 100-pixel
				// footer in an 800-pixel layout, and appears when the layout scrolls to a positive
				// y.
				child.layout(0, height, width, mFooterHeight + height);
			}else{
				child.layout(0, 0, width, height);
				if(mTarget==child)
					mTargetHeight = mTarget.getHeight();
			}
		}
		
	}
	
	@Override
	public void scrollBy(int dextalY) {
		mRefreshLayout.scrollBy(0, dextalY);
	}
	
	@Override
	public void scrollTo(int to) {
		mRefreshLayout.scrollTo(0, to);
	}
	
	@Override
	public void onMeasure(AbsPullToRefreshLayout group, int widthMeasureSpec, int heightMeasureSpec) {
		final int count = group.getChildCount();
		final int w = View.MeasureSpec.getSize(widthMeasureSpec);
		final int h = View.MeasureSpec.getSize(heightMeasureSpec);
		// With a zero width or height the layout measures itself as 0x0 and skips measuring its
		// children, so the recorded header and footer heights keep their old values.
		if(w==0||h==0){
			group.setMeasuredDimensionEx(0, 0);
			return;
		}
		
		final int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		final int hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
		for(int i = 0;count > i; i++){
			View mChildView = group.getChildAt(i);
			
			if(mChildView==mHeaderView){
				// An UNSPECIFIED height lets the header take its natural height instead of being
				// forced to the layout's height.
				mChildView.measure(wSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				mHeaderHeight = mChildView.getMeasuredHeight();
			}else if(mChildView==mFooterView){
				mChildView.measure(wSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				mFooterHeight = mChildView.getMeasuredHeight();
			}else{
				// The target and any other child fill the layout exactly.
				mChildView.measure(wSpec, hSpec);
			}
		}
		
		group.setMeasuredDimensionEx(w, h);
    }
	
    /**
     * These helpers forward to the owning layout, so subclass code can make the same calls a
     * ViewGroup would.
     */
    protected View getChildAt(int position){
    	return mRefreshLayout.getChildAt(position);
    }
    
    protected void setMeasuredDimension(int widthSpec, int heightSpec){
    	mRefreshLayout.setMeasuredDimensionEx(widthSpec, heightSpec);
    }
    
    protected int getPaddingLeft(){
    	return mRefreshLayout.getPaddingLeft();
    }
    
    protected int getPaddingRight(){
    	return mRefreshLayout.getPaddingRight();
    }
    
    protected int getPaddingBottom(){
    	return mRefreshLayout.getPaddingBottom();
    }
    
    protected int getPaddingTop(){
    	return mRefreshLayout.getPaddingTop();
    }
    
    protected int getChildCount(){
    	return mRefreshLayout.getChildCount();
    }

	@Override
	public int getScrollYEx() {
		// Reports the layout's scroll directly; negative means the header is being revealed,
		// positive means the footer is.
		return mRefreshLayout.getScrollY();
	}
    
}
