/*
 * Shows the status-2 workflow list from BaseWorkflowFragment with its own empty tip. Tapping a row
 * opens its detail page in WebViewActivity, and the list reloads when that page returns RESULT_OK.
 */
package com.dalrirel.xqd.ui.bmp;

import android.app.Activity;
import android.content.Intent;

import com.dalrirel.base.config.URL;
import com.dalrirel.xqd.ui.bmp.bean.Workflow;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;

public class WorkflowComplereFgm extends BaseWorkflowFragment{
    @Override
    public int getStatusType() {
        return  2;
    }

    @Override
    public String getNoStringTips() {
        return "暂无办结流程";
    }

    @Override
    protected void onItemViewClick(Workflow wf) {
        WebBrowseBundle bundle = new WebBrowseBundle();
        bundle.title = "流程详情";
        bundle.url = URL.getWorkFlowDetail(wf.id);
        Intent intent = new Intent(act(), WebViewActivity.class);
        intent.putExtra("WebBrowseBundle", bundle);
        // 10086 is the request code that onActivityResult below checks for.
        startActivityForResult(intent, 10086);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Page 1 is requested, which the base callback treats as replacing the whole list rather
        // than appending.
        if(resultCode == Activity.RESULT_OK && requestCode == 10086)
            refreshData(1);
    }
}
