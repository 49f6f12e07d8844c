/*
 * Robolectric tests of the operate-control tiles that open server pages in WebViewActivity, run
 * from the session set up by login(2). They check each tile's page title and the address it loads
 * under Config.HOST, and that the session cookie is present for that host. They also check the
 * smart report, whose address arrives only after an HTTP reply. Further tests drive the page
 * bridge through js(): retitling a page, opening a child page and closing it with RESULT_OK, and
 * picking a person or a department in the address book. Each pick is handed back to the page as a
 * javascript: call naming the handler, id and name.
 */
package com.dalrirel.xqd.ui.operatecontrol;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.bean.DeptCategory;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import static com.dalrirel.xqd.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebModulesTest {

    @Before
    public void manager() throws Exception {
        // Each test here starts from the session that login(2) sets up.
        login(2);
    }

    // J42
    @Test
    public void tilesOpenTheServerPagesWithTheSession() throws Exception {
        MainActivity main = main(R.id.item_operate_control);
        WebViewActivity web = follow(main, R.id.rl_business_panel);
        assertEquals("经营仪表", text(web, R.id.title));
        // The id=2 in the address matches the number passed to login, as userId=2 does in the
        // smart report test.
        assertEquals(Config.HOST + "/dalrirel/mobileMeter/controller/meterView?id=2", loaded(web));
        // The page must share the app's server session, so a JSESSIONID cookie has to be set for
        // Config.HOST before loading.
        assertTrue(CookieManager.getInstance().getCookie(Config.HOST).contains("JSESSIONID"));
        // The same main screen opens every tile in turn, each loading a fixed address.
        assertEquals(Config.HOST + "/dalrirel/operateAnalysisController/selectTargetItemForMoble",
                loaded(follow(main, R.id.rl_business_analysis)));
        assertEquals(Config.HOST + "/dalrirel/managerWarningController/managerWarning",
                loaded(follow(main, R.id.rl_alarm)));
        assertEquals(Config.HOST + "/dalrirel/mobilePlanController/planMonitor",
                loaded(follow(main, R.id.rl_plan_monitor)));
    }

    // J43
    @Test
    public void smartReportOpensTheAddressTheServerGives() throws Exception {
        MainActivity main = main(R.id.item_operate_control);
        main.findViewById(R.id.rl_smart_report).performClick();
        // Unlike the fixed tiles, the smart report's address is only known after a server reply,
        // hence followAfterHttp instead of follow.
        WebViewActivity web = followAfterHttp(main);
        assertEquals("智能报表", text(web, R.id.title));
        assertEquals(Config.HOST + "/dalrirel/bi/report?userId=2", loaded(web));
    }

    // J48
    @Test
    public void pageBridgeTitlesOpensAndCloses() throws Exception {
        WebViewActivity web = follow(main(R.id.item_operate_control), R.id.rl_alarm);
        js(web, "setTitleName", "预警明细");
        // The title changes only after the bridge call is handled, so it is awaited rather than
        // checked at once.
        await(() -> "预警明细".equals(text(web, R.id.title)));

        // The bridge gets a path, and the child page loads it under Config.HOST.
        js(web, "loadUrlOnNewPage", "子页面", "/dalrirel/managerWarningController/managerWarning");
        WebViewActivity child = follow(web);
        assertEquals("子页面", text(child, R.id.title));
        assertEquals(Config.HOST + "/dalrirel/managerWarningController/managerWarning", loaded(child));

        js(child, "onSuccess");
        // onSuccess both finishes the child and sets RESULT_OK for the page that opened it.
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
    }

    // J48: a person picked in the address book is handed back to the page
    @Test
    public void pickedPersonGoesBackToThePage() throws Exception {
        WebViewActivity web = follow(main(R.id.item_operate_control), R.id.rl_alarm);
        // The handler name "handler" is echoed back as the first argument of onPersonSelect.
        js(web, "selectPerson", "handler", true, null);
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(AddressBookActivity.class.getName(), pick.getComponent().getClassName());
        Person p = new Person();
        p.id = 3;
        p.name = "王小明";
        // The picked Person travels in the "person" extra; its id 3 goes into the call bare and
        // its name in quotes.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("person", p));
        assertEquals("javascript:onPersonSelect('handler',3,'王小明')", loaded(web));
    }

    // J48: a department picked in the address book is handed back to the page with its own id
    @Test
    public void pickedDepartmentGoesBackWithItsId() throws Exception {
        WebViewActivity web = follow(main(R.id.item_operate_control), R.id.rl_alarm);
        // Two departments are picked in turn so each one's own id is checked: 技术部 must come back
        // as 3, and 销售部 as 2.
        for (String[] d : new String[][]{{"技术部", "3"}, {"销售部", "2"}}) {
            js(web, "selectDept", "dept");
            // A one-slot array lets forResult hand back the intent that started the address book,
            // for finishInto to answer.
            Intent[] intent = new Intent[1];
            Activity book = forResult(web, intent);
            ListView lv = (ListView) book.findViewById(R.id.lv);
            // The row is cast to Person after the DeptCategory check, so a department row must
            // also be a Person; names match exactly, not by contains.
            Predicate<Object> dept = row -> row instanceof DeptCategory && d[0].equals(((Person) row).name);
            await(d[0], () -> row(lv, dept) >= 0);
            tapRow(lv, dept);
            finishInto(book, web, intent[0]);
            assertEquals("javascript:onDeptSelect('dept'," + d[1] + ",'" + d[0] + "')", loaded(web));
        }
    }
}
