/*
 * Holds the header and footer flags and release thresholds; both enable flags and both over-move
 * flags start true, while the support flags start false.
 */
package com.bm.pulltorefresh;

public class DecoratorConfig {
	public boolean isSupportHeader, isSupportFooter, isSupportFooterOverMove, isSupportHeaderOverMove;
	public boolean isHeaderEnable = true;
	public boolean isFooterEnable = true;
	
	public int mHeaderMaxMoveRefresh = -1; // if > 0 then release refresh.
	public int mFooterMaxMoveRefresh = -1 ; // if > 0 then release refresh.
	
	public DecoratorConfig() {
		isSupportFooterOverMove = isSupportHeaderOverMove = true;
	}
	
}
