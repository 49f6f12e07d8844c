/*
 * SkipInfo variant whose targets are tabs inside MainActivity rather than separate activities; it
 * keeps its own CREATOR so that it is rebuilt as this subclass after crossing a parcel and its
 * skip override still applies.
 */
package com.dalrirel.xqd.base.core.push.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;

public class MainFragmentTabkSkip extends SkipInfo {
	
	public static final Parcelable.Creator<MainFragmentTabkSkip> CREATOR = new Parcelable.Creator<MainFragmentTabkSkip>() {
		@Override
		public MainFragmentTabkSkip createFromParcel(Parcel source) {
			return new MainFragmentTabkSkip(source);
		}

		@Override
		public MainFragmentTabkSkip[] newArray(int size) {
			return new MainFragmentTabkSkip[size];
		}
	};
	
	
	public MainFragmentTabkSkip(String skipTargetCls, Bundle params) {
		super(skipTargetCls, params);
	}

	@Override
	public void skip(BaseActivity act) {
		// In MainActivity the first substring that matches picks the tab, and the tab id is passed
		// on together with this object; a FragmentBPM name, or a name matching none of the checks,
		// does nothing. In any other activity the name is started as an activity through
		// SkipInfo.skip.
		if(act instanceof MainActivity){
			MainActivity mainAct = (MainActivity)act;
			if(mSkipTargetCls.contains("FragmentMyZone")){
				mainAct.setSkipTargetTab(R.id.item_my_zone, this);
			}else if(mSkipTargetCls.contains("FragmentBPM")){
				// BPM 不切换标签页
			}else if(mSkipTargetCls.contains("FragmentEChat")){
				mainAct.setSkipTargetTab(R.id.item_echat, this);
			}else if(mSkipTargetCls.contains("FragmentMore")){
				mainAct.setSkipTargetTab(R.id.item_more, this);
			}else if(mSkipTargetCls.contains("FragmentOperateControl")){
				mainAct.setSkipTargetTab(R.id.item_operate_control, this);
			}
		}else{
			super.skip(act);
		}
	}
	
	protected MainFragmentTabkSkip(Parcel in) {
		super(in);
	}

}
