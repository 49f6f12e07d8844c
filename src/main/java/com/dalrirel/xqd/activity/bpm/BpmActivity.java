/*
 * Lists workflows in an expandable list below a header of three shortcuts, loading them through a
 * SimpleRequest that LayoutHappen runs and reruns on swipe-to-refresh. The response callback
 * normalises the result, hands it to the adapter, expands every group and toggles the empty
 * message, then stops the refresh spinner; failures only stop the spinner. Child rows and the
 * new-workflow button open WebViewActivity for result with CODE_BROWSE, and a RESULT_OK return
 * re-executes the stored request on mHttp. mHttp and mLayoutHappen are assigned at the end of
 * onCreate, and refresh and result handling depend on them.
 */
package com.dalrirel.xqd.activity.bpm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.rubbish.bean.WorkFlowRequest;
import com.dalrirel.xqd.ui.bmp.activity.MyInitiatorWorkflowActivity;
import com.dalrirel.xqd.ui.bmp.activity.MyProcessedWorkflowActivity;
import com.dalrirel.xqd.ui.bmp.adapter.BmpListAdapter;
import com.dalrirel.xqd.ui.bmp.bean.MyWorkflow;
import com.dalrirel.xqd.ui.bmp.bean.WaitProcessWorkflow;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;

import java.util.ArrayList;

import okhttp3.Headers;

public class BpmActivity extends BaseActivity {

    /**
     * 打开流程网页的请求码
     */
    public static final int CODE_BROWSE = 0;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The null check covers a pull gesture before onCreate assigns mLayoutHappen; running it
     * repeats the workflow list request.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (mLayoutHappen != null) {
                mLayoutHappen.run();
            }
        }
    };

    private BmpListAdapter adapter;

    private ExpandableListView elv;
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The group's type decides which adapter list the child position indexes:
            // TYPE_MY_WORKFLOW reads mWorkflow, any other type reads mWaitProcess.
            int type = adapter.getGroupType(groupPosition);
            if (type == BmpListAdapter.TYPE_MY_WORKFLOW) {
                MyWorkflow mwf = adapter.mWorkflow.get(childPosition);
                // 浏览流程
                WebBrowseBundle bundle = new WebBrowseBundle();
                bundle.title = "流程详情";
                bundle.url = URL.getWorkFlowDetail(mwf.id);
                Intent intent = new Intent(BpmActivity.this, WebViewActivity.class);
                // The bundle travels under the literal key "WebBrowseBundle".
                intent.putExtra("WebBrowseBundle", bundle);
                startActivityForResult(intent, CODE_BROWSE);
            } else {
                WaitProcessWorkflow wpwf = adapter.mWaitProcess.get(childPosition);
                // 待办流程
                WebBrowseBundle bundle = new WebBrowseBundle();
                bundle.title = "待办流程";
                // The pending-task page needs both the workflow id and its task id, while the
                // detail page above uses the id alone.
                bundle.url = URL.getWebWaitProcessWorkFlow(wpwf.id, wpwf.taskId);
                Intent intent = new Intent(BpmActivity.this, WebViewActivity.class);
                intent.putExtra("WebBrowseBundle", bundle);
                startActivityForResult(intent, CODE_BROWSE);
            }
            // Returning true marks the child click as handled.
            return true;
        }
    };

    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Consuming every group click stops taps from collapsing groups, so the groups
            // expanded after each load stay open.
            return true;
        }
    };
    private ObjectCallback<WorkFlowRequest> requestCallback = new ObjectCallback<WorkFlowRequest>(WorkFlowRequest.class) {
        @Override
        public void onSuccess(Headers headers, WorkFlowRequest result, boolean isCache, Object... extra) {
            // Missing lists in the response are replaced with empty ones before the result reaches
            // the adapter.
            if (result.myMobleWorkflowList == null) {
                result.myMobleWorkflowList = new ArrayList<>();
            }
            if (result.workflowProcessForMobleProcess == null) {
                result.workflowProcessForMobleProcess = new ArrayList<>();
            }
            adapter.setData(result);
            // With no groups the empty view shows a "no pending workflows" message; otherwise
            // every group is expanded, since tapping a group cannot open it.
            if (adapter.getGroupCount() <= 0) {
                mLayoutHappen.setEmpty(true, "暂无待办流程");
            } else {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    elv.expandGroup(i);
                }
                mLayoutHappen.cancelEmpty();
            }
            // Called on success and failure alike, so a pull-to-refresh spinner always stops.
            setRefreshComplete();
        }

        @Override
        public void onFailure(Exception e) {
            setRefreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpm);
        setSupportBack(true);
        setTitle(R.string.bpmx);

        adapter = new BmpListAdapter(this);

        //刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshview);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        elv = (ExpandableListView) findViewById(R.id.lv);
        elv.setOnGroupClickListener(groupClickListener);
        elv.setOnChildClickListener(childClickListener);
        // The header is added before setAdapter, which older Android versions require, and is
        // passed as not selectable.
        elv.addHeaderView(getHeaderView(),null,false);
        elv.setAdapter(adapter);

        // 请求我的流程列表
        mHttp = new HTTP(false);
        // The request is kept inside LayoutHappen so refreshes and returns from the web page can
        // reissue the same request object.
        SimpleRequest request = new SimpleRequest(URL.getMyWorkFlow(), requestCallback, true);
        // run() returns the LayoutHappen itself, so construction and the first load happen in one
        // expression.
        mLayoutHappen = new LayoutHappen(mHttp, request, (ViewGroup) findViewById(R.id.content_empty)).run();
    }

    //加入头部
    private View getHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.layout_bpm_header, null);
        view.findViewById(R.id.new_bmp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebBrowseBundle wbb = new WebBrowseBundle();
                // Opened for result with CODE_BROWSE like the child pages, so returning OK from
                // starting a workflow reloads the list.
                wbb.title = "发起流程";
                wbb.url = URL.getCreateWorkFlow();
                Intent intent = new Intent(BpmActivity.this, WebViewActivity.class);
                intent.putExtra("WebBrowseBundle", wbb);
                startActivityForResult(intent, CODE_BROWSE);
            }
        });
        view.findViewById(R.id.my_initiator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so coming back from these lists does not reload
                // this screen.
                Intent intent = new Intent(BpmActivity.this, MyInitiatorWorkflowActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_process).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BpmActivity.this, MyProcessedWorkflowActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any page opened with CODE_BROWSE that returns RESULT_OK triggers a reload: the stored
        // request runs again on mHttp so the callback refills the list, and
        // DataRefreshUtils.refreshMyZoneDateIfNeed is then called.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_BROWSE) {
                // 刷新
                mHttp.execute(mLayoutHappen.mRequest);
                //设置刷新
                DataRefreshUtils.refreshMyZoneDateIfNeed();
            }
        }
    }

    private void setRefreshComplete() {
        // The check makes this a no-op when no pull is in progress.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
