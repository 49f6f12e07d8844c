/*
 * Checks business rules by calling the code directly: measured-work scoring, the completion-date
 * picker held inside a cycle, plan titles and cycle rows, parsing and merging of calendar sync
 * data, and month-grid marking with week numbers. Only the date-picker and cycle-row tests need a
 * live Activity. The date-picker test reads the shown popup through the statically imported
 * popup() helper. Each test builds its own objects, so no state carries from one test to the next.
 */
package com.dalrirel.xqd.ui.myzone;

import android.app.Activity;
import android.widget.TextView;

import com.bm.calendarview.CalendarView;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.activity.ScheduleActivity;
import com.dalrirel.xqd.ui.myzone.adapter.ScheduleAdapter;
import com.dalrirel.xqd.ui.myzone.bean.CreatePlanInfo;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.myzone.bean.Schedule;
import com.dalrirel.xqd.utils.DLWorkUtil;
import com.dalrirel.xqd.utils.dialog.TimeDialog;
import com.dalrirel.xqd.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	// measured work (定量) is scored 1..6 by where the actual value falls between base and target
	@Test
	public void measuredWorkScoreFollowsTargetAndBase() {
		// more is better: target 100, base 60 give steps 90, 80, 70
		assertEquals(6, (int) DLWorkUtil.getScore(100d, 60d, 111d));
		// Hitting the target exactly scores 5, while going past it (111) scores 6.
		assertEquals(5, (int) DLWorkUtil.getScore(100d, 60d, 100d));
		// 85 lies below the 90 step but at or above 80, so it scores 4.
		assertEquals(4, (int) DLWorkUtil.getScore(100d, 60d, 85d));
		// The base value itself still scores 2, and one unit below it (59) drops to 1.
		assertEquals(2, (int) DLWorkUtil.getScore(100d, 60d, 60d));
		assertEquals(1, (int) DLWorkUtil.getScore(100d, 60d, 59d));
		// less is better when the base lies above the target: target 10, base 30
		assertEquals(6, (int) DLWorkUtil.getScore(10d, 30d, 9d));
		// With the target below the base, the comparisons are reversed: 9 beats the target for 6,
		// and 15 lies just short of it for 5.
		assertEquals(5, (int) DLWorkUtil.getScore(10d, 30d, 15d));
		// As in the rising case, the base (30) gives 2 and anything worse (31) gives 1.
		assertEquals(2, (int) DLWorkUtil.getScore(10d, 30d, 30d));
		assertEquals(1, (int) DLWorkUtil.getScore(10d, 30d, 31d));
	}

	// a plan item's completion date can only be picked inside the plan's cycle, across a month end
	@Test
	public void completionDateStaysInsideTheCycle() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String[][] picked = new String[1][];
		// The cycle runs from 26 February to 3 March 2024. The callback stores the picked String[]
		// in a one-element array because a lambda can only capture effectively final locals.
		TimeDialog.showWeekCompleteTimeSelect(act, false, "2024-02-26", "2024-03-03", o -> picked[0] = (String[]) o);
		// R.id.two and R.id.three are the month and day wheels of the popup the call just showed.
		WheelView month = (WheelView) popup().findViewById(R.id.two);
		WheelView day = (WheelView) popup().findViewById(R.id.three);
		month.setPosition(0);
		assertEquals("2", month.getSelectData());
		assertEquals("26", day.getSelectData());
		// In February, positions 0..3 map to days 26..29; day 29 exists because 2024 is a leap
		// year.
		day.setPosition(3);
		assertEquals("29", day.getSelectData());
		// Once March is selected, the day wheel must offer only days up to the cycle end of the
		// 3rd.
		month.setPosition(1);
		day.setPosition(3);
		// The expected value for position 3 after the month switch is 1, not a fourth March day.
		assertEquals("1", day.getSelectData());
		day.setPosition(2);
		assertEquals("3", day.getSelectData());
		popup().findViewById(R.id.ensure).performClick();
		// Ensure delivers year, month and day as unpadded strings, with month 3 meaning March.
		assertArrayEquals(new String[]{"2024", "3", "3"}, picked[0]);
	}

	// plans are named by cycle; a cycle that can't be created says why and is not offered
	@Test
	public void planTitlesAndCycleChoices() {
		Plan plan = new Plan();
		plan.seq = 12;
		// With planCycle left at its default, the title uses the week suffix.
		assertEquals("12周计划", plan.getTitle());
		plan.planCycle = 2;
		// Cycle 2 switches the same seq to the quarter suffix.
		assertEquals("12季计划", plan.getTitle());
		plan.planCycle = 3;
		plan.seq = 1;
		// Cycle 3 titles by half year, and seq 1 gives the second-half title rather than a
		// numbered one.
		assertEquals("下半年工作计划", plan.getTitle());

		CreatePlanInfo.PlanCycle cycle = new CreatePlanInfo.PlanCycle();
		cycle.seq = 9;
		cycle.startDate = "2024-02-26";
		cycle.endDate = "2024-03-03";
		cycle.msg = "第9周计划已存在，不能重复创建";
		TextView row = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
		// The row text is the seq with its unit, the MM月dd日 range, then msg on a new line; when a
		// msg is present, the row is expected to be disabled.
		cycle.inflater(row, "周");
		assertEquals("第9周 02月26日~03月03日\n第9周计划已存在，不能重复创建", row.getText().toString());
		assertFalse(row.isEnabled());
	}

	// the calendar sync: months are 1-based, missing times get defaults, plans are all-day, and a
	// newer copy of an event replaces the cached one while other cached events stay
	@Test
	public void scheduleSyncParsesAndMerges() throws Exception {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so the millis are exactly 09:30:00.000
		// local time.
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 9, 30);
		long nine30 = c.getTimeInMillis();
		// Events nest as year, then month (3 means March, 1-based), then day. The first event has
		// no end and eventType 2; the second has start equal to end and eventType 0.
		String json = "{\"newLatestDatetime\":77,\"myEvents\":{\"2024\":{\"3\":{\"5\":["
				+ "{\"id\":\"2001,2\",\"title\":\"拜访\",\"start\":" + nine30 + ",\"eventType\":2},"
				+ "{\"id\":\"1011,102\",\"title\":\"回访\",\"start\":" + nine30 + ",\"end\":" + nine30 + ",\"eventType\":0}]}}}}";
		// The anonymous subclass exists only to reach onProcess and getExtra; its callbacks do
		// nothing.
		ScheduleCallback parser = new ScheduleCallback() {
			@Override
			public void onSuccess(okhttp3.Headers headers, HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> result, boolean isCache, Object... extra) {
			}

			@Override
			public void onFailure(Exception e) {
			}
		};
		HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> news = parser.onProcess(ResponseBody.create(MediaType.parse("application/json"), json));
		// newLatestDatetime comes back as the first extra, boxed as a Long.
		assertEquals(77L, parser.getExtra()[0]);
		List<Schedule> day = news.get(2024).get(3).get(5);
		Schedule visit = day.get(0), plan = day.get(1);
		// getId keeps only the part of "2001,2" before the comma.
		assertEquals("2001", visit.getId());
		assertEquals(9, visit.startMoment.mHour);
		// With no end given, the end defaults to one hour after the start: 9:30 gives hour 10.
		assertEquals(10, visit.endMoment.mHour);
		assertFalse(visit.allDay);
		// eventType 0 is all-day even though it carries timed start and end values.
		assertTrue(plan.allDay);

		ScheduleActivity act = new ScheduleActivity();
		// The cached copy renames the 2001 event and gives the second event id 1012, so it no
		// longer matches 1011.
		HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> cache = parser.onProcess(ResponseBody.create(MediaType.parse("application/json"),
				json.replace("拜访", "旧拜访").replace("1011,102", "1012,102")));
		// merge writes news into cache. 2001 is in both, so the newer copy replaces the cached
		// one; 1011 is added and 1012 stays, giving 3 entries.
		act.merge(cache, news);
		List<Schedule> merged = cache.get(2024).get(3).get(5);
		assertEquals(3, merged.size());
		// The replaced event keeps its first position and takes the newer title.
		assertEquals("拜访", merged.get(0).title);
	}

	// the month view marks exactly the days (1-based) that hold schedules
	@Test
	public void monthMarksDaysWithSchedulesAndWeeksStartOnSunday() throws Exception {
		CalendarView.Month feb = new CalendarView.Month();
		ScheduleAdapter adapter = new ScheduleAdapter();
		// The override reports schedules on 1 and 29 February 2024. The null lists still mark the
		// days, so only the presence of a key matters.
		ScheduleActivity act = new ScheduleActivity() {
			@Override
			public Map<Integer, List<Schedule>> getMonthSchedule(int year, int month) {
				Map<Integer, List<Schedule>> days = new HashMap<>();
				if (year == 2024 && month == 2) {
					days.put(1, null);
					days.put(29, null);
				}
				return days;
			}
		};
		adapter.setDateProvider(act);
		feb.mYear = 2024;
		feb.mMonth = 2;
		adapter.getMonthDate(feb);
		// A leap-year February yields 29 day cells.
		assertEquals(29, feb.mDateArray.length);
		// 1 February 2024 was a Thursday, which is index 4 when Sunday is 0.
		assertEquals(4, feb.mFirstDayOfWeek);
		// Array index 0 is day 1 and index 28 is day 29, matching the two keys put above.
		assertTrue(feb.mDateArray[0].hasInfo && feb.mDateArray[28].hasInfo);
		assertFalse(feb.mDateArray[1].hasInfo);

		CalendarView.Day day = new CalendarView.Day();
		// Day.set takes a 1-based month here, so 12 is December.
		day.set(2024, 12, 28);
		// 28 December 2024 is a Saturday and closes week 52 when weeks start on Sunday. 29
		// December is a Sunday and opens week 1.
		assertEquals(52, adapter.getWeekOfYearWithDay(day));
		day.set(2024, 12, 29);
		assertEquals(1, adapter.getWeekOfYearWithDay(day));
	}
}
