/*
 * Robolectric tests of the home dashboard in MainActivity: an expandable list of groups for
 * business targets, the current plan and to-dos, a chart carousel, and two ranking charts. group
 * finds a group by the start of its label, and clickChild converts a group and child index into
 * the list's flat position before clicking, as a real tap would arrive. Each test opens the home
 * screen of a numbered user, clicks one entry, and checks that the screen it opens shows the
 * expected content.
 */
package com.dalrirel.xqd.ui.myzone;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.activity.ArticleActivity;
import com.dalrirel.xqd.activity.business_management.UnfinishRankActivity;
import com.dalrirel.xqd.ui.myzone.activity.MeetingActivity;
import com.dalrirel.xqd.ui.myzone.activity.PlanDetailActivity;
import com.dalrirel.xqd.ui.myzone.activity.RanklistActivity;
import com.dalrirel.xqd.ui.myzone.bean.HomeWaitProcess;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Returns the first group whose toString starts with the prefix, or -1 when none does; callers
	 * either assert that it is at least 0 or depend on the group existing.
	 */
	private static int group(MainActivity main, String prefix) {
		ExpandableListAdapter a = ((ExpandableListView) main.findViewById(R.id.lv)).getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			if (a.getGroup(g).toString().startsWith(prefix)) {
				return g;
			}
		}
		return -1;
	}

	private static void clickChild(MainActivity main, int group, int child) {
		ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.lv);
		// ExpandableListView clicks use flat positions, which count group headers and shown
		// children together, so the packed child position is converted first.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		lv.performItemClick(null, flat, 0);
	}

	private static String firstRankName(Activity act) {
		RecyclerView lv = (RecyclerView) act.findViewById(R.id.lv);
		// RecyclerView has child views only after layout, so callers wait for at least one child
		// before reading the first row's name.
		return ((TextView) lv.getChildAt(0).findViewById(R.id.name)).getText().toString();
	}

	// J15: to-dos, the current plan and the KPI board; J16: the meeting to-do opens the meetings
	@Test
	public void dashboardListsTodosAndOpensMeetings() throws Exception {
		MainActivity main = home(2);
		assertTrue(group(main, "经营目标") >= 0);
		assertTrue(group(main, "当前计划 (待审批)") >= 0);
		int todo = group(main, "无忧小秘书");
		ExpandableListAdapter a = ((ExpandableListView) main.findViewById(R.id.lv)).getExpandableListAdapter();
		int meeting = -1;
		// The child whose type is 5 is the one that gets clicked; if several match the last one
		// wins, and -1 remains if none does.
		for (int c = 0; c < a.getChildrenCount(todo); c++) {
			if (((HomeWaitProcess.WaitProcessItem) a.getChild(todo, c)).type == 5) {
				meeting = c;
			}
		}
		// Checks that the prompt about one meeting waiting for a reply is on screen.
		withText(main, "有1个会议待您回复");
		clickChild(main, todo, meeting);
		// The class of the next started activity shows the meeting list was opened, without
		// following into it.
		assertEquals(MeetingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// J17: the current plan's row opens that plan
	@Test
	public void currentPlanRowOpensPlan() throws Exception {
		MainActivity main = home(2);
		clickChild(main, group(main, "当前计划"), 0);
		PlanDetailActivity plan = follow(main);
		ListView items = (ListView) plan.findViewById(R.id.lv);
		await(() -> row(items, o -> o instanceof PlanItem && "组织销售周例会".equals(((PlanItem) o).name)) >= 0);
	}

	// J18: a KPI board row opens its web page
	@Test
	public void boardRowOpensWebPage() throws Exception {
		MainActivity main = home(2);
		clickChild(main, group(main, "经营目标"), 0);
		WebViewActivity web = follow(main);
		// The web screen must load the target-item page on Config.HOST.
		assertEquals(Config.HOST + "/dalrirel/operateAnalysisController/selectTargetItemForMoble", loaded(web));
	}

	// J19: an article of the chart carousel is read
	@Test
	public void articleOfCarouselIsRead() throws Exception {
		MainActivity main = home(3);
		ViewPager pager = (ViewPager) main.findViewById(R.id.chartpager);
		// The carousel must have four pages before page 2 is selected without animation; settle
		// then lets the layout catch up.
		await(() -> pager.getAdapter().getCount() == 4);
		pager.setCurrentItem(2, false);
		settle();
		View article = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager children are not kept in page order, so the shown page is the ImageView
			// whose left edge equals the pager's scroll offset; for example, with a width of 480,
			// page 2 scrolls to 960 and matches the child at left 960.
			if (pager.getChildAt(i) instanceof ImageView && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				article = pager.getChildAt(i);
			}
		}
		article.performClick();
		ArticleActivity read = followAfterHttp(main);
		// The article is loaded as HTML data, and its text must contain the event title.
		assertTrue(shadowOf((WebView) read.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("年度表彰大会"));
	}

	// J20: the chart's top performer heads the performance ranking
	@Test
	public void performanceChartOpensRanking() throws Exception {
		MainActivity main = home(3);
		TextView top = (TextView) main.findViewById(R.id.name1);
		// The chart's top name fills in asynchronously and is awaited before the ranking opens;
		// the ranking's first row must show the same name.
		await(() -> top.getText().length() > 0);
		main.findViewById(R.id.performance).performClick();
		RanklistActivity ranks = follow(main);
		await(() -> ((RecyclerView) ranks.findViewById(R.id.lv)).getChildCount() > 0);
		assertEquals(top.getText().toString(), firstRankName(ranks));
	}

	// J21: the unfinished-work chart opens its ranking, most unfinished first
	@Test
	public void unfinishedChartOpensRanking() throws Exception {
		MainActivity main = home(3);
		// The unfinished-work chart view is created later, so findViewById returns null until it
		// exists.
		await(() -> main.findViewById(R.id.unfinished_rank) != null);
		main.findViewById(R.id.unfinished_rank).performClick();
		UnfinishRankActivity ranks = follow(main);
		RecyclerView lv = (RecyclerView) ranks.findViewById(R.id.lv);
		await(() -> lv.getChildCount() > 1);
		// The percent sign is removed before parsing, so "62.5%" becomes 62.5; only the first two
		// rows are compared, which checks that the order starts with the largest.
		double first = Double.parseDouble(((TextView) lv.getChildAt(0).findViewById(R.id.percent)).getText().toString().replace("%", ""));
		double second = Double.parseDouble(((TextView) lv.getChildAt(1).findViewById(R.id.percent)).getText().toString().replace("%", ""));
		assertTrue(first >= second);
	}
}
