/*
 * Stand-in API server (see ApiServer), its routes for me: words and glossary, shop and pack,
 * feedback, error book, medals, performance videos.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static apiserver.ApiServer.ApiError;
import static apiserver.ApiServer.flag;
import static apiserver.ApiServer.obj;
import static apiserver.Db.b;
import static apiserver.Db.i;
import static apiserver.Db.s;

final class MeRoutes {

    private MeRoutes() {
    }

    static void register(ApiServer s) {
        Db db = s.db;

        // ---- dictionary and glossary ----
        // look a word up (Word: {w, p, url, a, e, i, s})
        s.user("GET", "/v1/dictionary/word", req -> {
            JsonObject w = word(db, req.require("w"));
            if (w == null) {
                throw new ApiError("21000", "没有找到这个单词");
            }
            return db.out(w.get("word"));
        });

        // the user's glossary (WordRespResultBean: {wordList: [WordResp{wordId, appendAt, section_title, word}]})
        s.user("GET", "/v1/glossary/get/list", req -> {
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : Db.arrayOf(req.user, "glossary")) {
                entries.add(e.getAsJsonObject());
            }
            entries.sort(Comparator.comparing((JsonObject e) -> s(e, "appendAt", "")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject e : entries) {
                JsonObject w = word(db, s(e, "wordId"));
                if (w == null) {
                    continue;
                }
                String appendAt = s(e, "appendAt");
                list.add(obj("wordId", s(w, "wordId"), "appendAt", appendAt,
                        "section_title", appendAt != null && appendAt.length() >= 10 ? appendAt.substring(0, 10) : "",
                        "word", db.out(w.get("word"))));
            }
            return obj("wordList", list, "count", list.size());
        });

        // add a word: {word: wordId or spelling}
        s.user("POST", "/v1/glossary/add/word", req -> {
            JsonObject w = word(db, req.require("word"));
            if (w == null) {
                throw new ApiError("21000", "没有找到这个单词");
            }
            JsonArray g = Db.arrayOf(req.user, "glossary");
            for (JsonElement e : g) {
                if (s(w, "wordId").equals(s(e.getAsJsonObject(), "wordId"))) {
                    throw new ApiError("21001", "已在生词本中");
                }
            }
            g.add(obj("wordId", s(w, "wordId"), "appendAt", Db.now()));
            return obj("wordId", s(w, "wordId"), "count", g.size());
        });

        // remove words: {wordList: [wordId]}
        s.user("POST", "/v1/glossary/delete/word", req -> {
            JsonArray ids = req.body.has("wordList") && req.body.get("wordList").isJsonArray()
                    ? req.body.getAsJsonArray("wordList") : new JsonArray();
            JsonArray g = Db.arrayOf(req.user, "glossary");
            int removed = 0;
            for (JsonElement id : ids) {
                for (int k = g.size() - 1; k >= 0; k--) {
                    if (id.getAsString().equals(s(g.get(k).getAsJsonObject(), "wordId"))) {
                        g.remove(k);
                        removed++;
                    }
                }
            }
            return obj("removed", removed, "count", g.size());
        });

        // ---- shop and pack ----
        // the items on sale (ShopListResp: {item: [ShopItem]}), with the user's coins
        s.user("GET", "/school/shop/list", req -> {
            JsonArray items = new JsonArray();
            JsonObject shop = shopMap(db);
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(shop.entrySet());
            entries.sort(Comparator.comparingInt(e -> i(e.getValue().getAsJsonObject(), "sort")));
            for (Map.Entry<String, JsonElement> e : entries) {
                JsonObject it = e.getValue().getAsJsonObject();
                JsonObject owned = owned(req.user, s(it, "item"));
                JsonObject o = obj("id", e.getKey(), "price", i(it, "price"), "expire", i(it, "expire"), "sort", i(it, "sort"),
                        "tag", s(it, "tag", ""), "state", owned != null && i(owned, "state") == 1 ? 1 : 0,
                        "item", packItem(db, owned != null ? owned : obj("itemId", s(it, "item"), "state", 0, "expire", 0)));
                items.add(o);
            }
            return obj("item", items, "coin", i(req.user, "coin"));
        });

        // buy an item: {id (shop entry)} -> the pack item (PackItem)
        s.user("POST", "/school/shop/buy", req -> {
            JsonObject shop = shopMap(db);
            String id = firstParam(req, "id", "shopId", "shopItemId", "key");
            JsonObject it = id == null || !shop.has(id) ? null : shop.getAsJsonObject(id);
            if (it == null) {
                String itemId = firstParam(req, "itemId", "item");
                for (Map.Entry<String, JsonElement> e : shop.entrySet()) {
                    if (s(e.getValue().getAsJsonObject(), "item").equals(itemId)) {
                        it = e.getValue().getAsJsonObject();
                    }
                }
            }
            if (it == null) {
                throw new ApiError("21100", "商品不存在");
            }
            JsonObject u = req.user;
            int price = i(it, "price");
            if (i(u, "coin") < price) {
                throw new ApiError("10301", "可币不足");
            }
            u.addProperty("coin", i(u, "coin") - price);
            long base = System.currentTimeMillis();
            JsonObject owned = owned(u, s(it, "item"));
            if (owned == null) {
                owned = obj("itemId", s(it, "item"), "state", 0, "expire", 0L, "boughtAt", Db.now());
                Db.arrayOf(u, "pack").add(owned);
            } else if (owned.get("expire").getAsLong() > base) {
                base = owned.get("expire").getAsLong();
            }
            owned.addProperty("expire", base + i(it, "expire") * 86400000L);
            if (i(owned, "state") == 2) {
                owned.addProperty("state", 0);
            }
            return packItem(db, owned);
        });

        // the user's pack (PackListResp: {item: [PackItem]}); expired items are marked
        s.user("GET", "/school/item/backpack", req -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : Db.arrayOf(req.user, "pack")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("expire").getAsLong() < System.currentTimeMillis()) {
                    if (i(p, "state") == 1) {
                        unequip(db, req.user, p);
                    }
                    p.addProperty("state", 2);
                }
                items.add(packItem(db, p));
            }
            return obj("item", items);
        });

        // use (or stop using) a pack item: {itemId, state?: 1 | 0}
        s.user("POST", "/school/item/equip", req -> {
            String itemId = firstParam(req, "itemId", "item", "id");
            JsonObject p = owned(req.user, itemId);
            if (p == null) {
                throw new ApiError("21101", "背包中没有该物品");
            }
            if (p.get("expire").getAsLong() < System.currentTimeMillis()) {
                p.addProperty("state", 2);
                throw new ApiError("21102", "该物品已过期");
            }
            boolean use = req.param("state") == null ? i(p, "state") != 1 : req.num("state", 1) == 1;
            JsonObject def = itemDef(db, itemId);
            if (use) {
                for (JsonElement e : Db.arrayOf(req.user, "pack")) {
                    JsonObject other = e.getAsJsonObject();
                    if (other != p && i(other, "state") == 1 && s(itemDef(db, s(other, "itemId")), "type", "").equals(s(def, "type", ""))) {
                        other.addProperty("state", 0);
                    }
                }
                p.addProperty("state", 1);
                if ("frame".equals(s(def, "type"))) {
                    req.user.addProperty("frame", s(def, "img"));
                }
            } else {
                unequip(db, req.user, p);
            }
            return packItem(db, p);
        });

        // ---- feedback: {content, pics, contact, type} ----
        s.user("POST", "/v1/feedback/commit", req -> {
            String content = req.param("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError("21200", "反馈内容不能为空");
            }
            JsonObject rec = req.body.deepCopy();
            rec.addProperty("feedbackId", db.newId("fb"));
            rec.addProperty("userId", req.userId());
            rec.addProperty("createdAt", Db.now());
            db.add("feedback", rec);
            return obj("feedbackId", s(rec, "feedbackId"));
        });

        // ---- error book (flaw sweeper) ----
        // entries (FlawSweeperBean: result = [FlawSweeper]); isDone 0|1, errorType filters objType ("all": no filter)
        s.user("GET", "/v1/errorBook/list", req -> {
            boolean done = "1".equals(req.q("isDone"));
            String type = req.q("errorType");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject e : errors(db, req.user)) {
                if (b(e, "done") != done || type != null && !type.isEmpty() && !"all".equals(type) && !type.equals(s(e, "objType"))) {
                    continue;
                }
                out.add(errorItem(db, e));
            }
            return ApiServer.page(out, req, 20);
        });

        // one entry's topics to sweep and their results (TopicBean: {topicId, topicType, sort, stubborn, score,
        // topic: TopicContentBean, content: the last answer as JSON text, rightAnswerText})
        s.user("GET", "/v1/errorBook/{id}", req -> {
            JsonObject e = error(db, req);
            JsonObject o = errorItem(db, e);
            JsonObject scores = Db.objOf(e, "scores");
            JsonArray topics = new JsonArray();
            for (JsonElement x : Db.arrayOf(e, "topics")) {
                JsonObject t = x.getAsJsonObject();
                String id = s(t, "topicId");
                JsonObject content = t.has("topic") && t.get("topic").isJsonObject() ? db.outObj(t.getAsJsonObject("topic")) : new JsonObject();
                JsonElement answer = t.get("content");
                topics.add(obj("topicId", id, "topicType", s(t, "topicType"), "sort", i(t, "sort"), "stubborn", i(t, "stubborn"),
                        "score", scores.has(id) ? i(scores, id) : i(t, "score"), "topic", content,
                        "content", answer == null || answer.isJsonNull() ? "" : answer.isJsonPrimitive() ? answer.getAsString()
                                : ApiServer.GSON.toJson(db.out(answer)),
                        "rightAnswerText", rightAnswerText(s(t, "topicType"), content)));
            }
            o.add("topics", topics);
            return o;
        });

        // submit a sweep: {topics: [{topicId, topicType, score, content}]}; all topics at 60+ marks the entry done.
        // A topic's content is kept as its last answer ({answers} is kept as {"0": answers}); below 60 it turns stubborn.
        s.user("POST", "/v1/errorBook/{id}/submit", req -> {
            JsonObject e = error(db, req);
            JsonArray answers = req.body.has("topics") && req.body.get("topics").isJsonArray()
                    ? req.body.getAsJsonArray("topics") : new JsonArray();
            JsonObject scores = Db.objOf(e, "scores");
            for (JsonElement a : answers) {
                JsonObject t = a.getAsJsonObject();
                if (s(t, "topicId") != null) {
                    scores.addProperty(s(t, "topicId"), Math.max(i(scores, s(t, "topicId")), i(t, "score")));
                    for (JsonElement x : Db.arrayOf(e, "topics")) {
                        JsonObject topic = x.getAsJsonObject();
                        if (!s(t, "topicId").equals(s(topic, "topicId"))) {
                            continue;
                        }
                        JsonElement content = t.get("content");
                        if (content != null && content.isJsonObject() && content.getAsJsonObject().has("answers")) {
                            content = obj("0", content.getAsJsonObject().get("answers"));
                        }
                        if (content != null && !content.isJsonNull()) {
                            topic.add("content", content);
                        }
                        if (i(t, "score") < 60) {
                            topic.addProperty("stubborn", 1);
                        }
                    }
                }
            }
            boolean all = true;
            for (JsonElement t : Db.arrayOf(e, "topics")) {
                if (i(scores, s(t.getAsJsonObject(), "topicId")) < 60) {
                    all = false;
                }
            }
            boolean wasDone = b(e, "done");
            e.addProperty("done", all);
            if (all && !wasDone) {
                e.addProperty("doneAt", Db.now());
            }
            JsonObject award = all && !wasDone ? db.award(req.user, 2, 1, "错题已全部扫清") : db.award(req.user, 0, 0, "");
            JsonObject o = obj("errorBookId", s(e, "errorBookId"), "award", award);
            flag(o, "done", all);
            return o;
        });

        // report: counts of the user's errors by type, done and undone
        s.user("GET", "/v1/errorBook/report", req -> {
            JsonObject byType = new JsonObject();
            int done = 0;
            int undone = 0;
            for (JsonObject e : errors(db, req.user)) {
                JsonObject t = Db.objOf(byType, s(e, "objType", "other"));
                if (b(e, "done")) {
                    done++;
                    t.addProperty("done", i(t, "done") + 1);
                } else {
                    undone++;
                    t.addProperty("undone", i(t, "undone") + 1);
                }
            }
            return obj("done", done, "undone", undone, "types", byType);
        });

        // ---- medals ----
        // the medal book: one page per group (MedalPageBean: {group_name, jump, achievement: [MedalBean]});
        // a medal is "new" until the list has been shown once after it was unlocked
        s.user("GET", "/v1/medal/list", req -> {
            JsonArray out = new JsonArray();
            List<String> grouped = new ArrayList<>();
            JsonElement groups = db.settings().get("medalGroups");
            for (JsonElement g : groups != null && groups.isJsonArray() ? groups.getAsJsonArray() : new JsonArray()) {
                String kind = s(g.getAsJsonObject(), "kind");
                grouped.add(kind);
                JsonArray achievement = new JsonArray();
                for (JsonElement e : medalDefs(db)) {
                    if (kind.equals(s(e.getAsJsonObject(), "kind"))) {
                        achievement.add(medalBean(db, req.user, e.getAsJsonObject(), medalProgress(db, req.user, kind)));
                    }
                }
                out.add(obj("group_name", s(g.getAsJsonObject(), "group_name", ""), "jump", s(g.getAsJsonObject(), "jump", ""),
                        "achievement", achievement));
            }
            JsonArray rest = new JsonArray();
            for (JsonElement e : medalDefs(db)) {
                String kind = s(e.getAsJsonObject(), "kind");
                if (!grouped.contains(kind)) {
                    rest.add(medalBean(db, req.user, e.getAsJsonObject(), medalProgress(db, req.user, kind)));
                }
            }
            if (rest.size() > 0) {
                out.add(obj("group_name", "其他勋章", "jump", "", "achievement", rest));
            }
            JsonArray seen = Db.arrayOf(req.user, "medalsSeen");
            for (JsonElement id : Db.arrayOf(req.user, "medals")) {
                if (!Db.contains(seen, id.getAsString())) {
                    seen.add(id.getAsString());
                }
            }
            return out;
        });

        // the user watched a video: may earn a medal (answered under "get_medal")
        s.user("POST", "/v1/medal/watch_report", req -> {
            req.user.addProperty("watchCount", i(req.user, "watchCount") + 1);
            ApiServer.Res res = ApiServer.Res.ok(obj("watchCount", i(req.user, "watchCount")));
            JsonArray medals = earnMedals(db, req.user, "watch", i(req.user, "watchCount"));
            if (medals.size() > 0) {
                res.with("get_medal", medals);
            }
            return res;
        });

        // ---- performance videos ----
        // the stories to perform: {skip} -> PerformanceCourseResult {demo, list: [{course: PerformanceCourse, hot: [PerformanceTop3]}]}
        s.user("POST", "/school/act/course/list", req -> {
            int skip = req.num("skip", 0);
            JsonObject perf = db.settings().getAsJsonObject("performance");
            JsonArray demo = perf == null ? new JsonArray() : db.out(Db.arrayOf(perf, "demo")).getAsJsonArray();
            JsonArray list = new JsonArray();
            List<JsonObject> courses = db.all("performanceCourses");
            for (int k = skip; k < courses.size() && k < skip + 10; k++) {
                JsonObject c = courses.get(k);
                List<JsonObject> videos = db.where("performanceVideos", "number", s(c, "number"));
                videos.sort(Comparator.comparingInt((JsonObject v) -> -i(v, "like")));
                JsonArray hot = new JsonArray();
                for (int n = 0; n < videos.size() && n < 3; n++) {
                    hot.add(top3(db, videos.get(n)));
                }
                JsonObject course = obj("number", s(c, "number"), "name", s(c, "name", ""), "cover", db.url(s(c, "cover", "")),
                        "level", s(c, "level", ""), "desc", s(c, "desc", ""), "total", videos.size());
                list.add(obj("course", course, "hot", hot));
            }
            return obj("demo", demo, "list", list);
        });

        // one user's videos, newest first: {userId} (the signed-in user when empty) -> [PerformanceTop3 {user, video}]
        s.user("POST", "/school/act/video/list", req -> {
            String userId = req.param("userId");
            if (userId == null || userId.isEmpty()) {
                userId = req.userId();
            }
            if (db.user(userId) == null) {
                throw new ApiError("21400", "用户不存在");
            }
            List<JsonObject> videos = db.where("performanceVideos", "userId", userId);
            videos.sort(Comparator.comparing((JsonObject v) -> s(v, "createdAt", "")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject v : videos) {
                out.add(top3(db, v));
            }
            return out;
        });

        // one video: {videoId} -> PerformanceVideo {id, like, url, cover, number, courseName, createdAt, user}
        s.user("POST", "/school/act/video/detail", req -> {
            JsonObject v = db.find("performanceVideos", "id", req.require("videoId"));
            if (v == null) {
                throw new ApiError("21401", "视频不存在");
            }
            JsonObject o = video(db, v);
            JsonObject c = db.find("performanceCourses", "number", s(v, "number"));
            o.addProperty("courseName", c == null ? "" : s(c, "name", ""));
            JsonObject u = db.user(s(v, "userId"));
            o.add("user", u == null ? null : HomeRoutes.userBrief(db, u));
            return o;
        });
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** PerformanceVideo: {id, number, like, cover, url, createdAt}. */
    private static JsonObject video(Db db, JsonObject v) {
        return obj("id", s(v, "id"), "number", s(v, "number"), "like", i(v, "like"), "cover", db.url(s(v, "cover", "")),
                "url", db.url(s(v, "url", "")), "createdAt", s(v, "createdAt", ""));
    }

    /** PerformanceTop3: {user: User, video: PerformanceVideo}. */
    private static JsonObject top3(Db db, JsonObject v) {
        JsonObject u = db.user(s(v, "userId"));
        return obj("user", u == null ? null : HomeRoutes.userBrief(db, u), "video", video(db, v));
    }

    private static String firstParam(ApiServer.Req req, String... names) {
        for (String n : names) {
            String v = req.param(n);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    private static JsonObject word(Db db, String key) {
        JsonObject w = db.find("words", "wordId", key);
        if (w != null) {
            return w;
        }
        for (JsonObject x : db.all("words")) {
            JsonObject body = x.getAsJsonObject("word");
            if (body != null && key.equalsIgnoreCase(s(body, "w"))) {
                return x;
            }
        }
        return null;
    }

    private static JsonObject shopMap(Db db) {
        JsonObject files = db.settings().getAsJsonObject("files");
        return files == null || !files.has("shop_conf") ? new JsonObject() : files.getAsJsonObject("shop_conf");
    }

    private static JsonObject itemDef(Db db, String itemId) {
        JsonObject files = db.settings().getAsJsonObject("files");
        JsonObject map = files == null || !files.has("item_conf") ? new JsonObject() : files.getAsJsonObject("item_conf");
        return map.has(itemId) ? map.getAsJsonObject(itemId) : new JsonObject();
    }

    private static JsonObject owned(JsonObject u, String itemId) {
        for (JsonElement e : Db.arrayOf(u, "pack")) {
            if (e.getAsJsonObject().has("itemId") && s(e.getAsJsonObject(), "itemId").equals(itemId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void unequip(Db db, JsonObject u, JsonObject p) {
        p.addProperty("state", 0);
        JsonObject def = itemDef(db, s(p, "itemId"));
        if ("frame".equals(s(def, "type")) && s(def, "img", "").equals(s(u, "frame"))) {
            u.addProperty("frame", "");
        }
    }

    /** PackItem: {itemId, state (0 unused, 1 in use, 2 expired), expire (seconds; kept in millis), name, image, type}. */
    private static JsonObject packItem(Db db, JsonObject p) {
        JsonObject def = itemDef(db, s(p, "itemId"));
        return obj("itemId", s(p, "itemId"), "state", i(p, "state"), "expire", p.get("expire").getAsLong() / 1000,
                "name", s(def, "name", ""), "image", db.url(s(def, "img", "")), "type", s(def, "type", ""));
    }

    private static List<JsonObject> errors(Db db, JsonObject u) {
        List<JsonObject> list = db.where("errorBook", "userId", s(u, "userId"));
        list.sort(Comparator.comparing((JsonObject e) -> s(e, "createdAt", "")).reversed());
        return list;
    }

    static int undoneErrors(Db db, JsonObject u) {
        int n = 0;
        for (JsonObject e : errors(db, u)) {
            if (!b(e, "done")) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject error(Db db, ApiServer.Req req) {
        JsonObject e = db.find("errorBook", "errorBookId", req.var("id"));
        if (e == null || !req.userId().equals(s(e, "userId"))) {
            throw new ApiError("21300", "错题不存在");
        }
        return e;
    }

    /** FlawSweeper. */
    private static JsonObject errorItem(Db db, JsonObject e) {
        String created = s(e, "createdAt", "");
        return obj("errorBookId", s(e, "errorBookId"), "courseName", s(e, "courseName"), "courseNameEn", s(e, "courseNameEn"),
                "degree", s(e, "degree", ""), "volume", s(e, "volume", ""), "lessonSort", s(e, "lessonSort", ""),
                "objType", s(e, "objType", ""), "subType", s(e, "subType", ""),
                "topicCount", String.valueOf(Db.arrayOf(e, "topics").size()), "costTime", s(e, "costTime", "0"),
                "createdAt", created, "day", created.length() >= 10 ? created.substring(5, 10) : "");
    }

    /** The right answer of a topic, as the sweep result shows it. */
    private static String rightAnswerText(String type, JsonObject topic) {
        switch (type == null ? "" : type.toLowerCase()) {
            case "worddict":
                return s(topic, "word", "");
            case "trueorfalse":
                return s(topic, "stem", "");
            case "rewrite":
            case "listenandfind":
                return s(topic, "sentence", "");
            case "repeat":
                return s(topic, "subtitle", "");
            case "match":
            case "dialogue":
                JsonArray options = Db.arrayOf(topic, "answers");
                int k = i(topic, "rightAnswerIndex") - 1;
                return k >= 0 && k < options.size() ? options.get(k).getAsString() : "";
            default:
                return "";
        }
    }

    private static JsonArray medalDefs(Db db) {
        JsonElement e = db.settings().get("medals");
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** How far the user got toward the medals of a kind (what their thresholds count). */
    private static int medalProgress(Db db, JsonObject u, String kind) {
        switch (kind) {
            case "homework":
                return db.where("homeworkRecords", "userId", s(u, "userId")).size();
            case "dubbing":
                return db.where("dubbings", "userId", s(u, "userId")).size();
            case "service_length":
                int minutes = 0;
                for (JsonObject r : db.where("serviceLength", "userId", s(u, "userId"))) {
                    minutes = Math.max(minutes, i(r, "serviceTime") / 60);
                }
                return minutes;
            case "watch":
                return i(u, "watchCount");
            default:
                return 0;
        }
    }

    /**
     * MedalBean: {medalId, name, desc, image, voice, num (medals the user holds), progress, total_progress,
     * award_time (millis), unlocked, isNew}.
     */
    private static JsonObject medalBean(Db db, JsonObject u, JsonObject def, int progress) {
        String id = s(def, "medalId");
        JsonArray mine = Db.arrayOf(u, "medals");
        boolean unlocked = Db.contains(mine, id);
        int total = i(def, "threshold");
        JsonObject o = obj("medalId", id, "kind", s(def, "kind"), "name", s(def, "name", ""), "desc", s(def, "desc", ""),
                "image", db.url(s(def, "image", "")), "voice", s(def, "voice", ""), "num", mine.size(),
                "progress", Math.min(progress, total), "total_progress", total,
                "award_time", unlocked ? Db.millis(s(Db.objOf(u, "medalAt"), id)) : 0L);
        flag(o, "unlocked", unlocked);
        flag(o, "new", unlocked && !Db.contains(Db.arrayOf(u, "medalsSeen"), id));
        return o;
    }

    /** Unlocks the medals of a kind whose threshold the value reached; returns the new ones (MedalBean). */
    static JsonArray earnMedals(Db db, JsonObject u, String kind, int value) {
        JsonArray got = new JsonArray();
        if (b(u, "isTeacher")) {
            return got;
        }
        JsonArray mine = Db.arrayOf(u, "medals");
        List<JsonObject> earned = new ArrayList<>();
        for (JsonElement e : medalDefs(db)) {
            JsonObject m = e.getAsJsonObject();
            if (kind.equals(s(m, "kind")) && value >= i(m, "threshold") && !Db.contains(mine, s(m, "medalId"))) {
                mine.add(s(m, "medalId"));
                Db.objOf(u, "medalAt").addProperty(s(m, "medalId"), Db.now());
                earned.add(m);
            }
        }
        for (JsonObject m : earned) {
            got.add(medalBean(db, u, m, value));
        }
        return got;
    }
}
