/*
 * Plan list tab for plans awaiting evaluation. Tapping a row opens PlanEvaluateActivity with the
 * whole Plan and waits for a result. On a RESULT_OK return, the tab reloads its own list, reloads
 * the tab stored at mFgms[3] in the activity, and tells the activity that a plan status changed.
 */
package com.dalrirel.xqd.ui.operatecontrol.fragment;

import android.app.Activity;
import android.content.Intent;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.operatecontrol.activity.PlanEvaluateActivity;

public class WaitPJFragment extends BasePlanControlFragment {

    @Override
    public SimpleRequest getRequest(int page) {
        return new SimpleRequest(URL.getWaitePjPlan(page), mRequestCallback, page <= 1);
    }

    @Override
    public int getItemStatusColor() {
        return getResources().getColor(R.color.cf8be7f);
    }

    @Override
    public String getItemStatusTxt() {
        return "待评价";
    }

    @Override
    public void performItemClick(Plan plan) {
        Intent intent = new Intent(mAct, PlanEvaluateActivity.class);
        intent.putExtra("plan", plan);
        // 10010 identifies this request, and onActivityResult checks for the same code.
        startActivityForResult(intent, 10010);
    }

    @Override
    public String getEmptyTipsString() {
        return "暂无待评计划";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
            // Reloads page 1 of this tab, replacing its rows.
            refreshData();
            // Slot 3 of the activity's fragment array is cast directly, so it must hold a
            // BasePlanControlFragment or the cast throws a ClassCastException.
            BasePlanControlFragment fgm = (BasePlanControlFragment) mAct.mFgms[3];
            fgm.refreshData();
            mAct.setPlanStatusChange();
        }
    }
}
