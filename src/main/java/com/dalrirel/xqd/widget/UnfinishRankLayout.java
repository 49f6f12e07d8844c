package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirel.xqd.ui.myzone.bean.TaskUnfinishedInfo;

import java.util.ArrayList;
import java.util.List;

public class UnfinishRankLayout extends LinearLayout {

	private List<TaskUnfinishedInfo> mList;

	private int mMaxHeight;

	private boolean isKnowSize;

	private boolean isShowAnima = true;

	private boolean hasData;

	public UnfinishRankLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new ArrayList<TaskUnfinishedInfo>();
	}

	public UnfinishRankLayout(Context context) {
		super(context);
		mList = new ArrayList<TaskUnfinishedInfo>();
	}

	/**
	 * Bar height limit is this view's height minus the first and third child of the first row with
	 * vertical margins. Every row is assumed to share that layout.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ViewGroup view = (ViewGroup) getChildAt(0);
		View child1 = view.getChildAt(0);
		View child3 = view.getChildAt(2);
		MarginLayoutParams lp1 = (MarginLayoutParams) child1.getLayoutParams();
		MarginLayoutParams lp3 = (MarginLayoutParams) child3.getLayoutParams();
		int maxHeight = h - child1.getMeasuredHeight() - lp1.topMargin - lp1.bottomMargin - child3.getMeasuredHeight()
				- lp3.topMargin - lp3.bottomMargin;
		mMaxHeight = maxHeight;
		isKnowSize = true;
		// The update runs once both size and data are known, whichever arrives last.
		if (hasData) {
			doUpdate();
		}
	}

	public void setShowAnima(boolean sta) {
		isShowAnima = sta;
	}

	public void setData(List<TaskUnfinishedInfo> list) {
		mList = list;
		hasData = true;
		if (isKnowSize) {
			doUpdate();
		}
	}

	private void doUpdate() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				updateInAnima();
			}
		}, 500);
	}

	private void updateInAnima() {
		int maxCount = mList.size();
		double min = Integer.MAX_VALUE;
		double max = Integer.MIN_VALUE;
		for (TaskUnfinishedInfo uf : mList) {
			double uc = (uf.unCompletePrecent * 100);
			if (uc < min) {
				min = uc;
			}
			if (uc > max) {
				max = uc;
			}
		}
		// The range is widened by 10 on each side and clamped to 0..100, so the lowest bar is not
		// empty. Values 30 and 70 give 20..80; 30 then fills one sixth of the height.
		min = min - 10;
		max = max + 10;
		if (min < 0) {
			min = 0;
		}
		if (max > 100) {
			max = 100;
		}
		// Exactly five rows are expected, each holding label, bar and name; rows beyond the list
		// size are hidden.
		for (int i = 0; i < 5; i++) {
			ViewGroup root = (ViewGroup) getChildAt(i);
			if (i < maxCount) {
				root.setVisibility(VISIBLE);
				TextView tv = (TextView) root.getChildAt(0);
				UnfinishBar bar = (UnfinishBar) root.getChildAt(1);
				TextView name = (TextView) root.getChildAt(2);
				TaskUnfinishedInfo info = mList.get(i);
				name.setText(info.userName);
				double persent = info.unCompletePrecent * 100;
				if (isShowAnima) {
					tv.setText("0%");
					bar.setHeight((int) (mMaxHeight * ((persent - min) / (max - min))), mMaxHeight, (int) persent, tv);
					bar.animaHeight();
				} else {
					int barH = (int) (mMaxHeight * ((persent - min) / (max - min)));
					// Without animation the label shows the bar's share of the height; with
					// animation it ends at the raw percentage.
					String p = (int) (((float) barH / mMaxHeight) * 100) + "%";
					bar.set(barH, p, tv);
				}
			} else {
				root.setVisibility(GONE);
			}
		}
	}

}
