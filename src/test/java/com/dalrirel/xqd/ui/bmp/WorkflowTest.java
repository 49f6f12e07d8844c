/*
 * Drives the workflow screens under Robolectric and checks that each list leads to the right
 * server page under Config.HOST. The workflows helper opens the workflow screen from a user's home
 * screen and waits until its expandable list has a group, so every test starts from loaded data.
 * Tests click a row or button, follow the activity that was started, and compare the URL it loaded
 * with the expected path. rowOf finds a row by the id of its Workflow item.
 */
package com.dalrirel.xqd.ui.bmp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.activity.bpm.BpmActivity;
import com.dalrirel.xqd.ui.bmp.bean.Workflow;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkflowTest {

    /**
     * Returns only once the adapter reports a group, since the group and child lookups in the
     * tests would otherwise run against an empty list; n is handed straight to home.
     */
    private static BpmActivity workflows(int n) throws Exception {
        BpmActivity bpm = follow(home(n), R.id.ll_work_flow);
        ExpandableListView lv = (ExpandableListView) bpm.findViewById(R.id.lv);
        await(() -> lv.getExpandableListAdapter().getGroupCount() > 0);
        return bpm;
    }

    /**
     * Tests treat a negative result as absent and a non-negative one as an index for getChildAt;
     * the instanceof check keeps items that are not Workflow beans from being cast.
     */
    private static int rowOf(ListView lv, long id) {
        return row(lv, o -> o instanceof Workflow && ((Workflow) o).id == id);
    }

    // J33
    @Test
    public void pendingWorkflowOpensItsProcessPage() throws Exception {
        BpmActivity bpm = workflows(2);
        ExpandableListView lv = (ExpandableListView) bpm.findViewById(R.id.lv);
        // The first group is the pending list, so child (0, 0) below is its first pending item.
        assertEquals("待办流程", lv.getExpandableListAdapter().getGroup(0));
        // A packed child position must become a flat list position before performItemClick;
        // subtracting getFirstVisiblePosition turns it into an index among the attached child
        // views.
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, 0);
        Activity web = follow(bpm);
        // The pending item 501 opens its process page with both the workflow id and its task id.
        assertEquals(Config.HOST + "/dalrirel/workflowRunningController/mobileBillProcessPage?id=501&taskId=501-0", loaded(web));
    }

    // J33: a workflow started on the web page shows up once the page reports success
    @Test
    public void startedWorkflowAppearsAfterThePageSucceeds() throws Exception {
        BpmActivity bpm = workflows(5);
        ExpandableListAdapter groups = ((ExpandableListView) bpm.findViewById(R.id.lv)).getExpandableListAdapter();
        // The button starts the web page for a result, so its intent is taken here and the same
        // intent is handed back later through receiveResult.
        bpm.findViewById(R.id.new_bmp).performClick();
        Intent open = shadowOf(bpm).getNextStartedActivityForResult().intent;
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals(Config.HOST + "/dalrirel/workflowRunningController/mobileDeployList", loaded(web));

        // what the page's form does, then its call of the bridge
        new OkHttpClient().newCall(new Request.Builder()
                .url(Config.HOST + "/dalrirel/workflowRunningController/mobileBillEditPage")
                .header("Cookie", CookiesManager.getInstance().get())
                .post(new FormBody.Builder().add("id", "0").add("deployId", "11").add("title", "采购申请")
                        .add("content", "服务器两台").add("action", "submit").build()).build()).execute().close();
        // The bridge call after the form post sets the web activity's result code, which is passed
        // to the workflow screen by hand on the next line.
        js(web, "onSuccess");
        shadowOf(bpm).receiveResult(open, shadowOf(web).getResultCode(), null);
        // groups was taken before the click, so this wait relies on the list keeping that adapter
        // while it reloads into two groups.
        await(() -> groups.getGroupCount() == 2);
        assertEquals("我的在途流程", groups.getGroup(1));
    }

    // J34
    @Test
    public void myDoingWorkflowIsUrgedAndMyDraftDeleted() throws Exception {
        BpmActivity bpm = workflows(3);
        // Opens the screen of the user's own workflows, whose tab lists page() returns by fragment
        // class.
        bpm.findViewById(R.id.my_initiator).performClick();
        Activity mine = follow(bpm);
        ListView doing = page(mine, WorkflowDoingFgm.class);
        await(() -> rowOf(doing, 501) >= 0);
        // The tips view inside the row, not the row itself, opens the urge dialog.
        doing.getChildAt(rowOf(doing, 501)).findViewById(R.id.tips).performClick();
        Dialog urge = ShadowDialog.getLatestDialog();
        ((EditText) urge.findViewById(R.id.input)).setText("请尽快审批");
        // Success of the urge is only visible through the toast, so the wait below checks its
        // text.
        urge.findViewById(R.id.ok).performClick();
        await(() -> "催办成功".equals(ShadowToast.getTextOfLatestToast()));

        ListView drafts = page(mine, WorkflowDraftFgm.class);
        await(() -> rowOf(drafts, 503) >= 0);
        drafts.getChildAt(rowOf(drafts, 503)).findViewById(R.id.tips).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> "删除草稿成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone does not prove the list changed, so the draft's absence is awaited
        // separately.
        await(() -> rowOf(drafts, 503) < 0);
    }

    // J35
    @Test
    public void handledWorkflowShowsFinishedAndOpensDetail() throws Exception {
        BpmActivity bpm = workflows(2);
        bpm.findViewById(R.id.my_process).performClick();
        Activity handled = follow(bpm);
        ListView lv = (ListView) handled.findViewById(R.id.lv);
        await(() -> rowOf(lv, 502) >= 0);
        // A finished handled workflow shows 办结 in the same tips view that other screens use as a
        // button.
        assertEquals("办结", ((TextView) lv.getChildAt(rowOf(lv, 502)).findViewById(R.id.tips)).getText().toString());
        // The same rowOf value serves as child index and adapter position, which holds only while
        // the list is scrolled to the top; a null view still reaches the item-click listener.
        lv.performItemClick(null, rowOf(lv, 502), 0);
        // The detail page takes only the workflow id, with no task id.
        assertEquals(Config.HOST + "/dalrirel/workflowRunningController/mobileBillShowPage?id=502", loaded(follow(handled)));
    }
}
