/*
 * Covers the plan-control screen's four paged lists as login(2). open reaches the screen, page and
 * find look up a plan in a fragment's RecyclerView adapter, and openPlan taps that row and follows
 * the started screen. returnOk delivers a finished child screen's result code back to the list
 * screen, which should move the plan between lists. The tests cover approval, a refused send-back,
 * evaluation with a complaint deduction checked against the server, and the rule for a measured
 * item's actual value.
 */
package com.dalrirel.xqd.ui.operatecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.adapter.EvaluatePlanAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.ui.operatecontrol.activity.PlanControlActvity;
import com.dalrirel.xqd.ui.operatecontrol.adapter.PlanControlAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanControlTest {
    /**
     * Page indices into mFgms and the view pager; ALREADY_PJ is checked against the alreadly_pj
     * tab below.
     */
    static final int WAIT_SP = 0, ALREADY_SP = 1, WAIT_PJ = 2, ALREADY_PJ = 3;

    @Before
    public void manager() throws Exception {
        login(2);
    }

    private static PlanControlActvity open() throws Exception {
        return follow(main(R.id.item_operate_control), R.id.rl_business_manage);
    }

    private static PlanControlAdapter page(PlanControlActvity act, int page) {
        // Reads the RecyclerView adapter of the fragment at the given page; the fragment must
        // already have a view.
        return (PlanControlAdapter) ((RecyclerView) act.mFgms[page].getView().findViewById(R.id.lv)).getAdapter();
    }

    /**
     * A linear scan that returns -1 when the plan id is absent.
     */
    private static int find(PlanControlAdapter rows, int planId) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Plan) rows.getItem(i)).id == planId) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the plan's row and opens the screen it starts. */
    private static <T extends Activity> T openPlan(PlanControlActvity act, int page, int planId) throws Exception {
        RecyclerView lv = (RecyclerView) act.mFgms[page].getView().findViewById(R.id.lv);
        await(() -> find(page(act, page), planId) >= 0);
        // Taps clickitem inside the view holder at the plan's adapter position, which must be laid
        // out by then.
        lv.findViewHolderForAdapterPosition(find(page(act, page), planId)).itemView.findViewById(R.id.clickitem).performClick();
        return follow(act);
    }

    private static void returnOk(PlanControlActvity act, Activity done) {
        // The child screen must have finished before its result is handed back.
        assertTrue(done.isFinishing());
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        // Replays the started intent with the child's result code into the list screen, so that it
        // can refresh its lists.
        shadowOf(act).receiveResult(started, shadowOf(done).getResultCode(), null);
    }

    // J44
    @Test
    public void fourListsAndTheirTabs() throws Exception {
        PlanControlActvity act = open();
        // Waits until both the approved and the evaluated lists have loaded known plans.
        await(() -> find(page(act, ALREADY_SP), 102) >= 0 && find(page(act, ALREADY_PJ), 101) >= 0);
        assertEquals("王小明", ((Plan) page(act, ALREADY_SP).getItem(find(page(act, ALREADY_SP), 102))).userName);
        act.findViewById(R.id.alreadly_pj).performClick();
        assertEquals(ALREADY_PJ, ((ViewPager) act.findViewById(R.id.viewpager)).getCurrentItem());
    }

    // J45 (and a send-back without a reason is refused)
    @Test
    public void approvingAPlanMovesItToApproved() throws Exception {
        PlanControlActvity act = open();
        Activity examine = openPlan(act, WAIT_SP, 103);
        ListView lv = (ListView) examine.findViewById(R.id.lv);
        // Waits for data rows beyond the header.
        await(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount());

        examine.findViewById(R.id.tv_send_back).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // Pressing ok with the reason left empty must be refused with a toast.
        reason.findViewById(R.id.ok).performClick();
        assertEquals("请输入退回理由", ShadowToast.getTextOfLatestToast());
        // Dismissing the dialog makes the next getLatestDialog return the approve confirmation.
        reason.dismiss();

        examine.findViewById(R.id.tv_approve).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // After approval the examine screen finishes on its own.
        await(examine::isFinishing);
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
        returnOk(act, examine);
        // Plan 103 has to leave the waiting list and appear in the approved list.
        await(() -> find(page(act, WAIT_SP), 103) < 0 && find(page(act, ALREADY_SP), 103) >= 0);
    }

    // J46
    @Test
    public void evaluatingAPlanMovesItToEvaluated() throws Exception {
        PlanControlActvity act = open();
        Activity evaluate = openPlan(act, WAIT_PJ, 105);
        ListView lv = (ListView) evaluate.findViewById(R.id.lv);
        await(() -> lv.getAdapter() != null);

        evaluate.findViewById(R.id.tv_commit_evaluation).performClick();
        // Commit is refused while any item is still unscored.
        assertEquals("还有未评价条目，无法提交", ShadowToast.getTextOfLatestToast());

        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            Object row = lv.getAdapter().getItem(i);
            // Items with planType 0 are scored through the popup, choosing i2 and confirming.
            if (row instanceof PlanItem && ((PlanItem) row).planType == 0) {
                lv.performItemClick(null, i, 0);
                PopupWindow score = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                score.getContentView().findViewById(R.id.i2).performClick();
                score.getContentView().findViewById(R.id.ensure).performClick();
            }
        }
        // a slight complaint on a monthly plan takes its deduction off, on screen as on the server
        float before = Float.parseFloat(text(evaluate, R.id.source));
        // getAccidentFooterPosition counts within the wrapped adapter, so the header count is
        // added to get the ListView position.
        lv.performItemClick(null, lv.getHeaderViewsCount()
                + ((EvaluatePlanAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getAccidentFooterPosition(), 0);
        Dialog accident = ShadowDialog.getLatestDialog();
        ((TextView) accident.findViewById(R.id.reason)).setText("回访不及时");
        // The type and level are picked by the tags of their radio views.
        accident.findViewById(R.id.type_group).findViewWithTag("CUSTOMER_COMPLAINT").performClick();
        accident.findViewById(R.id.leven_group).findViewWithTag("SLIGHT").performClick();
        // the date picker opens at today, the date the dialog shows
        TextView time = (TextView) accident.findViewById(R.id.time);
        String today = time.getText().toString();
        time.performClick();
        // Confirming without moving the wheels must keep the date shown, which is today.
        popup().findViewById(R.id.ensure).performClick();
        assertEquals(today, time.getText().toString());
        accident.findViewById(R.id.ok).performClick();
        float shown = Float.parseFloat(text(evaluate, R.id.source));
        // A slight customer complaint takes 3 off the shown score.
        assertEquals(before - 3, shown, 0.01);

        evaluate.findViewById(R.id.tv_commit_evaluation).performClick();
        await(evaluate::isFinishing);
        assertEquals("结果评价成功", ShadowToast.getTextOfLatestToast());
        returnOk(act, evaluate);
        await(() -> find(page(act, ALREADY_PJ), 105) >= 0);
        // The comprehensiveScore stored on the server must match the score shown after the
        // deduction.
        assertEquals(shown, JSON.parseObject(onServer("/dalrirel/ws/plan/planDetail?planId=105"))
                .getJSONObject("header").getFloatValue("comprehensiveScore"), 0.01);
    }

    // J46: the actual value of a measured item is asked for and must not be empty
    @Test
    public void measuredItemNeedsAnActualValue() throws Exception {
        PlanControlActvity act = open();
        PlanControlAdapter waiting = page(act, WAIT_PJ);
        await(() -> waiting.getCount() > 0);
        // The first plan in the waiting-for-evaluation list is used.
        Activity evaluate = openPlan(act, WAIT_PJ, waiting.getItem(0).id);
        ListView lv = (ListView) evaluate.findViewById(R.id.lv);
        await(() -> lv.getAdapter() != null);
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            Object row = lv.getAdapter().getItem(i);
            if (row instanceof PlanItem && ((PlanItem) row).planType == 1) {
                lv.performItemClick(null, i, 0);
                Dialog input = ShadowDialog.getLatestDialog();
                ((EditText) input.findViewById(R.id.input)).setText(" ");
                input.findViewById(R.id.ok).performClick();
                assertEquals("请输入实际完成值", ShadowToast.getTextOfLatestToast());
                ((EditText) input.findViewById(R.id.input)).setText("6");
                input.findViewById(R.id.ok).performClick();
                // Entering a value updates the row object itself: actualValue becomes "6" and
                // evaluateStatus becomes 1.
                assertEquals("6", ((PlanItem) row).actualValue);
                assertEquals(1, ((PlanItem) row).evaluateStatus);
                return;
            }
        }
        fail("no measured item");
    }
}
