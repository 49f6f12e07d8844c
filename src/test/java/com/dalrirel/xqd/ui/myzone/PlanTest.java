/*
 * Robolectric tests of the plan screens: listing, drafting, submitting and abandoning plans,
 * search, reporting items and commenting, temporary tasks, cooperator rating and week-plan
 * creation. plans opens a user's plan list and waits until it has at least one real row. planRow
 * finds a Plan by cycle and status, so a plan is tracked as it moves from draft (0) to submitted
 * (1) or abandoned (7). fillItem fills one item row through the same pickers a user taps. Screens
 * opened for a result are obtained with forResult, which takes a one-element Intent array whose
 * entry is later passed to finishInto with the finished screen and its caller. planOnServer reads
 * the server's own record for state checks.
 */
package com.dalrirel.xqd.ui.myzone;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrirel.xqd.activity.business_management.CreateTempTaskActivity;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.ui.myzone.activity.PlanDetailActivity;
import com.dalrirel.xqd.ui.myzone.activity.PlanSearchActivity;
import com.dalrirel.xqd.ui.myzone.adapter.PlanListRecyclerAdapter;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.ui.myzone.bean.WorkDesResponce;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.activity.ChooseWorkDescriptionActivity;
import com.dalrirel.xqd.ui.myzone.activity.CreatePlanActivity;
import com.dalrirel.xqd.ui.myzone.activity.PlanListActivity;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

	static PlanListActivity plans(int n) throws Exception {
		PlanListActivity list = follow(home(n), R.id.ll_plan_task);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// A list holding only headers and footers has not loaded yet; at least one more adapter
		// item is required.
		await(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		return list;
	}

	static int planRow(PlanListActivity list, int cycle, int status) {
		// A plan is identified by its cycle and status together; the result is negative when no
		// row matches.
		return row((ListView) list.findViewById(R.id.lv),
				o -> o instanceof Plan && ((Plan) o).planCycle == cycle && ((Plan) o).status == status);
	}

	/** Fills a new item row as the user does: text, then date, checker and weight from their pickers. */
	static void fillItem(Activity act, View item, String name, String checker) throws Exception {
		((EditText) item.findViewById(R.id.describe_input)).setText(name);
		item.findViewById(R.id.complete_input).performClick();
		((WheelView) popup().findViewById(R.id.two)).setPosition(0);
		popup().findViewById(R.id.ensure).performClick();
		settle();
		// The first position of the date wheel is confirmed, and the field must then read as a
		// date with four-digit year and one- or two-digit month and day.
		assertTrue(((TextView) item.findViewById(R.id.complete_input)).getText().toString().matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
		item.findViewById(R.id.jiancharen_input).performClick();
		// The checker is chosen by name from the person picker that the click opened.
		pickPerson(act, checker);
		item.findViewById(R.id.quanshu_input).performClick();
		WheelView weights = (WheelView) popup().findViewById(R.id.wheelview);
		weights.setPosition(19);
		popup().findViewById(R.id.ensure).performClick();
		settle();
		// Position 19 of the weight wheel is the entry that shows as 100 once confirmed.
		assertEquals("100", ((TextView) item.findViewById(R.id.quanshu_input)).getText().toString());
	}

	// J22: a draft plan is abandoned from the list
	@Test
	public void draftIsAbandoned() throws Exception {
		PlanListActivity list = plans(3);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// The month-cycle draft's row view must show the draft label before it is abandoned.
		View draft = rowView(lv, planRow(list, 1, 0));
		assertEquals("草稿", ((TextView) draft.findViewById(R.id.status)).getText().toString());
		draft.findViewById(R.id.tv_abandon).performClick();
		// The abandon takes effect only after the confirm dialog's ok button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> "计划废弃成功".equals(ShadowToast.getTextOfLatestToast()));
		// The plan is not removed: it leaves status 0 and reappears in the same list with status
		// 7.
		await(() -> planRow(list, 1, 0) < 0 && planRow(list, 1, 7) >= 0);
		assertEquals("已废弃", ((TextView) rowView(lv, planRow(list, 1, 7)).findViewById(R.id.status)).getText().toString());
	}

	// J23, J24: a month plan is written and kept as a draft, then opened again and submitted
	@Test
	public void planIsDraftedThenSubmitted() throws Exception {
		PlanListActivity list = plans(5);
		list.findViewById(R.id.create_plan).performClick();
		popup().findViewById(R.id.month_plan).performClick();
		settle();
		Intent[] started = new Intent[1];
		CreatePlanActivity create = forResult(list, started);
		await(() -> create.findViewById(R.id.describe_input) != null);
		View item = create.findViewById(R.id.dx_content);
		fillItem(create, item, "完成月度技术培训", "张总");
		// the weight picker opens again at the weight the item has
		item.findViewById(R.id.quanshu_input).performClick();
		popup().findViewById(R.id.ensure).performClick();
		settle();
		assertEquals("100", ((TextView) item.findViewById(R.id.quanshu_input)).getText().toString());
		create.onBackPressed();
		// Leaving with a filled item brings up a dialog, and its ok button keeps the plan as a
		// draft.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> "保存草稿成功".equals(ShadowToast.getTextOfLatestToast()));
		// The finished create screen is handed back to the list with its starting intent, and the
		// list then shows the draft row.
		finishInto(create, list, started[0]);

		await(() -> planRow(list, 1, 0) >= 0);
		((ListView) list.findViewById(R.id.lv)).performItemClick(null, planRow(list, 1, 0), 0);
		CreatePlanActivity draft = forResult(list, started);
		// The item view is rebuilt after the draft loads, so each poll checks that the field
		// exists and holds the saved name.
		await(() -> {
			EditText name = (EditText) draft.findViewById(R.id.dx_content).findViewById(R.id.describe_input);
			return name != null && "完成月度技术培训".equals(name.getText().toString());
		});
		// The top-right action submits the draft, after which the plan appears with status 1.
		draft.findViewById(R.id.right_txt).performClick();
		await(() -> "创建计划成功".equals(ShadowToast.getTextOfLatestToast()));
		finishInto(draft, list, started[0]);
		await(() -> planRow(list, 1, 1) >= 0);
	}

	static PlanDetailActivity openPlan(PlanListActivity list, int id) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		lv.performItemClick(null, row(lv, o -> o instanceof Plan && ((Plan) o).id == id), 0);
		// A spare array is passed because the detail's starting intent is not used later here.
		PlanDetailActivity detail = forResult(list, new Intent[1]);
		ListView items = (ListView) detail.findViewById(R.id.lv);
		// The detail has loaded once its adapter holds more items than headers.
		await(() -> items.getAdapter().getCount() > items.getHeaderViewsCount());
		return detail;
	}

	static JSONObject planOnServer(int id) {
		// The plan's detail is fetched from the server as JSON, independent of what the screen
		// shows.
		return JSON.parseObject(onServer("/dalrirel/ws/plan/planDetail?planId=" + id));
	}

	// J25: a subordinate's plan is found by a word of its items and opened
	@Test
	public void planIsFoundAndOpened() throws Exception {
		PlanListActivity list = plans(2);
		list.findViewById(R.id.query_plan).performClick();
		PlanSearchActivity search = follow(list);
		((EditText) search.findViewById(R.id.search_input)).setText("华南");
		search.findViewById(R.id.search).performClick();
		RecyclerView found = (RecyclerView) search.findViewById(R.id.lv);
		// Searching a word from item text finds two plans; the first must belong to user 4 and
		// open to a title starting with that user's name.
		await(() -> found.getAdapter().getItemCount() == 2);
		assertEquals(4, ((PlanListRecyclerAdapter) found.getAdapter()).getItem(0).userId);
		found.getChildAt(0).findViewById(R.id.clickitem).performClick();
		PlanDetailActivity plan = follow(search);
		await(() -> text(plan, R.id.title).startsWith("赵小红"));
	}

	// J26, J27: an approved plan's item is reported done, and the plan is commented on
	@Test
	public void itemIsReportedDoneAndPlanCommented() throws Exception {
		PlanDetailActivity detail = openPlan(plans(3), 102);
		ListView items = (ListView) detail.findViewById(R.id.lv);
		int pos = row(items, o -> o instanceof PlanItem && "完成季度客户回访".equals(((PlanItem) o).name));
		// The row view is passed to the click here, unlike other item clicks in this file, which
		// pass null.
		items.performItemClick(rowView(items, pos), pos, 0);
		Dialog check = ShadowDialog.getLatestDialog();
		// tap selects the finish option inside the check dialog's selectable group before the
		// dialog is confirmed.
		tap((ViewGroup) check.findViewById(R.id.selectable), check.findViewById(R.id.finish));
		check.findViewById(R.id.ok).performClick();
		await(() -> "计划提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// On the server, the first entry of that array must be the reported item, now with
		// completeStatus 1.
		JSONObject done = planOnServer(102).getJSONArray("dx").getJSONObject(0);
		assertEquals("完成季度客户回访", done.getString("name"));
		assertEquals(1, done.getIntValue("completeStatus"));

		((EditText) detail.findViewById(R.id.et_comment)).setText("客户回访已全部完成");
		detail.findViewById(R.id.btn_comment).performClick();
		// The posted comment must appear in the header's planProcesses text, which is polled
		// because the post is asynchronous.
		await(() -> planOnServer(102).getJSONObject("header").getString("planProcesses").contains("客户回访已全部完成"));
	}

	// J28: a task is added to an approved plan
	@Test
	public void tempTaskIsAdded() throws Exception {
		PlanListActivity list = plans(5);
		PlanDetailActivity detail = openPlan(list, 109);
		// On this approved plan the top-right action opens the temporary-task screen for a result.
		detail.findViewById(R.id.right_txt).performClick();
		Intent[] started = new Intent[1];
		CreateTempTaskActivity tasks = forResult(detail, started);
		tasks.findViewById(R.id.add_dx).performClick();
		fillItem(tasks, tasks.findViewById(R.id.dx_content), "整理项目文档", "张总");
		tasks.findViewById(R.id.right_txt).performClick();
		await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		finishInto(tasks, detail, started[0]);
		ListView items = (ListView) detail.findViewById(R.id.lv);
		// After returning, the detail list must contain a TempTask with the new name.
		await(() -> row(items, o -> o instanceof TempTask && "整理项目文档".equals(((TempTask) o).getName())) >= 0);
	}

	// J29: the owner of an evaluated plan rates his cooperator
	@Test
	public void cooperatorIsRated() throws Exception {
		PlanDetailActivity detail = openPlan(plans(5), 107);
		View prompt = detail.findViewById(R.id.evaluationCoordinationtor);
		// The rating prompt only becomes visible after the plan has loaded.
		await(() -> prompt.getVisibility() == View.VISIBLE);
		prompt.performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		ListView who = (ListView) rate.findViewById(R.id.lv);
		View cooperator = rowView(who, 0);
		assertEquals("陈工", ((TextView) cooperator.findViewById(R.id.name)).getText().toString());
		((RadioButton) ((ViewGroup) cooperator.findViewById(R.id.leven_group)).getChildAt(0)).setChecked(true);
		rate.findViewById(R.id.ok).performClick();
		await(() -> "配合人评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// After rating, the server no longer flags the plan as needing a cooperator evaluation.
		assertFalse(planOnServer(107).getJSONObject("header").getBooleanValue("isNeedEvaluationCoordinationUser"));
	}

	// J23: with this week's plan made, next week is offered; a measured item takes its indicator
	@Test
	public void nextWeekIsOfferedAndMeasuredItemTakesIndicator() throws Exception {
		PlanListActivity list = plans(5);
		list.findViewById(R.id.create_plan).performClick();
		popup().findViewById(R.id.week_plan).performClick();
		settle();
		CreatePlanActivity create = forResult(list, new Intent[1]);
		await(() -> create.findViewById(R.id.describe_input) != null);
		create.findViewById(R.id.select_time).performClick();
		TextView current = (TextView) popup().findViewById(R.id.currentCycle);
		// With this week's plan already created, the cycle picker disables the current cycle and
		// preselects the next.
		assertTrue(current.getText().toString().endsWith("已存在，不能重复创建"));
		assertFalse(current.isEnabled());
		assertTrue(popup().findViewById(R.id.nextCycle).isSelected());

		create.findViewById(R.id.add_dl).performClick();
		View measured = create.findViewById(R.id.dl_content);
		measured.findViewById(R.id.iv_choose_des).performClick();
		Intent[] started = new Intent[1];
		ChooseWorkDescriptionActivity choose = forResult(create, started);
		ListView lv = (ListView) choose.findViewById(R.id.lv_work_des);
		await(() -> row(lv, o -> "客户拜访".equals(((WorkDesResponce.WorkDescription) o).getName())) >= 0);
		// The row is looked up twice, once while polling and once for the click, because await's
		// condition cannot return the position.
		lv.performItemClick(null, row(lv, o -> "客户拜访".equals(((WorkDesResponce.WorkDescription) o).getName())), 0);
		finishInto(choose, create, started[0]);
		EditText name = (EditText) measured.findViewById(R.id.describe_input);
		assertEquals("客户拜访", name.getText().toString());
		// After returning from the chooser, the measured item's name is filled and locked, and its
		// unit field shows the indicator's unit.
		assertFalse(name.isEnabled());
		assertEquals("次", ((TextView) measured.findViewById(R.id.unit1)).getText().toString());
	}
}
