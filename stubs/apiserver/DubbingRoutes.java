/*
 * Stand-in API server (see ApiServer), its routes for dubbing show: stories, chapters, recording,
 * productions, likes, comments; speaking contest.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apiserver.ApiServer.ApiError;
import static apiserver.ApiServer.Res;
import static apiserver.ApiServer.flag;
import static apiserver.ApiServer.obj;
import static apiserver.Db.b;
import static apiserver.Db.i;
import static apiserver.Db.s;

final class DubbingRoutes {

    private DubbingRoutes() {
    }

    static void register(ApiServer s) {
        Db db = s.db;

        // stories (DubbingCourse: result = [Course{courseId, titleCn, titleEn, level, avatar, num, paidStatus}])
        s.user("GET", "/v2/dubbing/courses", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : db.all("dubbingCourses")) {
                out.add(course(db, c, req.user));
            }
            return out;
        });

        // chapters of a story (DubbingCoursePage: {img, videoCnt, count, rv: [CoursePage]})
        s.user("GET", "/v2/dubbing/courses/{courseId}/pages", req -> {
            JsonObject c = dubbingCourse(db, req.var("courseId"));
            JsonArray rv = new JsonArray();
            int count = 0;
            for (JsonElement e : Db.arrayOf(c, "pages")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject o = pageBrief(db, c, p);
                List<JsonObject> ds = pageDubbings(db, s(p, "pageId"));
                count += ds.size();
                if (!ds.isEmpty()) {
                    ds.sort(Comparator.comparingInt((JsonObject d) -> -i(d, "likes")));
                    JsonObject top = ds.get(0);
                    JsonObject u = db.user(s(top, "userId"));
                    o.add("hot", obj("dubbingId", s(top, "dubbingId"), "userId", s(top, "userId"),
                            "nickname", s(u, "nickname"), "avatar", db.url(s(u, "avatar", ""))));
                }
                rv.add(o);
            }
            return obj("courseId", s(c, "courseId"), "img", db.url(s(c, "img")), "videoCnt", rv.size(), "count", count,
                    "paidStatus", db.paid(req.user, s(c, "courseId")) ? 1 : 0, "rv", rv);
        });

        // a chapter (DubbingPagePreview: {count, recent: [Rank], pageVideo, sources: [Source]})
        s.user("GET", "/v1/dubbing/pages/{pageId}", req -> {
            JsonObject p = requirePage(db, req.var("pageId"));
            List<JsonObject> ds = pageDubbings(db, req.var("pageId"));
            JsonArray recent = new JsonArray();
            for (int k = 0; k < ds.size() && k < 5; k++) {
                recent.add(rank(db, ds.get(k), req.user));
            }
            return obj("pageId", s(p, "pageId"), "page", i(p, "page"), "count", ds.size(), "recent", recent,
                    "pageVideo", db.url(s(p, "video")), "cover", db.url(s(p, "cover")), "sources", db.out(Db.arrayOf(p, "sources")));
        });

        // the chapter's rank by likes (PageRank: result = [Rank])
        s.user("GET", "/v1/dubbing/pages/{pageId}/rank", req -> {
            requirePage(db, req.var("pageId"));
            List<JsonObject> ds = pageDubbings(db, req.var("pageId"));
            ds.sort(Comparator.comparingInt((JsonObject d) -> -i(d, "likes")).thenComparing((JsonObject d) -> s(d, "createdAt", "")));
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject d : ds) {
                list.add(rank(db, d, req.user));
            }
            return ApiServer.page(list, req, 20);
        });

        // publish a dubbing of a chapter: {url (uploaded video), score, content} (TaskResultBean)
        s.user("POST", "/v2/dubbing/pages/{pageId}", req -> {
            JsonObject p = requirePage(db, req.var("pageId"));
            JsonObject c = courseOfPage(db, req.var("pageId"));
            if (!b(p, "free") && !db.paid(req.user, s(c, "courseId"))) {
                throw new ApiError("20900", "购买课程后才能发布配音");
            }
            String url = req.require("url");
            int score = Math.max(0, Math.min(100, req.num("score", 0)));
            boolean first = true;
            for (JsonObject d : db.where("dubbings", "userId", req.userId())) {
                if (req.var("pageId").equals(s(d, "pageId"))) {
                    first = false;
                }
            }
            JsonObject d = obj("dubbingId", db.newId("d"), "userId", req.userId(), "courseId", s(c, "courseId"),
                    "pageId", s(p, "pageId"), "video", url, "score", score, "content", req.body.get("content"),
                    "likes", 0, "likers", new JsonObject(), "views", 0, "createdAt", Db.now());
            db.add("dubbings", d);
            JsonObject award = first ? db.award(req.user, Math.max(1, score / 10), score >= 80 ? 3 : 2, "发布配音")
                    : db.award(req.user, 0, 0, "该章节已获得过配音奖励");
            Res res = Res.ok(obj("dubbingId", s(d, "dubbingId"), "score", score, "total", score, "tip", s(award, "tip"), "award", award));
            JsonArray medals = MeRoutes.earnMedals(db, req.user, "dubbing", db.where("dubbings", "userId", req.userId()).size());
            if (medals.size() > 0) {
                res.with("get_medal", medals);
            }
            return res;
        });

        // a production (UserDubbingDetail); each open counts as a view
        s.user("GET", "/v2/dubbing/{dubbingId}", req -> {
            JsonObject d = dubbing(db, req.var("dubbingId"));
            d.addProperty("views", i(d, "views") + 1);
            JsonObject u = db.user(s(d, "userId"));
            JsonObject p = page(db, s(d, "pageId"));
            JsonObject o = obj("dubbingId", s(d, "dubbingId"), "userId", s(d, "userId"), "nickname", s(u, "nickname"),
                    "avatar", db.url(s(u, "avatar", "")), "frame", db.url(s(u, "frame", "")),
                    "courseId", s(d, "courseId"), "courseName", courseName(db, s(d, "courseId")), "pageId", s(d, "pageId"),
                    "page", p == null ? 0 : i(p, "page"), "cover", db.url(s(p, "cover")), "video", db.url(s(d, "video")),
                    "createdAt", s(d, "createdAt"), "likes", String.valueOf(i(d, "likes")), "likeCount", likeCount(d, req.user),
                    "views", String.valueOf(i(d, "views")), "score", i(d, "score"),
                    "scoreMsg", obj("score", grade(i(d, "score")), "value", i(d, "score")),
                    "paidStatus", db.paid(req.user, s(d, "courseId")) ? 1 : 0,
                    "sources", db.out(p == null ? new JsonArray() : Db.arrayOf(p, "sources")),
                    "comments", db.where("comments", "dubbingId", s(d, "dubbingId")).size());
            flag(o, "dubbingIsTeacher", b(u, "isTeacher"));
            flag(o, "canComment", canComment(db, req.user, u));
            return o;
        });

        // comments of a production (CommentBean: {showComment, commentList}); type = likes | recent
        s.user("GET", "/v2/dubbing/{dubbingId}/comments", req -> {
            JsonObject d = dubbing(db, req.var("dubbingId"));
            JsonObject o = obj("commentList", comments(db, d, req.user, req.q("type"), req.qInt("skip", 0), req.qInt("limit", 20)));
            flag(o, "showComment", canComment(db, req.user, db.user(s(d, "userId"))) || req.userId().equals(s(d, "userId")));
            return o;
        });

        // comment or reply: {content | voiceFileId + voiceDuration, rootCommentId?, reply{userId, nickname, avatar}?}
        s.user("POST", "/v1/dubbing/{dubbingId}/comment", req -> {
            JsonObject d = dubbing(db, req.var("dubbingId"));
            JsonObject owner = db.user(s(d, "userId"));
            if (!canComment(db, req.user, owner)) {
                throw new ApiError("20901", "你和" + s(owner, "nickname") + "用户还不是一个班的同学哟，暂时无法评论。");
            }
            String content = req.param("content");
            String voice = req.param("voiceFileId");
            if ((content == null || content.trim().isEmpty()) && (voice == null || voice.isEmpty())) {
                throw new ApiError("20902", "评论内容不能为空");
            }
            if (voice != null && !voice.isEmpty() && !db.uploads.containsKey(voice)) {
                throw new ApiError("20903", "语音文件不存在");
            }
            String root = req.param("rootCommentId");
            JsonObject rootComment = root == null || root.isEmpty() ? null : db.find("comments", "commentId", root);
            if (root != null && !root.isEmpty() && rootComment == null) {
                throw new ApiError("20904", "评论不存在");
            }
            JsonObject c = obj("commentId", db.newId("c"), "dubbingId", s(d, "dubbingId"), "userId", req.userId(),
                    "content", content == null ? "" : content.trim(),
                    "voice", voice == null || voice.isEmpty() ? "" : s.baseUrl() + "/files/" + voice,
                    "voiceDuration", req.num("voiceDuration", 0), "rootCommentId", rootComment == null ? null : s(rootComment, "commentId"),
                    "reply", req.body.has("reply") ? req.body.get("reply") : null,
                    "likes", 0, "likers", new JsonArray(), "createdAt", Db.now());
            db.add("comments", c);
            String notify = rootComment != null ? s(rootComment, "userId") : s(d, "userId");
            if (!req.userId().equals(notify)) {
                db.add("messages", obj("messageId", db.newId("msg"), "userId", notify, "outType", "comment",
                        "title", s(req.user, "nickname") + (rootComment != null ? "回复了你的评论" : "评论了你的配音"),
                        "content", s(c, "content"), "status", "unread", "createdAt", Db.now(), "reply", rootComment != null,
                        "action", obj("dubbingId", s(d, "dubbingId"), "commentId", s(c, "commentId"),
                                "rootComment", rootComment == null ? null : comment(db, rootComment, db.user(notify)))));
            }
            return comment(db, c, req.user);
        });

        // like a production: {pay_coin}; the second like costs twice_like_coin (PraiseBean)
        s.user("POST", "/v1/dubbing/{dubbingId}/like", req -> {
            JsonObject d = dubbing(db, req.var("dubbingId"));
            JsonObject u = req.user;
            int given = likeCount(d, u);
            if (given >= 2) {
                throw new ApiError("10302", "最多只能点赞两次");
            }
            if (given == 1) {
                int cost = i(db.settings().getAsJsonObject("common_conf"), "twice_like_coin");
                if (req.num("pay_coin", 0) < cost) {
                    throw new ApiError("10301", "再次点赞需要" + cost + "可币");
                }
                if (i(u, "coin") < cost) {
                    throw new ApiError("10303", "可币不足");
                }
                u.addProperty("coin", i(u, "coin") - cost);
                JsonObject owner = db.user(s(d, "userId"));
                if (owner != null && owner != u) {
                    owner.addProperty("coin", i(owner, "coin") + cost);
                }
            }
            Db.objOf(d, "likers").addProperty(req.userId(), given + 1);
            d.addProperty("likes", i(d, "likes") + 1);
            JsonObject o = obj("likeCount", given + 1, "likes", i(d, "likes"));
            flag(o, "currentState", true);
            return o;
        });

        // the replies to a root comment, oldest first (CommentReplyBean: result = [Comment])
        s.user("GET", "/v1/dubbing/comments/{commentId}", req -> {
            JsonObject root = requireComment(db, req.var("commentId"));
            List<JsonObject> replies = db.where("comments", "rootCommentId", s(root, "commentId"));
            replies.sort(Comparator.comparing((JsonObject c) -> s(c, "createdAt", "")));
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject r : replies) {
                list.add(comment(db, r, req.user));
            }
            return ApiServer.page(list, req, 20);
        });

        s.user("DELETE", "/v1/dubbing/comments/{commentId}", req -> {
            JsonObject c = requireComment(db, req.var("commentId"));
            JsonObject d = db.find("dubbings", "dubbingId", s(c, "dubbingId"));
            if (!req.userId().equals(s(c, "userId")) && (d == null || !req.userId().equals(s(d, "userId")))) {
                throw new ApiError("20905", "只能删除自己的评论");
            }
            db.remove("comments", c);
            for (JsonObject r : db.where("comments", "rootCommentId", s(c, "commentId"))) {
                db.remove("comments", r);
            }
            return obj("commentId", s(c, "commentId"));
        });

        // like / unlike a comment: {type: like | unlike} (PraiseBean: likes, currentState)
        s.user("POST", "/v1/dubbing/comments/{commentId}/like", req -> {
            JsonObject c = requireComment(db, req.var("commentId"));
            JsonArray likers = Db.arrayOf(c, "likers");
            boolean like = !"unlike".equals(req.param("type"));
            if (like && !Db.contains(likers, req.userId())) {
                likers.add(req.userId());
            } else if (!like) {
                Db.removeValue(likers, req.userId());
            }
            c.addProperty("likes", likers.size());
            JsonObject o = obj("likes", likers.size(), "likeCount", likers.size());
            flag(o, "currentState", Db.contains(likers, req.userId()));
            return o;
        });

        // can a comment from a message still be opened? (SingleCommentBean)
        s.user("GET", "/v1/dubbing/comment/status/{commentId}", req -> {
            JsonObject c = db.find("comments", "commentId", req.var("commentId"));
            JsonObject r = new JsonObject();
            JsonObject d = c == null ? null : db.find("dubbings", "dubbingId", s(c, "dubbingId"));
            if (c == null || d == null || b(d, "deleted")) {
                flag(r, "canJump", false);
                r.addProperty("msg", c == null ? "评论已被删除" : "配音已被删除");
                return r;
            }
            flag(r, "canJump", true);
            r.addProperty("msg", "");
            JsonObject info = HomeRoutes.show(db, d);
            flag(info, "reply", s(c, "rootCommentId") != null);
            r.add("dubbingInfo", info);
            JsonObject cm = comment(db, c, req.user);
            flag(cm, "canComment", canComment(db, req.user, db.user(s(d, "userId"))));
            r.add("comment", cm);
            return r;
        });

        // the root comment of a comment (RootCommentBean)
        s.user("GET", "/v1/dubbing/root_comment/{commentId}", req -> {
            JsonObject c = requireComment(db, req.var("commentId"));
            String root = s(c, "rootCommentId");
            JsonObject rc = root == null ? c : db.find("comments", "commentId", root);
            if (rc == null) {
                throw new ApiError("20904", "评论不存在");
            }
            return comment(db, rc, req.user);
        });

        // delete an own production: {id}
        s.user("POST", "/v1/dubbing/delete", req -> {
            JsonObject d = dubbing(db, req.require("id"));
            if (!req.userId().equals(s(d, "userId"))) {
                throw new ApiError("20906", "只能删除自己的配音");
            }
            d.addProperty("deleted", true);
            return obj("dubbingId", s(d, "dubbingId"));
        });

        // a user's productions (UserDubbing: {showComment, dubs, info{user, dubbing}})
        s.user("GET", "/v1/dubbing/users/{userId}", req -> {
            JsonObject u = db.user(req.var("userId"));
            if (u == null) {
                throw new ApiError("20001", "用户不存在");
            }
            List<JsonObject> ds = new ArrayList<>();
            int likes = 0;
            for (JsonObject d : db.where("dubbings", "userId", s(u, "userId"))) {
                if (!b(d, "deleted")) {
                    ds.add(d);
                    likes += i(d, "likes");
                }
            }
            ds.sort(Comparator.comparing((JsonObject d) -> s(d, "createdAt", "")).reversed());
            List<JsonElement> dubs = new ArrayList<>();
            for (JsonObject d : ds) {
                JsonObject p = page(db, s(d, "pageId"));
                dubs.add(obj("dubbingId", s(d, "dubbingId"), "courseId", s(d, "courseId"), "pageId", s(d, "pageId"),
                        "page", p == null ? 0 : i(p, "page"), "title", courseName(db, s(d, "courseId")),
                        "cover", db.url(s(p, "cover")), "time", s(d, "createdAt"), "views", i(d, "views"), "likes", i(d, "likes"),
                        "likeCount", likeCount(d, req.user), "comments", db.where("comments", "dubbingId", s(d, "dubbingId")).size()));
            }
            JsonObject o = obj("dubs", ApiServer.page(dubs, req, 10),
                    "info", obj("user", HomeRoutes.userBrief(db, u), "dubbing", obj("likes", likes, "dubbings", ds.size())));
            flag(o, "showComment", canComment(db, req.user, u));
            return o;
        });

        // a shared production, as a web page
        s.open("GET", "/v1/share/dubbing/{dubbingId}", req -> {
            JsonObject d = db.find("dubbings", "dubbingId", req.var("dubbingId"));
            if (d == null || b(d, "deleted")) {
                throw new ApiError(404, "20907", "配音不存在");
            }
            JsonObject u = db.user(s(d, "userId"));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + courseName(db, s(d, "courseId"))
                    + "</title></head><body><h1>" + s(u, "nickname") + "</h1><video controls src=\"" + db.url(s(d, "video"))
                    + "\"></video><p>" + i(d, "likes") + "</p></body></html>";
            return Res.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });

        // ---- speaking contest ----
        // the sentences of a contest part (result = [Source])
        s.user("GET", "/v1/active/speaking/info", req -> {
            JsonObject part = contestPart(db, req.require("tag"), req.require("partId"));
            return db.out(Db.arrayOf(part, "sources"));
        });

        // submit a contest entry: {tag, partId, score, url?}
        s.user("POST", "/v1/active/speaking/submit", req -> {
            JsonObject part = contestPart(db, req.require("tag"), req.require("partId"));
            if (Db.millis(s(part, "endTime")) != 0 && Db.millis(s(part, "endTime")) < System.currentTimeMillis()) {
                throw new ApiError("20910", "比赛已结束");
            }
            int score = Math.max(0, Math.min(100, req.num("score", 0)));
            JsonObject prev = null;
            for (JsonObject e : db.where("contestEntries", "userId", req.userId())) {
                if (req.param("tag").equals(s(e, "tag")) && req.param("partId").equals(s(e, "partId"))) {
                    prev = e;
                }
            }
            if (prev != null && i(prev, "score") >= score) {
                return obj("score", i(prev, "score"), "best", i(prev, "score"), "msg", "已保留你的最好成绩");
            }
            if (prev != null) {
                db.remove("contestEntries", prev);
            }
            db.add("contestEntries", obj("userId", req.userId(), "tag", req.param("tag"), "partId", req.param("partId"),
                    "score", score, "url", req.param("url"), "createdAt", Db.now()));
            return obj("score", score, "best", score, "msg", "提交成功");
        });
    }

    // ---- helpers -----------------------------------------------------------------------------

    static JsonObject course(Db db, JsonObject c, JsonObject u) {
        JsonObject o = obj("courseId", s(c, "courseId"), "titleCn", s(c, "titleCn"), "titleEn", s(c, "titleEn"),
                "level", s(c, "level"), "avatar", db.url(s(c, "avatar", s(c, "img"))), "img", db.url(s(c, "img")),
                "num", Db.arrayOf(c, "pages").size(), "paidStatus", db.paid(u, s(c, "courseId")) ? 1 : 0);
        return o;
    }

    private static JsonObject pageBrief(Db db, JsonObject c, JsonObject p) {
        JsonObject o = obj("pageId", s(p, "pageId"), "page", i(p, "page"), "duration", i(p, "duration"),
                "cover", db.url(s(p, "cover")), "video", db.url(s(p, "video")), "avatar", db.url(s(c, "avatar", s(c, "img"))));
        flag(o, "free", b(p, "free"));
        return o;
    }

    private static JsonObject dubbingCourse(Db db, String courseId) {
        JsonObject c = db.find("dubbingCourses", "courseId", courseId);
        if (c == null) {
            throw new ApiError("20908", "故事不存在");
        }
        return c;
    }

    static JsonObject page(Db db, String pageId) {
        if (pageId == null) {
            return null;
        }
        for (JsonObject c : db.all("dubbingCourses")) {
            for (JsonElement e : Db.arrayOf(c, "pages")) {
                if (pageId.equals(s(e.getAsJsonObject(), "pageId"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject requirePage(Db db, String pageId) {
        JsonObject p = page(db, pageId);
        if (p == null) {
            throw new ApiError("20909", "章节不存在");
        }
        return p;
    }

    private static JsonObject courseOfPage(Db db, String pageId) {
        for (JsonObject c : db.all("dubbingCourses")) {
            for (JsonElement e : Db.arrayOf(c, "pages")) {
                if (pageId.equals(s(e.getAsJsonObject(), "pageId"))) {
                    return c;
                }
            }
        }
        return null;
    }

    static String courseName(Db db, String courseId) {
        JsonObject c = db.find("dubbingCourses", "courseId", courseId);
        return c == null ? "" : s(c, "titleCn");
    }

    private static List<JsonObject> pageDubbings(Db db, String pageId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : db.where("dubbings", "pageId", pageId)) {
            if (!b(d, "deleted")) {
                out.add(d);
            }
        }
        out.sort(Comparator.comparing((JsonObject d) -> s(d, "createdAt", "")).reversed());
        return out;
    }

    private static JsonObject dubbing(Db db, String id) {
        JsonObject d = db.find("dubbings", "dubbingId", id);
        if (d == null || b(d, "deleted")) {
            throw new ApiError("20907", "配音不存在");
        }
        return d;
    }

    /** Likes this user gave a dubbing (0, 1 or 2). */
    static int likeCount(JsonObject d, JsonObject u) {
        if (u == null) {
            return 0;
        }
        return i(Db.objOf(d, "likers"), s(u, "userId"));
    }

    private static JsonObject rank(Db db, JsonObject d, JsonObject me) {
        JsonObject u = db.user(s(d, "userId"));
        JsonObject o = obj("dubbingId", s(d, "dubbingId"), "userId", s(d, "userId"), "nickname", s(u, "nickname"),
                "avatar", db.url(s(u, "avatar", "")), "frame", db.url(s(u, "frame", "")), "createdAt", s(d, "createdAt"),
                "likes", i(d, "likes"), "likeCount", likeCount(d, me), "score", i(d, "score"), "video", db.url(s(d, "video")),
                "views", String.valueOf(i(d, "views")));
        flag(o, "like", likeCount(d, me) > 0);
        return o;
    }

    static String grade(int score) {
        return score >= 85 ? "A" : score >= 70 ? "B" : score >= 60 ? "C" : "D";
    }

    /** Classmates, teachers and the owner may comment. */
    static boolean canComment(Db db, JsonObject me, JsonObject owner) {
        if (me == null || owner == null) {
            return false;
        }
        if (me == owner || b(me, "isTeacher")) {
            return true;
        }
        String g = s(me, "groupId");
        return g != null && g.equals(s(owner, "groupId")) && db.inClass(me) && db.inClass(owner);
    }

    private static JsonObject requireComment(Db db, String id) {
        JsonObject c = db.find("comments", "commentId", id);
        if (c == null) {
            throw new ApiError("20904", "评论不存在");
        }
        return c;
    }

    /** Root comments of a dubbing: by likes ("likes") or newest first. */
    private static JsonArray comments(Db db, JsonObject d, JsonObject me, String type, int skip, int limit) {
        List<JsonObject> roots = new ArrayList<>();
        for (JsonObject c : db.where("comments", "dubbingId", s(d, "dubbingId"))) {
            if (s(c, "rootCommentId") == null) {
                roots.add(c);
            }
        }
        if ("likes".equals(type)) {
            roots.sort(Comparator.comparingInt((JsonObject c) -> -i(c, "likes")).thenComparing((JsonObject c) -> s(c, "createdAt", "")));
        } else {
            roots.sort(Comparator.comparing((JsonObject c) -> s(c, "createdAt", "")).reversed());
        }
        JsonArray out = new JsonArray();
        for (int k = skip; k < roots.size() && k < skip + limit; k++) {
            out.add(comment(db, roots.get(k), me));
        }
        return out;
    }

    /** CommentBean.Comment. */
    static JsonObject comment(Db db, JsonObject c, JsonObject me) {
        JsonObject u = db.user(s(c, "userId"));
        List<JsonObject> replies = db.where("comments", "rootCommentId", s(c, "commentId"));
        replies.sort(Comparator.comparing((JsonObject r) -> s(r, "createdAt", "")));
        JsonObject last = null;
        if (!replies.isEmpty()) {
            JsonObject r = replies.get(replies.size() - 1);
            last = obj("user", s(db.user(s(r, "userId")), "nickname"), "content", s(r, "content"), "commentId", s(r, "commentId"));
        }
        JsonObject o = obj("commentId", s(c, "commentId"), "dubbingId", s(c, "dubbingId"),
                "rootCommentId", s(c, "rootCommentId"),
                "uInfo", obj("userId", s(c, "userId"), "nickname", s(u, "nickname"), "avatar", db.url(s(u, "avatar", ""))),
                "content", s(c, "content", ""), "voice", db.url(s(c, "voice", "")), "voiceDuration", i(c, "voiceDuration"),
                "likes", Db.arrayOf(c, "likers").size(), "createdAt", s(c, "createdAt"),
                "reply", c.has("reply") && c.get("reply").isJsonObject() ? db.out(c.get("reply")) : null,
                "comments", replies.size(), "lastComment", last);
        flag(o, "like", me != null && Db.contains(Db.arrayOf(c, "likers"), s(me, "userId")));
        return o;
    }

    private static JsonObject contestPart(Db db, String tag, String partId) {
        for (JsonObject p : db.where("speakingContest", "tag", tag)) {
            if (partId.equals(s(p, "partId"))) {
                return p;
            }
        }
        throw new ApiError("20911", "比赛内容不存在");
    }
}
