/*
 * Adapts a ListView by inserting the header and footer as list rows, wrapped in HFLayout and
 * FHFLayout. Pulling at the top grows the header row's height, and pulling at the bottom scrolls
 * the whole refresh layout. isScrollTop and isScrollEnd cache their answers in isAtTop and
 * isAtBottom, which scrollBy reads, so they must be called before each scrollBy. onScroll tracks
 * the list's position, collapses the footer when the content fits on screen, and starts a footer
 * refresh when the last row comes into view.
 */
package com.bm.pulltorefresh.decorator;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bm.pulltorefresh.AbsPullToRefreshLayout;
import com.bm.pulltorefresh.OverScrollListener;
import com.bm.pulltorefresh.widget.FHFLayout;
import com.bm.pulltorefresh.widget.HFLayout;
import com.bm.pulltorefresh.widget.XListView;

public class ListViewDecortor extends AbsDecorator implements AbsListView.OnScrollListener  {
	private static final String TAG = "ListViewDecortor";

    /**
     * These fields hide the base-class fields of the same names, so inherited methods such as
     * onLayout read the base copies, not these.
     */
    private HFLayout mHeaderView;
	private HFLayout mFooterView;
	private ListView mTarget;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private int mTotalItemCount;
	private int mBottomScroll;
	private int mTopScroll;
	private AbsListView.OnScrollListener mListener;
	private boolean isAtTop;
	private boolean isAtBottom;
	
	
	private int mPaddingLeft;
	private int mPaddingRight;
	private int mPaddingTop;
	private int mPaddingBottom;
	
	private int mHeaderHeight;
	private int mFooterHeight;
	
	public ListViewDecortor(AbsPullToRefreshLayout refreshLayout) {
		super(refreshLayout);
		// Footer refresh is driven by scrolling to the last row, not by pulling.
		mRefreshLayout.setFooterPullMode(AbsPullToRefreshLayout.FooterPullMode.AUTO);
	}

	@Override
	public void setTarget(View view) {
		super.setTarget(view);
		mTarget = (ListView) view;
		mTarget.setOnScrollListener(this);
		mTarget.setFooterDividersEnabled(true);
		mTarget.setHeaderDividersEnabled(true);
		mTarget.setOverScrollMode(AbsPullToRefreshLayout.OVER_SCROLL_NEVER);
		Log.i(TAG, "setTarget ---------------------");
		if(mTarget instanceof XListView)
			((XListView)mTarget).setOnOverScrollListener(mOverScroll);
	}
	
	
	@Override
	public void setHeaderView(View headerView) {
		if(headerView!=null){
			ListAdapter adapter = mTarget.getAdapter();
			// With header or footer rows the list hands out its own wrapper; the caller's adapter
			// is the one to reattach, or every change would wrap it once more.
			if(adapter instanceof HeaderViewListAdapter)
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			if(adapter!=null){
				// The header row is swapped while no adapter is attached, and the adapter is
				// reattached afterwards so the list builds its wrapper again with the new row.
				mTarget.setAdapter(null);
			}
			mTarget.removeHeaderView(mHeaderView);
			mHeaderView = new HFLayout(headerView.getContext());
			mHeaderView.addView(headerView);
			mTarget.addHeaderView(mHeaderView,null,false);
			if(adapter!=null){
				mTarget.setAdapter(adapter);
			}
			
			mHeaderHeight = measureViewHeight(headerView);
			// The header row starts collapsed, and bottom gravity keeps the header content
			// anchored to the row's lower edge as the row grows.
			mHeaderView.setHeight(0);
			mHeaderView.setGravity(Gravity.BOTTOM);

		}
	}
	
	@Override
	public int getHeaderHeight() {
		return mHeaderHeight;
	}
	
	@Override
	public void setFooterView(View footerView) {
		if(footerView!=null){
			mRefreshLayout.removeView(mFooterView);
			ListAdapter adapter = mTarget.getAdapter();
			if(adapter instanceof HeaderViewListAdapter)
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			if(adapter!=null){
				mTarget.setAdapter(null);
			}
			mTarget.removeFooterView(mFooterView);
			// The footer row is created at full height with top gravity; onScroll collapses it and
			// restores it as the content changes.
			mFooterView = new FHFLayout(footerView.getContext());
			mFooterView.addView(footerView);
			mTarget.addFooterView(mFooterView,null,false);
			if(adapter!=null){
				mTarget.setAdapter(adapter);
			}

			mFooterHeight = measureViewHeight(footerView);
			mFooterView.setHeight(mFooterHeight);
			mFooterView.setOriginHeight(mFooterHeight);
			mFooterView.setGravity(Gravity.TOP);
		}
	}
	
	@Override
	public int getFooterHeight() {
		return mFooterHeight;
	}
	
