/*
 * SkipInfo that opens a web-view screen, carrying a WebBrowseBundle as a Serializable extra
 * alongside the ordinary params.
 */
package com.dalrirel.xqd.base.core.push.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;

public class WebBrowseSkip extends SkipInfo{

	private WebBrowseBundle mWebBrowseBundle;
	
	/**
	 * 用于跳转到WebView的跳转信息
	 * @param skipTargetCls
	 * @param bundle
	 */
	public WebBrowseSkip(String skipTargetCls,WebBrowseBundle bundle) {
		// Params start as an empty Bundle, so everything the page needs lives in mWebBrowseBundle.
		super(skipTargetCls, new Bundle());
		mWebBrowseBundle = bundle;
	}
	
	@Override
	public void skip(BaseActivity act) {
		if(mSkipTargetCls != null){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			if(mParams != null){
				intent.putExtras(mParams);
			}
			
			// This check runs only when a class name is set; a missing bundle throws rather than
			// opening the page without data.
			if(mWebBrowseBundle == null){
				throw new RuntimeException("skip to webview but mWebBrowseBundle is null ");
			}
			// The target activity reads the page data under the key "WebBrowseBundle".
			intent.putExtra("WebBrowseBundle", mWebBrowseBundle);
			
			ComponentName componentName = new ComponentName(act.getPackageName(), mSkipTargetCls);
			intent.setComponent(componentName);
			act.startActivity(intent);
		}
	}

	/**
	 * Without this CREATOR the object would come back as a plain SkipInfo and drop the web bundle.
	 */
	public static final Parcelable.Creator<WebBrowseSkip> CREATOR = new Parcelable.Creator<WebBrowseSkip>() {
		@Override
		public WebBrowseSkip createFromParcel(Parcel source) {
			return new WebBrowseSkip(source);
		}

		@Override
		public WebBrowseSkip[] newArray(int size) {
			return new WebBrowseSkip[size];
		}
	};

	protected WebBrowseSkip(Parcel in) {
		super(in);
		// The web bundle is read after super(in) because writeToParcel writes it after the
		// parent's fields; changing the order in one place breaks unparceling.
		this.mWebBrowseBundle = (WebBrowseBundle) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeSerializable(this.mWebBrowseBundle);
	}
}
