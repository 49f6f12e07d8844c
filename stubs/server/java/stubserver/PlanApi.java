// Stand-in for the app's business server: plans (own plans, approval, evaluation, checkers, cooperators) and the rankings.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.Store.status;

/**
 * Plan status: 0 draft, 1 waiting for approval, 2 superior editing, 3 approved, 4 waiting for
 * evaluation, 5 returned, 6 evaluated, 7 abandoned. Item planType: 0 qualitative, 1 quantitative,
 * 2 last period's unfinished, 3 meeting minutes; temp tasks are kept apart (planType 4).
 */
class PlanApi {

    static final String[] CYCLE = {"周", "月", "季"};
    static final String[] STATUS = {"草稿", "待审批", "上级修改中", "待提交结果", "待评价", "退回", "已评价", "已废弃"};

    private final Store s;

    PlanApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Handler> m) {
        String w = "/dalrirel/ws/plan/";
        m.put(w + "myPlan", this::myPlan);
        m.put(w + "planDetail", this::planDetail);
        m.put(w + "createPlan", this::createPlan);
        m.put(w + "modifyPlan", this::modifyPlan);
        m.put(w + "submitPlan", this::submitPlan);
        m.put(w + "abandonePlan", this::abandon);
        m.put(w + "confirmDXWork", this::confirmDx);
        m.put(w + "confirmDLWork", this::confirmDl);
        m.put(w + "addComment", this::addComment);
        m.put(w + "getPlanIndicators", this::indicators);
        m.put(w + "addTask", this::addTask);
        m.put(w + "queryPlan", this::queryPlan);
        m.put(w + "coordinationEvaluation", this::coordination);
        m.put(w + "toJobEvaluateList", this::jobEvaluateList);
        m.put(w + "jobEvaluate", this::jobEvaluate);
        m.put(w + "findApproveAndEvaluationPlan", this::waiting);
        m.put(w + "findApprovedAndEvaluationedPlan", this::handled);
        m.put(w + "toApprovePlan", this::toApprove);
        m.put(w + "passApprove", this::passApprove);
        m.put(w + "passApproveByModify", this::passApproveByModify);
        m.put(w + "returnPlan", this::returnPlan);
        m.put(w + "toEvaluatePlan", this::toEvaluate);
        m.put(w + "evaluatePlan", this::evaluate);
        m.put(w + "performanceRanking", r -> rankList(performance()));
        m.put(w + "resultsRanking", r -> rankList(results(true)));
        m.put(w + "prescriptionRanking", r -> rankList(prescription()));
        m.put(w + "coordinationRanking", r -> rankList(coordinationRank()));
        m.put(w + "failureRanking", r -> rankList(results(false)));
    }

    // ---- the app's beans

    static String title(JSONObject p) {
        int c = p.getIntValue("planCycle");
        if (c == 3) {
            return (p.getIntValue("seq") == 0 ? "上半年" : "下半年") + "工作计划";
        }
        return p.getIntValue("seq") + CYCLE[c] + "计划";
    }

    List<JSONObject> items(JSONObject p) {
        return sub(p, "items");
    }

    List<JSONObject> tasks(JSONObject p) {
        return sub(p, "tasks");
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> sub(JSONObject o, String key) {
        if (o.getJSONArray(key) == null) {
            o.put(key, new JSONArray());
        }
        return (List<JSONObject>) (List<?>) o.getJSONArray(key);
    }

    /** The Plan bean. */
    JSONObject header(JSONObject p, int me) {
        JSONObject h = new JSONObject();
        int owner = p.getIntValue("userId");
        for (String k : new String[]{"id", "userId", "status", "planCycle", "seq", "year", "startDate", "endDate", "score", "taskScore", "comprehensiveScore"}) {
            h.put(k, p.get(k));
        }
        h.put("deptId", s.user(owner).get("deptId"));
        h.put("userName", s.userName(owner));
        h.put("returnDescription", p.getString("returnDescription") == null ? "" : p.getString("returnDescription"));
        h.put("dateDesc", p.getString("startDate") + " 至 " + p.getString("endDate"));
        h.put("latestDate", Store.minute(p.getLongValue("updated")));
        int dl = 0, dx = 0, uf = 0, done = 0, confirmed = 0;
        for (JSONObject it : items(p)) {
            int t = it.getIntValue("planType");
            dl += t == 1 ? 1 : 0;
            uf += t == 2 ? 1 : 0;
            dx += t == 0 || t == 3 ? 1 : 0;
            done += it.getIntValue("completeStatus") == 1 ? 1 : 0;
            confirmed += it.getIntValue("completeStatus") != 0 ? 1 : 0;
        }
        for (JSONObject t : tasks(p)) {
            confirmed += t.getIntValue("completeStatus") != 0 ? 1 : 0;
        }
        h.put("dlNum", dl);
        h.put("dxNum", dx);
        h.put("lastUnfinishedNum", uf);
        h.put("totalNum", items(p).size());
        h.put("completeCount", done);
        h.put("taskNum", tasks(p).size());
        h.put("commitTaskCount", confirmed);
        h.put("isMinutesTask", false);
        JSONArray processes = new JSONArray();
        for (JSONObject pr : sub(p, "processes")) {
            JSONObject o = pr.clone();
            JSONObject u = s.user(pr.getIntValue("userId"));
            o.put("userName", u.getString("name"));
            o.put("deptName", s.deptName(u.getIntValue("deptId")));
            o.put("createTime", Store.ms(pr.get("createTime")));
            processes.add(o);
        }
        h.put("planProcesses", processes);
        int st = p.getIntValue("status");
        h.put("isNeedEvaluationCoordinationUser", me == owner && (st == 4 || st == 6)
                && !p.getBooleanValue("coordinationDone") && !cooperators(p).isEmpty());
        return h;
    }

    Set<Integer> cooperators(JSONObject p) {
        Set<Integer> ids = new LinkedHashSet<>();
        List<JSONObject> all = new ArrayList<>(items(p));
        all.addAll(tasks(p));
        for (JSONObject it : all) {
            int c = it.getIntValue("cooperationId");
            if (c != 0 && c != p.getIntValue("userId")) {
                ids.add(c);
            }
        }
        return ids;
    }

    JSONObject item(JSONObject it, JSONObject p) {
        JSONObject o = it.clone();
        o.put("userId", p.get("userId"));
        o.put("userName", s.userName(p.getIntValue("userId")));
        return o;
    }

    /** The PlanDetail bean. */
    JSONObject detail(JSONObject p, int me) {
        JSONObject d = new JSONObject();
        d.put("success", true);
        d.put("isError", false);
        d.put("header", header(p, me));
        JSONArray dl = new JSONArray(), dx = new JSONArray(), uf = new JSONArray(), task = new JSONArray();
        for (JSONObject it : items(p)) {
            int t = it.getIntValue("planType");
            (t == 1 ? dl : t == 2 ? uf : dx).add(item(it, p));
        }
        for (JSONObject t : tasks(p)) {
            task.add(t.clone());
        }
        d.put("dl", dl);
        d.put("dx", dx);
        d.put("lastUnfinished", uf);
        d.put("task", task);
        d.put("planAccident", sub(p, "accidents"));
        d.put("rewardScores", rewards(p.getIntValue("userId")));
        return d;
    }

    JSONArray rewards(int userId) {
        JSONArray a = new JSONArray();
        for (JSONObject rw : s.list("rewards")) {
            if (rw.getIntValue("userId") == userId) {
                a.add(rw);
            }
        }
        return a;
    }

    static JSONObject error(String msg) {
        JSONObject o = new JSONObject();
        o.put("success", false);
        o.put("isError", true);
        o.put("errorMessage", msg);
        return o;
    }

    // ---- lookups

    JSONObject plan(int id) {
        return s.byId("plans", id);
    }

    /** {plan, item-or-task} for a plan line or temp task id, or null. */
    JSONObject[] line(int id) {
        for (JSONObject p : s.list("plans")) {
            for (JSONObject it : items(p)) {
                if (it.getIntValue("id") == id) {
                    return new JSONObject[]{p, it};
                }
            }
            for (JSONObject t : tasks(p)) {
                if (t.getIntValue("id") == id) {
                    return new JSONObject[]{p, t};
                }
            }
        }
        return null;
    }

    List<JSONObject> plans(Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.list("plans")) {
            if (f.test(p)) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparing((JSONObject p) -> p.getString("startDate")).reversed()
                .thenComparing(p -> -p.getIntValue("id")));
        return out;
    }

    List<JSONObject> headers(List<JSONObject> ps, int me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : ps) {
            out.add(header(p, me));
        }
        return out;
    }

    List<Integer> cycles(JSONObject u) {
        JSONArray a = u.getJSONArray("planCycles");
        return Store.ints(a == null ? s.settings().getJSONArray("planCycles") : a);
    }

    private void touch(JSONObject p, int userId, String content) {
        p.put("updated", System.currentTimeMillis());
        if (content != null) {
            JSONObject pr = new JSONObject();
            pr.put("userId", userId);
            pr.put("content", content);
            pr.put("createTime", System.currentTimeMillis());
            sub(p, "processes").add(pr);
        }
    }

    // ---- own plans

    private Object myPlan(Req r) {
        int me = r.me();
        boolean all = !r.has("planCycle");
        return Store.page(headers(plans(p -> p.getIntValue("userId") == me
                && (all || p.getIntValue("planCycle") == r.i("planCycle"))), me), r);
    }

    private Object planDetail(Req r) {
        JSONObject p;
        if (r.has("detailId")) {
            JSONObject[] l = line(r.i("detailId"));
            p = l == null ? null : l[0];
        } else {
            p = plan(r.i("planId"));
        }
        return p == null ? error("计划不存在") : detail(p, r.me());
    }

    private Object createPlan(Req r) {
        int cycle = r.i("planCycle");
        int me = r.me();
        if (!cycles(r.user).contains(cycle)) {
            return error("未开通该类型的计划");
        }
        JSONObject o = new JSONObject();
        o.put("isError", false);
        Date now = new Date();
        String[] names = {"currentPlanCycle", "nextPlanCycle"};
        for (int n = 0; n < 2; n++) {
            JSONObject c = Store.shift(cycle, now, n);
            boolean exists = !plans(p -> p.getIntValue("userId") == me && p.getIntValue("planCycle") == cycle
                    && p.getIntValue("year") == c.getIntValue("year") && p.getIntValue("seq") == c.getIntValue("seq")).isEmpty();
            c.put("canCreate", !exists);
            c.put("planCycle", cycle);
            c.put("msg", exists ? title(c) + "已存在，不能重复创建" : "");
            o.put(names[n], c);
        }
        // Lines left unfinished in my last closed plan of this cycle type, not yet carried into a later plan.
        JSONArray uf = new JSONArray();
        List<JSONObject> closed = plans(p -> p.getIntValue("userId") == me && p.getIntValue("planCycle") == cycle
                && (p.getIntValue("status") == 4 || p.getIntValue("status") == 6));
        if (!closed.isEmpty()) {
            Set<Integer> carried = new LinkedHashSet<>();
            for (JSONObject p : plans(p -> p.getIntValue("userId") == me)) {
                for (JSONObject it : items(p)) {
                    carried.add(it.getIntValue("carriedFrom"));
                }
            }
            for (JSONObject it : items(closed.get(0))) {
                if (it.getIntValue("completeStatus") != 1 && it.getIntValue("planType") != 1 && !carried.contains(it.getIntValue("id"))) {
                    JSONObject u = item(it, closed.get(0));
                    u.put("planType", 2);
                    u.put("completeStatus", 0);
                    u.put("evaluateStatus", 0);
                    u.put("score", 0);
                    u.remove("estimateDate");
                    uf.add(u);
                }
            }
        }
        o.put("lastUnfinished", uf);
        return o;
    }

    private Object modifyPlan(Req r) {
        JSONObject p = plan(r.i("headerId"));
        if (p == null || p.getIntValue("userId") != r.me()) {
            return error("计划不存在");
        }
        int st = p.getIntValue("status");
        if (st != 0 && st != 5) {
            return error("计划" + STATUS[st] + "，不能修改");
        }
        return detail(p, r.me());
    }

    private Object submitPlan(Req r) {
        JSONObject body = r.json();
        JSONObject h = body.getJSONObject("header");
        int me = r.me();
        int status = h == null ? -1 : h.getIntValue("status");
        if (status != 0 && status != 1) {
            return status(false, "计划状态不正确");
        }
        if (status == 1 && weightSum(body) != 100) {
            return status(false, "各项权重之和须为100");
        }
        JSONObject p;
        if (h.getIntValue("id") == 0) {
            int cycle = h.getIntValue("planCycle"), year = h.getIntValue("year"), seq = h.getIntValue("seq");
            if (!cycles(r.user).contains(cycle)) {
                return status(false, "未开通该类型的计划");
            }
            if (!plans(x -> x.getIntValue("userId") == me && x.getIntValue("planCycle") == cycle
                    && x.getIntValue("year") == year && x.getIntValue("seq") == seq).isEmpty()) {
                return status(false, "该周期的计划已存在");
            }
            p = Store.shift(cycle, cycleStart(cycle, year, seq), 0);
            p.put("id", s.newId());
            p.put("userId", me);
            p.put("planCycle", cycle);
            p.put("approverId", r.user.getIntValue("managerId"));
            s.list("plans").add(p);
        } else {
            p = plan(h.getIntValue("id"));
            if (p == null || p.getIntValue("userId") != me) {
                return status(false, "计划不存在");
            }
            int st = p.getIntValue("status");
            if (st != 0 && st != 5) {
                return status(false, "计划" + STATUS[st] + "，不能修改");
            }
        }
        applyLines(p, body, h.getIntValue("id") == 0);
        p.put("status", status);
        if (status == 0) {
            touch(p, me, null);
            return status(true, "已保存草稿");
        }
        p.put("returnDescription", "");
        touch(p, me, "提交了计划");
        int approver = p.getIntValue("approverId");
        if (approver == 0) {
            // Nobody above: the plan is in force at once.
            p.put("status", 3);
        } else {
            s.notify(approver, me, 13, "计划审批", r.user.getString("name") + "提交了" + title(p) + "，请审批", p.getIntValue("id"));
        }
        return status(true, "提交成功");
    }

    static Date cycleStart(int cycle, int year, int seq) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        if (cycle == 0) {
            c.setWeekDate(year, seq, Calendar.MONDAY);
        } else {
            c.set(year, cycle == 1 ? seq - 1 : cycle == 2 ? (seq - 1) * 3 : seq * 6, 1);
        }
        return c.getTime();
    }

    static int weightSum(JSONObject body) {
        int sum = 0;
        for (String k : new String[]{"dx", "dl", "lastUnfinished"}) {
            JSONArray a = body.getJSONArray(k);
            for (int i = 0; a != null && i < a.size(); i++) {
                sum += a.getJSONObject(i).getIntValue("weight");
            }
        }
        return sum;
    }

    /** Replaces a plan's lines from a posted PlanDetail; the list a row is in gives its type (new rows carry planType 0). */
    private void applyLines(JSONObject p, JSONObject body, boolean isNew) {
        List<JSONObject> old = items(p);
        JSONArray out = new JSONArray();
        String[] lists = {"dx", "dl", "lastUnfinished"};
        for (int k = 0; k < 3; k++) {
            JSONArray a = body.getJSONArray(lists[k]);
            for (int i = 0; a != null && i < a.size(); i++) {
                JSONObject row = a.getJSONObject(i);
                int id = row.getIntValue("id");
                JSONObject it = null;
                for (JSONObject o : old) {
                    if (!isNew && id != 0 && o.getIntValue("id") == id) {
                        it = o;
                    }
                }
                if (it == null) {
                    it = new JSONObject();
                    it.put("id", s.newId());
                    it.put("completeStatus", 0);
                    it.put("evaluateStatus", 0);
                    it.put("score", 0);
                    if (isNew && id != 0 && k == 2) {
                        it.put("carriedFrom", id);
                    }
                }
                it.put("planType", k == 0 ? (row.getIntValue("planType") == 3 ? 3 : 0) : k);
                for (String f : new String[]{"name", "weight", "estimateDate", "isClosed", "targetValue", "baseValue", "unit", "isMinutesTask"}) {
                    it.put(f, row.get(f));
                }
                person(it, row, "checkUserId", "checkUserName");
                person(it, row, "cooperationId", "cooperationName");
                it.put("seq", out.size() + 1);
                out.add(it);
            }
        }
        p.put("items", out);
    }

    private void person(JSONObject to, JSONObject from, String idKey, String nameKey) {
        int id = from.getIntValue(idKey);
        to.put(idKey, id);
        to.put(nameKey, id != 0 ? s.userName(id) : from.getString(nameKey));
    }

    private Object abandon(Req r) {
        JSONObject p = plan(r.i("planId"));
        int me = r.me();
        if (p == null || p.getIntValue("userId") != me && p.getIntValue("approverId") != me) {
            return status(false, "计划不存在");
        }
        int st = p.getIntValue("status");
        if (st == 6 || st == 7) {
            return status(false, "计划" + STATUS[st] + "，不能废弃");
        }
        p.put("status", 7);
        touch(p, me, "废弃了计划");
        s.notify(p.getIntValue("userId"), me, 7, "计划废弃", r.user.getString("name") + "废弃了您的" + title(p), p.getIntValue("id"));
        return status(true, "计划已废弃");
    }

    /** Confirming is for the owner of an approved plan, once per line. */
    private Object confirm(Req r, boolean quantitative) {
        JSONObject[] l = line(r.i("detailId"));
        if (l == null || l[0].getIntValue("userId") != r.me()) {
            return status(false, "工作项不存在");
        }
        JSONObject p = l[0], it = l[1];
        if (p.getIntValue("status") != 3) {
            return status(false, "计划" + STATUS[p.getIntValue("status")] + "，不能确认");
        }
        if (it.getIntValue("completeStatus") != 0) {
            return status(false, "该工作已确认");
        }
        boolean isTask = tasks(p).contains(it);
        if (quantitative != (!isTask && it.getIntValue("planType") == 1)) {
            return status(false, quantitative ? "该工作不是定量工作" : "定量工作请填写实际值");
        }
        if (quantitative) {
            double actual = Double.parseDouble(r.s("actualValue").isEmpty() ? "0" : r.s("actualValue"));
            it.put("actualValue", num(actual));
            it.put("completeStatus", reached(it, actual) ? 1 : 2);
        } else {
            int st = r.i("status");
            if (st != 1 && st != 2) {
                return status(false, "状态不正确");
            }
            it.put("completeStatus", st);
        }
        it.put("commitDate", Store.today());
        touch(p, r.me(), "确认了工作：" + it.getString("name"));
        checkFinished(p);
        return status(true, "确认成功");
    }

    private Object confirmDx(Req r) {
        return confirm(r, false);
    }

    private Object confirmDl(Req r) {
        return confirm(r, true);
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static double dbl(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean reached(JSONObject it, double actual) {
        double target = dbl(it.get("targetValue")), base = dbl(it.get("baseValue"));
        return base > target ? actual <= target : actual >= target;
    }

    /** The app's rule for a quantitative result (DLWorkUtil): 1 to 6 by where the value falls between base and target. */
    static int dlScore(Object targetValue, Object baseValue, double a) {
        double t = dbl(targetValue), b = dbl(baseValue);
        boolean rev = b > t;
        if (rev ? a <= t * 0.9 : a >= t * 1.1) {
            return 6;
        }
        for (int k = 1; k <= 4; k++) {
            double bound = t + k * (b - t) / 4;
            if (rev ? a <= bound : a >= bound) {
                return 6 - k;
            }
        }
        return 1;
    }

    /** All lines confirmed: the plan waits for evaluation; the superior and the checkers are told. */
    private void checkFinished(JSONObject p) {
        List<JSONObject> all = new ArrayList<>(items(p));
        all.addAll(tasks(p));
        for (JSONObject it : all) {
            if (it.getIntValue("completeStatus") == 0) {
                return;
            }
        }
        int owner = p.getIntValue("userId");
        String who = s.userName(owner);
        p.put("status", 4);
        touch(p, owner, "提交了工作结果");
        s.notify(p.getIntValue("approverId"), owner, 15, "计划评价", who + "的" + title(p) + "已完成，请评价", p.getIntValue("id"));
        Set<Integer> checkers = new LinkedHashSet<>();
        for (JSONObject it : items(p)) {
            checkers.add(it.getIntValue("checkUserId"));
        }
        for (int c : checkers) {
            s.notify(c, owner, 32, "待评工作", who + "的" + title(p) + "有工作等您评分", p.getIntValue("id"));
        }
    }

    private Object addComment(Req r) {
        JSONObject p = plan(r.i("planId"));
        if (p == null || r.s("content").trim().isEmpty()) {
            return status(false, p == null ? "计划不存在" : "评论内容不能为空");
        }
        touch(p, r.me(), r.s("content"));
        s.notify(p.getIntValue("userId"), r.me(), 9, "计划评论", r.user.getString("name") + "评论了" + title(p) + "：" + r.s("content"), p.getIntValue("id"));
        return status(true, "评论成功");
    }

    private Object indicators(Req r) {
        Set<String> used = new LinkedHashSet<>();
        JSONObject p = r.has("planId") ? plan(r.i("planId")) : null;
        if (p != null) {
            for (JSONObject it : items(p)) {
                if (it.getIntValue("planType") == 1) {
                    used.add(it.getString("name"));
                }
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject ind : s.list("indicators")) {
            if (Store.ints(ind.getJSONArray("planCycles")).contains(r.i("planCycle")) && !used.contains(ind.getString("name"))) {
                data.add(ind);
            }
        }
        JSONObject o = status(true, data.isEmpty() ? "暂无可选指标" : "");
        o.put("data", data);
        return o;
    }

    private Object addTask(Req r) {
        JSONObject body = r.json();
        JSONObject p = body.getJSONObject("header") == null ? null : plan(body.getJSONObject("header").getIntValue("id"));
        int me = r.me();
        if (p == null || p.getIntValue("userId") != me && p.getIntValue("approverId") != me) {
            return status(false, "计划不存在");
        }
        int st = p.getIntValue("status");
        if (st != 3 && st != 4) {
            return status(false, "计划" + STATUS[st] + "，不能添加任务");
        }
        JSONArray rows = body.getJSONArray("task");
        int added = 0;
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject t = null;
            for (JSONObject x : tasks(p)) {
                if (row.getIntValue("id") != 0 && x.getIntValue("id") == row.getIntValue("id")) {
                    t = x;
                }
            }
            if (t == null) {
                t = new JSONObject();
                t.put("id", s.newId());
                t.put("name", row.getString("name"));
                t.put("estimateDate", row.getString("estimateDate"));
                person(t, row, "checkUserId", "checkUserName");
                person(t, row, "cooperationId", "cooperationName");
                t.put("completeStatus", 0);
                t.put("evaluateStatus", 0);
                t.put("score", 0);
                t.put("planType", 4);
                t.put("isClosed", false);
                t.put("seq", tasks(p).size() + 1);
                tasks(p).add(t);
                added++;
            }
            t.put("weight", (int) dbl(row.get("weight")));
        }
        if (added > 0 && st == 4 && me == p.getIntValue("userId")) {
            p.put("status", 3);
        }
        touch(p, me, added > 0 ? "添加了" + added + "项临时任务" : "调整了任务权重");
        s.notify(p.getIntValue("userId"), me, 8, "临时任务", r.user.getString("name") + "为" + title(p) + "添加了任务", p.getIntValue("id"));
        return status(true, "保存成功");
    }

    /** Search within my own plans and those of everyone below me; drafts stay private. */
    private Object queryPlan(Req r) {
        int me = r.me();
        List<Integer> visible = s.staffOf(me);
        visible.add(me);
        String key = r.s("queryString").trim();
        return Store.page(headers(plans(p -> {
            int owner = p.getIntValue("userId");
            JSONObject u = s.user(owner);
            if (!visible.contains(owner) || p.getIntValue("status") == 0 && owner != me) {
                return false;
            }
            if (r.has("planCycle") && p.getIntValue("planCycle") != r.i("planCycle")
                    || r.has("userId") && owner != r.i("userId")
                    || r.has("deptId") && !r.has("userId") && u.getIntValue("deptId") != r.i("deptId")) {
                return false;
            }
            if (r.has("year")) {
                String from, to;
                if (r.has("month")) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(r.i("year"), r.i("month") - 1, r.has("day") ? r.i("day") : 1);
                    from = Store.day(c.getTime());
                    if (!r.has("day")) {
                        c.add(Calendar.MONTH, 1);
                        c.add(Calendar.DATE, -1);
                    }
                    to = Store.day(c.getTime());
                } else {
                    from = r.i("year") + "-01-01";
                    to = r.i("year") + "-12-31";
                }
                if (p.getString("endDate").compareTo(from) < 0 || p.getString("startDate").compareTo(to) > 0) {
                    return false;
                }
            }
            if (!key.isEmpty()) {
                StringBuilder text = new StringBuilder(u.getString("name") + title(p));
                for (JSONObject it : items(p)) {
                    text.append(it.getString("name"));
                }
                return text.toString().contains(key);
            }
            return true;
        }), me), r);
    }

    private Object coordination(Req r) {
        JSONObject body = r.json();
        JSONObject p = plan(body.getIntValue("planId"));
        if (p == null || p.getIntValue("userId") != r.me()) {
            return status(false, "计划不存在");
        }
        JSONArray rated = new JSONArray();
        JSONArray sources = body.getJSONArray("sources");
        for (int i = 0; sources != null && i < sources.size(); i++) {
            JSONObject src = sources.getJSONObject(i);
            if (src.getIntValue("source") >= 0 && cooperators(p).contains(src.getIntValue("userId"))) {
                rated.add(src);
            }
        }
        p.put("coordination", rated);
        p.put("coordinationDone", true);
        touch(p, r.me(), null);
        return status(true, "评价成功");
    }

    /** Lines of plans waiting for evaluation where I am the checker. */
    private Object jobEvaluateList(Req r) {
        JSONObject d = new JSONObject();
        JSONArray dl = new JSONArray(), dx = new JSONArray(), uf = new JSONArray();
        for (JSONObject p : plans(p -> p.getIntValue("status") == 4 && p.getIntValue("userId") != r.me())) {
            for (JSONObject it : items(p)) {
                if (it.getIntValue("checkUserId") == r.me()) {
                    int t = it.getIntValue("planType");
                    (t == 1 ? dl : t == 2 ? uf : dx).add(item(it, p));
                }
            }
        }
        d.put("success", true);
        d.put("dl", dl);
        d.put("dx", dx);
        d.put("lastUnfinished", uf);
        return d;
    }

    int checkerCount(int me) {
        int n = 0;
        for (JSONObject p : plans(p -> p.getIntValue("status") == 4 && p.getIntValue("userId") != me)) {
            for (JSONObject it : items(p)) {
                n += it.getIntValue("checkUserId") == me && it.getIntValue("evaluateStatus") == 0 ? 1 : 0;
            }
        }
        return n;
    }

    private Object jobEvaluate(Req r) {
        JSONObject body = r.json();
        JSONObject[] l = line(body.getIntValue("planDetailId"));
        if (l == null || l[1].getIntValue("checkUserId") != r.me() || tasks(l[0]).contains(l[1])) {
            return status(false, "工作项不存在");
        }
        if (l[0].getIntValue("status") != 4) {
            return status(false, "计划" + STATUS[l[0].getIntValue("status")] + "，不能评分");
        }
        JSONObject it = l[1];
        if (it.getIntValue("planType") == 1) {
            double actual = body.getDoubleValue("actualValue");
            it.put("actualValue", num(actual));
            it.put("score", dlScore(it.get("targetValue"), it.get("baseValue"), actual));
        } else {
            int score = body.getIntValue("score");
            if (score < 1) {
                return status(false, "请选择评分");
            }
            it.put("score", score);
        }
        it.put("evaluateStatus", 1);
        touch(l[0], r.me(), "评分了工作：" + it.getString("name"));
        return status(true, "评价成功");
    }

    // ---- the superior's side: approval and evaluation

    private Object waiting(Req r) {
        int st = "true".equals(r.s("isForApprove")) ? 1 : 4;
        return Store.page(headers(plans(p -> p.getIntValue("status") == st && p.getIntValue("approverId") == r.me()), r.me()), r);
    }

    private Object handled(Req r) {
        String by = "true".equals(r.s("isForApproved")) ? "approvedBy" : "evaluatedBy";
        return Store.page(headers(plans(p -> p.getIntValue(by) == r.me()), r.me()), r);
    }

    private JSONObject forSuperior(Req r, String idKey, int wanted) {
        JSONObject p = plan(r.i(idKey));
        return p != null && p.getIntValue("approverId") == r.me() && p.getIntValue("status") == wanted ? p : null;
    }

    private String notAllowed(JSONObject p, String what) {
        return p == null ? "计划不存在" : "计划" + STATUS[p.getIntValue("status")] + "，不能" + what;
    }

    private Object toApprove(Req r) {
        JSONObject p = plan(r.i("headerId"));
        if (forSuperior(r, "headerId", 1) == null) {
            JSONObject o = new JSONObject();
            o.put("canNotApprove", true);
            o.put("reason", notAllowed(p, "审批"));
            return o;
        }
        JSONObject d = detail(p, r.me());
        for (String k : new String[]{"dl", "dx", "lastUnfinished"}) {
            for (Object o : d.getJSONArray(k)) {
                if (((JSONObject) o).get("weight") == null && !k.equals("dx")) {
                    ((JSONObject) o).put("weight", 0);
                }
            }
        }
        d.put("canNotApprove", false);
        return d;
    }

    private Object approve(Req r, JSONObject p, String how) {
        p.put("status", 3);
        p.put("approvedBy", r.me());
        touch(p, r.me(), how);
        s.notify(p.getIntValue("userId"), r.me(), 8, "计划审批", r.user.getString("name") + how + "您的" + title(p), p.getIntValue("id"));
        return status(true, "审批成功");
    }

    private Object passApprove(Req r) {
        JSONObject p = forSuperior(r, "headerId", 1);
        return p == null ? status(false, notAllowed(plan(r.i("headerId")), "审批")) : approve(r, p, "批准了");
    }

    private Object passApproveByModify(Req r) {
        JSONObject body = r.json();
        JSONObject h = body.getJSONObject("header");
        r.q.put("headerId", String.valueOf(h == null ? 0 : h.getIntValue("id")));
        JSONObject p = forSuperior(r, "headerId", 1);
        if (p == null) {
            return status(false, notAllowed(plan(r.i("headerId")), "审批"));
        }
        if (weightSum(body) != 100) {
            return status(false, "各项权重之和须为100");
        }
        applyLines(p, body, false);
        return approve(r, p, "修改并批准了");
    }

    private Object returnPlan(Req r) {
        JSONObject p = forSuperior(r, "headerId", 1);
        if (p == null) {
            return status(false, notAllowed(plan(r.i("headerId")), "退回"));
        }
        p.put("status", 5);
        p.put("returnDescription", r.s("reason"));
        touch(p, r.me(), "退回了计划：" + r.s("reason"));
        s.notify(p.getIntValue("userId"), r.me(), 7, "计划退回", r.user.getString("name") + "退回了您的" + title(p) + "：" + r.s("reason"), p.getIntValue("id"));
        return status(true, "已退回");
    }

    private Object toEvaluate(Req r) {
        JSONObject p = forSuperior(r, "headerId", 4);
        if (p == null) {
            JSONObject o = new JSONObject();
            o.put("canNotEvaluate", true);
            o.put("reason", notAllowed(plan(r.i("headerId")), "评价"));
            return o;
        }
        JSONObject d = detail(p, r.me());
        JSONObject set = s.settings();
        d.put("canNotEvaluate", false);
        d.put("planTaskScoreRatio", set.getJSONObject("planTaskScoreRatio"));
        d.put("needShowAccdent", p.getIntValue("planCycle") != 0);
        d.put("WeightedScoreItem", set.getString("weightedScoreItem"));
        d.put("weightValue", set.getDoubleValue("weightValue"));
        d.put("currentWeight", set.getDoubleValue("currentWeight"));
        JSONArray rewards = rewards(p.getIntValue("userId"));
        double sum = 0;
        for (Object o : rewards) {
            sum += ((JSONObject) o).getDoubleValue("score");
        }
        d.put("userRewardScores", rewards);
        d.put("rewardScore", sum);
        d.put("accidentScoreModel", set.getJSONObject("accidentScoreModel"));
        return d;
    }

    /** Scores as the evaluation screen previews them: weight x score / 5, by the plan/task ratio, reward, weight, accidents. */
    private Object evaluate(Req r) {
        JSONObject body = r.json();
        r.q.put("headerId", String.valueOf(body.getIntValue("planId")));
        JSONObject p = forSuperior(r, "headerId", 4);
        if (p == null) {
            return status(false, notAllowed(plan(body.getIntValue("planId")), "评价"));
        }
        JSONArray rows = body.getJSONArray("planItems");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            for (JSONObject it : items(p)) {
                if (it.getIntValue("id") == row.getIntValue("planDetailId")) {
                    if (it.getIntValue("planType") == 1) {
                        it.put("actualValue", num(row.getDoubleValue("actualValue")));
                        it.put("score", dlScore(it.get("targetValue"), it.get("baseValue"), row.getDoubleValue("actualValue")));
                    } else {
                        it.put("score", row.getIntValue("score"));
                    }
                    it.put("weight", row.getIntValue("weight"));
                    it.put("evaluateStatus", 1);
                }
            }
            for (JSONObject t : tasks(p)) {
                if (t.getIntValue("id") == row.getIntValue("planDetailId")) {
                    t.put("score", row.getIntValue("score"));
                    t.put("weight", row.getIntValue("weight"));
                    t.put("evaluateStatus", 1);
                }
            }
        }
        int work = 0, task = 0;
        for (JSONObject it : items(p)) {
            work += it.getIntValue("weight") * it.getIntValue("score") / 5;
        }
        for (JSONObject t : tasks(p)) {
            task += t.getIntValue("weight") * t.getIntValue("score") / 5;
        }
        JSONObject set = s.settings();
        JSONObject ratio = set.getJSONObject("planTaskScoreRatio");
        double planRatio = tasks(p).isEmpty() ? 100 : ratio.getDoubleValue("planRatio");
        double taskRatio = tasks(p).isEmpty() ? 0 : ratio.getDoubleValue("taskRatio");
        double reward = 0;
        for (Object o : rewards(p.getIntValue("userId"))) {
            reward += ((JSONObject) o).getDoubleValue("score");
        }
        double total = (work * planRatio / 100 + task * taskRatio / 100 + reward) * set.getDoubleValue("currentWeight") / 100
                + set.getDoubleValue("weightValue");
        JSONArray accidents = new JSONArray();
        JSONArray acc = body.getJSONArray("accidentItems");
        JSONObject model = set.getJSONObject("accidentScoreModel");
        boolean serious = false;
        for (int i = 0; acc != null && i < acc.size(); i++) {
            JSONObject a = acc.getJSONObject(i);
            boolean safety = "SAFETY_MANAGEMENT".equals(a.getString("type"));
            String level = a.getString("level");
            serious |= "SERIOUS".equals(level);
            double deduct = "SLIGHT".equals(level) || "GENERAL".equals(level)
                    ? model.getDoubleValue((safety ? "savety" : "complaint") + ("SLIGHT".equals(level) ? "SlightScore" : "GeneralScore")) : 0;
            if (p.getIntValue("planCycle") != 0) {
                total -= deduct;
            }
            JSONObject o = new JSONObject();
            o.put("happenDate", a.getString("time"));
            o.put("description", a.getString("reason"));
            o.put("accidentItemsName", safety ? "安全事故" : "客户投诉");
            o.put("accidentScaleName", "SLIGHT".equals(level) ? "轻微" : "GENERAL".equals(level) ? "一般" : "重大");
            o.put("deductscore", deduct);
            accidents.add(o);
        }
        if (serious || total < 0) {
            total = 0;
        }
        p.put("accidents", accidents);
        p.put("score", work);
        p.put("taskScore", task);
        p.put("comprehensiveScore", Math.round(total * 10) / 10.0);
        p.put("status", 6);
        p.put("evaluatedBy", r.me());
        touch(p, r.me(), "完成了评价，综合得分" + p.get("comprehensiveScore"));
        s.notify(p.getIntValue("userId"), r.me(), 10, "计划评价", r.user.getString("name") + "评价了您的" + title(p) + "，得分" + p.get("comprehensiveScore"), p.getIntValue("id"));
        return status(true, "评价成功");
    }

    // ---- rankings, built from the plans (sorted: the app numbers rows by position)

    private JSONObject rankBean(int userId) {
        JSONObject u = s.user(userId);
        JSONObject b = new JSONObject();
        b.put("userId", userId);
        b.put("userName", u.getString("name"));
        b.put("deptId", u.get("deptId"));
        b.put("deptName", s.deptName(u.getIntValue("deptId")));
        return b;
    }

    private static JSONObject rankList(List<JSONObject> items) {
        JSONObject o = new JSONObject();
        o.put("success", !items.isEmpty());
        o.put("items", items);
        return o;
    }

    /** Latest evaluated plan's score against the one before. */
    List<JSONObject> performance() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.list("users")) {
            int id = u.getIntValue("id");
            List<JSONObject> done = plans(p -> p.getIntValue("userId") == id && p.getIntValue("status") == 6);
            if (done.isEmpty()) {
                continue;
            }
            JSONObject b = rankBean(id);
            double cur = done.get(0).getDoubleValue("comprehensiveScore");
            double last = done.size() > 1 ? done.get(1).getDoubleValue("comprehensiveScore") : 0;
            b.put("comprehensiveScore", (int) Math.round(cur));
            b.put("lastScore", (int) Math.round(last));
            b.put("taskCount", items(done.get(0)).size() + tasks(done.get(0)).size());
            b.put("percentage", last == 0 ? 0 : (cur - last) / last);
            out.add(b);
        }
        out.sort(Comparator.comparing((JSONObject b) -> -b.getIntValue("comprehensiveScore")));
        return out;
    }

    private List<JSONObject> confirmedLines(int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : plans(p -> p.getIntValue("userId") == userId && p.getIntValue("status") != 7)) {
            List<JSONObject> all = new ArrayList<>(items(p));
            all.addAll(tasks(p));
            for (JSONObject it : all) {
                if (it.getIntValue("completeStatus") != 0) {
                    out.add(it);
                }
            }
        }
        return out;
    }

    /** Unfinished share of confirmed lines: best first for results, worst first for failures. */
    List<JSONObject> results(boolean bestFirst) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.list("users")) {
            List<JSONObject> lines = confirmedLines(u.getIntValue("id"));
            if (lines.isEmpty()) {
                continue;
            }
            int failed = 0;
            for (JSONObject it : lines) {
                failed += it.getIntValue("completeStatus") == 2 ? 1 : 0;
            }
            JSONObject b = rankBean(u.getIntValue("id"));
            b.put("taskCount", lines.size());
            b.put("unCompleteTaskCount", failed);
            b.put("unCompletePrecent", failed * 1.0 / lines.size());
            out.add(b);
        }
        Comparator<JSONObject> c = Comparator.comparing((JSONObject b) -> b.getDoubleValue("unCompletePrecent"))
                .thenComparing(b -> b.getIntValue("unCompleteTaskCount"));
        out.sort(bestFirst ? c : c.reversed());
        return out;
    }

    /** Lines done by (or before) their planned date. */
    List<JSONObject> prescription() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.list("users")) {
            int done = 0, early = 0;
            for (JSONObject it : confirmedLines(u.getIntValue("id"))) {
                if (it.getIntValue("completeStatus") == 1) {
                    done++;
                    String planned = it.getString("estimateDate"), at = it.getString("commitDate");
                    early += planned != null && at != null && Store.ms(at) <= Store.ms(planned) ? 1 : 0;
                }
            }
            if (done == 0) {
                continue;
            }
            JSONObject b = rankBean(u.getIntValue("id"));
            b.put("advanceCount", early);
            b.put("taskCount", done);
            b.put("percentage", early * 1.0 / done);
            out.add(b);
        }
        out.sort(Comparator.comparing((JSONObject b) -> -b.getDoubleValue("percentage")).thenComparing(b -> -b.getIntValue("advanceCount")));
        return out;
    }

    /** Cooperation: lines where the user is the cooperator, and the owners' ratings of them. */
    List<JSONObject> coordinationRank() {
        int satisfied = s.settings().getIntValue("satisfiedLevel");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.list("users")) {
            int id = u.getIntValue("id"), lines = 0, rated = 0, good = 0;
            for (JSONObject p : plans(p -> p.getIntValue("status") >= 3 && p.getIntValue("status") != 5 && p.getIntValue("status") != 7)) {
                List<JSONObject> all = new ArrayList<>(items(p));
                all.addAll(tasks(p));
                for (JSONObject it : all) {
                    lines += it.getIntValue("cooperationId") == id ? 1 : 0;
                }
                for (JSONObject src : sub(p, "coordination")) {
                    if (src.getIntValue("userId") == id) {
                        rated++;
                        good += src.getIntValue("source") == satisfied ? 1 : 0;
                    }
                }
            }
            if (lines == 0) {
                continue;
            }
            JSONObject b = rankBean(id);
            b.put("coordinationTasks", lines);
            b.put("coordinationEvaluatedTimes", rated);
            b.put("satisfiedTimes", good);
            b.put("percentage", rated == 0 ? 0f : good * 1f / rated);
            out.add(b);
        }
        out.sort(Comparator.comparing((JSONObject b) -> -b.getFloatValue("percentage")).thenComparing(b -> -b.getIntValue("coordinationTasks")));
        for (int i = 0; i < out.size(); i++) {
            out.get(i).put("rank", i + 1);
        }
        return out;
    }
}
