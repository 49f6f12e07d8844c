// Stand-in for the app's business server: login, people, the home page, articles and the message center.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Store.status;

class UserApi {

    private final Store s;
    private final PlanApi plans;
    private final OfficeApi office;
    private final OperateApi operate;

    UserApi(Store s, PlanApi plans, OfficeApi office, OperateApi operate) {
        this.s = s;
        this.plans = plans;
        this.office = office;
        this.operate = operate;
    }

    void register(Map<String, Handler> m) {
        String w = "/dalrirel/ws/";
        m.put(StubServer.LOGIN, this::login);
        m.put(w + "user/updateUserPwd", this::password);
        m.put(w + "user/updateUserHeadPortrait", this::portrait);
        m.put(w + "user/getUserList", this::users);
        m.put(w + "user/getUserDetailInfo", this::userDetail);
        m.put(w + "user/readHistoryMessage", this::messages);
        m.put(w + "user/unReadMsgStatistics", this::unread);
        m.put(w + "domain/myDomain", this::home);
        m.put(w + "domain/domainPerformance", this::homeHeader);
        m.put(w + "article/articleById", this::article);
    }

    // ---- login and people

    /** The User bean; the session cookie is set by the server when success is true. */
    private Object login(Req r) {
        JSONObject o = new JSONObject();
        JSONObject u = null;
        for (JSONObject x : s.list("users")) {
            if (x.getString("phone").equals(r.s("phone"))) {
                u = x;
            }
        }
        long org = r.l("orgId");
        JSONObject rel = s.root.getJSONObject("release");
        o.put("success", false);
        o.put("code", 0);
        if (org != 0 && org != s.root.getJSONObject("org").getLongValue("id")) {
            o.put("msg", "企业不存在");
        } else if (u == null || !u.getString("password").equals(r.s("password"))) {
            o.put("msg", "用户名或密码错误");
        } else if (r.has("clientVersion") && Store.compareVersion(rel.getString("minVersion"), r.s("clientVersion")) > 0) {
            o.put("code", 1);
            o.put("msg", "当前版本过低，请更新后登入");
        } else {
            o.putAll(s.person(u));
            o.put("success", true);
            o.put("msg", "登入成功");
            o.put("serviceVersion", rel.getString("serviceVersion"));
            o.put("IMTic", u.getString("imTic"));
            o.put("PCBaseUrl", r.base);
            o.put("planCycles", plans.cycles(u));
            o.put("examinationType", u.getString("examinationType"));
            o.put("closeUnfinishedTop", s.settings().getBooleanValue("closeUnfinishedTop"));
            o.put("isConflict", false);
        }
        return o;
    }

    private Object password(Req r) {
        if (!r.user.getString("password").equals(r.s("oldPwd"))) {
            return status(false, "原密码不正确");
        }
        if (r.s("newPwd").isEmpty()) {
            return status(false, "新密码不能为空");
        }
        r.user.put("password", r.s("newPwd"));
        return status(true, "修改成功");
    }

    private Object portrait(Req r) {
        if (r.body.length == 0) {
            return status(false, "图片为空");
        }
        String url = Store.fileUrl(s.saveFile(r.s("fileName"), r.body));
        r.user.put("pictureUrl", url);
        JSONObject o = status(true, "修改成功");
        JSONObject u = new JSONObject();
        u.put("pictureUrl", url);
        o.put("pictureUrl", url);
        o.put("user", u);
        return o;
    }

