/*
 * Shows the status-0 list, where tapping a row opens its draft page and the row button deletes the
 * draft after a confirm dialog. The delete request carries the draft id in its URL.
 * mDeleteCallbakc reloads page 1 only when the server reports success, so a failed delete leaves
 * the list as it is.
 */
package com.dalrirel.xqd.ui.bmp;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.bmp.bean.Workflow;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import okhttp3.Headers;

public class WorkflowDraftFgm extends BaseWorkflowFragment {
    @Override
    public int getStatusType() {
        return  0;
    }

    @Override
    public String getNoStringTips() {
        return "暂无草稿";
    }

    @Override
    protected void onItemViewClick(Workflow wf) {
        WebBrowseBundle bundle = new WebBrowseBundle();
        bundle.title = "流程草稿";
        // Drafts open through the draft URL rather than the detail URL used by the other lists.
        bundle.url = URL.getWorkFlowDraft(wf.id);
        Intent intent = new Intent(act(), WebViewActivity.class);
        intent.putExtra("WebBrowseBundle", bundle);
        startActivityForResult(intent, 10086);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == 10086)
            refreshData(1);
    }
    @Override
    protected void onActionViewClick(final Workflow wf) {
        // The delete request is sent from the dialog result callback, which captures the final wf.
        DialogUtils.showSimpleCheckDialog(act(), DialogUtils.ColorStyle.ORIGIN, "提示", "是否删除草稿？", null, new DialogUtils.DialogResult() {
            @Override
            public void onDialogResult(Object result) {
                // No body is set; the draft id travels only in the URL.
                SimpleRequest request = new SimpleRequest(URL.getDeleteWorkFlowDraft(wf.id), mDeleteCallbakc);
                request.setRequestStatusListener(new WaitingDialog(act()));
                mHttp.execute(request);
            }
        });
    }

    private ObjectCallback<Status> mDeleteCallbakc = new ObjectCallback<Status>(Status.class) {
        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {

            // Only a successful delete reloads from page 1 so the removed row disappears. A false
            // result shows the server msg, and a network failure asks the user to retry.
            if(result.success){
                Toast.makeText(act(), "删除草稿成功", Toast.LENGTH_SHORT).show();
                refreshData(1);
            }else
                Toast.makeText(act(), "删除草稿失败，" + result.msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(act(), "删除草稿失败，请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };
}
