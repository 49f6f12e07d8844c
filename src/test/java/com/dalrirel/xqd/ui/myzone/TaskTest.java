/*
 * Runs task flows through the dashboard's to-do list and the task screens, driven by Session
 * helpers such as home, follow, page, row, await and popup. openTodo finds a to-do by type inside
 * the 无忧小秘书 group, item locates a named task row, and score picks a mark in the score popup and
 * confirms it. The tests cover a holder reporting a task done, an assigner confirming one, and a
 * checker scoring plan work, with the last test checked against server data.
 */
package com.dalrirel.xqd.ui.myzone;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.activity.CheckUserEvalutationActivity;
import com.dalrirel.xqd.ui.myzone.activity.TaskConfirmActivity;
import com.dalrirel.xqd.ui.myzone.activity.TaskDetailActivity;
import com.dalrirel.xqd.ui.myzone.activity.TaskListActivity;
import com.dalrirel.xqd.ui.myzone.bean.HomeWaitProcess;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.ui.myzone.bean.TaskDetail;
import com.dalrirel.xqd.ui.myzone.fragment.TaskListFragment;
import com.dalrirel.xqd.ui.myzone.fragment.WaitProcessTaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	/** Taps the to-do of the given type on the dashboard. */
	private static void openTodo(MainActivity main, int type) {
		ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.lv);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// The group-title test sits in the inner loop's condition, so other groups end their
			// child loop at once.
			for (int c = 0; "无忧小秘书".equals(a.getGroup(g)) && c < a.getChildrenCount(g); c++) {
				if (((HomeWaitProcess.WaitProcessItem) a.getChild(g, c)).type == type) {
					// The flat position counts group headers too, so it maps the group/child pair
					// to the ListView row.
					lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					return;
				}
			}
		}
		// Reached only when no child in that group has the requested type.
		fail("no to-do of type " + type);
	}

	private static int item(ListView lv, String name) {
		// row returns the adapter position of the first matching item, and the callers treat a
		// negative result as not found.
		return row(lv, o -> o instanceof TaskDetail.TaskItem && name.equals(((TaskDetail.TaskItem) o).name));
	}

	/** Gives the score in the score popup that the screen just showed. */
	private static void score(int id) {
		// The id selects a mark button; ensure then submits it, and settle lets the pending work
		// run.
		popup().findViewById(id).performClick();
		popup().findViewById(R.id.ensure).performClick();
		settle();
	}

	// J30: the task holder reports a task of this week done
	@Test
	public void weeklyTaskIsReportedDone() throws Exception {
		TaskListActivity tasks = follow(home(6), R.id.ll_plan_task);
		ListView weeks = page(tasks, TaskListFragment.class);
		// Waits until there is at least one data row beyond the headers and footers.
		await(() -> weeks.getAdapter().getCount() > weeks.getHeaderViewsCount() + weeks.getFooterViewsCount());
		// The first data row sits at the position equal to the header count.
		weeks.performItemClick(null, weeks.getHeaderViewsCount(), 0);
		TaskDetailActivity detail = follow(tasks);
		ListView items = (ListView) detail.findViewById(R.id.lv);
		await(() -> items.getAdapter() != null && item(items, "开发消息推送功能") >= 0);
		items.performItemClick(null, item(items, "开发消息推送功能"), 0);
		Dialog check = ShadowDialog.getLatestDialog();
		// The check dialog's selectable group takes a tap on the finish choice before ok is
		// pressed.
		tap((ViewGroup) check.findViewById(R.id.selectable), check.findViewById(R.id.finish));
		check.findViewById(R.id.ok).performClick();
		await(() -> "任务提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row is looked up again on each poll, because the list reloads after the submit.
		await(() -> ((TaskDetail.TaskItem) items.getAdapter().getItem(item(items, "开发消息推送功能"))).completeStatus == 1);
	}

	// J31: the assigner scores a task of last week, which then leaves his list
	@Test
	public void assignerConfirmsTask() throws Exception {
		MainActivity main = home(5);
		openTodo(main, 4);
		TaskListActivity tasks = follow(main);
		ListView weeks = page(tasks, WaitProcessTaskFragment.class);
		await(() -> weeks.getAdapter().getCount() > 0);
		weeks.performItemClick(null, 0, 0);
		// The one-element Intent array is passed to forResult along with the list screen.
		TaskConfirmActivity confirm = forResult(tasks, new android.content.Intent[1]);
		ListView items = (ListView) confirm.findViewById(R.id.lv);
		await(() -> items.getAdapter() != null && item(items, "完成接口文档") >= 0);
		items.performItemClick(null, item(items, "完成接口文档"), 0);
		score(R.id.r5);
		await(() -> "任务确认成功".equals(ShadowToast.getTextOfLatestToast()));
		// Once confirmed, the task leaves the assigner's list, so its lookup turns negative.
		await(() -> item(items, "完成接口文档") < 0);
	}

	// J32: a checker scores the work of a plan that waits for evaluation
	@Test
	public void checkerScoresWork() throws Exception {
		login(5);
		// Before the checker logs in, each dx and task entry of plan 109 is confirmed with status
		// 1 on the server.
		JSONObject plan = JSON.parseObject(onServer("/dalrirel/ws/plan/planDetail?planId=109"));
		for (String list : new String[]{"dx", "task"}) {
			// A list that is absent from the plan detail is skipped by the null check.
			for (int i = 0; plan.getJSONArray(list) != null && i < plan.getJSONArray(list).size(); i++) {
				onServer("/dalrirel/ws/plan/confirmDXWork?status=1&detailId=" + plan.getJSONArray(list).getJSONObject(i).getIntValue("id"));
			}
		}
		MainActivity main = home(1);
		openTodo(main, 3);
		CheckUserEvalutationActivity work = follow(main);
		ListView items = (ListView) work.findViewById(R.id.lv);
		// Waits for the work item with id 1081 to appear among the rows to evaluate.
		await(() -> row(items, o -> ((PlanItem) o).id == 1081) >= 0);
		items.performItemClick(null, row(items, o -> ((PlanItem) o).id == 1081), 0);
		score(R.id.r5);
		await(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored score is read back from the server's evaluate list rather than from the
		// screen.
		JSONArray mine = JSON.parseObject(onServer("/dalrirel/ws/plan/toJobEvaluateList")).getJSONArray("dx");
		for (int i = 0; i < mine.size(); i++) {
			if (mine.getJSONObject(i).getIntValue("id") == 1081) {
				assertEquals(5, mine.getJSONObject(i).getIntValue("score"));
				return;
			}
		}
		fail("the scored work is gone");
	}
}
