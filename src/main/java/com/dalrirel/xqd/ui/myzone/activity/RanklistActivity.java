/*
 * Shows four ranking pages in a ViewPager and keeps them in step with four radio buttons that
 * initTitle places in the app bar in place of the title. Checking a button moves the pager to its
 * page, and changing the page checks the matching button. initTitle has to run before the pager is
 * set up, because it creates the buttons that onCreate checks and that onPageSelected updates. The
 * two listeners trigger each other, but calling setChecked on a button that is already checked
 * does not fire its listener again, so the loop ends there.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.myzone.adapter.RankPagerAdapter;

public class RanklistActivity extends BaseActivity {
	
	private RadioButton rbJx;
	private RadioButton rbCx;
	private RadioButton rbSx;
	private RadioButton rbXt;
	
	private ViewPager mPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_unfinish_rank_detail);
		setSupportBack(true);
		initTitle();
		mPager = (ViewPager) findViewById(R.id.pager);
		// The gap between pages is 10 scaled by Config.DENSITY; with a density of 2.0 it is 20 px.
		mPager.setPageMargin((int) (10 * Config.DENSITY));
		mPager.addOnPageChangeListener(mPagerChange);
		mPager.setAdapter(new RankPagerAdapter(getFragmentManager()));
		
		// Checking the first button moves the pager to page 0 through mCheckChange, so this line
		// needs the adapter set just above and rbJx assigned by initTitle.
		rbJx.setChecked(true);
	}
	
	private void initTitle() {
		RelativeLayout appbarContent = (RelativeLayout) findViewById(R.id.appbar_content);
		TextView title = (TextView) appbarContent.findViewById(R.id.title);
		// The header reuses the title's RelativeLayout params, so it takes the title's place once
		// the title is removed below.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
		View view = LayoutInflater.from(this).inflate(R.layout.layout_rank_list_header, null, false);
		view.setLayoutParams(params);
		
		rbJx = (RadioButton) view.findViewById(R.id.rb_jx);
		rbCx = (RadioButton) view.findViewById(R.id.rb_cx);
		rbSx = (RadioButton) view.findViewById(R.id.rb_sx);
		rbXt = (RadioButton) view.findViewById(R.id.rb_xt);
		rbJx.setOnCheckedChangeListener(mCheckChange);
		rbCx.setOnCheckedChangeListener(mCheckChange);
		rbSx.setOnCheckedChangeListener(mCheckChange);
		rbXt.setOnCheckedChangeListener(mCheckChange);
		
		appbarContent.removeView(title);
		appbarContent.addView(view);
	}
	
	private ViewPager.OnPageChangeListener mPagerChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int item) {
			// Positions other than 0 to 3 match no case and leave every button unchanged.
			switch(item){
			case 0:
				rbJx.setChecked(true);
				break;
			case 1:
				rbCx.setChecked(true);
				break;
			case 2:
				rbSx.setChecked(true);
				break;
			case 3:
				rbXt.setChecked(true);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}};
		
	
	private CompoundButton.OnCheckedChangeListener mCheckChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isCheck) {
			// A callback with isCheck false is ignored, so only a newly checked button moves the
			// pager.
			if(isCheck){
				switch (v.getId()) {
				case R.id.rb_jx:
					mPager.setCurrentItem(0);
					break;
				case R.id.rb_cx:
					mPager.setCurrentItem(1);
					break;
				case R.id.rb_sx:
					mPager.setCurrentItem(2);
					break;
				case R.id.rb_xt:
					mPager.setCurrentItem(3);
					break;
				}
			}
		}
	};
	
}
