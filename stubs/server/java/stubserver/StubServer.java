// Stand-in for the app's business server: the HTTP side (router, sessions, files, update/patch checks, /stub/* for the chat server).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A page answer (HTML) instead of JSON. */
    static class Html {
        final String html;

        Html(String html) {
            this.html = html;
        }
    }

    /** Raw bytes, e.g. a downloaded file. */
    static class Raw {
        final int code;
        final String type;
        final byte[] bytes;

        Raw(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: decoded query, body, the session's user and this server's base URL. */
    static class Req {
        String method, path, base;
        Map<String, String> q = new HashMap<>();
        byte[] body = new byte[0];
        JSONObject user;

        String s(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            return (int) l(k);
        }

        long l(String k) {
            try {
                return (long) Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String k) {
            return !s(k).trim().isEmpty();
        }

        int me() {
            return user.getIntValue("id");
        }

        JSONObject json() {
            JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            return o == null ? new JSONObject() : o;
        }

        /** Form bodies (OkHttp FormBody, WebView forms) are added to the query map. */
        void readForm() {
            parse(q, new String(body, StandardCharsets.UTF_8), true);
        }
    }

    static final String LOGIN = "/dalrirel/ws/user/login";
    static final String COOKIE = "JSESSIONID";

    private final HttpServer server;
    private final ExecutorService pool;
    final Store store;
    final Map<String, Handler> routes = new HashMap<>();

    private StubServer(int port, File seed) throws Exception {
        store = new Store(seed);
        PlanApi plans = new PlanApi(store);
        OfficeApi office = new OfficeApi(store);
        OperateApi operate = new OperateApi(store);
        plans.register(routes);
        office.register(routes);
        operate.register(routes);
        new UserApi(store, plans, office, operate).register(routes);
        new ImApi(store).register(routes);
        new Pages(store, plans, operate).register(routes);
        routes.put("/fileController/mobileUploadImFile", this::upload);
        routes.put("/fileController/mobileDownloadImFile", this::download);
        routes.put("/eqt/a/appmanage/getdownloadurl", this::checkUpdate);
        routes.put("/eqt/a/appmanage/getVersionPatchInfo", this::checkPatch);
        routes.put("/stub/imAccounts", r -> store.imAccounts());
        routes.put("/stub/roomMembers", r -> store.roomMembers(r.i("roomId")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port, new File(System.getProperty("stub.seed", "stubs/server/seed.json")));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        store.push.close();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in business server: http://127.0.0.1:" + s.port());
    }

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            // OkHttp trims the rank paths' trailing space; a sent "%20" is dropped here too.
            r.path = decode(ex.getRequestURI().getRawPath(), false).trim();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            parse(r.q, ex.getRequestURI().getRawQuery(), false);
            r.body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                r.readForm();
            }
            Handler h = routes.get(r.path);
            Object out;
            if (h == null) {
                out = new Raw(404, "text/plain;charset=utf-8", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (store) {
                    r.user = store.sessionUser(cookie(ex.getRequestHeaders().getFirst("Cookie")));
                    if (r.user == null && r.path.startsWith("/dalrirel/") && !r.path.equals(LOGIN)
                            || r.user == null && r.path.equals("/fileController/mobileUploadImFile")) {
                        // RequestController answers this header by logging in again and replaying the request.
                        ex.getResponseHeaders().add("notVerified", "true");
                        out = r.path.startsWith("/dalrirel/ws/") || r.path.startsWith("/fileController/")
                                ? Store.status(false, "登入失效，请重新登入") : Pages.page("登入失效", "<p>登入失效，请重新登入</p>");
                    } else {
                        out = h.handle(r);
                    }
                    if (r.path.equals(LOGIN) && out instanceof JSONObject && ((JSONObject) out).getBooleanValue("success")) {
                        String token = store.newSession(((JSONObject) out).getIntValue("id"));
                        // The app keeps only the last Set-Cookie, verbatim, and sends it back as its Cookie header.
                        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
                    }
                }
            }
            send(ex, out);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, Store.status(false, "服务器错误：" + e));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Object out) throws Exception {
        Raw raw;
        if (out instanceof Raw) {
            raw = (Raw) out;
        } else if (out instanceof Html) {
            raw = new Raw(200, "text/html;charset=utf-8", ((Html) out).html.getBytes(StandardCharsets.UTF_8));
        } else {
            String json = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
            raw = new Raw(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.code, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        if (raw.bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.bytes);
            }
        }
    }

    /** The stored cookie comes back verbatim ("JSESSIONID=x; Path=/"); only the session value counts. */
    static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) {
                return kv[1].trim();
            }
        }
        return null;
    }

    /** The app does not encode its query values; OkHttp percent-encodes them, so "+" stays a plus there. */
    static void parse(Map<String, String> into, String raw, boolean form) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, form), decode(v, form));
        }
    }

    static String decode(String s, boolean plusIsSpace) {
        if (plusIsSpace) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- files on PCBaseUrl: uploads as a raw body, fetched by uuid (chat files, voice, images, avatars)

    private Object upload(Req r) {
        JSONObject o = new JSONObject();
        if (r.body.length == 0 || !r.has("fileName")) {
            o.put("success", false);
            return o;
        }
        String uuid = store.saveFile(r.s("fileName"), r.body);
        o.put("success", true);
        o.put("uuid", uuid);
        o.put("url", Store.fileUrl(uuid));
        o.put("fileName", r.s("fileName"));
        return o;
    }

    private Object download(Req r) {
        Store.StoredFile f = store.files.get(r.s("uuid"));
        if (f == null) {
            return new Raw(404, "text/plain;charset=utf-8", new byte[0]);
        }
        String type = URLConnection.guessContentTypeFromName(f.name);
        return new Raw(200, type == null ? "application/octet-stream" : type, f.bytes);
    }

    // ---- the app's fixed update and patch hosts, pointed at this machine by a setting

    private Object checkUpdate(Req r) {
        JSONObject rel = store.root.getJSONObject("release");
        JSONObject o = new JSONObject();
        String app = r.s("appVersion");
        if (Store.compareVersion(rel.getString("version"), app) > 0) {
            o.put("code", Store.compareVersion(rel.getString("minVersion"), app) > 0 ? 3 : 1);
            o.put("msg", rel.getString("note"));
            o.put("downloadurl", rel.getString("downloadurl"));
            o.put("newFileVersion", rel.getString("version"));
        } else {
            o.put("code", 0);
            o.put("msg", "暂无更新");
        }
        return o;
    }

    private Object checkPatch(Req r) {
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("hasPatch", false);
        for (Object p : store.root.getJSONObject("release").getJSONArray("patches")) {
            JSONObject patch = (JSONObject) p;
            if (patch.getString("appVersion").equals(r.s("appVersion"))) {
                o.putAll(patch);
                o.put("hasPatch", true);
            }
        }
        return o;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
