// Stand-in for the app's business server: the plain HTML pages the app opens in its WebView (workflow bills, boards, BI).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Html;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static stubserver.PlanApi.sub;

class Pages {

    private static final String[] BILL_STATUS = {"草稿", "审批中", "已办结"};
    private static final String[] ACTIONS = {"submit", "提交", "agree", "同意", "reject", "退回"};

    private final Store s;
    private final PlanApi plans;
    private final OperateApi operate;

    Pages(Store s, PlanApi plans, OperateApi operate) {
        this.s = s;
        this.plans = plans;
        this.operate = operate;
    }

    void register(Map<String, Handler> m) {
        String wf = "/dalrirel/workflowRunningController/";
        m.put(wf + "mobileDeployList", this::deployList);
        m.put(wf + "mobileBillEditPage", this::editBill);
        m.put(wf + "mobileBillShowPage", this::showBill);
        m.put(wf + "mobileBillProcessPage", this::processBill);
        m.put("/dalrirel/mobileMeter/controller/meterView", this::meter);
        m.put("/dalrirel/operateAnalysisController/selectTargetItemForMoble", this::analysis);
        m.put("/dalrirel/managerWarningController/managerWarning", this::warnings);
        m.put("/dalrirel/mobilePlanController/planMonitor", this::monitor);
        m.put("/dalrirel/bi/report", this::bi);
    }

    static Html page(String title, String body) {
        return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}"
                + "table{border-collapse:collapse;width:100%;margin-bottom:12px}td,th{border:1px solid #ddd;padding:6px;font-size:14px;text-align:left}"
                + "h3{color:#1C83C6}input,textarea{width:100%;box-sizing:border-box;margin:4px 0 10px}button{padding:8px 18px;margin-right:8px}</style>"
                + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    /** The app's JS bridge: onSuccess() closes the page and reloads the list behind it. */
    private static Html done(String title, String msg) {
        return page(title, "<p>" + esc(msg) + "</p><script>if(window.mobile){mobile.onSuccess();}</script>");
    }

    static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String table(String[] head, List<Object[]> rows, String empty) {
        if (rows.isEmpty()) {
            return "<p>" + empty + "</p>";
        }
        StringBuilder b = new StringBuilder("<table><tr>");
        for (String h : head) {
            b.append("<th>").append(esc(h)).append("</th>");
        }
        b.append("</tr>");
        for (Object[] row : rows) {
            b.append("<tr>");
            for (Object c : row) {
                b.append("<td>").append(esc(c)).append("</td>");
            }
            b.append("</tr>");
        }
        return b.append("</table>").toString();
    }

    // ---- workflow bills

