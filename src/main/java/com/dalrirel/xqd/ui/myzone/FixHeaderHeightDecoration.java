package com.dalrirel.xqd.ui.myzone;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves room of a fixed height above the first row, for a bar laid over the top of the list.
 */
public class FixHeaderHeightDecoration extends RecyclerView.ItemDecoration {

	private int mHeight;

	public FixHeaderHeightDecoration setHeight(int height) {
		mHeight = height;
		return this;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.set(0, mHeight, 0, 0);
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}
}
