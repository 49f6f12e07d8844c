/*
 * Shows the user's own workflows and their pending workflows in one ExpandableListView, under a
 * header with buttons that start a workflow or open the initiated and processed lists.
 * onActivityCreated builds the single list request and hands it to a LayoutHappen. Its run()
 * drives pull-to-refresh and the two-minute staleness checks, while skip handling and returning
 * from a web page execute its request directly. Every response goes through mCallback, which fills
 * the adapter, expands all groups and ends the refresh spinner. Detail and start screens open in
 * WebViewActivity with CODE_BROWSE. mLayoutHappen stays null until onActivityCreated, so
 * refreshWorkFlow and performSkipInfo check it first.
 */
package com.dalrirel.xqd.ui.bmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestController;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.base.core.push.bean.SkipInfo;
import com.dalrirel.xqd.rubbish.bean.WorkFlowRequest;
import com.dalrirel.xqd.ui.bmp.activity.MyInitiatorWorkflowActivity;
import com.dalrirel.xqd.ui.bmp.activity.MyProcessedWorkflowActivity;
import com.dalrirel.xqd.ui.bmp.adapter.BmpListAdapter;
import com.dalrirel.xqd.ui.bmp.bean.MyWorkflow;
import com.dalrirel.xqd.ui.bmp.bean.WaitProcessWorkflow;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.widget.AppBar;

import java.util.ArrayList;

import okhttp3.Headers;

public class FragmentBPM extends BaseFragment {

    private AppBar mAppBar;

    private SwipeRefreshLayout mRefreshLayout;

    private ExpandableListView mLv;

    private BmpListAdapter mAdapter;

    private LayoutHappen mLayoutHappen;

    private HTTP mHttp = new HTTP(true);

    /**
     * Request code for every WebViewActivity launch here; onActivityResult reloads only when a
     * screen started with it returns RESULT_OK.
     */
    public static final int CODE_BROWSE = 100;