    private Html deployList(Req r) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JSONObject d : s.list("workflowDeploys")) {
            b.append("<li><p><a href=\"mobileBillEditPage?deployId=").append(d.getIntValue("id")).append("\">")
                    .append(esc(d.getString("name"))).append("</a></p></li>");
        }
        return page("新建流程", b.append("</ul>").toString());
    }

    private String billInfo(JSONObject wf) {
        int handler = OperateApi.handler(wf);
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{"单号", wf.getString("billNo")});
        rows.add(new Object[]{"类型", operate.deployName(wf)});
        rows.add(new Object[]{"标题", wf.getString("title")});
        rows.add(new Object[]{"内容", wf.getString("content")});
        rows.add(new Object[]{"发起人", s.userName(wf.getIntValue("userId"))});
        rows.add(new Object[]{"发起时间", Store.minute(Store.ms(wf.get("createTime")))});
        rows.add(new Object[]{"状态", BILL_STATUS[wf.getIntValue("status")]});
        rows.add(new Object[]{"当前经办人", handler == 0 ? "无" : s.userName(handler)});
        List<Object[]> history = new ArrayList<>();
        for (JSONObject h : sub(wf, "history")) {
            String action = h.getString("action");
            for (int i = 0; i < ACTIONS.length; i += 2) {
                action = action.equals(ACTIONS[i]) ? ACTIONS[i + 1] : action;
            }
            history.add(new Object[]{Store.minute(Store.ms(h.get("time"))), s.userName(h.getIntValue("userId")), action, h.getString("comment")});
        }
        return table(new String[]{"项目", "内容"}, rows, "") + "<h4>办理记录</h4>"
                + table(new String[]{"时间", "经办人", "操作", "意见"}, history, "暂无办理记录");
    }

    private JSONObject visibleBill(Req r) {
        JSONObject wf = s.byId("workflows", r.l("id"));
        if (wf == null) {
            return null;
        }
        boolean involved = wf.getIntValue("userId") == r.me() || Store.ints(wf.getJSONArray("steps")).contains(r.me());
        return involved && (wf.getIntValue("status") != 0 || wf.getIntValue("userId") == r.me()) ? wf : null;
    }

    private Html showBill(Req r) {
        JSONObject wf = visibleBill(r);
        return wf == null ? page("流程详情", "<p>流程不存在</p>") : page(operate.deployName(wf), billInfo(wf));
    }

    /** GET: the form (a new bill of deployId, or my draft id); POST: save it, or submit it. */
    private Html editBill(Req r) {
        if ("POST".equals(r.method)) {
            boolean submit = "submit".equals(r.s("action"));
            if (r.s("title").trim().isEmpty()) {
                return page("流程", "<p>请填写标题</p>");
            }
            JSONObject wf = operate.saveBill(r.user, r.i("id"), r.i("deployId"), r.s("title").trim(), r.s("content"), submit);
            return wf == null ? page("流程", "<p>流程不存在</p>") : done(operate.deployName(wf), submit ? "已提交" : "已保存草稿");
        }
        JSONObject wf = r.has("id") ? s.byId("workflows", r.l("id")) : null;
        JSONObject deploy = s.byId("workflowDeploys", wf != null ? wf.getIntValue("deployId") : r.i("deployId"));
        if (r.has("id") && (wf == null || wf.getIntValue("userId") != r.me() || wf.getIntValue("status") != 0) || deploy == null) {
            return page("流程", "<p>流程不存在</p>");
        }
        String form = "<form method=\"post\" action=\"mobileBillEditPage\">"
                + "<input type=\"hidden\" name=\"id\" value=\"" + (wf == null ? 0 : wf.getIntValue("id")) + "\">"
                + "<input type=\"hidden\" name=\"deployId\" value=\"" + deploy.getIntValue("id") + "\">"
                + "<label>标题</label><input name=\"title\" value=\"" + esc(wf == null ? "" : wf.getString("title")) + "\">"
                + "<label>内容</label><textarea name=\"content\" rows=\"5\">" + esc(wf == null ? "" : wf.getString("content")) + "</textarea>"
                + "<button name=\"action\" value=\"save\">保存草稿</button><button name=\"action\" value=\"submit\">提交</button></form>";
        return page(deploy.getString("name"), form);
    }

    private Html processBill(Req r) {
        JSONObject wf = visibleBill(r);
        if (wf == null) {
            return page("流程办理", "<p>流程不存在</p>");
        }
        if ("POST".equals(r.method)) {
            boolean ok = operate.process(wf, r.user, r.s("taskId"), "agree".equals(r.s("action")), r.s("comment").trim());
            return ok ? done(operate.deployName(wf), "agree".equals(r.s("action")) ? "已同意" : "已退回") : page("流程办理", "<p>该流程已处理</p>");
        }
        String form = OperateApi.handler(wf) == r.me() && OperateApi.taskId(wf).equals(r.s("taskId"))
                ? "<form method=\"post\" action=\"mobileBillProcessPage?id=" + wf.getIntValue("id") + "\">"
                + "<input type=\"hidden\" name=\"taskId\" value=\"" + esc(r.s("taskId")) + "\">"
                + "<label>意见</label><textarea name=\"comment\" rows=\"3\"></textarea>"
                + "<button name=\"action\" value=\"agree\">同意</button><button name=\"action\" value=\"reject\">退回</button></form>"
                : "<p>该流程已处理</p>";
        return page(operate.deployName(wf), billInfo(wf) + form);
    }

    // ---- boards

    private List<Integer> team(int me) {
        List<Integer> ids = new ArrayList<>();
        ids.add(me);
        ids.addAll(s.staffOf(me));
        return ids;
    }

    private Html meter(Req r) {
        int me = team(r.me()).contains(r.i("id")) ? r.i("id") : r.me();
        int[] counts = new int[PlanApi.STATUS.length];
        double last = -1;
        for (JSONObject p : plans.plans(p -> p.getIntValue("userId") == me)) {
            counts[p.getIntValue("status")]++;
            if (last < 0 && p.getIntValue("status") == 6) {
                last = p.getDoubleValue("comprehensiveScore");
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                rows.add(new Object[]{PlanApi.STATUS[i], counts[i]});
            }
        }
        List<Object[]> targets = new ArrayList<>();
        for (JSONObject t : operate.targetsOf(Calendar.getInstance().get(Calendar.YEAR))) {
            targets.add(new Object[]{t.getString("referenceName"), t.getString("directorName"), t.get("comprehensiveScore")});
        }
        return page("经营仪表", "<p>" + esc(s.userName(me)) + "，最近一次计划得分：" + (last < 0 ? "暂无" : PlanApi.num(last)) + "</p>"
                + table(new String[]{"计划状态", "数量"}, rows, "暂无计划")
                + table(new String[]{"经营目标", "负责人", "综合得分"}, targets, "暂无经营目标"));
    }

    private Html analysis(Req r) {
        StringBuilder b = new StringBuilder();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (JSONObject t : s.list("targets")) {
            if (t.getIntValue("year") != year) {
                continue;
            }
            List<Object[]> rows = new ArrayList<>();
            for (JSONObject x : sub(t, "responsibility")) {
                double target = x.getDoubleValue("targetValue"), actual = x.getDoubleValue("actualValue");
                rows.add(new Object[]{x.getString("targetItem"), PlanApi.num(target) + x.getString("unit"), PlanApi.num(actual) + x.getString("unit"),
                        target == 0 ? "-" : Math.round(actual * 100 / target) + "%"});
            }
            b.append("<h4>").append(esc(t.getString("referenceName"))).append("（综合得分 ")
                    .append(esc(operate.targetInfo(t).get("comprehensiveScore"))).append("）</h4>")
                    .append(table(new String[]{"指标", "目标", "实际", "完成率"}, rows, "暂无指标"));
        }
        return page("经营分析", b.length() == 0 ? "<p>暂无经营目标</p>" : b.toString());
    }

    private Html warnings(Req r) {
        List<Integer> team = team(r.me());
        String today = Store.today();
        List<Object[]> lines = new ArrayList<>();
        for (JSONObject p : plans.plans(p -> p.getIntValue("status") == 3 && team.contains(p.getIntValue("userId")))) {
            List<JSONObject> all = new ArrayList<>(plans.items(p));
            all.addAll(plans.tasks(p));
            for (JSONObject it : all) {
                String due = it.getString("estimateDate");
                if (it.getIntValue("completeStatus") == 0 && due != null && Store.ms(due) > 0 && Store.ms(due) < Store.ms(today)) {
                    lines.add(new Object[]{s.userName(p.getIntValue("userId")), it.getString("name"), due});
                }
            }
        }
        List<Object[]> details = new ArrayList<>();
        for (JSONObject p : s.list("projects")) {
            if (!operate.projectPeople(p).contains(r.me())) {
                continue;
            }
            for (JSONObject d : sub(p, "details")) {
                if (!OperateApi.done(d) && Store.ms(d.get("estimateEndDate")) < Store.ms(today)) {
                    details.add(new Object[]{p.getString("name"), d.getString("name"), s.userName(d.getIntValue("managerId")), d.getString("estimateEndDate")});
                }
            }
        }
        return page("管理预警", "<h4>逾期未完成的计划工作</h4>" + table(new String[]{"人员", "工作", "计划日期"}, lines, "暂无逾期工作")
                + "<h4>逾期的子项目</h4>" + table(new String[]{"项目", "子项目", "负责人", "预计结束"}, details, "暂无逾期子项目"));
    }

    private Html monitor(Req r) {
        List<Integer> team = team(r.me());
        List<Object[]> rows = new ArrayList<>();
        for (JSONObject p : plans.plans(p -> team.contains(p.getIntValue("userId")) && p.getIntValue("status") >= 1 && p.getIntValue("status") <= 4)) {
            JSONObject h = plans.header(p, r.me());
            rows.add(new Object[]{h.getString("userName"), PlanApi.title(p), h.getString("dateDesc"), PlanApi.STATUS[p.getIntValue("status")],
                    h.getIntValue("completeCount") + "/" + h.getIntValue("totalNum")});
        }
        return page("计划监控", table(new String[]{"人员", "计划", "周期", "状态", "完成/计划项"}, rows, "暂无进行中的计划"));
    }

    private Html bi(Req r) {
        List<Object[]> rows = new ArrayList<>();
        for (JSONObject d : s.list("depts")) {
            int people = 0, evaluated = 0, lines = 0, done = 0;
            double score = 0;
            for (JSONObject u : s.list("users")) {
                if (u.getIntValue("deptId") != d.getIntValue("id")) {
                    continue;
                }
                people++;
                for (JSONObject p : plans.plans(p -> p.getIntValue("userId") == u.getIntValue("id") && p.getIntValue("status") != 7)) {
                    if (p.getIntValue("status") == 6) {
                        evaluated++;
                        score += p.getDoubleValue("comprehensiveScore");
                    }
                    for (JSONObject it : plans.items(p)) {
                        lines += it.getIntValue("completeStatus") != 0 ? 1 : 0;
                        done += it.getIntValue("completeStatus") == 1 ? 1 : 0;
                    }
                }
            }
            rows.add(new Object[]{d.getString("name"), people, evaluated, evaluated == 0 ? "-" : PlanApi.num(Math.round(score * 10 / evaluated) / 10.0),
                    lines == 0 ? "-" : Math.round(done * 100.0 / lines) + "%"});
        }
        return page("智能报表", table(new String[]{"部门", "人数", "已评价计划", "平均得分", "工作完成率"}, rows, "暂无数据"));
    }
}
