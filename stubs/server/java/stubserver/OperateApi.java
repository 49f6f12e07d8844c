// Stand-in for the app's business server: workflows, operating targets, projects and the BI link.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.PlanApi.sub;
import static stubserver.Store.status;

/**
 * Workflow status: 0 draft (also a bill sent back), 1 running, 2 finished. A running bill waits on
 * steps[step]; the steps are the launcher's superiors, as many levels as its kind asks for.
 */
class OperateApi {

    private final Store s;

    OperateApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Handler> m) {
        String w = "/dalrirel/ws/";
        m.put(w + "workflow/myWorkflow", this::myWorkflow);
        m.put(w + "workflow/myLaunchWorkflow", this::launched);
        m.put(w + "workflow/myHandleWorkflow", this::handled);
        m.put(w + "workflow/pursue", this::pursue);
        m.put(w + "workflow/deleteDraft", this::deleteDraft);
        m.put(w + "target/getTarget", this::targets);
        m.put(w + "target/getTargetDetail", this::target);
        m.put(w + "project/myProject", this::projects);
        m.put(w + "project/projectDetail", this::project);
        m.put(w + "project/projectFollowUp", this::followProject);
        m.put(w + "project/projectDetailFollowUp", this::followDetail);
        m.put(w + "project/updateProjectDetailTime", this::updateTime);
        m.put(w + "bi/mtloginbi", this::bi);
    }

    // ---- workflows

    static int handler(JSONObject wf) {
        JSONArray steps = wf.getJSONArray("steps");
        return wf.getIntValue("status") == 1 && steps != null && wf.getIntValue("step") < steps.size() ? steps.getIntValue(wf.getIntValue("step")) : 0;
    }

    static String taskId(JSONObject wf) {
        return wf.getIntValue("id") + "-" + wf.getIntValue("step");
    }

    String deployName(JSONObject wf) {
        JSONObject d = s.byId("workflowDeploys", wf.getIntValue("deployId"));
        return d == null ? "" : d.getString("name");
    }

    static String retention(JSONObject wf) {
        long h = (System.currentTimeMillis() - Store.ms(wf.get("taskCreateTime"))) / 3600000;
        return wf.getIntValue("status") != 1 ? "" : h < 24 ? "已停留" + h + "小时" : "已停留" + h / 24 + "天";
    }

    private JSONObject bill(JSONObject wf) {
        JSONObject o = new JSONObject();
        o.put("id", wf.get("id"));
        o.put("billNo", wf.get("billNo"));
        o.put("status", wf.get("status"));
        o.put("userName", s.userName(wf.getIntValue("userId")));
        o.put("createTime", Store.minute(Store.ms(wf.get("createTime"))));
        o.put("startDate", Store.minute(Store.ms(wf.get("createTime"))).substring(0, 10));
        o.put("taskUserName", handler(wf) == 0 ? null : s.userName(handler(wf)));
        o.put("workflowDeployName", deployName(wf));
        o.put("taskCreateTime", wf.getIntValue("status") == 1 ? Store.minute(Store.ms(wf.get("taskCreateTime"))) : null);
        o.put("taskRetentionTimeDesc", retention(wf));
        return o;
    }

    List<JSONObject> workflows(Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject wf : s.list("workflows")) {
            if (f.test(wf)) {
                out.add(wf);
            }
        }
        out.sort(Comparator.comparing((JSONObject wf) -> -Store.ms(wf.get("createTime"))));
        return out;
    }

    int todoCount(int me) {
        return workflows(wf -> handler(wf) == me).size();
    }

    private Object myWorkflow(Req r) {
        JSONArray todo = new JSONArray(), mine = new JSONArray();
        for (JSONObject wf : workflows(wf -> handler(wf) == r.me())) {
            JSONObject o = bill(wf);
            o.put("taskId", taskId(wf));
            // On the to-do list this name is shown as the launcher.
            o.put("taskUserName", s.userName(wf.getIntValue("userId")));
            todo.add(o);
        }
        for (JSONObject wf : workflows(wf -> wf.getIntValue("userId") == r.me() && wf.getIntValue("status") == 1)) {
            JSONObject o = bill(wf);
            JSONObject u = s.user(wf.getIntValue("userId"));
            o.put("deptId", u.getString("deptId"));
            o.put("deptName", s.deptName(u.getIntValue("deptId")));
            mine.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("workflowProcessForMobleProcess", todo);
        o.put("myMobleWorkflowList", mine);
        return o;
    }

    private Object launched(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject wf : workflows(wf -> wf.getIntValue("userId") == r.me() && wf.getIntValue("status") == r.i("status"))) {
            out.add(bill(wf));
        }
        return Store.page(out, r);
    }

    private Object handled(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject wf : workflows(wf -> sub(wf, "history").stream().anyMatch(h -> h.getIntValue("userId") == r.me()
                && !"submit".equals(h.getString("action"))))) {
            out.add(bill(wf));
        }
        return Store.page(out, r);
    }

    private Object pursue(Req r) {
        JSONObject body = r.json();
        JSONObject wf = s.byId("workflows", body.getLongValue("billId"));
        if (wf == null || handler(wf) == 0) {
            return status(false, "流程已办结或不存在");
        }
        String comment = body.getString("comment") == null ? "" : body.getString("comment");
        s.notify(handler(wf), r.me(), 22, "流程催办", r.user.getString("name") + "催办" + deployName(wf) + "（" + wf.getString("billNo") + "）" + (comment.isEmpty() ? "" : "：" + comment), wf.getIntValue("id"));
        return status(true, "催办成功");
    }

    private Object deleteDraft(Req r) {
        JSONObject wf = s.byId("workflows", r.l("id"));
        if (wf == null || wf.getIntValue("userId") != r.me() || wf.getIntValue("status") != 0) {
            return status(false, "草稿不存在");
        }
        s.list("workflows").remove(wf);
        return status(true, "删除成功");
    }

    /** Saves a bill from the edit page; submitting sends it to the first superior. */
    JSONObject saveBill(JSONObject me, int id, int deployId, String title, String content, boolean submit) {
        JSONObject wf;
        if (id != 0) {
            wf = s.byId("workflows", id);
            if (wf == null || wf.getIntValue("userId") != me.getIntValue("id") || wf.getIntValue("status") != 0) {
                return null;
            }
        } else {
            if (s.byId("workflowDeploys", deployId) == null) {
                return null;
            }
            wf = new JSONObject();
            wf.put("id", s.newId());
            wf.put("billNo", "BILL" + wf.getIntValue("id"));
            wf.put("deployId", deployId);
            wf.put("userId", me.getIntValue("id"));
            wf.put("status", 0);
            wf.put("createTime", System.currentTimeMillis());
            s.list("workflows").add(wf);
        }
        wf.put("title", title);
        wf.put("content", content);
        if (submit) {
            JSONArray steps = new JSONArray();
            int levels = s.byId("workflowDeploys", wf.getIntValue("deployId")).getIntValue("levels");
            for (int u = me.getIntValue("managerId"); u != 0 && steps.size() < levels; u = s.user(u).getIntValue("managerId")) {
                steps.add(u);
            }
            wf.put("steps", steps);
            wf.put("step", 0);
            wf.put("status", steps.isEmpty() ? 2 : 1);
            wf.put("createTime", System.currentTimeMillis());
            wf.put("taskCreateTime", System.currentTimeMillis());
            history(wf, me.getIntValue("id"), "submit", "");
            if (!steps.isEmpty()) {
                s.notify(handler(wf), me.getIntValue("id"), 22, "流程待办", me.getString("name") + "提交了" + deployName(wf) + "：" + title, wf.getIntValue("id"));
            }
        }
        return wf;
    }

    /** The current handler agrees (next step, or finished) or sends the bill back to its launcher as a draft. */
    boolean process(JSONObject wf, JSONObject me, String taskId, boolean agree, String comment) {
        if (handler(wf) != me.getIntValue("id") || !taskId(wf).equals(taskId)) {
            return false;
        }
        history(wf, me.getIntValue("id"), agree ? "agree" : "reject", comment);
        int launcher = wf.getIntValue("userId");
        String name = deployName(wf) + "（" + wf.getString("billNo") + "）";
        if (!agree) {
            wf.put("status", 0);
            s.notify(launcher, me.getIntValue("id"), 24, "流程退回", me.getString("name") + "退回了" + name + (comment.isEmpty() ? "" : "：" + comment), wf.getIntValue("id"));
        } else if (wf.getIntValue("step") + 1 < wf.getJSONArray("steps").size()) {
            wf.put("step", wf.getIntValue("step") + 1);
            wf.put("taskCreateTime", System.currentTimeMillis());
            s.notify(handler(wf), launcher, 22, "流程待办", s.userName(launcher) + "的" + name + "等您审批", wf.getIntValue("id"));
        } else {
            wf.put("status", 2);
            s.notify(launcher, me.getIntValue("id"), 23, "流程办结", name + "已审批通过", wf.getIntValue("id"));
        }
        return true;
    }

    private static void history(JSONObject wf, int userId, String action, String comment) {
        JSONObject h = new JSONObject();
        h.put("userId", userId);
        h.put("action", action);
        h.put("comment", comment);
        h.put("time", System.currentTimeMillis());
        sub(wf, "history").add(h);
    }

    // ---- operating targets

    static final String[] TARGET_INFO = {"id", "year", "status", "targetType", "referenceId", "referenceName", "directorName",
            "weightedScoreItem", "weightedScoreItemName", "score", "weightedScore"};

    /** The OperateGloaInfo bean; the overall score is the weighted score of the responsibility lines. */
    JSONObject targetInfo(JSONObject t) {
        JSONObject o = new JSONObject();
        for (String k : TARGET_INFO) {
            o.put(k, t.get(k));
        }
        List<JSONObject> resp = sub(t, "responsibility");
        double sum = 0;
        for (JSONObject x : resp) {
            sum += x.getIntValue("weight") * x.getIntValue("score") / 100.0;
        }
        o.put("responsibilityNum", resp.size());
        o.put("comprehensiveScore", Math.round(sum * 10) / 10.0);
        return o;
    }

    List<JSONObject> targetsOf(int year) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.list("targets")) {
            if (t.getIntValue("year") == year) {
                out.add(targetInfo(t));
            }
        }
        return out;
    }

    private Object targets(Req r) {
        JSONArray company = new JSONArray(), manager = new JSONArray(), depts = new JSONArray();
        List<JSONObject> all = targetsOf(r.i("year"));
        for (JSONObject t : all) {
            int type = t.getIntValue("targetType");
            (type == 0 ? company : type == 1 ? manager : depts).add(t);
        }
        JSONObject o = new JSONObject();
        o.put("success", !all.isEmpty());
        o.put("company", company);
        o.put("manager", manager);
        o.put("depts", depts);
        return o;
    }

    private Object target(Req r) {
        JSONObject t = s.byId("targets", r.i("targetId"));
        JSONObject o = new JSONObject();
        o.put("success", t != null);
        if (t != null) {
            o.put("header", targetInfo(t));
            for (String k : new String[]{"manager", "budget", "business", "responsibility"}) {
                o.put(k, sub(t, k));
            }
        }
        return o;
    }

    // ---- projects

    static boolean done(JSONObject d) {
        return d.getString("actualEndDate") != null && !d.getString("actualEndDate").isEmpty();
    }

    Set<Integer> projectPeople(JSONObject p) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(p.getIntValue("leaderId"));
        ids.add(p.getIntValue("deputiesId"));
        ids.addAll(Store.ints(p.getJSONArray("members")));
        ids.addAll(Store.ints(p.getJSONArray("ccUsers")));
        for (JSONObject d : sub(p, "details")) {
            ids.add(d.getIntValue("managerId"));
        }
        return ids;
    }

    static boolean leads(JSONObject p, int me) {
        return p.getIntValue("leaderId") == me || p.getIntValue("deputiesId") == me;
    }

    /** Mean progress of the sub-projects, 0..100. */
    static double progress(JSONObject p) {
        List<JSONObject> details = sub(p, "details");
        double sum = 0;
        for (JSONObject d : details) {
            sum += done(d) ? 100 : d.getDoubleValue("percentage");
        }
        return details.isEmpty() ? 0 : sum / details.size();
    }

    /** 0 not started, 1 under way, 2 finished. */
    static int projectState(JSONObject p) {
        boolean started = false, all = true;
        for (JSONObject d : sub(p, "details")) {
            started |= d.getString("actualStartDate") != null && !d.getString("actualStartDate").isEmpty();
            all &= done(d);
        }
        return all && !sub(p, "details").isEmpty() ? 2 : started ? 1 : 0;
    }

    private Object projects(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.list("projects")) {
            if (!projectPeople(p).contains(r.me()) || !p.getString("name").contains(r.s("name"))) {
                continue;
            }
            JSONObject o = new JSONObject();
            for (String k : new String[]{"id", "num", "name", "startDate", "endDate"}) {
                o.put(k, p.get(k));
            }
            o.put("days", Store.days(p.getString("startDate"), p.getString("endDate")) + 1);
            o.put("completeStatus", projectState(p));
            o.put("leaderName", s.userName(p.getIntValue("leaderId")));
            o.put("deputiesName", s.userName(p.getIntValue("deputiesId")));
            o.put("percentage", progress(p));
            out.add(o);
        }
        return Store.page(out, r);
    }

    private Object project(Req r) {
        JSONObject p = s.byId("projects", r.l("projectHeaderId"));
        if (p == null || !projectPeople(p).contains(r.me())) {
            return status(false, "项目不存在");
        }
        JSONObject h = new JSONObject();
        for (String k : new String[]{"id", "num", "name", "startDate", "endDate", "introduction", "status", "leaderId", "deputiesId"}) {
            h.put(k, p.get(k));
        }
        h.put("days", Store.days(p.getString("startDate"), p.getString("endDate")) + 1);
        h.put("leaderName", s.userName(p.getIntValue("leaderId")));
        h.put("deputiesName", s.userName(p.getIntValue("deputiesId")));
        h.put("completeStatus", projectState(p));
        h.put("percentage", (int) Math.round(progress(p)));
        h.put("isFollowUpMessage", leads(p, r.me()));
        JSONArray details = new JSONArray();
        for (JSONObject d : sub(p, "details")) {
            JSONObject o = d.clone();
            String as = d.getString("actualStartDate");
            boolean started = as != null && !as.isEmpty();
            o.put("estimateDays", Store.days(d.getString("estimateStartDate"), d.getString("estimateEndDate")) + 1);
            o.put("actualDays", !started ? 0 : Store.days(as, done(d) ? d.getString("actualEndDate") : Store.today()) + 1);
            o.put("completeStatus", done(d) ? 2 : started ? 1 : 0);
            o.put("percentage", done(d) ? 100 : d.getDoubleValue("percentage"));
            o.put("managerName", s.userName(d.getIntValue("managerId")));
            o.put("isFollowUpMessage", leads(p, r.me()));
            details.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("header", h);
        o.put("members", s.names(Store.ints(p.getJSONArray("members"))));
        o.put("ccUser", s.names(Store.ints(p.getJSONArray("ccUsers"))));
        o.put("detail", details);
        return o;
    }

    private Object followProject(Req r) {
        JSONObject p = s.byId("projects", r.l("projectHeaderId"));
        if (p == null || !leads(p, r.me())) {
            return status(false, "只有项目负责人可以跟踪");
        }
        int n = 0;
        for (JSONObject d : sub(p, "details")) {
            if (!done(d)) {
                s.notify(d.getIntValue("managerId"), r.me(), 11, "项目跟踪", r.user.getString("name") + "跟踪项目" + p.getString("name") + "：" + d.getString("name"), p.getLongValue("id"));
                n++;
            }
        }
        return n == 0 ? status(false, "没有未完成的子项目") : status(true, "追踪成功");
    }

    private JSONObject[] detailLine(long id) {
        for (JSONObject p : s.list("projects")) {
            for (JSONObject d : sub(p, "details")) {
                if (d.getLongValue("id") == id) {
                    return new JSONObject[]{p, d};
                }
            }
        }
        return null;
    }

    private Object followDetail(Req r) {
        JSONObject[] l = detailLine(r.l("projectDetailId"));
        if (l == null || !leads(l[0], r.me())) {
            return status(false, "只有项目负责人可以催办");
        }
        if (done(l[1])) {
            return status(false, "该子项目已完成");
        }
        s.notify(l[1].getIntValue("managerId"), r.me(), 12, "项目催办", r.user.getString("name") + "催办子项目：" + l[1].getString("name"), l[0].getLongValue("id"));
        return status(true, "催办成功");
    }

    private Object updateTime(Req r) {
        JSONObject[] l = detailLine(r.l("id"));
        if (l == null) {
            return status(false, "子项目不存在");
        }
        JSONObject p = l[0], d = l[1];
        int me = r.me();
        boolean open = d.getString("actualStartDate") == null || d.getString("actualStartDate").isEmpty() || !done(d);
        if (!leads(p, me) && !(d.getIntValue("managerId") == me && open)) {
            return status(false, "没有修改权限");
        }
        if (p.getIntValue("status") != 1 && p.getIntValue("status") != 2) {
            return status(false, "项目当前状态不能修改时间");
        }
        String start = r.s("actualStartDate").trim(), end = r.s("actualEndDate").trim();
        if (Store.ms(start) == 0 || !end.isEmpty() && Store.ms(end) < Store.ms(start)) {
            return status(false, "时间不正确");
        }
        d.put("actualStartDate", start);
        d.put("actualEndDate", end);
        return status(true, "修改成功");
    }

    private Object bi(Req r) {
        JSONObject o = status(true, "");
        o.put("url", r.base + "/dalrirel/bi/report?userId=" + r.me());
        return o;
    }
}
