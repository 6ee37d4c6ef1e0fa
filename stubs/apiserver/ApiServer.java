/*
 * Stand-in for the app's API server (Constants.BaseUrl: the /v1, /v2, ... and /school paths).
 * A small working replacement on 127.0.0.1 over the JDK's HttpServer and Gson. It keeps its data
 * in memory, seeded from seed.json beside this file, and answers in the JSON shapes the app reads:
 * success is HTTP 200 with {"result": ...} (plus "get_medal" when a medal is earned), failure is
 * HTTP 400 with {"code": "...", "error": "..."} (20100: not signed in, 20102: not in a class).
 * Sign-in issues a session sent back as the cookie "zendabex:session" (MyHttpUtils stores and
 * re-sends it); the same value is the "token" of the sign-in result.
 * Paid state comes from the data only: a course is unpaid unless a test calls setCoursePaid;
 * activation codes are always refused.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    public static final String SESSION_COOKIE = "zendabex:session";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The server started last; the static test hooks act on it. */
    private static volatile ApiServer current;
    /** Courses a test marked as paid, per user id (applied to servers started later too, until one stops). */
    private static final Map<String, List<String>> paidByTests = new ConcurrentHashMap<>();

    private final HttpServer http;
    final Db db;
    private final List<Route> routes = new ArrayList<>();

    private ApiServer(HttpServer http, JsonObject seed) {
        this.http = http;
        this.db = new Db(seed, this);
        for (Map.Entry<String, List<String>> e : paidByTests.entrySet()) {
            for (String courseId : e.getValue()) {
                db.setCoursePaid(e.getKey(), courseId);
            }
        }
        StartRoutes.register(this);
        AuthRoutes.register(this);
        HomeRoutes.register(this);
        StudyRoutes.register(this);
        ExamRoutes.register(this);
        DubbingRoutes.register(this);
        MeRoutes.register(this);
        MediaRoutes.register(this);
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with the data of seed.json. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer server = new ApiServer(http, loadSeed());
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "apiserver");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            current = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        paidByTests.clear();
        if (current == this) {
            current = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        ApiServer server = start(port);
        System.out.println(server.baseUrl());
    }

    // ---- hooks for tests -------------------------------------------------------------------

    /** Marks a course (its courseId) as paid for the user with this mobile or user id. */
    public static void setCoursePaid(String user, String courseId) {
        paidByTests.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<>())).add(courseId);
        ApiServer s = current;
        if (s != null) {
            s.db.setCoursePaid(user, courseId);
        }
    }

    /** Forgets what setCoursePaid set: paid state is again what the data says. */
    public static void clearPaidCourses() {
        paidByTests.clear();
        ApiServer s = current;
        if (s != null) {
            s.db.resetPaid();
        }
    }

    /**
     * Sets what /v1/settings/versions answers for the app's channel: version codes as strings
     * (the app updates when its versionCode is below them; "1" for both means up to date).
     */
    public static void setLatestVersion(String latestVersionCode, String minimumVersionCode) {
        ApiServer s = current;
        if (s != null) {
            synchronized (s.db) {
                JsonObject android = s.db.settings().getAsJsonObject("versions").getAsJsonObject("android");
                for (Map.Entry<String, JsonElement> e : android.entrySet()) {
                    e.getValue().getAsJsonObject().addProperty("latest_version", latestVersionCode);
                    e.getValue().getAsJsonObject().addProperty("minimum_version", minimumVersionCode);
                }
            }
        }
    }

    /** The last captcha the server sent (by SMS in the real service) to this mobile, or null. */
    public static String lastCaptcha(String mobile) {
        ApiServer s = current;
        return s == null ? null : s.db.captchas.get(mobile);
    }

    /** The running server's data (for tests that check what a request stored). */
    public Db data() {
        return db;
    }

    // ---- seed ------------------------------------------------------------------------------

    static JsonObject loadSeed() throws IOException {
        String prop = System.getProperty("apiserver.seed");
        if (prop != null && new File(prop).isFile()) {
            return parseFile(new File(prop));
        }
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in != null) {
            try {
                return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/apiserver/seed.json");
            if (f.isFile()) {
                return parseFile(f);
            }
            f = new File(dir, "main/stubs/apiserver/seed.json");
            if (f.isFile()) {
                return parseFile(f);
            }
            dir = dir.getParentFile();
        }
        throw new IOException("seed.json not found (set -Dapiserver.seed=<path>)");
    }

    private static JsonObject parseFile(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- routing ---------------------------------------------------------------------------

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/", -1);
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    vars.put(p.substring(1, p.length() - 1), path[i]);
                } else if (!p.equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    /** A path anyone may call. */
    void open(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, false, h));
    }

    /** A path that needs a signed-in user (answers 20100 otherwise). */
    void user(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    /** Number of method+path pairs served. */
    public int routeCount() {
        return routes.size();
    }

    /** The method+path pairs served, in the order they were registered. */
    public List<String> routeList() {
        List<String> list = new ArrayList<>();
        for (Route r : routes) {
            list.add(r.method + " /" + String.join("/", r.parts));
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(this, ex);
            String path = ex.getRequestURI().getRawPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String[] segs = path.substring(1).split("/", -1);
            for (int i = 0; i < segs.length; i++) {
                segs[i] = URLDecoder.decode(segs[i], "UTF-8");
            }
            res = null;
            boolean pathKnown = false;
            Route best = null;
            Map<String, String> bestVars = null;
            for (Route r : routes) {
                Map<String, String> vars = r.match(ex.getRequestMethod().toUpperCase(), segs);
                if (vars == null) {
                    if (r.match(r.method, segs) != null) {
                        pathKnown = true;
                    }
                    continue;
                }
                // a literal segment wins over a {variable} one ("/v1/errorBook/report" before "/v1/errorBook/{id}")
                if (best == null || vars.size() < bestVars.size()) {
                    best = r;
                    bestVars = vars;
                }
            }
            if (best != null) {
                req.vars = bestVars;
                if (best.auth && req.user == null) {
                    throw new ApiError("20100", "登录已失效，请重新登录");
                }
                Object out = best.handler.handle(req);
                res = out instanceof Res ? (Res) out : Res.ok(toJson(out));
            }
            if (res == null) {
                res = pathKnown ? Res.status(405, error("10405", "method not allowed"))
                        : Res.status(404, error("10404", "no such path"));
            }
        } catch (ApiError e) {
            res = Res.status(e.status, error(e.code, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.status(500, error("10500", String.valueOf(e)));
        }
        send(ex, res);
    }

    private static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", msg);
        o.addProperty("msg", msg);
        return o;
    }

    private static void send(HttpExchange ex, Res res) throws IOException {
        byte[] bytes = res.raw != null ? res.raw : GSON.toJson(res.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(res.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
        ex.close();
    }

    static JsonElement toJson(Object o) {
        if (o == null) {
            return JsonNull.INSTANCE;
        }
        if (o instanceof JsonElement) {
            return (JsonElement) o;
        }
        if (o instanceof String) {
            return new JsonPrimitive((String) o);
        }
        if (o instanceof Number) {
            return new JsonPrimitive((Number) o);
        }
        if (o instanceof Boolean) {
            return new JsonPrimitive((Boolean) o);
        }
        return GSON.toJsonTree(o);
    }

    // ---- request / response ----------------------------------------------------------------

    /** A refused request: HTTP 400 (by default) with {"code", "error"}. */
    static final class ApiError extends RuntimeException {
        final String code;
        final int status;

        ApiError(String code, String msg) {
            this(400, code, msg);
        }

        ApiError(int status, String code, String msg) {
            super(msg);
            this.code = code;
            this.status = status;
        }
    }

    static final class Res {
        int status = 200;
        JsonElement body;
        byte[] raw;
        String contentType = "application/json;charset=UTF-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res ok(JsonElement result) {
            Res r = new Res();
            JsonObject o = new JsonObject();
            o.add("result", result == null ? JsonNull.INSTANCE : result);
            r.body = o;
            return r;
        }

        static Res status(int status, JsonElement body) {
            Res r = new Res();
            r.status = status;
            r.body = body;
            return r;
        }

        static Res bytes(byte[] data, String contentType) {
            Res r = new Res();
            r.raw = data;
            r.contentType = contentType;
            return r;
        }

        /** Adds a top-level member beside "result" (e.g. "get_medal"). */
        Res with(String key, JsonElement value) {
            body.getAsJsonObject().add(key, value);
            return this;
        }

        Res session(String token) {
            headers.put("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
            return this;
        }
    }

    static final class Req {
        final ApiServer server;
        final String method;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, List<String>> headers;
        JsonObject body = new JsonObject();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        Map<String, String> vars = Collections.emptyMap();
        final String token;
        final JsonObject user;

        Req(ApiServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.method = ex.getRequestMethod().toUpperCase();
            this.headers = ex.getRequestHeaders();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                parseForm(rawQuery, query);
            }
            byte[] data = readAll(ex.getRequestBody());
            // the app may send a bare "multipart/form-data" beside the upload library's one with the boundary
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            List<String> types = ex.getRequestHeaders().get("Content-Type");
            for (String t : types == null ? Collections.<String>emptyList() : types) {
                if (t.contains("boundary=")) {
                    type = t;
                }
            }
            if (data.length > 0) {
                if (type != null && type.toLowerCase().contains("multipart/")) {
                    parseMultipart(data, type);
                } else {
                    String text = new String(data, StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) {
                        body = JsonParser.parseString(text).getAsJsonObject();
                    } else if (text.startsWith("[")) {
                        body.add("list", JsonParser.parseString(text));
                    } else {
                        Map<String, String> form = new LinkedHashMap<>();
                        parseForm(text, form);
                        for (Map.Entry<String, String> e : form.entrySet()) {
                            body.addProperty(e.getKey(), e.getValue());
                        }
                    }
                }
            }
            String found = null;
            JsonObject who = null;
            for (String t : sessionCandidates(ex)) {
                JsonObject u = server.db.userBySession(t);
                if (u != null) {
                    found = t;
                    who = u;
                    break;
                }
            }
            this.token = found;
            this.user = who;
        }

        private List<String> sessionCandidates(HttpExchange ex) {
            List<String> list = new ArrayList<>();
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String part : line.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0 && part.substring(0, eq).trim().equals(SESSION_COOKIE)) {
                            list.add(part.substring(eq + 1).trim());
                        }
                    }
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                list.add(auth.substring(7).trim());
            }
            String token = ex.getRequestHeaders().getFirst("token");
            if (token != null) {
                list.add(token.trim());
            }
            return list;
        }

        private static void parseForm(String text, Map<String, String> into) throws IOException {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private void parseMultipart(byte[] data, String type) {
            int b = type.indexOf("boundary=");
            String boundary;
            if (b >= 0) {
                boundary = type.substring(b + 9).split(";")[0].trim();
            } else {
                // no header names it: the body's first "--" line is the delimiter
                Matcher m = Pattern.compile("(?m)^--(\\S+)$").matcher(new String(data, StandardCharsets.ISO_8859_1));
                if (!m.find()) {
                    return;
                }
                boundary = m.group(1);
            }
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(data, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int next = indexOf(data, delim, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String head = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + 4;
                int contentEnd = next - 2; // CRLF before the delimiter
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(data, contentStart, content, 0, content.length);
                String name = headerParam(head, "name");
                String fileName = headerParam(head, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, content);
                        fileNames.put(name, fileName);
                    } else {
                        body.addProperty(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerParam(String head, String key) {
            for (String piece : head.split("[;\r\n]")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (data[i + j] != pat[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        String var(String name) {
            return vars.get(name);
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int def) {
            String v = query.get(name);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String str(String name) {
            JsonElement e = body.get(name);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A body member, or else the query parameter of that name. */
        String param(String name) {
            String v = str(name);
            return v != null ? v : query.get(name);
        }

        int num(String name, int def) {
            String v = param(name);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return (int) Math.round(Double.parseDouble(v.trim()));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String userId() {
            return user == null ? null : Db.s(user, "userId");
        }

        String require(String name) {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError("10001", "缺少参数 " + name);
            }
            return v.trim();
        }
    }

    // ---- small JSON builders shared by the route classes ------------------------------------

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], toJson(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** Sets a boolean under both names a bean may use for an is-getter ("teacher" and "isTeacher"). */
    static void flag(JsonObject o, String name, boolean value) {
        o.addProperty(name, value);
        o.addProperty("is" + Character.toUpperCase(name.charAt(0)) + name.substring(1), value);
    }

    /** A page of a list: skip/size (or skip/limit; page counts from 0) from the query. */
    static JsonArray page(List<JsonElement> all, Req req, int defSize) {
        int size = req.qInt("size", req.qInt("limit", defSize));
        int skip = req.qInt("skip", -1);
        if (skip < 0) {
            skip = Math.max(0, req.qInt("page", 0)) * size;
        }
        JsonArray a = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + size; i++) {
            a.add(all.get(i));
        }
        return a;
    }
}
