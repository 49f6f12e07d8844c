/*
 * Parcelable navigation target made of an activity class name plus extras, so it can ride inside
 * an Intent as the skipInfo extra and be carried out later by calling skip on an activity.
 */
package com.dalrirel.xqd.base.core.push.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalrirel.xqd.base.BaseActivity;

public class SkipInfo implements Parcelable{

	public  String mSkipTargetCls;//跳转目标Acitvity全限定名
	public Bundle mParams;//参数
	
	
	public SkipInfo(String skipTargetCls, Bundle params) {
		mSkipTargetCls = skipTargetCls;
		mParams = params;
	}
	
	
	
	/**
	 * A null class name turns this into a no-op; the component is resolved inside the calling
	 * activity's package, and the extras are copied onto an ACTION_MAIN intent.
	 */
	public void skip(BaseActivity act){
		if(mSkipTargetCls != null){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			if(mParams != null){
				intent.putExtras(mParams);
			}
			ComponentName componentName = new ComponentName(act.getPackageName(), mSkipTargetCls);
			intent.setComponent(componentName);
			act.startActivity(intent);
		}
	}
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mSkipTargetCls);
		dest.writeBundle(this.mParams);
	}

	public static final Creator<SkipInfo> CREATOR = new Creator<SkipInfo>() {
		@Override
		public SkipInfo createFromParcel(Parcel source) {
			return new SkipInfo(source);
		}

		@Override
		public SkipInfo[] newArray(int size) {
			return new SkipInfo[size];
		}
	};

	protected SkipInfo(Parcel in) {
		this.mSkipTargetCls = in.readString();
		this.mParams = in.readBundle();
	}
}