	private OverScrollListener mOverScroll = new OverScrollListener() {
		@Override
		public void onOverScroll(int deltaY, int veloctY) {
			if(Math.abs(veloctY)>=10){
				int velocit = veloctY*28;
				mRefreshLayout.fling(velocit,veloctY);
			}
		}
	};
	
	
	@Override
	public void onMeasure(AbsPullToRefreshLayout group, int widthMeasureSpec, int heightMeasureSpec) {
		final int count = group.getChildCount();
		final int w = View.MeasureSpec.getSize(widthMeasureSpec);
		final int h = View.MeasureSpec.getSize(heightMeasureSpec);

		final int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		
		final int hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

		for(int i = 0;count > i; i++){
			View mChildView = group.getChildAt(i);
			// Header and footer are rows inside the list, not children of the layout, so every
			// direct child receives the full size.
			mChildView.measure(wSpec, hSpec);
		}

		setMeasuredDimension(w, h);
    }
	
	
	
	/**
	 * Measuring with UNSPECIFIED in both directions gives the view's natural height before it is
	 * attached.
	 */
	private int measureViewHeight(View view){
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}


	@Override
	public boolean isDefault() {
		return false;
	}
	
	
	@Override
	public void scrollBy(int deltaY) {
		if(isAtTop){
			// Height shrinks by deltaY and is clamped at zero: a 40-pixel header with deltaY -30
			// becomes 70, with 30 becomes 10, and with 60 becomes 0.
			int h =  mHeaderView.getHeightX()-deltaY;
			if(h<0)
				h = 0;
			mHeaderView.setHeight(h);
		}else if(isAtBottom){
			mRefreshLayout.scrollBy(0, deltaY);
		}
	}
	
	@Override
	public void scrollTo(int to) {
		// A negative target is treated as header height: -150 makes the header row 150 pixels
		// tall, while a positive target scrolls the layout.
		if(to<0)
			mHeaderView.setHeight(-to);
		else
			mRefreshLayout.scrollTo(0, to);
		// Scrolling to 0 resets both the header height and the layout's scroll.
		if(to==0){
			mHeaderView.setHeight(0);
			mRefreshLayout.scrollTo(0, 0);
		}
	}
	
	@Override
	public int getScrollYEx() {
		// Header height is reported as negative scroll, so a 150-pixel header with the layout
		// unscrolled gives -150, the same sign as in the base class.
		return -mHeaderView.getHeightX()+mRefreshLayout.getScrollY();
	}
	

	@Override
	public boolean isScrollTop(int scrollY, int deltaY) {
		isAtTop = isTop(scrollY, deltaY);
		return isAtTop;
	}
	
	public boolean isTop(int scrollY,int deltaY) {
		if(mTotalItemCount > 0) {
			if(mFirstVisibleItem == 0) {
				View child = mTarget.getChildAt(0);
				int top = child.getTop();
				return top >= 0 && (scrollY < 0 || (scrollY==0&&deltaY>0));
			}
		}
		
		return false;
	}

	@Override
	public boolean isScrollEnd(int scrollY, int deltaY) {
		isAtBottom = isEnd(scrollY,deltaY);
		return isAtBottom;
	}
	
	public boolean isEnd(int scrollY, int deltaY){
		// Requires the last row to be visible and the footer row to end within the height recorded
		// by the inherited onLayout.
		return mFirstVisibleItem + mVisibleItemCount == mTotalItemCount && mFooterView.getBottom() <= mTargetHeight && (scrollY > 0||(scrollY==0&&deltaY<0));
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
		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
		this.mTotalItemCount = totalItemCount;
		
		
		// When every row fits on screen, the footer is collapsed if the first row's top plus the
		// row above the footer's bottom is shorter than the layout; for example, 0 + 600 against a
		// height of 1000 collapses it.
		if(mFooterView!=null&&mConfig.isSupportFooter){
			if(mTotalItemCount>0&&visibleItemCount==totalItemCount){
				final View firstV = mTarget.getChildAt(0);
				// The last child is skipped because, with all rows visible, it is the footer row.
				final View lastV = mTarget.getChildAt(mTarget.getChildCount()-2);
				if(firstV!=null&&lastV!=null&&lastV!=firstV){
					if(mFooterView.getHeightX()!=0){
						int visibleH = firstV.getTop()+lastV.getBottom();
						if(visibleH<mRefreshLayout.getHeight()){
							mFooterView.setHeight(0);
						}
					}
				}
			}
		}
		
		// Once the rows no longer all fit, a collapsed footer is restored to the height saved by
		// setOriginHeight.
		if(mFooterView!=null&&mFooterView.getHeightX()==0&&visibleItemCount<totalItemCount){
			mFooterView.resetOrightHeight();
		}

		// Reaching the last row of a list longer than the screen starts a footer refresh unless
		// one is already running.
		if(mFirstVisibleItem + mVisibleItemCount == mTotalItemCount && mVisibleItemCount != mTotalItemCount){
			if(!mRefreshLayout.isFooterRefreshing()){
				mRefreshLayout.makeFooterRefresh();
			}
		}else if(mRefreshLayout.isFooterRefreshFailure()){
			// After a failed refresh, the footer state is cleared only once the view has moved
			// more than two rows away from the end; for example, 50 rows with 7 visible from row
			// 40 gives 47 < 48.
			if(mFirstVisibleItem + mVisibleItemCount<mTotalItemCount-2)
				mRefreshLayout.setFooterStateNone();
		}

	}


}