    private Object users(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject u : s.list("users")) {
            a.add(s.person(u));
        }
        return a;
    }

    private Object userDetail(Req r) {
        JSONObject u = s.user(r.i("userId"));
        JSONObject o = new JSONObject();
        o.put("success", u != null);
        o.put("user", u == null ? null : s.person(u));
        return o;
    }

    // ---- home

    private static JSONObject todo(int type, int count, String title, String message, String sub) {
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("count", count);
        o.put("title", title);
        o.put("message", message);
        o.put("subMessage", sub);
        return o;
    }

    private Object home(Req r) {
        int me = r.me();
        JSONArray process = new JSONArray();
        List<JSONObject> approve = plans.plans(p -> p.getIntValue("status") == 1 && p.getIntValue("approverId") == me);
        List<JSONObject> evaluate = plans.plans(p -> p.getIntValue("status") == 4 && p.getIntValue("approverId") == me);
        int[] counts = {approve.size(), evaluate.size(), operate.todoCount(me), plans.checkerCount(me),
                office.weeksToCheck(me).stream().mapToInt(w -> w.getIntValue("unConfirmCount")).sum(),
                office.meetingsToAnswer(me), (int) office.documentsOf(me).stream().filter(d -> !d.getBooleanValue("isRead")).count()};
        String[] titles = {"计划审批", "计划评价", "流程待办", "待评工作", "任务确认", "会议", "公文"};
        String[] messages = {"有%d份计划待您审批", "有%d份计划待您评价", "有%d个流程待您处理", "有%d项工作待您评分",
                "有%d项任务待您确认", "有%d个会议待您回复", "有%d份公文未读"};
        for (int t = 0; t < counts.length; t++) {
            if (counts[t] > 0) {
                List<JSONObject> who = t == 0 ? approve : t == 1 ? evaluate : new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (JSONObject p : who) {
                    names.add(s.userName(p.getIntValue("userId")) + "的" + PlanApi.title(p));
                }
                process.add(todo(t, counts[t], titles[t], String.format(messages[t], counts[t]), String.join("、", names)));
            }
        }
        JSONObject o = new JSONObject();
        o.put("myProcess", process);
        List<JSONObject> open = plans.plans(p -> p.getIntValue("userId") == me && p.getIntValue("status") < 6);
        JSONObject current = null;
        for (JSONObject p : open) {
            if (current == null || p.getString("startDate").compareTo(Store.today()) <= 0 && p.getString("endDate").compareTo(Store.today()) >= 0
                    && (p.getIntValue("status") == 3 || p.getIntValue("status") == 4)) {
                current = p;
            }
        }
        o.put("myPlan", current == null ? null : plans.detail(current, me));
        o.put("myTask", office.currentTask(me));
        JSONArray coop = new JSONArray();
        for (JSONObject p : plans.plans(p -> p.getIntValue("status") == 3 && p.getIntValue("userId") != me)) {
            for (JSONObject it : plans.items(p)) {
                if (it.getIntValue("cooperationId") == me) {
                    coop.add(plans.item(it, p));
                }
            }
        }
        o.put("cooperationDetail", coop);
        JSONArray bar = new JSONArray();
        for (JSONObject t : operate.targetsOf(Calendar.getInstance().get(Calendar.YEAR))) {
            JSONObject item = new JSONObject();
            item.put("itemTitle", t.getString("referenceName"));
            item.put("itemValue", t.getString("comprehensiveScore") + "分");
            item.put("itemUrl", "/dalrirel/operateAnalysisController/selectTargetItemForMoble");
            item.put("itemWebViewTitle", "经营分析");
            bar.add(item);
        }
        if (!bar.isEmpty()) {
            JSONObject dyn = new JSONObject();
            dyn.put("barTitle", "经营目标");
            dyn.put("items", bar);
            o.put("dynamicBar", dyn);
        }
        return o;
    }

    private Object homeHeader(Req r) {
        JSONArray top = new JSONArray(), unfinished = new JSONArray(), articles = new JSONArray();
        for (JSONObject b : plans.performance()) {
            if (top.size() < 3) {
                JSONObject o = new JSONObject();
                o.put("userId", b.get("userId"));
                o.put("userName", b.get("userName"));
                top.add(o);
            }
        }
        for (JSONObject b : plans.results(false)) {
            if (unfinished.size() < 3 && b.getIntValue("unCompleteTaskCount") > 0) {
                JSONObject o = new JSONObject();
                o.put("userName", b.get("userName"));
                o.put("unCompletePrecent", b.get("unCompletePrecent"));
                unfinished.add(o);
            }
        }
        for (JSONObject a : s.list("articles")) {
            JSONObject o = new JSONObject();
            o.put("id", a.get("id"));
            o.put("articleName", a.get("articleName"));
            o.put("articlePicture", a.get("articlePicture"));
            articles.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("performanceTop", top);
        o.put("taskUnfinishedTop", unfinished);
        o.put("articleList", articles);
        o.put("closePerformanceTop", s.settings().getBooleanValue("closePerformanceTop"));
        o.put("closeUnfinishedTop", s.settings().getBooleanValue("closeUnfinishedTop"));
        return o;
    }

    private Object article(Req r) {
        JSONObject a = s.byId("articles", r.l("id"));
        if (a == null) {
            return status(false, "文章不存在");
        }
        JSONObject o = a.clone();
        String url = a.getString("url");
        o.put("url", url != null && url.startsWith("/") ? r.base + url : url);
        o.put("success", true);
        return o;
    }

    // ---- message center: 0 plan, 1 project, 2 meeting, 3 workflow, 9 other

    private Object messages(Req r) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : s.list("messages")) {
            if (m.getIntValue("userId") == r.me() && (!r.has("type") || m.getIntValue("type") == r.i("type"))) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparing((JSONObject m) -> -Store.ms(m.get("createDate"))));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : mine) {
            JSONObject o = new JSONObject();
            int from = m.getIntValue("sendUserId");
            JSONObject u = s.user(from);
            int type = m.getIntValue("type");
            o.put("id", m.get("id"));
            o.put("createDate", Store.ms(m.get("createDate")));
            o.put("description", m.get("description"));
            o.put("isRead", m.getBooleanValue("isRead"));
            o.put("sendUserId", from);
            o.put("sendUserName", u == null ? "系统消息" : u.getString("name"));
            o.put("deptName", u == null ? "" : s.deptName(u.getIntValue("deptId")));
            o.put("portraitUrl", u == null ? null : u.getString("pictureUrl"));
            o.put("phone", u == null ? null : u.getString("phone"));
            o.put("scenariosType", type < Store.MSG_TYPES.length ? Store.MSG_TYPES[type] : "其他");
            rows.add(o);
        }
        JSONObject page = Store.page(rows, r);
        // What has been listed counts as read from now on.
        for (Object o : page.getJSONArray("items")) {
            s.byId("messages", ((JSONObject) o).getLongValue("id")).put("isRead", true);
        }
        return page;
    }

    private Object unread(Req r) {
        String[] keys = {"planMsg", "projectMsg", "meetingMsg", "workflowMsg"};
        JSONObject o = status(true, "");
        o.put("otherMsg", 0);
        for (String k : keys) {
            o.put(k, 0);
        }
        for (JSONObject m : s.list("messages")) {
            if (m.getIntValue("userId") == r.me() && !m.getBooleanValue("isRead")) {
                int t = m.getIntValue("type");
                String k = t < keys.length ? keys[t] : "otherMsg";
                o.put(k, o.getIntValue(k) + 1);
            }
        }
        return o;
    }
}
