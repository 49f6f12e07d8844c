/*
 * Shows the status-1 workflow list, with a detail page on row tap and an urge action on each row's
 * button. The action opens an input dialog and posts the typed message with the workflow id as
 * JSON. mUrgeCallback reports the outcome in a toast. The list itself reloads only after the
 * detail page returns RESULT_OK.
 */
package com.dalrirel.xqd.ui.bmp;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.bmp.bean.UrgePost;
import com.dalrirel.xqd.ui.bmp.bean.Workflow;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import okhttp3.Headers;

public class WorkflowDoingFgm extends BaseWorkflowFragment{
    @Override
    public int getStatusType() {
        return  1;
    }

    @Override
    public String getNoStringTips() {
        return "暂无在办流程";
    }

    @Override
    protected void onActionViewClick(final Workflow wf) {
        DialogUtils.showWorkfloawUrgeDialog(act(), new DialogUtils.DialogResult() {
            @Override
            public void onDialogResult(Object result) {
                // The dialog result is cast to String as the urge message; a non-String result
                // throws ClassCastException.
                String msg = (String) result;
                UrgePost up = new UrgePost(wf.id, msg);
                SimpleRequest request = new SimpleRequest(URL.getWorkFlowUrge(), mUrgeCallback);
                request.setRequestStatusListener(new WaitingDialog(act()));
                // fastjson serializes the UrgePost built from wf.id and the message into the POST
                // body.
                request.setPostJson(JSON.toJSONString(up));
                mHttp.execute(request);
            }
        });
    }

    @Override
    protected void onItemViewClick(Workflow wf) {
        WebBrowseBundle bundle = new WebBrowseBundle();
        bundle.title = "流程详情";
        bundle.url = URL.getWorkFlowDetail(wf.id);
        Intent intent = new Intent(act(), WebViewActivity.class);
        intent.putExtra("WebBrowseBundle", bundle);
        startActivityForResult(intent, 10086);
    }

    private ObjectCallback<Status> mUrgeCallback = new ObjectCallback<Status>(Status.class) {
        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
            // A false success shows the server's msg after the failure text, while a network or
            // parse failure in onFailure asks the user to try again.
            if(result.success){

                Toast.makeText(act(), "催办成功", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(act(), "催办失败," + result.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(act(), "催办失败,请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 matches the detail page launch above; the urge flow itself never reloads the list.
        if(resultCode == Activity.RESULT_OK && requestCode == 10086)
            refreshData(1);
    }
}
