/*
 * Picks the Decorator that tracks scrolling for a pull target by its runtime type, and falls back
 * to DefaultDecorator for anything not matched.
 */
package com.bm.pulltorefresh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerViewEx;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bm.pulltorefresh.decorator.AbsListViewDecorator;
import com.bm.pulltorefresh.decorator.Decorator;
import com.bm.pulltorefresh.decorator.DefaultDecorator;
import com.bm.pulltorefresh.decorator.ListViewDecortor;
import com.bm.pulltorefresh.decorator.ScrollViewDecorator;
import com.bm.pulltorefresh.decorator.WebViewDecorator;

public class ScrollWatcherFactory {

	private boolean isAllSupport = false;
	
	public Decorator getDefault() {
		return new DefaultDecorator();
	}

	public Decorator newInstance(AbsPullToRefreshLayout refresh, View target) {
		Decorator decorator;
		// Order matters here: ListView is tested before AbsListView because a ListView is also an
		// AbsListView and gets its own decorator.
		if (target instanceof WebView) {
			decorator = new WebViewDecorator(refresh);
			((WebViewDecorator) decorator).setTarget(target);
		} else if (target instanceof ScrollView) {
			decorator = new ScrollViewDecorator(refresh);
			((ScrollViewDecorator) decorator).setTarget(target);
		} else if (target instanceof ListView) {
			decorator = new ListViewDecortor(refresh);
			((ListViewDecortor) decorator).setTarget(target);
		} else if (target instanceof AbsListView) {
			decorator = new AbsListViewDecorator(refresh);
			((AbsListViewDecorator) decorator).setTarget(target);
		} else if (target instanceof RecyclerViewEx) {
			// A RecyclerViewEx serves as its own decorator, so the target itself is returned after
			// being set as its own target.
			decorator = (RecyclerViewEx) target;
			((RecyclerViewEx) decorator).setTarget(target);
		} else {
			decorator = getDefault();
		}
		return decorator;
	}

	public boolean isSupportScrollableView(View target) {
		// Accepts RecyclerView, AbsListView, WebView and ScrollView targets, or any view while
		// isAllSupport is true.
		return isAllSupport || target instanceof RecyclerView || target instanceof AbsListView || target instanceof WebView
				|| target instanceof ScrollView;
	}

}
