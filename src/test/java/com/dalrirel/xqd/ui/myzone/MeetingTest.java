/*
 * Robolectric tests of the meeting screens: an attendee declining an invitation, and a promoter
 * following and urging a held meeting's resolutions. meetings opens the list from a user's home
 * and waits until the named meeting appears. open clicks that row and waits until the detail
 * screen shows the same name. The local row finds a Meet by name through Session.row, and
 * notAttend opens the reply popup and picks not attending.
 */
package com.dalrirel.xqd.ui.myzone;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.Session;
import com.dalrirel.xqd.ui.myzone.activity.MeetingActivity;
import com.dalrirel.xqd.ui.myzone.activity.MeetingDetailActivity;
import com.dalrirel.xqd.ui.myzone.activity.MeetingTraceActivity;
import com.dalrirel.xqd.ui.myzone.bean.Meet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

	private static MeetingActivity meetings(int n, String name) throws Exception {
		MeetingActivity list = follow(home(n), R.id.ll_meeting);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// The list loads asynchronously, so waiting for the named row makes later position lookups
		// valid.
		await(() -> row(lv, name) >= 0);
		return list;
	}

	private static MeetingDetailActivity open(MeetingActivity list, String name) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// The position from row goes straight to performItemClick; a missing name would give a
		// negative position, which is why meetings waits for the row first.
		lv.performItemClick(null, row(lv, name), 0);
		MeetingDetailActivity detail = follow(list);
		TextView title = (TextView) detail.findViewById(R.id.name);
		// The title fills in after loading, so the matching name shows the detail holds the right
		// meeting.
		await(() -> name.equals(title.getText().toString()));
		return detail;
	}

	private static int row(ListView lv, String name) {
		return Session.row(lv, o -> o instanceof Meet && name.equals(((Meet) o).name));
	}

	private static void notAttend(MeetingDetailActivity detail) {
		detail.findViewById(R.id.reply).performClick();
		popup().findViewById(R.id.no_attend).performClick();
		settle();
	}

	// J36: an attendee answers that he will not come
	@Test
	public void attendeeRepliesNotAttending() throws Exception {
		MeetingDetailActivity detail = open(meetings(3, "月度经营分析会"), "月度经营分析会");
		assertEquals("会议地点：大会议室", text(detail, R.id.location));
		assertTrue(text(detail, R.id.attend).contains("王小明"));

		notAttend(detail);
		await(() -> "回执成功".equals(ShadowToast.getTextOfLatestToast()));
		// The attendee moves between lists: he appears under not attending and is gone from
		// attending.
		await(() -> text(detail, R.id.not_attend).contains("王小明"));
		assertFalse(text(detail, R.id.attend).contains("王小明"));

		// a second answer is refused
		notAttend(detail);
		await(() -> "回执失败，会议已开始或已回复".equals(ShadowToast.getTextOfLatestToast()));
	}

	// J36: a held meeting shows how far its resolutions are; its promoter follows them and urges one
	@Test
	public void promoterTracesAndUrgesResolution() throws Exception {
		MeetingActivity list = meetings(2, "销售部周例会");
		ListView rows = (ListView) list.findViewById(R.id.lv);
		// ListView children cover only the visible rows, so the adapter position is shifted by the
		// first visible position; for example, row 5 with row 3 first visible is child 2.
		View held = rows.getChildAt(row(rows, "销售部周例会") - rows.getFirstVisiblePosition());
		assertEquals("已召开", ((TextView) held.findViewById(R.id.meeting_status)).getText().toString());
		assertEquals("决议进度：50%", ((TextView) held.findViewById(R.id.progresstxt)).getText().toString());

		MeetingDetailActivity detail = open(list, "销售部周例会");
		detail.findViewById(R.id.trace).performClick();
		MeetingTraceActivity trace = follow(detail);
		ListView lv = (ListView) trace.findViewById(R.id.lv);
		// The trace list holds its headers plus two resolutions; clicking the first item after the
		// headers urges that resolution.
		await(() -> lv.getAdapter().getCount() == lv.getHeaderViewsCount() + 2);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		await(() -> "催办成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
