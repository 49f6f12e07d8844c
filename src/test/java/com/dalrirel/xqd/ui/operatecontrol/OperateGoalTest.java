/*
 * Covers the business-goal screens as login(2) from the operate-control entry. openGoals waits for
 * the goal groups to load, and clickRow taps a group child with its visible view. The tests check
 * the detail pager and its tab underline, a year without goals, and silent session renewal.
 * assertUnderline compares the last strip child, the underline, against the tab at a position.
 */
package com.dalrirel.xqd.ui.operatecontrol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.operatecontrol.activity.OperateGoalActivity;
import com.dalrirel.xqd.ui.operatecontrol.activity.OperateGoalDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OperateGoalTest {

    /**
     * Every test here runs under login(2).
     */
    @Before
    public void manager() throws Exception {
        login(2);
    }

    private static OperateGoalActivity openGoals() throws Exception {
        OperateGoalActivity goals = follow(main(R.id.item_operate_control), R.id.rl_business_goal);
        ExpandableListView lv = (ExpandableListView) goals.findViewById(R.id.lv);
        // The goal groups load asynchronously, so this waits for at least one group.
        await(() -> lv.getExpandableListAdapter().getGroupCount() > 0);
        return goals;
    }

    private static void clickRow(ExpandableListView lv, int group, int child) {
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The visible child view is passed, offset by the first visible position, so handlers that
        // read the view receive a real one.
        lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, 0);
    }

    // J41
    @Test
    public void goalsOfTheYearOpenTheirDetail() throws Exception {
        OperateGoalActivity goals = openGoals();
        ExpandableListView lv = (ExpandableListView) goals.findViewById(R.id.lv);
        assertEquals("公司目标", lv.getExpandableListAdapter().getGroup(0));
        // The list has three goal groups, and the first is titled 公司目标.
        assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
        assertNotNull(withText(goals, Calendar.getInstance().get(Calendar.YEAR) + "年公司目标"));

        clickRow(lv, 0, 0);
        OperateGoalDetailActivity detail = follow(goals);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null);
        assertEquals("公司目标", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // This goal's detail has four sections, one page each.
        assertEquals(4, pager.getAdapter().getCount());
        assertNotNull(withText(detail, "年度考核"));
        assertNotNull(withText(detail, "本年度综合绩效："));

        // the underline follows the tab tapped, once the pager has settled; the display draws frames meanwhile
        View tab = withText(detail, "年度考核");
        tab.performClick();
        View root = detail.getWindow().getDecorView();
        // Drawing the decor view to an offscreen bitmap on each poll stands in for display frames
        // while the pager scrolls.
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        await("settled", () -> {
            root.draw(screen);
            // Page 3 is fully shown when scrollX equals 3 × (page width + page margin).
            return pager.getScrollX() == 3 * (pager.getWidth() + pager.getPageMargin());
        });
        assertUnderline(detail, 3);
    }

    // J41: a goal with one section has one tab as wide as the strip, and its layout settles
    @Test
    public void oneSectionGoalSettlesWithItsUnderline() throws Exception {
        OperateGoalActivity goals = openGoals();
        ExpandableListView lv = (ExpandableListView) goals.findViewById(R.id.lv);
        clickRow(lv, 1, 0);
        OperateGoalDetailActivity detail = follow(goals);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null);
        settle();
        assertEquals(1, pager.getAdapter().getCount());
        // No pending layout request on the tab strip means its layout has settled.
        assertFalse(detail.findViewById(R.id.tabscrollview).isLayoutRequested());
        // A single tab spans the full pager width, and the underline must match it.
        assertEquals(pager.getWidth(), assertUnderline(detail, 0).getWidth());
    }

    /** The underline, drawn above the tabs, spans the tab at the position; returns that tab. */
    private static View assertUnderline(OperateGoalDetailActivity detail, int position) {
        // The scroll view's first child is the strip. The strip's first child holds the tabs and
        // its last child is the underline, which is drawn after the tabs and so above them.
        ViewGroup strip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabscrollview)).getChildAt(0);
        View tab = ((ViewGroup) strip.getChildAt(0)).getChildAt(position);
        View line = strip.getChildAt(strip.getChildCount() - 1);
        // getX includes any translation, so the check holds even if the underline is moved by
        // translation.
        assertEquals(tab.getLeft(), (int) line.getX());
        assertEquals(tab.getWidth(), line.getWidth());
        return tab;
    }

    // J41: another year from the picker reloads; a year without goals says so
    @Test
    public void yearWithoutGoalsShowsEmpty() throws Exception {
        OperateGoalActivity goals = openGoals();
        // The year label's parent is the tappable filter that opens the year list.
        ViewGroup filter = (ViewGroup) ((TextView) withText(goals, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))).getParent();
        filter.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView years = (ListView) popup.getContentView().findViewById(R.id.lv);
        // The first year in the list is 2012, as the final assertion shows.
        years.performItemClick(null, 0, 0);
        ViewGroup empty = (ViewGroup) goals.findViewById(R.id.content_empty);
        // The empty view's second child carries the message, and the wait ends once it reads
        // 暂无经营目标.
        await(() -> "暂无经营目标".equals(((TextView) empty.getChildAt(1)).getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("2012", ((TextView) filter.getChildAt(0)).getText().toString());
    }

    // J06: an expired session is renewed with the saved account and the request replayed
    @Test
    public void expiredSessionIsRenewedSilently() throws Exception {
        // A stale session cookie is saved, so the first request has to renew the session and be
        // replayed.
        CookiesManager.getInstance().save("JSESSIONID=expired; Path=/");
        OperateGoalActivity goals = openGoals();
        assertEquals(3, ((ExpandableListView) goals.findViewById(R.id.lv)).getExpandableListAdapter().getGroupCount());
        // After renewal, the saved cookie no longer holds the stale value.
        assertFalse(CookiesManager.getInstance().get().contains("expired"));
    }
}
