/*
 * Lets the user change the weights of a plan's items and temporary tasks and returns the new
 * weights to the caller. setData merges the dl, dx and lastUnfinished lists, in that order, into
 * one item list and keeps the task list separate; EditWeightAdapter shows both. Submitting returns
 * a WeightReturn with both weight lists under KEY_WEIGHT_RETURN and RESULT_OK, but only if the
 * adapter's canCommit check passes. Otherwise a toast says the total is not 100 and the screen
 * stays open.
 */
package com.dalrirel.xqd.activity.business_management;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.adapter.EditWeightAdapter;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.bean.WeightReturn;
import com.dalrirel.xqd.rubbish.bean.PJPlanDetail;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;

import java.util.ArrayList;
import java.util.List;

public class EditWeightActivity extends BaseActivity {
    private static final String TAG = "EditWeightActivity";
    public static final String KEY_DATA = "data";
    public static final String KEY_WEIGHT_RETURN = "weight_return";

    private ListView lvEditWeight;

    private List<PlanItem> planItems;
    private List<TempTask> tempTasks;
    private EditWeightAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setData();
        setViews();
    }

    private void setViews() {
        setContentView(R.layout.activity_edit_weight);
        setSupportBack(true);
        setSupportRightTxt(true, "提交", Color.parseColor("#0bb90a"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.canCommit()) {
                    Intent data = new Intent();
                    data.putExtra(KEY_WEIGHT_RETURN,
                            new WeightReturn(adapter.getPlanWeightList(), adapter.getTaskWeightList()));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(EditWeightActivity.this, "总权数不等于100", Toast.LENGTH_SHORT).show();
                }
            }
        });
        setTitle("修改权数");
        lvEditWeight = (ListView) findViewById(R.id.lv_edit_weight);
        adapter = new EditWeightAdapter(this, planItems, tempTasks);
        lvEditWeight.setAdapter(adapter);
    }

    /**
     * The three item lists must be non-null for addAll, and their order sets the order of rows in
     * the adapter; the task list is used as given.
     */
    private void setData() {
        PJPlanDetail pjPlanDetail = (PJPlanDetail) getIntent().getSerializableExtra(KEY_DATA);
        planItems = new ArrayList<>();
        planItems.addAll(pjPlanDetail.dl);
        planItems.addAll(pjPlanDetail.dx);
        planItems.addAll(pjPlanDetail.lastUnfinished);
        tempTasks = pjPlanDetail.task;
    }
}
