// Stand-in for the app's business server: the data, in memory, loaded fresh from seed.json at each start.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    static class StoredFile {
        final String name;
        final byte[] bytes;

        StoredFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    static final String[] MSG_TYPES = {"计划", "项目", "会议", "流程"};
    private static final Pattern RELATIVE = Pattern.compile("^today([+-]\\d+)?( \\d\\d:\\d\\d)?$");

    final JSONObject root;
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Push push;
    private int nextId;

    Store(File seed) throws Exception {
        root = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        resolveDates(root);
        for (JSONObject f : list("files")) {
            files.put(f.getString("uuid"), new StoredFile(f.getString("name"), f.getString("content").getBytes(StandardCharsets.UTF_8)));
        }
        Date now = new Date();
        for (JSONObject p : list("plans")) {
            JSONObject c = shift(p.getIntValue("planCycle"), now, p.getIntValue("cycleOffset"));
            p.putAll(c);
            JSONObject owner = user(p.getIntValue("userId"));
            if (!p.containsKey("approverId")) {
                p.put("approverId", owner.getIntValue("managerId"));
            }
            p.put("updated", now.getTime());
        }
        for (JSONObject t : list("taskSheets")) {
            JSONObject c = shift(0, now, t.getIntValue("weekOffset"));
            t.put("week", c.get("seq"));
            t.put("year", c.get("year"));
            t.put("startDate", c.get("startDate"));
            t.put("endDate", c.get("endDate"));
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (JSONObject t : list("targets")) {
            t.put("year", year + t.getIntValue("yearOffset"));
        }
        for (JSONObject m : list("meetings")) {
            m.put("updated", now.getTime());
        }
        for (JSONObject e : list("events")) {
            e.put("updated", now.getTime());
        }
        nextId = maxId(root) + 1;
        push = new Push(root.getJSONObject("pushAccount"));
    }

    // ---- lookups

    @SuppressWarnings("unchecked")
    List<JSONObject> list(String name) {
        JSONArray a = root.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            root.put(name, a);
        }
        return (List<JSONObject>) (List<?>) a;
    }

    JSONObject byId(String name, long id) {
        for (JSONObject o : list(name)) {
            if (o.getLongValue("id") == id) {
                return o;
            }
        }
        return null;
    }

    JSONObject user(int id) {
        return byId("users", id);
    }

    String userName(int id) {
        JSONObject u = user(id);
        return u == null ? "" : u.getString("name");
    }

    String deptName(int deptId) {
        JSONObject d = byId("depts", deptId);
        return d == null ? "" : d.getString("name");
    }

    List<String> names(List<Integer> ids) {
        List<String> out = new ArrayList<>();
        for (Integer id : ids) {
            out.add(userName(id));
        }
        return out;
    }

    /** The app's Person bean. */
    JSONObject person(JSONObject u) {
        JSONObject p = new JSONObject();
        for (String k : new String[]{"id", "name", "phone", "jobNumber", "pictureUrl", "deptId", "tpositionId", "tpositionName"}) {
            p.put(k, u.get(k));
        }
        p.put("deptName", deptName(u.getIntValue("deptId")));
        return p;
    }

    /** Everyone below this manager, at any depth. */
    List<Integer> staffOf(int managerId) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject u : list("users")) {
            int id = u.getIntValue("id");
            if (u.getIntValue("managerId") == managerId && id != managerId) {
                out.add(id);
                out.addAll(staffOf(id));
            }
        }
        return out;
    }

    JSONObject settings() {
        return root.getJSONObject("settings");
    }

    int newId() {
        return nextId++;
    }

    private static int maxId(Object o) {
        int max = 0;
        if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                if (e.getKey().equals("id") && e.getValue() instanceof Number) {
                    max = Math.max(max, ((Number) e.getValue()).intValue());
                }
                max = Math.max(max, maxId(e.getValue()));
            }
        } else if (o instanceof JSONArray) {
            for (Object x : (JSONArray) o) {
                max = Math.max(max, maxId(x));
            }
        }
        return max;
    }

    // ---- sessions, files, chat server accounts

    String newSession(int userId) {
        String token = StubServer.newToken();
        sessions.put(token, userId);
        return token;
    }

    JSONObject sessionUser(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : user(id);
    }

    String saveFile(String name, byte[] bytes) {
        String uuid = StubServer.newToken();
        files.put(uuid, new StoredFile(name, bytes));
        return uuid;
    }

    static String fileUrl(String uuid) {
        return "/fileController/mobileDownloadImFile?uuid=" + uuid;
    }

    JSONArray imAccounts() {
        JSONArray a = new JSONArray();
        for (JSONObject u : list("users")) {
            JSONObject o = new JSONObject();
            o.put("id", u.getString("id"));
            o.put("password", u.getString("imTic"));
            a.add(o);
        }
        JSONObject pa = root.getJSONObject("pushAccount");
        JSONObject o = new JSONObject();
        o.put("id", pa.getString("id"));
        o.put("password", pa.getString("password"));
        a.add(o);
        return a;
    }

    JSONArray roomMembers(int roomId) {
        JSONArray a = new JSONArray();
        JSONObject room = byId("rooms", roomId);
        if (room != null) {
            for (Object id : room.getJSONArray("members")) {
                a.add(String.valueOf(id));
            }
        }
        return a;
    }

    // ---- messages and pushes

    /**
     * Stores a message-center entry for the user and sends the same as a push (PushBean JSON) over XMPP.
     * Scenario numbers are those PushActionHandler switches on.
     */
    void notify(int to, int from, int scenarios, String title, String description, long targetId) {
        if (to == 0 || to == from) {
            return;
        }
        JSONObject m = new JSONObject();
        m.put("id", newId());
        m.put("userId", to);
        m.put("type", msgType(scenarios));
        m.put("sendUserId", from);
        m.put("scenarios", scenarios);
        m.put("title", title);
        m.put("description", description);
        m.put("targetId", targetId);
        m.put("createDate", System.currentTimeMillis());
        m.put("isRead", false);
        list("messages").add(m);
        JSONObject pb = new JSONObject();
        pb.put("id", m.get("id"));
        pb.put("description", description);
        pb.put("scenarios", scenarios);
        pb.put("scenariosTitle", title);
        pb.put("targetId", targetId);
        pb.put("createDate", m.get("createDate"));
        pb.put("isPush", true);
        push.send(to, pb.toJSONString());
    }

    static int msgType(int scenarios) {
        if (scenarios >= 7 && scenarios <= 16 && scenarios != 11 && scenarios != 12 || scenarios == 32) {
            return 0;
        }
        if (scenarios == 11 || scenarios == 12 || scenarios == 26) {
            return 1;
        }
        if (scenarios >= 2 && scenarios <= 4 || scenarios == 27) {
            return 2;
        }
        if (scenarios >= 22 && scenarios <= 24) {
            return 3;
        }
        return 9;
    }

    // ---- answers

    static JSONObject status(boolean ok, String msg) {
        JSONObject o = new JSONObject();
        o.put("success", ok);
        o.put("msg", msg);
        return o;
    }

    /** The app's paging envelope; the app asks for currentPage + 1 next. */
    static JSONObject page(List<?> all, StubServer.Req r) {
        int size = r.has("pageSize") ? Math.max(1, r.i("pageSize")) : 11;
        int page = r.has("pageNumber") ? Math.max(1, r.i("pageNumber")) : 1;
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            items.add(all.get(i));
        }
        JSONObject o = new JSONObject();
        o.put("total", all.size());
        o.put("totalPage", (all.size() + size - 1) / size);
        o.put("currentPage", page);
        o.put("items", items);
        return o;
    }

    static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String s : csv.split("[^0-9]+")) {
            if (!s.isEmpty()) {
                out.add(Integer.valueOf(s));
            }
        }
        return out;
    }

    static List<Integer> ints(JSONArray a) {
        List<Integer> out = new ArrayList<>();
        if (a != null) {
            for (Object o : a) {
                out.add(((Number) o).intValue());
            }
        }
        return out;
    }

    static int compareVersion(String a, String b) {
        List<Integer> x = ints(a == null ? "" : a), y = ints(b == null ? "" : b);
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            int c = Integer.compare(i < x.size() ? x.get(i) : 0, i < y.size() ? y.get(i) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---- dates

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    static String minute(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    static String today() {
        return day(new Date());
    }

    /** Milliseconds from a number, "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (0 when absent or unreadable). */
    static long ms(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v == null) {
            return 0;
        }
        String s = v.toString().trim();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Days from a to b, both "yyyy-MM-dd". */
    static int days(String a, String b) {
        return (int) Math.round((ms(b) - ms(a)) / 86400000.0);
    }

    /** "today", "today+3", "today-2 14:00" in the seed become dates relative to the start. */
    private static void resolveDates(Object o) {
        if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                if (e.getValue() instanceof String) {
                    e.setValue(relative((String) e.getValue()));
                } else {
                    resolveDates(e.getValue());
                }
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i) instanceof String) {
                    a.set(i, relative(a.getString(i)));
                } else {
                    resolveDates(a.get(i));
                }
            }
        }
    }

    private static String relative(String s) {
        Matcher m = RELATIVE.matcher(s);
        if (!m.matches()) {
            return s;
        }
        Calendar c = Calendar.getInstance();
        if (m.group(1) != null) {
            c.add(Calendar.DATE, Integer.parseInt(m.group(1).replace("+", "")));
        }
        return day(c.getTime()) + (m.group(2) == null ? "" : m.group(2));
    }

    /**
     * The plan cycle holding the date, moved by n cycles: {year, seq, startDate, endDate}.
     * Cycles: 0 week (ISO week number), 1 month, 2 quarter (1-4), 3 half-year (seq 0 first half, 1 second).
     */
    static JSONObject shift(int cycle, Date date, int n) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 12);
        int months = cycle == 1 ? 1 : cycle == 2 ? 3 : 6;
        if (cycle == 0) {
            c.add(Calendar.DATE, 7 * n - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        } else {
            c.set(Calendar.DATE, 1);
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) / months * months);
            c.add(Calendar.MONTH, months * n);
        }
        JSONObject o = new JSONObject();
        o.put("startDate", day(c.getTime()));
        if (cycle == 0) {
            o.put("year", c.getWeekYear());
            o.put("seq", c.get(Calendar.WEEK_OF_YEAR));
            c.add(Calendar.DATE, 6);
        } else {
            o.put("year", c.get(Calendar.YEAR));
            int month = c.get(Calendar.MONTH);
            o.put("seq", cycle == 1 ? month + 1 : cycle == 2 ? month / 3 + 1 : month / 6);
            c.add(Calendar.MONTH, months);
            c.add(Calendar.DATE, -1);
        }
        o.put("endDate", day(c.getTime()));
        return o;
    }
}
