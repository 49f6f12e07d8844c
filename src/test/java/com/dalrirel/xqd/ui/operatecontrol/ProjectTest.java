/*
 * Robolectric tests of the project-management screens under the operate-control tab, each starting
 * from the session set up by login(2). projects() opens the project list. openProject() waits for
 * a named row, clicks it, and waits until the detail screen has sub-project rows. subProject()
 * climbs from a sub-project's name to its enclosing project_item row. The tests cover search and
 * follow-up, progress percentages, urging a late sub-project once, and confirming a sub-project's
 * start or end through confirmTime, which drives the times dialog, the picker popup and saving in
 * that order.
 */
package com.dalrirel.xqd.ui.operatecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.operatecontrol.activity.ProjectDetailActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.ProjectItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    @Before
    public void leader() throws Exception {
        // Runs before every test, so each test begins from the session that login(2) sets up.
        login(2);
    }

    private static int rowOf(ListView lv, String name) {
        // Matches by contains, so a partial name also matches: "华东" would match "华东区渠道拓展项目". The
        // row helper is given only ProjectItem rows to test. Callers treat a negative result as
        // "not in the list yet".
        return row(lv, o -> o instanceof ProjectItem && ((ProjectItem) o).name.contains(name));
    }

    private static ProjectDetailActivity openProject(Activity list, String name) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // The position is looked up again after the wait because only the loaded list has the row.
        await(() -> rowOf(lv, name) >= 0);
        // The click passes a null view and id 0, so the list's item handler must work from the
        // position alone.
        lv.performItemClick(null, rowOf(lv, name), 0);
        ProjectDetailActivity detail = follow(list);
        LinearLayout subs = (LinearLayout) detail.findViewById(R.id.project_layout);
        // Waiting for children here lets callers use subProject at once without their own wait.
        await(() -> subs.getChildCount() > 0);
        return detail;
    }

    private static Activity projects() throws Exception {
        return follow(main(R.id.item_operate_control), R.id.rl_project_management);
    }

    /**
     * Relies on the name sitting inside a project_item row; without one, the loop keeps climbing
     * past the layout toward the window root.
     */
    private static View subProject(ProjectDetailActivity detail, String name) {
        View v = withText(detail.findViewById(R.id.project_layout), name);
        while (v.getId() != R.id.project_item) {
            v = (View) v.getParent();
        }
        return v;
    }

    // J47
    @Test
    public void searchOpenAndFollowUpAProject() throws Exception {
        Activity list = projects();
        // The search screen is reached through the button labelled "搜索项目" rather than by id.
        withText(list, "搜索项目").performClick();
        Activity search = follow(list);
        ((EditText) search.findViewById(R.id.search_input)).setText("华东");
        search.findViewById(R.id.search).performClick();
        ProjectDetailActivity detail = openProject(search, "华东区渠道拓展项目");
        assertEquals("李经理", ((TextView) detail.findViewById(R.id.project_leader)).getText().toString());

        withText(detail, "一键追踪").performClick();
        // The follow-up counts as done only when the latest toast reads "追踪成功".
        await(() -> "追踪成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // J47: the list and the detail show each project's and sub-project's own progress
    @Test
    public void progressShowsInPercent() throws Exception {
        Activity list = projects();
        ListView lv = (ListView) list.findViewById(R.id.lv);
        await(() -> rowOf(lv, "华东区渠道拓展项目") >= 0);
        // sub-projects at 100, 40 and 0
        assertTrue(shows(rowView(lv, rowOf(lv, "华东区渠道拓展项目")), "当前进度：46%"));
        ProjectDetailActivity detail = openProject(list, "华东区渠道拓展项目");
        // On the detail screen a sub-project shows its own progress, not the project's 46%.
        assertTrue(shows(subProject(detail, "渠道签约"), "当前进度：40%"));
    }

    // J47: a late sub-project is urged once per visit
    @Test
    public void subProjectIsUrgedOnce() throws Exception {
        ProjectDetailActivity detail = openProject(projects(), "华东区渠道拓展项目");
        // The urge button must already be visible, which is only expected for a late sub-project.
        View trace = subProject(detail, "渠道签约").findViewById(R.id.trace);
        assertEquals(View.VISIBLE, trace.getVisibility());
        trace.performClick();
        await(() -> "催办成功".equals(ShadowToast.getTextOfLatestToast()));
        trace.performClick();
        // Idling the main looper lets any toast from the second click be posted before the count
        // is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // One toast in all means the second click on the same visit showed nothing.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The leader opens a sub-project's times, confirms one of them as the picker shows it, and saves. */
    private static ProjectDetailActivity confirmTime(String sub, int which) throws Exception {
        // Each call opens a fresh list and detail, so tests using it do not depend on one
        // another's screens.
        ProjectDetailActivity detail = openProject(projects(), "华东区渠道拓展项目");
        subProject(detail, sub).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        // which is the id of the start or end button in the times dialog.
        times.findViewById(which).performClick();
        // Pressing ensure without touching the picker confirms the value it already shows.
        popup().findViewById(R.id.ensure).performClick();
        // The dialog's ok saves; the success toast is awaited before the detail is returned, so
        // callers check the row only after the server replied.
        times.findViewById(R.id.ok).performClick();
        await(() -> "设置计划时间成功".equals(ShadowToast.getTextOfLatestToast()));
        return detail;
    }

    // J47: the leader sets a sub-project's actual start, which the server keeps
    @Test
    public void leaderSetsTheActualStart() throws Exception {
        ProjectDetailActivity detail = confirmTime("渠道培训", R.id.start_time);

        // Same two-digit year/month/day pattern the row uses, so the confirmed start reads as
        // today.
        String today = new SimpleDateFormat("yy/MM/dd").format(new Date());
        await(() -> ((TextView) subProject(detail, "渠道培训").findViewById(R.id.real_time)).getText().toString()
                .contains("实际起止时间：" + today));
    }

    // J47: the leader confirms a finished sub-project's end as the picker shows it; the end stays
    @Test
    public void confirmedEndKeepsItsDate() throws Exception {
        ProjectDetailActivity detail = confirmTime("渠道调研", R.id.end_time);

        // The expected end is fourteen days before now: 14 * 24 * 3600 = 1,209,600 fits an int,
        // and the trailing 1000L makes the last product a long of 1,209,600,000 ms. endsWith is
        // used because the end date closes the real_time text.
        String end = new SimpleDateFormat("yy/MM/dd").format(new Date(System.currentTimeMillis() - 14 * 24 * 3600 * 1000L));
        await(() -> ((TextView) subProject(detail, "渠道调研").findViewById(R.id.real_time)).getText().toString()
                .endsWith(end));
    }
}
