/*
 * Builds the goal detail pager: setData turns each non-empty section of an OperateGloaDetail into
 * a titled fragment, and the pager and TabScrollView read them back by position. mTitles and mFgms
 * are parallel lists filled together, so index i gives both a tab's title and its fragment. Tabs
 * appear in a fixed order (business, budget, manager, responsibility), and a missing section
 * leaves no gap. setData ends with notifyDataSetChanged so the pager recounts through getCount.
 */
package com.dalrirel.xqd.ui.operatecontrol.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;
import com.dalrirel.xqd.ui.operatecontrol.fragment.BudgetGloalFragment;
import com.dalrirel.xqd.ui.operatecontrol.fragment.BusinessGloalFragment;
import com.dalrirel.xqd.ui.operatecontrol.fragment.ManageGloalFragment;
import com.dalrirel.xqd.ui.operatecontrol.fragment.ResponsibilityFragment;
import com.dalrirel.xqd.widget.TabScrollView;

import java.util.ArrayList;
import java.util.List;

public class OperateGoalDetailPagerAdapter extends FragmentPagerAdapter implements TabScrollView.TabInterface {

    private List<String> mTitles = new ArrayList<>();
    private List<BaseFragment> mFgms = new ArrayList<>();
    /**
     * Tab text padding of 10 dp converted to pixels; at a density of 3.0 this is 30 px.
     */
    private int mPadding = (int) (10 * Config.DENSITY);
    private OperateGloaDetail mOperateGloaDetail;
    private Activity mCtx;

    public OperateGoalDetailPagerAdapter(FragmentManager fm, Activity act) {
        super(fm);
        mCtx = act;
    }

    public void setData(OperateGloaDetail operateGloaDetail) {
        this.mOperateGloaDetail = operateGloaDetail;
        // Each fragment is given its data here, before the pager ever asks for it through getItem.
        if (mOperateGloaDetail.business != null && !mOperateGloaDetail.business.isEmpty()) {
            mTitles.add("业务目标");
            BusinessGloalFragment fgm = new BusinessGloalFragment();
            fgm.inflaterWithData(this.mOperateGloaDetail.business);
            mFgms.add(fgm);
        }
        if (mOperateGloaDetail.budget != null && !mOperateGloaDetail.budget.isEmpty()) {
            mTitles.add("预算目标");
            BudgetGloalFragment fgm = new BudgetGloalFragment();
            fgm.inflaterWithData(this.mOperateGloaDetail.budget);
            mFgms.add(fgm);
        }
        if (mOperateGloaDetail.manager != null && !mOperateGloaDetail.manager.isEmpty()) {
            mTitles.add("管理目标");
            ManageGloalFragment fgm = new ManageGloalFragment();
            // The manager and responsibility fragments also receive the shared header, in
            // differing argument order.
            fgm.inflaterWithData(this.mOperateGloaDetail.manager, this.mOperateGloaDetail.header);
            mFgms.add(fgm);
        }
        if (mOperateGloaDetail.responsibility != null && !mOperateGloaDetail.responsibility.isEmpty()) {
            mTitles.add("年度考核");
            ResponsibilityFragment fgm = new ResponsibilityFragment();
            fgm.inflaterWithData(this.mOperateGloaDetail.header, this.mOperateGloaDetail.responsibility);
            mFgms.add(fgm);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below getCount, since it indexes mFgms directly.
        return mFgms.get(position);
    }

    @Override
    public View getTabView() {
        ImageView img = new ImageView(mCtx);
        img.setBackgroundColor(0xff1ab394);
        return img;
    }

    @Override
    public int getCount() {
        return mFgms.size();
    }

    @Override
    public View getTabItem(int position) {
        // Text colour comes from a ColorStateList, so it changes with the tab view's state.
        Resources res = mCtx.getResources();
        ColorStateList c = res.getColorStateList(R.color.operate_goal_tab_tv);
        TextView tv = new TextView(mCtx);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(c);
        tv.setPadding(mPadding, mPadding, mPadding, mPadding);
        tv.setText(mTitles.get(position));
        return tv;
    }

}
