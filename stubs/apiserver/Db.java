/*
 * Stand-in API server (see ApiServer): its data, the seed's collections, kept and changed in
 * memory.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Db {

    final JsonObject data;
    private final ApiServer server;
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, String> captchas = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final Map<String, String> uploadTypes = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> seedPaid = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 1000000 * 1000);
    private final SecureRandom random = new SecureRandom();

    Db(JsonObject seed, ApiServer server) {
        this.data = resolveTimes(seed.deepCopy()).getAsJsonObject();
        this.server = server;
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            Set<String> paid = new HashSet<>();
            for (JsonElement c : arrayOf(u, "paidCourses")) {
                paid.add(c.getAsString());
            }
            seedPaid.put(s(u, "userId"), paid);
        }
    }

    private static final java.util.regex.Pattern TIME = java.util.regex.Pattern.compile("\\{now(?:([+-]\\d+)([dhm]))?}");

    /** Seed times are written relative to now: "{now}", "{now+3d}", "{now-2h}", "{now+30m}". */
    private static JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            java.util.regex.Matcher m = TIME.matcher(e.getAsString());
            if (m.matches()) {
                long t = System.currentTimeMillis();
                if (m.group(1) != null) {
                    long n = Long.parseLong(m.group(1));
                    long unit = "d".equals(m.group(2)) ? 86400000L : "h".equals(m.group(2)) ? 3600000L : 60000L;
                    t += n * unit;
                }
                return new JsonPrimitive(format(t));
            }
            return e;
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int k = 0; k < a.size(); k++) {
                a.set(k, resolveTimes(a.get(k)));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                m.setValue(resolveTimes(m.getValue()));
            }
        }
        return e;
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") time, 0 when missing or unreadable. */
    static long millis(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        try {
            String pattern = time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** A stored time in the form the app parses and shows: "yyyy/MM/dd HH:mm" ("" when missing). */
    static String shown(String time) {
        long t = millis(time);
        return t == 0 ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(t));
    }

    /** {day, hour, minute} left until a time (hour in all, minute within the hour; negative once it passed). */
    static JsonObject remain(String end) {
        long left = millis(end) - System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("day", left / 86400000L);
        o.addProperty("hour", left / 3600000L);
        o.addProperty("minute", left / 60000L % 60);
        return o;
    }

    // ---- generic access ----------------------------------------------------------------------

    synchronized JsonArray list(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            data.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    synchronized JsonObject settings() {
        JsonElement e = data.get("settings");
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            data.add("settings", o);
            return o;
        }
        return e.getAsJsonObject();
    }

    synchronized JsonObject find(String collection, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> where(String collection, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (value == null ? !o.has(key) || o.get(key).isJsonNull() : value.equals(s(o, key))) {
                out.add(o);
            }
        }
        return out;
    }

    synchronized List<JsonObject> all(String collection) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    synchronized void add(String collection, JsonObject o) {
        list(collection).add(o);
    }

    synchronized boolean remove(String collection, JsonObject o) {
        return list(collection).remove(o);
    }

    String newId(String prefix) {
        return prefix + Long.toString(ids.incrementAndGet(), 36);
    }

    String token() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String captchaFor(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile, code);
        return code;
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A seed string with "{base}" replaced by the server's base URL. */
    String url(String value) {
        return value == null ? null : value.replace("{base}", server.baseUrl());
    }

    /** A deep copy of a record with every "{base}" in its strings replaced by the base URL. */
    JsonElement out(JsonElement e) {
        if (e == null) {
            return null;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(url(e.getAsString()));
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(out(x));
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), out(m.getValue()));
            }
            return o;
        }
        return e.deepCopy();
    }

    JsonObject outObj(JsonObject o) {
        return out(o).getAsJsonObject();
    }

    // ---- field helpers -----------------------------------------------------------------------

    static String s(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String key, String def) {
        String v = s(o, key);
        return v == null ? def : v;
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return (int) Math.round(e.getAsDouble());
        } catch (Exception ex) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return false;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        String v = e.getAsString();
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static JsonArray arrayOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            if (o != null) {
                o.add(key, a);
            }
            return a;
        }
        return e.getAsJsonArray();
    }

    static JsonObject objOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            JsonObject x = new JsonObject();
            o.add(key, x);
            return x;
        }
        return e.getAsJsonObject();
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (!e.isJsonNull() && value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static void removeValue(JsonArray a, String value) {
        for (int k = a.size() - 1; k >= 0; k--) {
            if (!a.get(k).isJsonNull() && value.equals(a.get(k).getAsString())) {
                a.remove(k);
            }
        }
    }

    // ---- users and sessions -----------------------------------------------------------------

    JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    JsonObject userByMobile(String mobile) {
        return find("users", "mobile", mobile);
    }

    JsonObject userBySession(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : user(id);
    }

    String openSession(JsonObject user) {
        String t = token();
        sessions.put(t, s(user, "userId"));
        user.addProperty("lastToken", t);
        return t;
    }

    void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    synchronized JsonObject newUser(String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", newId("u"));
        u.addProperty("mobile", mobile);
        u.addProperty("password", "");
        u.addProperty("nickname", "学员" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.addProperty("trueName", "");
        u.addProperty("avatar", "");
        u.addProperty("gender", "");
        u.addProperty("birthday", "");
        u.addProperty("location", "");
        u.addProperty("isTeacher", false);
        u.addProperty("coin", 0);
        u.addProperty("exp", 0);
        u.addProperty("frame", "");
        u.add("paidCourses", new JsonArray());
        u.addProperty("createdAt", now());
        u.addProperty("firstLogin", true);
        add("users", u);
        seedPaid.put(s(u, "userId"), new HashSet<>());
        return u;
    }

    static int level(JsonObject user) {
        return 1 + i(user, "exp") / 100;
    }

    static int percent(JsonObject user) {
        return i(user, "exp") % 100;
    }

    // ---- paid state --------------------------------------------------------------------------

    synchronized void setCoursePaid(String who, String courseId) {
        JsonObject u = user(who);
        if (u == null) {
            u = userByMobile(who);
        }
        if (u != null && !contains(arrayOf(u, "paidCourses"), courseId)) {
            arrayOf(u, "paidCourses").add(courseId);
        }
    }

    synchronized void resetPaid() {
        for (JsonObject u : all("users")) {
            JsonArray a = new JsonArray();
            Set<String> paid = seedPaid.get(s(u, "userId"));
            if (paid != null) {
                for (String c : paid) {
                    a.add(c);
                }
            }
            u.add("paidCourses", a);
        }
    }

    boolean paid(JsonObject user, String courseId) {
        return user != null && courseId != null && contains(arrayOf(user, "paidCourses"), courseId);
    }

    // ---- awards ------------------------------------------------------------------------------

    /** Gives exp and coins to a user; returns the Award the app reads (TaskResultBean.Award). */
    synchronized JsonObject award(JsonObject user, int exp, int coin, String tip) {
        int before = level(user);
        user.addProperty("exp", i(user, "exp") + exp);
        user.addProperty("coin", i(user, "coin") + coin);
        int after = level(user);
        JsonObject a = new JsonObject();
        a.addProperty("tip", tip == null ? "" : tip);
        a.addProperty("increase_exp", exp);
        a.addProperty("increase_coin", coin);
        a.addProperty("extra_exp", 0);
        a.addProperty("extra_coin", 0);
        a.addProperty("level_increment", after - before);
        a.addProperty("cur_level", after);
        a.addProperty("cur_exp", i(user, "exp"));
        a.addProperty("cur_coin", i(user, "coin"));
        return a;
    }

    /** The class (group) a user belongs to, or null. */
    JsonObject groupOf(JsonObject user) {
        String gid = s(user, "groupId");
        return gid == null || gid.isEmpty() ? null : find("groups", "groupId", gid);
    }

    /** True when the user's class membership is approved. */
    boolean inClass(JsonObject user) {
        return groupOf(user) != null && "active".equals(s(user, "groupStatus", "active"));
    }
}
