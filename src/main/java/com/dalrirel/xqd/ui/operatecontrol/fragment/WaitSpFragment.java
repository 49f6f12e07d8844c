/*
 * Plan list tab for plans awaiting approval, built like the evaluation tab. Tapping a row opens
 * PlanExamineActivity with the Plan and waits for a result. A RESULT_OK return reloads this tab
 * and the tab at mFgms[1], then tells the activity that a plan status changed.
 */
package com.dalrirel.xqd.ui.operatecontrol.fragment;

import android.app.Activity;
import android.content.Intent;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.operatecontrol.activity.PlanExamineActivity;

public class WaitSpFragment extends BasePlanControlFragment {

    @Override
    public SimpleRequest getRequest(int page) {
        return new SimpleRequest(URL.getWaiteSpPlan(page), mRequestCallback, page <= 1);
    }

    @Override
    public int getItemStatusColor() {
        return getResources().getColor(R.color.cf8be7f);
    }

    @Override
    public String getItemStatusTxt() {
        return "待审批";
    }

    @Override
    public void performItemClick(Plan plan) {
        Intent intent = new Intent(mAct, PlanExamineActivity.class);
        intent.putExtra("plan", plan);
        // 10086 is this tab's request code and is matched in onActivityResult; other codes and
        // results other than RESULT_OK are ignored.
        startActivityForResult(intent, 10086);
    }

    @Override
    public String getEmptyTipsString() {
        return "暂无待批计划";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            refreshData();
            // Slot 1 must hold a BasePlanControlFragment or the cast fails. Its refreshData
            // reloads that tab from page 1.
            BasePlanControlFragment fgm = (BasePlanControlFragment) mAct.mFgms[1];
            fgm.refreshData();
            mAct.setPlanStatusChange();
        }
    }
}