    @Override
    public MainActivity act() {
        // The cast assumes the fragment is hosted by MainActivity; with any other host, every
        // act() call throws ClassCastException.
        return (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgm_main_bpm, container, false);
        mAppBar = (AppBar) view.findViewById(R.id.appbar);
        mAppBar.setTitle(R.string.bpmx);
        mAdapter = new BmpListAdapter(act());
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshview);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mLv = (ExpandableListView) view.findViewById(R.id.lv);
        mLv.setOnGroupClickListener(mGroupClick);
        mLv.setOnChildClickListener(mChildClick);
        // The header holds the three buttons wired to mClick and is added with isSelectable false,
        // so it is not treated as a selectable row.
        mLv.addHeaderView(createAndInitHeaderView(), null, false);
        mLv.setAdapter(mAdapter);
        return view;
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshWorkFlow();
        }
    };

    private ObjectCallback<WorkFlowRequest> mCallback = new ObjectCallback<WorkFlowRequest>(WorkFlowRequest.class) {
        @Override
        public void onSuccess(Headers headers, WorkFlowRequest result, boolean isCache, Object... extra) {
            // Missing lists are replaced with empty ones, so the adapter always receives two
            // non-null lists and an absent section simply counts as empty.
            if (result.myMobleWorkflowList == null)
                result.myMobleWorkflowList = new ArrayList<>();
            if (result.workflowProcessForMobleProcess == null)
                result.workflowProcessForMobleProcess = new ArrayList<>();
            mAdapter.setData(result);
            // With no groups the empty tip is shown. Otherwise every group is expanded here,
            // because mGroupClick stops the user from expanding or collapsing them.
            if(mAdapter.getGroupCount() <= 0)
                mLayoutHappen.setEmpty(true, "暂无待办流程");
            else {

                for(int i = 0; i < mAdapter.getGroupCount(); i++){

                    mLv.expandGroup(i);
                }
                mLayoutHappen.cancelEmpty();
            }
            // The spinner is ended on both success and failure, so a pull-to-refresh stops
            // spinning even when the request fails.
            setRefreshComplete();
        }

        @Override
        public void onFailure(Exception e) {
            setRefreshComplete();
        }

        private void setRefreshComplete() {
            // The spinner is turned off only if it is showing, since loads also start without a
            // pull gesture.
            if (mRefreshLayout.isRefreshing())
                mRefreshLayout.setRefreshing(false);

        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // new_bmp opens the start page for a result, so a successful creation triggers a
            // reload; the two list screens are opened without a result.
            switch (v.getId()) {
                case R.id.new_bmp:
                    WebBrowseBundle wbb = new WebBrowseBundle();
                    wbb.title = "发起流程";
                    wbb.url = URL.getCreateWorkFlow();
                    Intent intent = new Intent(act(), WebViewActivity.class);
                    intent.putExtra("WebBrowseBundle", wbb);
                    startActivityForResult(intent, CODE_BROWSE);
                    break;
                case R.id.my_initiator:
                    startActivity(new Intent(act(), MyInitiatorWorkflowActivity.class));
                    break;
                case R.id.my_process:
                    startActivity(new Intent(act(), MyProcessedWorkflowActivity.class));
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This request is what performSkipInfo and onActivityResult later execute through
        // mLayoutHappen.mRequest.
        SimpleRequest request = new SimpleRequest(URL.getMyWorkFlow(), mCallback, true);
        // getView() is non-null here because onCreateView returned a view. The LayoutHappen is
        // built around the content_empty container, where setEmpty shows its tips, and run() is
        // called right away.
        mLayoutHappen = new LayoutHappen(mHttp, request, (ViewGroup) getView().findViewById(R.id.content_empty)).run();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, page select and page click all go through the same two-minute check, so
        // returning to this tab refreshes only stale data.
        checkTooLongNoRefresh();
    }

    @Override
    public void onPageSelete() {
        checkTooLongNoRefresh();
    }

    @Override
    public void onPageClick() {
        checkTooLongNoRefresh();
    }

    private long mLastRefreshTime;

    /**
     * Refreshes when more than 120 * 1000 = 120000 ms have passed since the last run, so a check
     * 90 s after a refresh does nothing. mLastRefreshTime starts at 0, so the first check that
     * reaches a ready view always refreshes.
     */
    private void checkTooLongNoRefresh(){
        long time = System.currentTimeMillis();
        if(time - mLastRefreshTime > 120 * 1000){//超过2分钟刷新一下
            refreshWorkFlow();
        }
    }

    public void refreshWorkFlow(){
        // Before onActivityCreated, or after the view is gone, there is nothing to load into.
        // Returning early also leaves mLastRefreshTime unchanged, so the next check tries again.
        if(getView() == null || mLayoutHappen == null)
            return;
        mLayoutHappen.run();
        // The timestamp is taken when the load starts, not when it finishes.
        mLastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void performSkipInfo(SkipInfo skip) {
        //没有请求在进行时重新请求一次
        if((mRequestController == null || !mRequestController.isRunning()) && mHttp != null && mLayoutHappen != null)
            mRequestController = mHttp.execute(mLayoutHappen.mRequest);
    }

    private View createAndInitHeaderView() {
        View header = View.inflate(act(), R.layout.layout_bpm_header, null);
        header.findViewById(R.id.new_bmp).setOnClickListener(mClick);
        header.findViewById(R.id.my_initiator).setOnClickListener(mClick);
        header.findViewById(R.id.my_process).setOnClickListener(mClick);
        return header;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a web page reports success, both this list and the main activity's data (via
        // refreshDateIfNeed) are reloaded.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_BROWSE) {
            mHttp.execute(mLayoutHappen.mRequest);
            act().refreshDateIfNeed();
        }

    }

    private RequestController mRequestController;

    private ExpandableListView.OnChildClickListener mChildClick = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The group type picks the backing list: childPosition indexes mWorkflow for the
            // user's own workflows and mWaitProcess for every other group type.
            int type = mAdapter.getGroupType(groupPosition);
            if(type == BmpListAdapter.TYPE_MY_WORKFLOW){
                MyWorkflow mwf = mAdapter.mWorkflow.get(childPosition);
                WebBrowseBundle bundle = new WebBrowseBundle();
                bundle.title = "流程详情";
                bundle.url = URL.getWorkFlowDetail(mwf.id);
                Intent intent = new Intent(act(), WebViewActivity.class);
                intent.putExtra("WebBrowseBundle", bundle);
                startActivityForResult(intent, CODE_BROWSE);

            }else {
                WaitProcessWorkflow wpwf = mAdapter.mWaitProcess.get(childPosition);
                WebBrowseBundle bundle = new WebBrowseBundle();
                bundle.title = "待办流程";
                // A pending item needs both its id and its taskId in the URL, while an own
                // workflow needs only its id.
                bundle.url = URL.getWebWaitProcessWorkFlow(wpwf.id, wpwf.taskId);
                Intent intent = new Intent(act(), WebViewActivity.class);
                intent.putExtra("WebBrowseBundle", bundle);
                startActivityForResult(intent, CODE_BROWSE);
            }
            return true;
        }
    };

    private ExpandableListView.OnGroupClickListener mGroupClick = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes group taps, so groups stay as the success callback expanded
            // them.
            return true;
        }
    };

}
