/*
 * Drives the schedule screens end to end through statically imported Session helpers. These
 * helpers log in, open the home screen, follow started activities and await asynchronous loads.
 * dayList reads the rows listed under the month, and edgeTap taps the calendar's rightmost pixel
 * column. The create/delete test checks each change both on screen and in the server's calendar
 * data, using onServer with the CALENDAR path.
 */
package com.dalrirel.xqd.ui.myzone;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.activity.CreateScheduleActivity;
import com.dalrirel.xqd.ui.myzone.activity.ScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * The calendar query that the create/delete test runs after each change to confirm the server
	 * copy.
	 */
	private static final String CALENDAR = "/dalrirel/ws/calendar/myCalendar?latestTime=0";

	/** Titles listed under the month for the selected day. */
	private static ArrayList<String> dayList(ScheduleActivity act) {
		ArrayList<String> titles = new ArrayList<>();
		LinearLayout content = (LinearLayout) act.findViewById(R.id.content);
		// In the day view there is no content list, so the loop is skipped and an empty list is
		// returned.
		for (int i = 0; content != null && i < content.getChildCount(); i++) {
			// Only the first line of each row is kept, since the title comes before any newline.
			titles.add(((TextView) content.getChildAt(i)).getText().toString().split("\n")[0]);
		}
		return titles;
	}

	// J38: today's events are listed under the month and placed in the day view
	@Test
	public void todaysEventShowsInMonthAndDayViews() throws Exception {
		ScheduleActivity act = follow(home(2), R.id.ll_agenda);
		await(() -> dayList(act).contains("季度预算评审"));
		ViewGroup calendar = (ViewGroup) act.findViewById(R.id.calendarView);
		// In month mode, a tap on the edge column must land on a day without failing.
		edgeTap(calendar);

		ViewGroup modes = (ViewGroup) act.findViewById(R.id.view_select);
		tap(modes, act.findViewById(R.id.day_view));
		edgeTap(calendar);
		// The day view replaces the list under the month, so R.id.content is gone.
		assertNull(act.findViewById(R.id.content));
		TextView timed = (TextView) withText(act, "季度预算评审");
		assertEquals(View.VISIBLE, timed.getVisibility());
	}

	/** A tap on the calendar's last pixel column, which belongs to Saturday though the width is not a multiple of 7. */
	private static void edgeTap(ViewGroup calendar) {
		// With the width not a multiple of 7, whole-number cell widths leave the last column
		// outside seven full cells, which is the case this tap probes.
		assertTrue(calendar.getWidth() % 7 != 0);
		// y is half of the first child's top, so the tap falls in the band above that child.
		float x = calendar.getWidth() - 1, y = calendar.getChildAt(0).getTop() / 2f;
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	// J39, J40: an event is added for the selected day, then opened and deleted
	@Test
	public void eventIsCreatedThenDeleted() throws Exception {
		ScheduleActivity act = follow(home(3), R.id.ll_agenda);
		act.findViewById(R.id.add_schedule).performClick();
		// The add button starts CreateScheduleActivity for a result; its intent is replayed into a
		// real instance.
		Intent create = shadowOf(act).getNextStartedActivityForResult().intent;
		CreateScheduleActivity add = Robolectric.buildActivity(CreateScheduleActivity.class, create).setup().get();
		((EditText) add.findViewById(R.id.input)).setText("项目复盘会");
		add.findViewById(R.id.right_txt).performClick();
		await(() -> "添加日程成功".equals(ShadowToast.getTextOfLatestToast()));
		// finishInto hands the creator's result back to the agenda so that it reloads.
		finishInto(add, act, create);
		await(() -> dayList(act).contains("项目复盘会"));
		assertTrue(onServer(CALENDAR).contains("项目复盘会"));

		LinearLayout content = (LinearLayout) act.findViewById(R.id.content);
		// An index from dayList equals the child index in content, because dayList walks the
		// children in order.
		content.getChildAt(dayList(act).indexOf("项目复盘会")).performClick();
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		CreateScheduleActivity own = Robolectric.buildActivity(CreateScheduleActivity.class, edit).setup().get();
		assertEquals("项目复盘会", ((EditText) own.findViewById(R.id.input)).getText().toString());
		own.findViewById(R.id.del_schedule).performClick();
		await(() -> "删除日程成功".equals(ShadowToast.getTextOfLatestToast()));
		finishInto(own, act, edit);
		assertFalse(dayList(act).contains("项目复盘会"));
		assertFalse(onServer(CALENDAR).contains("项目复盘会"));
	}
}
