// Stand-in for the app's business server: weekly tasks, schedule, documents and meetings.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.PlanApi.sub;
import static stubserver.Store.status;

class OfficeApi {

    private final Store s;

    OfficeApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Handler> m) {
        String w = "/dalrirel/ws/";
        m.put(w + "task/getMyTask", this::myTasks);
        m.put(w + "task/getMyTaskDetail", this::taskDetail);
        m.put(w + "task/confirmDLWork", r -> submitTask(r, true));
        m.put(w + "task/confirmDXWork", r -> submitTask(r, false));
        m.put(w + "task/myCheckTask", this::checkWeeks);
        m.put(w + "task/myCheckTaskDetail", this::checkWeek);
        m.put(w + "task/confirmTask", this::confirmTask);
        m.put(w + "calendar/myCalendar", this::calendar);
        m.put(w + "calendar/addEvent", this::addEvent);
        m.put(w + "calendar/deleteEvent", this::deleteEvent);
        m.put(w + "document/myDocument", this::documents);
        m.put(w + "document/documentDetail", this::document);
        m.put(w + "meeting/trackMeeting", this::trackMeeting);
        m.put(w + "meeting/remindersResolution", this::remind);
        m.put(w + "meeting/myMeeting", this::meetings);
        m.put(w + "meeting/meetingDetail", this::meetingDetail);
        m.put(w + "meeting/replayMeeting", this::replyMeeting);
    }

    // ---- weekly tasks: the owner submits each line, the checker (the assigner) confirms and scores it

    /** The XTask bean (TaskDetail.header); status 3 open, 4 all submitted, 6 all confirmed (shows score). */
    JSONObject sheetHeader(JSONObject t) {
        JSONObject h = new JSONObject();
        for (String k : new String[]{"id", "createrId", "userId", "week", "year", "startDate", "endDate"}) {
            h.put(k, t.get(k));
        }
        h.put("createrName", s.userName(t.getIntValue("createrId")));
        h.put("organizationId", s.root.getJSONObject("org").get("id"));
        List<JSONObject> items = sub(t, "items");
        int done = 0, submitted = 0, confirmed = 0, score = 0;
        for (JSONObject it : items) {
            done += it.getIntValue("completeStatus") == 1 ? 1 : 0;
            submitted += it.getIntValue("completeStatus") != 0 ? 1 : 0;
            confirmed += it.getBooleanValue("confirmed") ? 1 : 0;
            score += it.getIntValue("score");
        }
        boolean all = !items.isEmpty() && confirmed == items.size();
        h.put("totalCount", items.size());
        h.put("finshCount", done);
        h.put("taskStatus", all ? 6 : submitted == items.size() ? 4 : 3);
        h.put("score", all ? Math.round(score * 20f / items.size()) : 0);
        int left = Store.days(Store.today(), t.getString("endDate"));
        h.put("lastDateDesc", left < 0 ? "已结束" : "剩余" + left + "天");
        return h;
    }

    JSONObject taskItem(JSONObject it) {
        JSONObject o = it.clone();
        o.put("leaderName", s.userName(it.getIntValue("leaderId")));
        o.put("checkUserName", s.userName(it.getIntValue("checkUserId")));
        o.put("organizationId", s.root.getJSONObject("org").get("id"));
        return o;
    }

    /** The TaskDetail bean; dl and dx are never null. */
    JSONObject taskDetail(JSONObject t, Predicate<JSONObject> f) {
        JSONObject d = new JSONObject();
        JSONArray dl = new JSONArray(), dx = new JSONArray();
        for (JSONObject it : sub(t, "items")) {
            if (f.test(it)) {
                (it.getIntValue("taskType") == 0 ? dx : dl).add(taskItem(it));
            }
        }
        d.put("success", true);
        d.put("header", sheetHeader(t));
        d.put("startDate", t.get("startDate"));
        d.put("endDate", t.get("endDate"));
        d.put("dl", dl);
        d.put("dx", dx);
        return d;
    }

    List<JSONObject> sheets(int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.list("taskSheets")) {
            if (t.getIntValue("userId") == userId) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparing((JSONObject t) -> t.getString("startDate")).reversed());
        return out;
    }

    /** Home: this week's sheet, else the latest one. */
    JSONObject currentTask(int me) {
        JSONObject pick = null;
        for (JSONObject t : sheets(me)) {
            if (pick == null || t.getString("startDate").compareTo(Store.today()) <= 0 && t.getString("endDate").compareTo(Store.today()) >= 0) {
                pick = t;
            }
        }
        return pick == null ? null : taskDetail(pick, it -> true);
    }

    private Object myTasks(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : sheets(r.me())) {
            out.add(sheetHeader(t));
        }
        return Store.page(out, r);
    }

    private Object taskDetail(Req r) {
        JSONObject t = s.byId("taskSheets", r.i("taskId"));
        if (t == null || t.getIntValue("userId") != r.me() && t.getIntValue("createrId") != r.me()) {
            return status(false, "任务不存在");
        }
        return taskDetail(t, it -> true);
    }

    private JSONObject[] taskLine(int id) {
        for (JSONObject t : s.list("taskSheets")) {
            for (JSONObject it : sub(t, "items")) {
                if (it.getIntValue("id") == id) {
                    return new JSONObject[]{t, it};
                }
            }
        }
        return null;
    }

    private Object submitTask(Req r, boolean quantitative) {
        JSONObject[] l = taskLine(r.i("detailId"));
        if (l == null || l[1].getIntValue("leaderId") != r.me()) {
            return status(false, "任务不存在");
        }
        JSONObject it = l[1];
        if (it.getIntValue("completeStatus") != 0) {
            return status(false, "该任务已提交");
        }
        if (quantitative != (it.getIntValue("taskType") != 0)) {
            return status(false, quantitative ? "该任务不是定量任务" : "定量任务请填写实际值");
        }
        if (quantitative) {
            String v = r.s("actualValue").trim();
            try {
                Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return status(false, "请输入数字");
            }
            it.put("actualValue", v);
            it.put("completeStatus", PlanApi.reached(it, PlanApi.dbl(v)) ? 1 : 2);
        } else {
            if (r.i("status") != 1 && r.i("status") != 2) {
                return status(false, "状态不正确");
            }
            it.put("completeStatus", r.i("status"));
        }
        it.put("commitDate", Store.today());
        return status(true, "提交成功");
    }

    private static boolean waitsFor(JSONObject it, int me) {
        return it.getIntValue("checkUserId") == me && it.getIntValue("completeStatus") != 0 && !it.getBooleanValue("confirmed");
    }

    /** Weeks holding task lines submitted to me and not yet confirmed. */
    List<JSONObject> weeksToCheck(int me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.list("taskSheets")) {
            JSONObject week = null;
            for (JSONObject o : out) {
                if (o.getIntValue("week") == t.getIntValue("week") && o.getIntValue("year") == t.getIntValue("year")) {
                    week = o;
                }
            }
            for (JSONObject it : sub(t, "items")) {
                if (it.getIntValue("checkUserId") != me) {
                    continue;
                }
                if (week == null) {
                    week = new JSONObject();
                    week.put("week", t.get("week"));
                    week.put("year", t.get("year"));
                    out.add(week);
                }
                week.put("totalCount", week.getIntValue("totalCount") + 1);
                week.put("unConfirmCount", week.getIntValue("unConfirmCount") + (waitsFor(it, me) ? 1 : 0));
            }
        }
        out.removeIf(w -> w.getIntValue("unConfirmCount") == 0);
        out.sort(Comparator.comparing((JSONObject w) -> -(w.getIntValue("year") * 100 + w.getIntValue("week"))));
        return out;
    }

    private Object checkWeeks(Req r) {
        return weeksToCheck(r.me());
    }

    private Object checkWeek(Req r) {
        JSONObject d = new JSONObject();
        JSONArray dl = new JSONArray(), dx = new JSONArray();
        for (JSONObject t : s.list("taskSheets")) {
            if (t.getIntValue("week") == r.i("week") && t.getIntValue("year") == r.i("year")) {
                d.put("startDate", t.get("startDate"));
                d.put("endDate", t.get("endDate"));
                for (JSONObject it : sub(t, "items")) {
                    if (waitsFor(it, r.me())) {
                        (it.getIntValue("taskType") == 0 ? dx : dl).add(taskItem(it));
                    }
                }
            }
        }
        d.put("success", true);
        d.put("dl", dl);
        d.put("dx", dx);
        return d;
    }

    private Object confirmTask(Req r) {
        JSONObject body = r.json();
        JSONObject[] l = taskLine(body.getIntValue("id"));
        if (l == null || !waitsFor(l[1], r.me())) {
            return status(false, "没有待确认的任务");
        }
        JSONObject it = l[1];
        if (it.getIntValue("taskType") == 0) {
            if (body.getIntValue("score") < 1) {
                return status(false, "请选择评分");
            }
            it.put("score", body.getIntValue("score"));
        } else {
            String v = body.getString("actualValue") == null ? it.getString("actualValue") : body.getString("actualValue");
            it.put("actualValue", v);
            it.put("score", PlanApi.dlScore(it.get("targetValue"), it.get("baseValue"), PlanApi.dbl(v)));
        }
        it.put("confirmed", true);
        return status(true, "确认成功");
    }

    // ---- schedule: own events plus plan lines and meetings, grouped year > month (1-12) > day

    private Object calendar(Req r) {
        int me = r.me();
        long since = r.l("latestTime");
        long now = System.currentTimeMillis();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : s.list("events")) {
            if (e.getIntValue("userId") == me && e.getLongValue("updated") >= since) {
                out.add(schedule(e.getIntValue("id") + ",2", e.getString("title"), Store.ms(e.get("start")), Store.ms(e.get("end")), 2, e.getBooleanValue("allDay")));
            }
        }
        for (JSONObject p : s.list("plans")) {
            int st = p.getIntValue("status");
            if (p.getIntValue("userId") != me || st != 3 && st != 4 || p.getLongValue("updated") < since) {
                continue;
            }
            List<JSONObject> lines = new ArrayList<>(sub(p, "items"));
            lines.addAll(sub(p, "tasks"));
            for (JSONObject it : lines) {
                long at = Store.ms(it.get("estimateDate"));
                if (at > 0) {
                    out.add(schedule(it.getIntValue("id") + "," + p.getIntValue("id"), it.getString("name"), at, at + 86399999L, 0, true));
                }
            }
        }
        for (JSONObject m : s.list("meetings")) {
            if (participants(m).contains(me) && m.getLongValue("updated") >= since) {
                out.add(schedule(m.getIntValue("id") + "," + m.getIntValue("id"), m.getString("name"), Store.ms(m.get("startDate")), Store.ms(m.get("endDate")), 1, false));
            }
        }
        JSONObject years = new JSONObject();
        Calendar c = Calendar.getInstance();
        for (JSONObject e : out) {
            c.setTimeInMillis(e.getLongValue("start"));
            JSONObject months = child(years, c.get(Calendar.YEAR));
            JSONObject days = child(months, c.get(Calendar.MONTH) + 1);
            String day = String.valueOf(c.get(Calendar.DATE));
            if (!days.containsKey(day)) {
                days.put(day, new JSONArray());
            }
            days.getJSONArray(day).add(e);
        }
        JSONObject o = new JSONObject();
        o.put("newLatestDatetime", now);
        o.put("myEvents", years);
        return o;
    }

    private static JSONObject child(JSONObject parent, int key) {
        String k = String.valueOf(key);
        if (!parent.containsKey(k)) {
            parent.put(k, new JSONObject());
        }
        return parent.getJSONObject(k);
    }

    private static JSONObject schedule(String id, String title, long start, long end, int type, boolean allDay) {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("title", title);
        o.put("start", start);
        o.put("end", end);
        o.put("eventType", type);
        o.put("editable", type == 2);
        o.put("allDay", allDay);
        return o;
    }

    private Object addEvent(Req r) {
        JSONObject body = r.json();
        String title = body.getString("title");
        long start = body.getLongValue("start"), end = body.getLongValue("end");
        if (title == null || title.trim().isEmpty()) {
            return status(false, "请填写日程内容");
        }
        if (end < start) {
            return status(false, "结束时间不能早于开始时间");
        }
        JSONObject e = new JSONObject();
        e.put("id", s.newId());
        e.put("userId", r.me());
        e.put("title", title);
        e.put("start", start);
        e.put("end", end);
        e.put("allDay", body.getBooleanValue("allDay"));
        e.put("updated", System.currentTimeMillis());
        s.list("events").add(e);
        JSONObject o = status(true, "创建成功");
        o.put("obj", schedule(e.getIntValue("id") + ",2", title, start, end, 2, e.getBooleanValue("allDay")));
        return o;
    }

    private Object deleteEvent(Req r) {
        Iterator<JSONObject> it = s.list("events").iterator();
        while (it.hasNext()) {
            JSONObject e = it.next();
            if (e.getIntValue("id") == Store.ints(r.s("id")).stream().findFirst().orElse(0) && e.getIntValue("userId") == r.me()) {
                it.remove();
                return status(true, "删除成功");
            }
        }
        return status(false, "日程不存在");
    }

    // ---- documents: received documents; reading the detail marks it read

    private JSONObject documentRow(JSONObject d, int me) {
        JSONObject o = new JSONObject();
        JSONObject from = s.user(d.getIntValue("operationUserId"));
        long read = sub(d, "reads").stream().filter(x -> x.getIntValue("userId") == me).mapToLong(x -> Store.ms(x.get("at"))).findFirst().orElse(0);
        o.put("id", d.get("id"));
        o.put("documentId", d.get("id"));
        o.put("name", d.get("name"));
        o.put("operationUserId", d.get("operationUserId"));
        o.put("operationUserName", from.getString("name"));
        o.put("operationDeptName", s.deptName(from.getIntValue("deptId")));
        o.put("categoryName", d.get("categoryName"));
        o.put("createDate", Store.ms(d.get("createDate")));
        o.put("createDateDisply", Store.minute(Store.ms(d.get("createDate"))).substring(0, 10));
        o.put("status", d.get("status"));
        o.put("readDate", read);
        o.put("isRead", read > 0);
        return o;
    }

    List<JSONObject> documentsOf(int me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : s.list("documents")) {
            if (Store.ints(d.getJSONArray("receivers")).contains(me)) {
                out.add(documentRow(d, me));
            }
        }
        out.sort(Comparator.comparing((JSONObject d) -> -d.getLongValue("createDate")));
        return out;
    }

    private Object documents(Req r) {
        List<JSONObject> out = documentsOf(r.me());
        out.removeIf(d -> !d.getString("name").contains(r.s("title")));
        return Store.page(out, r);
    }

    private Object document(Req r) {
        JSONObject d = s.byId("documents", r.i("id"));
        JSONObject o = new JSONObject();
        if (d == null || !Store.ints(d.getJSONArray("receivers")).contains(r.me())) {
            o.put("content", "<p>公文不存在或无权查看</p>");
            return o;
        }
        if (!documentRow(d, r.me()).getBooleanValue("isRead")) {
            JSONObject read = new JSONObject();
            read.put("userId", r.me());
            read.put("at", System.currentTimeMillis());
            sub(d, "reads").add(read);
        }
        o.put("content", d.getString("content"));
        return o;
    }

    // ---- meetings and their resolutions

    static Set<Integer> participants(JSONObject m) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(m.getIntValue("promoterId"));
        ids.add(m.getIntValue("recorderId"));
        ids.addAll(Store.ints(m.getJSONArray("attendees")));
        ids.addAll(Store.ints(m.getJSONArray("ccUsers")));
        return ids;
    }

    /** 0 not started, 1 in progress; held: 4, or 5 when it has resolutions to follow (the app's "已召开" codes). */
    static int meetingStatus(JSONObject m) {
        long now = System.currentTimeMillis();
        return now < Store.ms(m.get("startDate")) ? 0 : now <= Store.ms(m.get("endDate")) ? 1 : sub(m, "resolutions").isEmpty() ? 4 : 5;
    }

    static int reply(JSONObject m, int userId) {
        JSONObject replies = m.getJSONObject("replies");
        return replies == null ? 0 : replies.getIntValue(String.valueOf(userId));
    }

    /** Upcoming meetings I attend and have not answered. */
    int meetingsToAnswer(int me) {
        int n = 0;
        for (JSONObject m : s.list("meetings")) {
            n += Store.ints(m.getJSONArray("attendees")).contains(me) && meetingStatus(m) == 0 && reply(m, me) == 0 ? 1 : 0;
        }
        return n;
    }

    private JSONObject meetingHeader(JSONObject m) {
        JSONObject h = new JSONObject();
        for (String k : new String[]{"id", "name", "number", "promoterId", "recorderId", "meetingType", "meetingRoomId", "meetingRoomName", "startDate", "endDate", "isNeedReceipt"}) {
            h.put(k, m.get(k));
        }
        h.put("promoterName", s.userName(m.getIntValue("promoterId")));
        h.put("recorderName", s.userName(m.getIntValue("recorderId")));
        h.put("status", meetingStatus(m));
        return h;
    }

    private Object meetings(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.list("meetings")) {
            if (participants(m).contains(r.me()) && m.getString("name").contains(r.s("name"))) {
                JSONObject h = meetingHeader(m);
                List<JSONObject> res = sub(m, "resolutions");
                h.put("confirmPrecent", res.isEmpty() ? 0 : res.stream().filter(x -> x.getIntValue("completeStatus") == 1).count() * 1.0 / res.size());
                out.add(h);
            }
        }
        out.sort(Comparator.comparing((JSONObject h) -> h.getString("startDate")).reversed());
        return Store.page(out, r);
    }

    private Object meetingDetail(Req r) {
        JSONObject m = s.byId("meetings", r.i("meetingId"));
        if (m == null || !participants(m).contains(r.me())) {
            return status(false, "会议不存在");
        }
        JSONObject d = new JSONObject();
        d.put("header", meetingHeader(m));
        List<Integer> att = Store.ints(m.getJSONArray("attendees")), yes = new ArrayList<>(), no = new ArrayList<>();
        for (int id : att) {
            (reply(m, id) == 0 ? yes : no).add(id);
        }
        d.put("attend", s.names(yes));
        d.put("not_attend", s.names(no));
        d.put("ccUser", s.names(Store.ints(m.getJSONArray("ccUsers"))));
        JSONArray agendas = new JSONArray();
        for (JSONObject a : sub(m, "agendas")) {
            JSONObject o = a.clone();
            o.put("reporterName", s.userName(a.getIntValue("reporterId")));
            agendas.add(o);
        }
        d.put("agendas", agendas);
        return d;
    }

    /** 2: will not attend; 3: sends someone else, who is invited in my place. */
    private Object replyMeeting(Req r) {
        JSONObject m = s.byId("meetings", r.i("meetingId"));
        int me = r.me(), st = r.i("replayStatus");
        if (m == null || !Store.ints(m.getJSONArray("attendees")).contains(me)) {
            return status(false, "会议不存在");
        }
        if (meetingStatus(m) != 0 || reply(m, me) != 0) {
            return status(false, "会议已开始或已回复");
        }
        if (st != 2 && (st != 3 || s.user(r.i("assignUserId")) == null || participants(m).contains(r.i("assignUserId")))) {
            return status(false, "回复不正确");
        }
        if (m.getJSONObject("replies") == null) {
            m.put("replies", new JSONObject());
        }
        m.getJSONObject("replies").put(String.valueOf(me), st);
        String who = r.user.getString("name");
        if (st == 3) {
            m.getJSONArray("attendees").add(r.i("assignUserId"));
            s.notify(r.i("assignUserId"), me, 2, "会议通知", who + "指派您参加会议：" + m.getString("name"), m.getIntValue("id"));
        }
        m.put("updated", System.currentTimeMillis());
        s.notify(m.getIntValue("promoterId"), me, 3, "会议回执", who + (st == 2 ? "不参加" : "指派他人参加") + "会议：" + m.getString("name"), m.getIntValue("id"));
        return status(true, "回复成功");
    }

    private JSONObject resolution(JSONObject m, JSONObject res, int me) {
        JSONObject o = res.clone();
        o.put("directorName", s.userName(res.getIntValue("directorId")));
        o.put("checkUserName", s.userName(res.getIntValue("checkUserId")));
        o.put("cooperationName", s.userName(res.getIntValue("cooperationId")));
        boolean follower = me == m.getIntValue("promoterId") || me == m.getIntValue("recorderId") || me == res.getIntValue("checkUserId");
        o.put("canReminders", follower && me != res.getIntValue("directorId") && res.getIntValue("completeStatus") != 1 && !res.getBooleanValue("isClosed"));
        return o;
    }

    private Object trackMeeting(Req r) {
        JSONObject m = s.byId("meetings", r.i("meetingId"));
        JSONObject o = new JSONObject();
        if (m == null || !participants(m).contains(r.me()) || sub(m, "resolutions").isEmpty()) {
            o.put("success", false);
            return o;
        }
        JSONArray items = new JSONArray();
        for (JSONObject res : sub(m, "resolutions")) {
            items.add(resolution(m, res, r.me()));
        }
        o.put("success", true);
        o.put("items", items);
        return o;
    }

    private Object remind(Req r) {
        for (JSONObject m : s.list("meetings")) {
            for (JSONObject res : sub(m, "resolutions")) {
                if (res.getIntValue("id") == r.i("resolutionId")) {
                    if (!resolution(m, res, r.me()).getBooleanValue("canReminders")) {
                        return status(false, "不能催办该决议");
                    }
                    res.put("reminders", res.getIntValue("reminders") + 1);
                    s.notify(res.getIntValue("directorId"), r.me(), 4, "决议催办",
                            r.user.getString("name") + "催办会议决议：" + res.getString("name"), m.getIntValue("id"));
                    return status(true, "催办成功");
                }
            }
        }
        return status(false, "决议不存在");
    }
}
