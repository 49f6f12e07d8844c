/*
 * Lets the user pick one work description for a plan cycle and returns it to the caller. onCreate
 * reads the cycle type and plan id from the Intent and requests the list. A tap marks the row as
 * selected, puts it in the result under EXTRA_DATA_RETURN with RESULT_OK, and finishes. Request
 * failures, server errors and empty lists show an empty view, and tapping that view hides it and
 * requests again.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.myzone.adapter.WorkDesAdapter;
import com.dalrirel.xqd.ui.myzone.bean.WorkDesResponce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * 选择工作描述
 */
public class ChooseWorkDescriptionActivity extends BaseActivity {

    private static final String TAG = "ChooseWorkDesActivity";
    private WorkDesAdapter workDesAdapter;
    private View rlEmptyContent;
    private TextView tvMsg;
    private ListView lvWorkDes;
    /**
     * Callers set EXTRA_TYPE and EXTRA_PLAN_ID on the launching Intent and read the chosen item
     * from EXTRA_DATA_RETURN in the result.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PLAN_ID = "plan_id";
    public static final String EXTRA_DATA_RETURN = "data";
    private List<WorkDesResponce.WorkDescription> workDescriptions;
    private WorkDesResponce.WorkDescription workDescriptionSelected;
    private int type;
    private int planId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_work_description);
        setSupportBack(true);
        setTitle("工作描述");
        // When no type is given it defaults to -1, and requestData then sends nothing, so the list
        // stays empty and the empty view is not shown.
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // A planId of 0 means the "planId" parameter is left out of the request.
        planId = getIntent().getIntExtra(EXTRA_PLAN_ID, 0);

        rlEmptyContent = findViewById(R.id.content_empty);
        rlEmptyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view is hidden before retrying, and the callback shows it again if the
                // new attempt also fails or returns nothing.
                rlEmptyContent.setVisibility(View.GONE);
                requestData();
            }
        });
        tvMsg = (TextView) rlEmptyContent.findViewById(R.id.tv);

        workDescriptions = new ArrayList<>();
        lvWorkDes = (ListView) findViewById(R.id.lv_work_des);
        workDesAdapter = new WorkDesAdapter(this,workDescriptions);
        lvWorkDes.setAdapter(workDesAdapter);
        lvWorkDes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setItemChecked(position);
            }
        });
        requestData();
    }

    private void requestData(){
        if (type != -1){
            // Each request uses a new HTTP instance. For example, type 2 with planId 15 sends
            // planCycle=2 and planId=15 as a GET request.
            HTTP http = new HTTP(false);
            Map<String, String> params = new HashMap<>();
            params.put("planCycle", String.valueOf(type));
            if (planId != 0) params.put("planId", String.valueOf(planId));
            http.request(URL.getWorkDesUrl(), "GET", params, callback);
        }
    }


    private ObjectCallback<WorkDesResponce> callback = new ObjectCallback<WorkDesResponce>(WorkDesResponce.class) {
        @Override
        public void onSuccess(Headers headers, WorkDesResponce result, boolean isCache, Object... extra) {
            // A server-side failure shows the server's own message in the empty view.
            if (!result.isSuccess()){
                tvMsg.setText(result.getMsg());
                rlEmptyContent.setVisibility(View.VISIBLE);
            }else {
                List<WorkDesResponce.WorkDescription> data = result.getData();
                // When data is null, nothing on the screen changes.
                if (data != null){
                    if(data.isEmpty()){
                        if (rlEmptyContent.getVisibility()==View.GONE)
                            rlEmptyContent.setVisibility(View.VISIBLE);
                        tvMsg.setText("暂无数据");
                    } else {
                        if (rlEmptyContent.getVisibility() == View.VISIBLE)
                            rlEmptyContent.setVisibility(View.GONE);
                        // New items are appended to workDescriptions, the same list instance given
                        // to the adapter at construction, and then the adapter is notified.
                        workDescriptions.addAll(result.getData());
                        workDesAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            tvMsg.setText("数据请求失败，点击重试尝试");
            rlEmptyContent.setVisibility(View.VISIBLE);
            ELog.printException(TAG, e);
        }
    };

    /**
     * The previous selection is cleared first, so at most one item carries the selected flag.
     */
    private void setItemChecked(int position){
        if (workDescriptionSelected != null)
            workDescriptionSelected.setSelected(false);
        workDescriptionSelected = workDescriptions.get(position);
        workDescriptionSelected.setSelected(true);
        workDesAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        // putExtra accepts the WorkDescription object directly, so the caller receives it from the
        // result Intent under EXTRA_DATA_RETURN.
        intent.putExtra(EXTRA_DATA_RETURN, workDescriptionSelected);
        setResult(RESULT_OK, intent);
        finish();
    }

}
