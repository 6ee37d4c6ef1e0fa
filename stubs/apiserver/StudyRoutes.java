/*
 * Stand-in API server (see ApiServer), its routes for homework (lists, detail, submit),
 * after-class practice, course detail, downloads, course analysis.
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
import static apiserver.ApiServer.Res;
import static apiserver.ApiServer.flag;
import static apiserver.ApiServer.obj;
import static apiserver.Db.b;
import static apiserver.Db.i;
import static apiserver.Db.s;

final class StudyRoutes {

    private StudyRoutes() {
    }

    static void register(ApiServer s) {
        Db db = s.db;

        // ---- homework lists (UnfinishedHomeworkBean / TaskBean: result = [Homework]) ----
        ApiServer.Handler homeworkList = req -> {
            requireClass(db, req.user);
            boolean archived = "1".equals(req.q("isArchived")) || "1".equals(req.q("isAr"));
            String done = req.q("isDone");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject hw : classHomeworks(db, req.user)) {
                JsonObject item = homeworkItem(db, hw, req.user);
                if (archived != b(item, "archived")) {
                    continue;
                }
                if ("0".equals(done) && b(item, "finished") || "1".equals(done) && !b(item, "finished")) {
                    continue;
                }
                out.add(item);
            }
            return ApiServer.page(out, req, 10);
        };
        s.user("GET", "/v4/homeworks/list", homeworkList);

        s.user("GET", "/v2/homeworks/finished", req -> {
            requireClass(db, req.user);
            boolean archived = "1".equals(req.q("isArchived"));
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject hw : classHomeworks(db, req.user)) {
                JsonObject item = homeworkItem(db, hw, req.user);
                if (b(item, "finished") && archived == b(item, "archived")) {
                    out.add(item);
                }
            }
            return ApiServer.page(out, req, 10);
        });

        // homework detail (HomeworkDetailBean)
        s.user("GET", "/v5/homeworks/list/content", req -> {
            JsonObject hw = homework(db, req.require("taskBlockId"), req.user);
            return homeworkDetail(db, hw, req.user);
        });

        // can the user open a homework from a message? (HomeworkCountBean: canJump, taskBlockId, msg)
        s.user("GET", "/v2/homeworks/count", req -> jump(db, db.find("homeworks", "taskBlockId", req.q("tbid")), req.user));
        s.user("GET", "/v1/homeworks/count/{taskId}", req -> jump(db, byTaskId(db, req.var("taskId")), req.user));

        // the user's submission of one homework task (the page entry's hwId): content as submitted
        // (repeat / recitation: {sentences: [Sentence]}; the other types: {question index: [Answer]})
        s.user("GET", "/v1/homeworks/{hwId}", req -> {
            String taskId = req.var("hwId");
            JsonObject hw = byTaskId(db, taskId);
            if (hw == null) {
                throw new ApiError("20601", "作业不存在");
            }
            JsonObject r = record(db, req.user, taskId);
            if (r == null) {
                throw new ApiError("20603", "还没有提交该作业");
            }
            JsonElement content = r.get("content") == null || r.get("content").isJsonNull() ? new JsonObject() : db.out(r.get("content"));
            // each answer of a question carries the tries it took (answerCount): that question's attempts
            for (Map.Entry<String, JsonElement> q : content.getAsJsonObject().entrySet()) {
                JsonArray tries = q.getValue().isJsonArray() ? q.getValue().getAsJsonArray() : new JsonArray();
                for (JsonElement a : tries) {
                    if (a.getAsJsonObject().has("answer")) {
                        a.getAsJsonObject().addProperty("answerCount", tries.size());
                    }
                }
            }
            return obj("hwId", taskId, "taskId", taskId, "taskBlockId", s(hw, "taskBlockId"), "courseId", s(hw, "courseId"),
                    "courseName", s(hw, "courseName"), "type", s(r, "type"), "score", i(r, "score"), "costTime", i(r, "costTime"),
                    "createdAt", s(r, "createdAt"), "content", content,
                    "records", r.get("records") == null ? new JsonArray() : db.out(r.get("records")));
        });

        // submit one homework task: {type, taskId, score, costTime, content, records};
        // answers the score and "total", the tasks of that homework still to do (0: the last one)
        s.user("POST", "/v3/homeworks", req -> {
            String taskId = req.require("taskId");
            JsonObject hw = byTaskId(db, taskId);
            if (hw == null) {
                throw new ApiError("20601", "作业不存在");
            }
            JsonObject u = req.user;
            if (!db.inClass(u) || !s(hw, "groupId").equals(s(u, "groupId"))) {
                throw new ApiError("20102", "你不在该作业的班级中");
            }
            JsonObject task = taskOf(hw, taskId);
            String type = req.param("type") == null ? s(task, "type") : req.param("type");
            if (!type.equalsIgnoreCase(s(task, "type"))) {
                throw new ApiError("20602", "作业类型不符");
            }
            int score = Math.max(0, Math.min(100, req.num("score", 0)));
            JsonObject prev = record(db, u, taskId);
            boolean late = Db.millis(s(hw, "endTime")) < System.currentTimeMillis();
            JsonObject rec = obj("recordId", db.newId("hr"), "userId", s(u, "userId"), "taskBlockId", s(hw, "taskBlockId"),
                    "taskId", taskId, "type", type.toLowerCase(), "score", score, "costTime", req.num("costTime", 0),
                    "content", req.body.get("content"), "records", req.body.get("records"),
                    "createdAt", Db.now(), "late", late);
            if (prev != null) {
                db.remove("homeworkRecords", prev);
            }
            db.add("homeworkRecords", rec);
            learn(db, u, s(hw, "courseId"), req.body.get("content"));
            JsonObject award;
            if (prev == null) {
                award = db.award(u, Math.max(1, score / 10), late ? 1 : (score >= 80 ? 3 : 2), late ? "补交作业" : "完成作业");
            } else {
                award = db.award(u, 0, 0, "作业已重新提交");
            }
            JsonObject item = homeworkItem(db, hw, u);
            Res res = Res.ok(obj("score", score, "total", i(item, "taskCount") - i(item, "doneCount"), "tip", s(award, "tip"), "award", award,
                    "taskBlockId", s(hw, "taskBlockId")));
            JsonArray medals = MeRoutes.earnMedals(db, u, "homework", db.where("homeworkRecords", "userId", s(u, "userId")).size());
            if (medals.size() > 0) {
                res.with("get_medal", medals);
            }
            return res;
        });

        // ---- after-class practice ----
        // the practices of a course (PracticeBean: result.data = [PracticeData{type, content}]);
        // a course that the user's class has homework on is open to them, paid or not
        s.user("GET", "/v1/af/questions", req -> {
            String courseId = req.require("courseId");
            requireCourse(db, courseId);
            if (classHomeworks(db, req.user).stream().noneMatch(hw -> courseId.equals(s(hw, "courseId")))) {
                requirePaid(db, req.user, courseId);
            }
            JsonArray data = new JsonArray();
            for (JsonObject p : db.where("practices", "courseId", courseId)) {
                JsonObject o = db.outObj(p);
                int best = 0;
                for (JsonObject r : db.where("practiceRecords", "userId", req.userId())) {
                    if (courseId.equals(s(r, "courseId")) && s(p, "type").equalsIgnoreCase(s(r, "type"))) {
                        best = Math.max(best, i(r, "score"));
                    }
                }
                o.addProperty("score", best);
                flag(o, "finished", best > 0);
                data.add(o);
            }
            return obj("courseId", courseId, "data", data);
        });

        // submit a practice: {type, courseId, score, pages, content, isGui, isEva, records}
        s.user("POST", "/v2/practices", req -> {
            String courseId = req.require("courseId");
            requireCourse(db, courseId);
            requirePaid(db, req.user, courseId);
            JsonObject u = req.user;
            int score = Math.max(0, Math.min(100, req.num("score", 0)));
            String type = req.require("type").toLowerCase();
            boolean firstToday = true;
            for (JsonObject r : db.where("practiceRecords", "userId", s(u, "userId"))) {
                if (courseId.equals(s(r, "courseId")) && type.equals(s(r, "type")) && s(r, "createdAt", "").startsWith(Db.today())) {
                    firstToday = false;
                }
            }
            JsonObject rec = obj("recordId", db.newId("pr"), "userId", s(u, "userId"), "courseId", courseId, "type", type,
                    "score", score, "pages", req.body.get("pages"), "content", req.body.get("content"),
                    "records", req.body.get("records"), "createdAt", Db.now());
            db.add("practiceRecords", rec);
            learn(db, u, courseId, req.body.get("content"));
            JsonObject award = firstToday ? db.award(u, Math.max(1, score / 20), 1, "完成练习")
                    : db.award(u, 0, 0, "今日已获得该练习奖励");
            return obj("score", score, "total", score, "tip", s(award, "tip"), "award", award);
        });

        // repeat (follow-up) sentences of a course page (DubbingBean: result = [{sn, duration, subtitle, dubbing_info_url, topicId}])
        s.user("GET", "/v1/practices/repeat/{courseId}/{page}", req -> {
            requireCourse(db, req.var("courseId"));
            for (JsonObject r : db.where("repeats", "courseId", req.var("courseId"))) {
                if (req.var("page").equals(s(r, "page"))) {
                    return db.out(r.get("result"));
                }
            }
            return new JsonArray();
        });

        // ---- courses ----
        // course detail (CourseDetailBean: courseId, courseName, courseNameEn, img, video, subtitle_en, covers,
        // coverList = the covers as [{page, imageUrl}], the chapters ChapterSelectionActivity shows)
        s.user("GET", "/v2/courses/{courseId}", req -> {
            JsonObject c = requireCourse(db, req.var("courseId"));
            JsonObject o = HomeRoutes.courseItem(db, c, req.user);
            JsonArray coverList = new JsonArray();
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("covers").entrySet()) {
                coverList.add(obj("page", Integer.parseInt(e.getKey()), "imageUrl", e.getValue()));
            }
            o.add("coverList", coverList);
            return o;
        });

        // the course's video package (DownloadDetail); refused (status "error") while unpaid
        s.user("GET", "/v1/download/dubbing/{courseId}", req -> {
            String courseId = req.var("courseId");
            JsonObject pack = db.find("downloads", "courseId", courseId);
            JsonObject c = db.find("courses", "courseId", courseId);
            if (c == null) {
                c = db.find("dubbingCourses", "courseId", courseId);
            }
            if (pack == null || c == null) {
                return obj("status", "error", "info", "该课程暂无下载内容", "course", courseId, "source", new JsonArray());
            }
            if (!db.paid(req.user, courseId)) {
                return obj("status", "error", "info", "购买课程后才能下载", "course", courseId, "source", new JsonArray());
            }
            JsonObject o = db.outObj(pack);
            o.addProperty("status", "ok");
            o.addProperty("info", "");
            return o;
        });

        // the user's downloadable (paid) courses (DownloadManagerBean)
        s.user("GET", "/v1/download/management", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject pack : db.all("downloads")) {
                String courseId = s(pack, "courseId");
                if (!db.paid(req.user, courseId)) {
                    continue;
                }
                JsonObject c = db.find("courses", "courseId", courseId);
                if (c == null) {
                    c = db.find("dubbingCourses", "courseId", courseId);
                }
                out.add(obj("purchased_course_id", courseId, "course_name", s(c, "titleCn"), "course_name_en", s(c, "titleEn"),
                        "course_img", db.url(s(c, "avatar", s(c, "img"))), "zipUrl", db.url(s(pack, "course_download_url")),
                        "zip_size", i(pack, "zip_size"), "status", 0));
            }
            return out;
        });

        // ---- course analysis ----
        // lessons with learned counts (StudyStatusBean)
        s.user("GET", "/v2/analyze/situation/{courseId}", req -> {
            requireCourse(db, req.var("courseId"));
            JsonArray out = new JsonArray();
            for (JsonObject l : lessons(db, req.var("courseId"))) {
                JsonObject learned = learned(db, req.user, l);
                int lw = Db.arrayOf(learned, "words").size();
                int ls = Db.arrayOf(learned, "sentences").size();
                if (lw + ls == 0) {
                    continue;
                }
                out.add(obj("lessonId", s(l, "lessonId"), "sort", i(l, "sort"), "page", s(l, "page"),
                        "wordCnt", Db.arrayOf(l, "words").size(), "sentCnt", Db.arrayOf(l, "sentences").size(),
                        "learnedWordCnt", lw, "learnedSentCnt", ls));
            }
            return obj("lessonList", out);
        });

        // one lesson's learned and not yet learned words and sentences (StudyStatusLessonBean)
        s.user("GET", "/v2/analyze/lesson/{lessonId}", req -> {
            JsonObject l = db.find("lessons", "lessonId", req.var("lessonId"));
            if (l == null) {
                throw new ApiError("20701", "课时不存在");
            }
            JsonObject learned = learned(db, req.user, l);
            JsonArray lw = Db.arrayOf(learned, "words");
            JsonArray lsn = Db.arrayOf(learned, "sentences");
            JsonArray words = new JsonArray();
            for (JsonElement w : Db.arrayOf(l, "words")) {
                if (!Db.contains(lw, w.getAsString())) {
                    words.add(w);
                }
            }
            // sentences as the bean's Sentence: {sentence}
            JsonArray sentences = new JsonArray();
            JsonArray learnedSentences = new JsonArray();
            for (JsonElement x : Db.arrayOf(l, "sentences")) {
                (Db.contains(lsn, x.getAsString()) ? learnedSentences : sentences).add(obj("sentence", x.getAsString()));
            }
            return obj("learnedWord", lw.deepCopy(), "wordList", words, "learnedSentence", learnedSentences, "sentenceList", sentences);
        });

        // ability analysis from the user's practice scores (AbilityAnalyzeBean)
        s.user("GET", "/v2/analyze/ability/{courseId}", req -> {
            JsonObject c = requireCourse(db, req.var("courseId"));
            List<Integer> scores = new ArrayList<>();
            for (JsonObject r : db.where("practiceRecords", "userId", req.userId())) {
                if (s(c, "courseId").equals(s(r, "courseId"))) {
                    scores.add(i(r, "score"));
                }
            }
            int avg = 0;
            for (int x : scores) {
                avg += x;
            }
            avg = scores.isEmpty() ? 0 : avg / scores.size();
            int level = avg >= 85 ? 3 : avg >= 60 ? 2 : 1;
            int rank = 1;
            for (JsonObject other : db.all("users")) {
                if (other == req.user) {
                    continue;
                }
                int sum = 0;
                int n = 0;
                for (JsonObject r : db.where("practiceRecords", "userId", s(other, "userId"))) {
                    if (s(c, "courseId").equals(s(r, "courseId"))) {
                        sum += i(r, "score");
                        n++;
                    }
                }
                if (n > 0 && sum / n > avg) {
                    rank++;
                }
            }
            JsonArray tips = new JsonArray();
            JsonObject abilities = db.settings().getAsJsonObject("abilityTips");
            if (abilities != null && abilities.has(String.valueOf(level))) {
                tips = db.out(abilities.get(String.valueOf(level))).getAsJsonArray();
            }
            JsonObject r = obj("level", level, "rank", scores.isEmpty() ? 0 : rank, "tips", tips,
                    "radar", db.url(s(c, "radar", "")), "abilityChart", db.url(s(c, "abilityChart", "")));
            flag(r, "haveGroup", db.inClass(req.user));
            return r;
        });

        // precise guidance: the practices of the course not yet done well (PreciseGuidanceBean)
        s.user("GET", "/v2/analyze/guidance/{courseId}", req -> {
            String courseId = req.var("courseId");
            requireCourse(db, courseId);
            JsonArray list = new JsonArray();
            JsonArray removed = Db.arrayOf(Db.objOf(req.user, "guidanceRemoved"), courseId);
            for (JsonObject p : db.where("practices", "courseId", courseId)) {
                int best = -1;
                for (JsonObject r : db.where("practiceRecords", "userId", req.userId())) {
                    if (courseId.equals(s(r, "courseId")) && s(p, "type").equalsIgnoreCase(s(r, "type"))) {
                        best = Math.max(best, i(r, "score"));
                    }
                }
                if (best < 80 && !Db.contains(removed, s(p, "type"))) {
                    list.add(obj("type", s(p, "type"), "page", s(p, "page", "1"),
                            "desc", best < 0 ? "还没有练习过" + s(p, "name", s(p, "type")) : "上次得分" + best + "，再练一次吧"));
                }
            }
            JsonObject r = obj("dataList", list);
            if (list.size() == 0 && !db.where("practices", "courseId", courseId).isEmpty()) {
                r.add("award", obj("tip", "本课练习已全部掌握", "increase_exp", 0, "increase_coin", 0));
            }
            return r;
        });

        // hide the guidance of a course (the app removes it after use)
        s.user("GET", "/v2/analyze/remove/{courseId}", req -> {
            String courseId = req.var("courseId");
            requireCourse(db, courseId);
            JsonArray removed = Db.arrayOf(Db.objOf(req.user, "guidanceRemoved"), courseId);
            String type = req.q("type");
            for (JsonObject p : db.where("practices", "courseId", courseId)) {
                if ((type == null || type.equalsIgnoreCase(s(p, "type"))) && !Db.contains(removed, s(p, "type"))) {
                    removed.add(s(p, "type"));
                }
            }
            return obj("courseId", courseId);
        });
    }

    // ---- homework helpers --------------------------------------------------------------------

    static void requireClass(Db db, JsonObject u) {
        if (!db.inClass(u)) {
            throw new ApiError("20102", "你还没有加入班级");
        }
    }

    static JsonObject requireCourse(Db db, String courseId) {
        JsonObject c = db.find("courses", "courseId", courseId);
        if (c == null) {
            throw new ApiError("20700", "课程不存在");
        }
        return c;
    }

    /** After-class practice needs the course paid (teachers have every course). */
    static void requirePaid(Db db, JsonObject u, String courseId) {
        if (!db.paid(u, courseId) && !b(u, "isTeacher")) {
            throw new ApiError("20702", "购买课程后才能练习");
        }
    }

    static List<JsonObject> classHomeworks(Db db, JsonObject u) {
        if (!db.inClass(u)) {
            return new ArrayList<>();
        }
        List<JsonObject> list = db.where("homeworks", "groupId", s(u, "groupId"));
        String joined = s(u, "joinedAt");
        list.removeIf(hw -> joined != null && s(hw, "endTime", "").compareTo(joined) < 0);
        list.sort(Comparator.comparing((JsonObject h) -> s(h, "createdAt", "")).reversed());
        return list;
    }

    private static JsonObject homework(Db db, String taskBlockId, JsonObject u) {
        JsonObject hw = db.find("homeworks", "taskBlockId", taskBlockId);
        if (hw == null) {
            throw new ApiError("20601", "作业不存在");
        }
        if (!s(hw, "groupId").equals(s(u, "groupId")) || !db.inClass(u)) {
            throw new ApiError("20102", "你不在该作业的班级中");
        }
        return hw;
    }

    static JsonObject byTaskId(Db db, String taskId) {
        for (JsonObject hw : db.all("homeworks")) {
            if (taskOf(hw, taskId) != null) {
                return hw;
            }
        }
        return null;
    }

    /** The task holding a page entry with this taskId (the page entry's type is the task's). */
    static JsonObject taskOf(JsonObject hw, String taskId) {
        for (JsonElement t : Db.arrayOf(hw, "tasks")) {
            for (JsonElement p : Db.arrayOf(t.getAsJsonObject(), "pageList")) {
                if (taskId.equals(s(p.getAsJsonObject(), "taskId"))) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject record(Db db, JsonObject u, String taskId) {
        for (JsonObject r : db.where("homeworkRecords", "taskId", taskId)) {
            if (s(u, "userId").equals(s(r, "userId"))) {
                return r;
            }
        }
        return null;
    }

    private static List<String> taskIds(JsonObject hw) {
        List<String> ids = new ArrayList<>();
        for (JsonElement t : Db.arrayOf(hw, "tasks")) {
            for (JsonElement p : Db.arrayOf(t.getAsJsonObject(), "pageList")) {
                ids.add(s(p.getAsJsonObject(), "taskId"));
            }
        }
        return ids;
    }

    /** Homework (list item): the homework with the user's progress. */
    static JsonObject homeworkItem(Db db, JsonObject hw, JsonObject u) {
        List<String> ids = taskIds(hw);
        int done = 0;
        int sum = 0;
        for (String id : ids) {
            JsonObject r = record(db, u, id);
            if (r != null) {
                done++;
                sum += i(r, "score");
            }
        }
        boolean finished = !ids.isEmpty() && done == ids.size();
        int finishedUsers = 0;
        JsonObject g = db.find("groups", "groupId", s(hw, "groupId"));
        if (g != null) {
            for (JsonObject m : HomeRoutes.members(db, g)) {
                boolean all = !ids.isEmpty();
                for (String id : ids) {
                    if (record(db, m, id) == null) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    finishedUsers++;
                }
            }
        }
        JsonObject o = obj("taskBlockId", s(hw, "taskBlockId"), "courseId", s(hw, "courseId"),
                "courseName", s(hw, "courseName"), "courseNameEn", s(hw, "courseNameEn"),
                "courseAvatar", db.url(s(hw, "courseAvatar", "")), "degree", s(hw, "degree", ""),
                "volume", s(hw, "volume", ""), "lessonSort", s(hw, "lessonSort", ""), "subtitle", s(hw, "subtitle", ""),
                "type", s(hw, "type", "homework"), "duration", i(hw, "duration"), "createdAt", s(hw, "createdAt"),
                "sorted", Db.millis(s(hw, "createdAt")) / 1000, "endTime", Db.shown(s(hw, "endTime")), "day", s(hw, "createdAt", "").length() >= 10 ? s(hw, "createdAt").substring(5, 10) : "",
                "remain_time", Db.remain(s(hw, "endTime")), "finishedUser", finishedUsers,
                "hwTypeCnt", Db.arrayOf(hw, "tasks").size(), "score", done == 0 ? 0 : sum / done,
                "doneCount", done, "taskCount", ids.size(),
                "action", obj("courseId", s(hw, "courseId"), "taskBlockId", s(hw, "taskBlockId")));
        flag(o, "finished", finished);
        flag(o, "archived", b(hw, "archived") || Db.millis(s(hw, "endTime")) < System.currentTimeMillis() - 7 * 86400000L);
        flag(o, "new", Db.millis(s(hw, "createdAt")) > System.currentTimeMillis() - 86400000L);
        // the finished history groups its rows by month of this date, as an HTTP date
        java.text.SimpleDateFormat http = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        http.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        o.addProperty("homeworkCreatedAt", http.format(new java.util.Date(Db.millis(s(hw, "createdAt")))));
        return o;
    }

    static JsonObject homeworkDetail(Db db, JsonObject hw, JsonObject u) {
        JsonObject o = homeworkItem(db, hw, u);
        JsonObject teacher = db.user(s(db.find("groups", "groupId", s(hw, "groupId")), "teacherId"));
        o.addProperty("teacherName", teacher == null ? "" : s(teacher, "nickname"));
        o.addProperty("teacherAvatar", teacher == null ? "" : db.url(s(teacher, "avatar", "")));
        o.addProperty("comment", s(hw, "comment", ""));
        JsonArray tasks = new JsonArray();
        for (JsonElement t : Db.arrayOf(hw, "tasks")) {
            JsonObject task = db.outObj(t.getAsJsonObject());
            for (JsonElement p : Db.arrayOf(task, "pageList")) {
                JsonObject page = p.getAsJsonObject();
                JsonObject r = record(db, u, s(page, "taskId"));
                if (!page.has("hwId")) {
                    page.addProperty("hwId", s(page, "taskId"));
                }
                page.addProperty("score", r == null ? 0 : i(r, "score"));
                flag(page, "finished", r != null);
            }
            tasks.add(task);
        }
        o.add("taskList", tasks);
        // rank of the classmates who finished, by score then time
        List<JsonObject[]> finishers = new ArrayList<>();
        JsonObject g = db.find("groups", "groupId", s(hw, "groupId"));
        if (g != null) {
            for (JsonObject m : HomeRoutes.members(db, g)) {
                JsonObject item = m == u ? o : homeworkItem(db, hw, m);
                if (b(item, "finished")) {
                    String last = "";
                    for (String id : taskIds(hw)) {
                        JsonObject r = record(db, m, id);
                        if (r != null && s(r, "createdAt", "").compareTo(last) > 0) {
                            last = s(r, "createdAt");
                        }
                    }
                    finishers.add(new JsonObject[]{m, obj("score", i(item, "score"), "submitAt", last)});
                }
            }
        }
        finishers.sort((a, b2) -> {
            int c = Integer.compare(i(b2[1], "score"), i(a[1], "score"));
            return c != 0 ? c : s(a[1], "submitAt").compareTo(s(b2[1], "submitAt"));
        });
        JsonArray rankList = new JsonArray();
        JsonObject my = null;
        int myRank = 0;
        for (int k = 0; k < finishers.size(); k++) {
            JsonObject m = finishers.get(k)[0];
            JsonObject row = obj("userId", s(m, "userId"), "userName", s(m, "nickname"), "avatar", db.url(s(m, "avatar", "")),
                    "score", i(finishers.get(k)[1], "score"), "submitAt", s(finishers.get(k)[1], "submitAt"), "rank", k + 1);
            rankList.add(row);
            if (m == u) {
                my = row;
                myRank = k + 1;
            }
        }
        o.add("rankInfo", obj("rankList", rankList, "rank", myRank, "my", my));
        return o;
    }

    private static JsonObject jump(Db db, JsonObject hw, JsonObject u) {
        JsonObject r = new JsonObject();
        if (hw == null) {
            flag(r, "canJump", false);
            r.addProperty("msg", "作业已被删除");
            return r;
        }
        if (!db.inClass(u) || !s(hw, "groupId").equals(s(u, "groupId"))) {
            flag(r, "canJump", false);
            r.addProperty("msg", "你已不在该班级中");
            return r;
        }
        flag(r, "canJump", true);
        r.addProperty("taskBlockId", s(hw, "taskBlockId"));
        r.addProperty("msg", "");
        return r;
    }

    // ---- learned words and sentences ---------------------------------------------------------

    static List<JsonObject> lessons(Db db, String courseId) {
        List<JsonObject> list = db.where("lessons", "courseId", courseId);
        list.sort(Comparator.comparingInt(l -> i(l, "sort")));
        return list;
    }

    /** {words, sentences} of a lesson the user has practised. */
    static JsonObject learned(Db db, JsonObject u, JsonObject lesson) {
        JsonObject all = Db.objOf(u, "learned");
        return Db.objOf(all, s(lesson, "lessonId"));
    }

    /** Marks as learned the words / sentences of the course that a submission's content names. */
    private static void learn(Db db, JsonObject u, String courseId, JsonElement content) {
        if (content == null || content.isJsonNull()) {
            return;
        }
        String text = content.toString().toLowerCase();
        for (JsonObject l : lessons(db, courseId)) {
            JsonObject learned = learned(db, u, l);
            for (String kind : new String[]{"words", "sentences"}) {
                JsonArray have = Db.arrayOf(learned, kind);
                for (JsonElement w : Db.arrayOf(l, kind)) {
                    String v = w.getAsString();
                    if (!Db.contains(have, v) && text.contains(v.toLowerCase())) {
                        have.add(v);
                    }
                }
            }
        }
    }
}
