/*
 * Plan list tab for plans already evaluated. It gives the shared list fragment its page URL,
 * status colour, status label and empty-list text. Tapping a row opens the plan detail screen with
 * control turned off.
 */
package com.dalrirel.xqd.ui.operatecontrol.fragment;

import android.content.Intent;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.activity.PlanDetailActivity;
import com.dalrirel.xqd.ui.myzone.bean.Plan;

public class AlreadlyPJFragment extends BasePlanControlFragment {

    @Override
    public SimpleRequest getRequest(int page) {
        // A page of 1 or less is the same test the shared callback uses to replace the rows
        // instead of appending to them.
        return new SimpleRequest(URL.getAlreadyPjPlan(page), mRequestCallback, page <= 1);
    }

    @Override
    public int getItemStatusColor() {
        return getResources().getColor(R.color.c1c83c6);
    }

    @Override
    public String getItemStatusTxt() {
        return "已评价";
    }

    @Override
    public void performItemClick(Plan plan) {
        Intent intent = new Intent(mAct, PlanDetailActivity.class);
        // The detail screen gets canControl false and only the plan id, not the Plan object.
        intent.putExtra("canControl", false);
        intent.putExtra("planId", plan.id);
        startActivity(intent);
    }

    @Override
    public String getEmptyTipsString() {
        return "暂无已评价任务";
    }
}
