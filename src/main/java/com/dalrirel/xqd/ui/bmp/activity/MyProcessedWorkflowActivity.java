/*
 * Lists the workflows the user has handled, loaded page by page from the server. Tapping a row
 * opens that workflow's detail URL in a web view, and the row's action button can send an urge
 * request. BaseActivity's paging support asks getRequest for each page and delivers results to
 * mCallback. mCallback replaces the adapter data for the first page and appends it for later
 * pages. The urge path runs from the adapter's action button through mActionClick, a dialog, and a
 * JSON POST to mUrgeCallback, which reports the outcome in a toast.
 */
package com.dalrirel.xqd.ui.bmp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.bmp.adapter.WorkflowAdapter;
import com.dalrirel.xqd.ui.bmp.bean.UrgePost;
import com.dalrirel.xqd.ui.bmp.bean.Workflow;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.util.List;

import okhttp3.Headers;

public class MyProcessedWorkflowActivity extends BaseActivity {

    private WorkflowAdapter mAdapter;

    private ListView mLv;

    private WorkflowAdapter.ActionClickListener mActionClick = new WorkflowAdapter.ActionClickListener() {
        @Override
        public void onActionClick(final Workflow wf) {
            // A workflow with status 2 gets no dialog, so its button click does nothing; every
            // other status opens the urge dialog.
            if (wf.status != 2) {
                DialogUtils.showWorkfloawUrgeDialog(mAct, new DialogUtils.DialogResult() {
                    @Override
                    public void onDialogResult(Object result) {
                        // The dialog's result is cast to a String and posted together with the
                        // workflow id as the JSON body.
                        final String str = (String) result;
                        final UrgePost up = new UrgePost(wf.id, str);
                        SimpleRequest request = new SimpleRequest(URL.getWorkFlowUrge(), mUrgeCallback);
                        // The waiting dialog is attached as the request's status listener, tied to
                        // this request only.
                        request.setRequestStatusListener(new WaitingDialog(mAct));
                        request.setPostJson(JSON.toJSONString(up));
                        mHttp.execute(request);
                    }
                });
            }
        }
    };

    private ObjectCallback<Status> mUrgeCallback = new ObjectCallback<Status>(Status.class) {
        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
            // A reply that arrives but has success false shows the server's msg. Transport errors
            // go to onFailure instead, which shows a retry hint.
            if (result.success) {
                Toast.makeText(mAct, "催办成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mAct, "催办失败," + result.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mAct, "催办失败,请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_process_workflow);
        setSupportBack(true);
        setTitle("我经办的");

        mAdapter = new WorkflowAdapter(mAct);
        // TYPE_MY_DO makes each row's button label and visible fields depend on the workflow's
        // status.
        mAdapter.setType(WorkflowAdapter.TYPE_MY_DO);
        mAdapter.setOnActionClickListener(mActionClick);
        mLv = (ListView) findViewById(R.id.lv);
        // Passing false makes the footer unselectable. It is added before setAdapter, which older
        // ListView versions require.
        mLv.addFooterView(createAndInitFooterView(), null, false);
        mLv.setOnItemClickListener(mItemClick);
        mLv.setAdapter(mAdapter);
        setUseRefreshDelegate();

        // Loads the first page through the layout helper.
        requestWithLayoutHappen(1);
    }

    @Override
    public SimpleRequest getRequest(int page) {
        // The third argument is true only for the first page.
        SimpleRequest request = new SimpleRequest(URL.getWorkFlowMyProcess(page), mCallback, page <= 1);
        return request;
    }

    @Override
    public PagingListCallback getRequestCallback() {
        return mCallback;
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer is not selectable and sits after all the data rows, so a clicked position
            // always maps to an adapter item.
            Workflow wf = mAdapter.getItem(position);
            WebBrowseBundle bundle = new WebBrowseBundle();
            bundle.title = "流程详情";
            bundle.url = URL.getWorkFlowDetail(wf.id);
            Intent intent = new Intent(mAct, WebViewActivity.class);
            intent.putExtra("WebBrowseBundle", bundle);
            startActivity(intent);
        }
    };


    private PagingListCallback<Workflow> mCallback = new PagingListCallback<Workflow>(Workflow.class) {
        @Override
        public void onSuccess(Headers headers, List<Workflow> result, boolean isCache, Object... extra) {
            // extra[0] carries the page number this response belongs to and is unboxed to int.
            int current = (int) extra[0];
            // Page 1 (or below) replaces the list, for example on refresh; page 3 would append to
            // the rows already shown.
            if (current <= 1) {
                mAdapter.setData(result);
            } else {
                mAdapter.addData(result);
            }

            // Checked after merging, so the empty state only appears when no page has produced any
            // rows.
            if (mAdapter.isEmpty()) {
                mLayoutHappen.setEmpty(true, "暂无经办流程");
            }
        }

        @Override
        public void onFailure(Exception e) {

        }
    };
}
