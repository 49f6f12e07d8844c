/*
 * Tracks one selected child of the grid and reports changes through a
 * SelectableGroup.OnItemSelectListener. Touch events reach the children first and then a
 * GestureDetector. Its single-tap callback selects the child under the tap, matched by X only, and
 * deselects the previous one. setSelect applies the same rules from code.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SelectableAvgGridlayout extends AvgGridlayout implements GestureDetector.OnGestureListener{

	private GestureDetector mDetector;
	
	private View mSelect;
	
	private SelectableGroup.OnItemSelectListener mListener;
	
	/**
	 * When true, tapping the already selected child toggles its selected state.
	 */
	private boolean mSeleteAngin = false;
	
	public SelectableAvgGridlayout(Context context) {
		super(context);
		init(context);
	}
	
	public SelectableAvgGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SelectableAvgGridlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setCanSeleteAngin(boolean seleteAngin) {
		this.mSeleteAngin = seleteAngin;
	}

	private void init(Context ctx) {
		mDetector = new GestureDetector(ctx, this);
	}
	
	public void setOnItemSelectListener(SelectableGroup.OnItemSelectListener l) {
		this.mListener = l;
	}
	
	/**
	 * Deselecting reports the view even if it is not the tracked selection, and clears the
	 * tracking only when it is; selecting another view reports the old one as deselected first.
	 */
	public void setSelect(View view, boolean select) {
		if(!select) {
			doCallback(view, select);
			if(view == mSelect) {
				mSelect = null;
			}
			return;
		}
		
		if(view == mSelect) {
			doCallback(view, select);
		} else {
			doCallback(mSelect, false);
			doCallback(view, select);
			mSelect = view;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see each event before the detector, and true is returned so the whole gesture
		// keeps arriving.
		super.dispatchTouchEvent(ev);
		mDetector.onTouchEvent(ev);
		return true;
	}
	
	// 只判断横向位置
	private boolean isTouchInView(View v, MotionEvent ev) {
		// A child matches when X lies within its left and right edges, inclusive; onSingleTapUp
		// takes the first match in child order.
		float x = ev.getX();
		return x >= v.getLeft()
				&& x <= v.getRight();
	}
	
	private void doCallback(View v, boolean isSelect) {
		// Null is skipped, so the first selection, with nothing tracked yet, reports only the new
		// view.
		if(v != null) {
			v.setSelected(isSelect);
			if(mListener != null) {
				mListener.onSelect(v, isSelect);
			}
		}		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean handle = false;
		int count = getChildCount();
		for(int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if(isTouchInView(v, e)) {
				handle = true;
				// A tap on the current selection optionally toggles it and then reports
				// onSelectClick; a tap on another child moves the selection there.
				if(mSelect == v) {
				    if(mSeleteAngin) {
				        doCallback(v, !v.isSelected());
				    }
					
					if(mListener != null) {
						mListener.onSelectClick(v);
					}
				} else {
					doCallback(mSelect, false);
					doCallback(v, true);
					mSelect = v;
				}
				break;
			}
		}
		
		return handle;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

}
