/*
 * Plan list tab for plans already approved. It matches the evaluated tab except for its URL, label
 * and empty text. It also sets the show_add_temp_task extra when it opens the plan detail screen.
 */
package com.dalrirel.xqd.ui.operatecontrol.fragment;

import android.content.Intent;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.activity.PlanDetailActivity;
import com.dalrirel.xqd.ui.myzone.bean.Plan;

public class AlreadlySPFragment extends BasePlanControlFragment {

    @Override
    public SimpleRequest getRequest(int page) {
        // Page 1 or below starts a fresh list; the shared callback appends later pages.
        return new SimpleRequest(URL.getAlreadySpPlan(page), mRequestCallback, page <= 1);
    }

    @Override
    public int getItemStatusColor() {
        return getResources().getColor(R.color.c1c83c6);
    }

    @Override
    public String getItemStatusTxt() {
        return "已审批";
    }

    @Override
    public void performItemClick(Plan plan) {
        Intent intent = new Intent(mAct, PlanDetailActivity.class);
        // This extra is the only change from the evaluated tab's click handling; the detail screen
        // still opens with canControl false.
        intent.putExtra("show_add_temp_task", true);
        intent.putExtra("canControl", false);
        intent.putExtra("planId", plan.id);
        startActivity(intent);
    }

    @Override
    public String getEmptyTipsString() {
        return "暂无已审批任务";
    }
}
