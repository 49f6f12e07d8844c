package com.bm.pulltorefresh.widget;

import android.content.Context;

/**
 * Footer row holder of ListViewDecortor. It works as HFLayout; the decorator gives it top gravity
 * and its full height as origin, so the row can collapse while the list fits and come back later.
 */
public class FHFLayout extends HFLayout {

	public FHFLayout(Context context) {
		super(context);
	}
}
