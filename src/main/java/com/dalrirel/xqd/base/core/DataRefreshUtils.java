/*
 * Reaches into the running MainActivity's fragment map, keyed by menu item resource id, and asks
 * an already created page to reload its data. Each method silently does nothing if the main
 * activity, the map entry or the fragment is absent.
 */
package com.dalrirel.xqd.base.core;

import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.more.FragmentMore;
import com.dalrirel.xqd.ui.myzone.FragmentMyZone;

public class DataRefreshUtils {
	
	/**
	 * 刷新我的工作界面, 如果需要
	 */
	public static void refreshMyZoneDateIfNeed() {
		MainActivity act = APP.getInstance().findMainActivity();
		if (act != null && act.getFragnents().containsKey(R.id.item_my_zone)) {
			// The cast assumes the entry under this id is a FragmentMyZone; any other type throws
			// ClassCastException.
			FragmentMyZone fm = (FragmentMyZone) act.getFragnents().get(R.id.item_my_zone);
			if (fm != null) {
				fm.refreshWaitProcessData();
			}
		}
	}
	
	/**
	 * 刷新更多界面
	 */
	public static void refreshMoreUserIcon() {
		MainActivity act = APP.getInstance().findMainActivity();
		if (act != null && act.getFragnents().containsKey(R.id.item_more)) {
			// Same lookup as above, but for the item_more entry, cast to FragmentMore.
			FragmentMore fm = (FragmentMore) act.getFragnents().get(R.id.item_more);
			if (fm != null) {
				fm.refreshUserIcon();
			}
		}
	}
	

}
