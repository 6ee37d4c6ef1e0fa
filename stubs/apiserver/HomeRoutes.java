/*
 * Stand-in API server (see ApiServer), its routes for home: home page, messages, class, courses,
 * daily, school show, analyze, weekly report, shares.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apiserver.ApiServer.ApiError;
import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.Res;
import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.flag;
import static apiserver.ApiServer.obj;
import static apiserver.Db.b;
import static apiserver.Db.i;
import static apiserver.Db.s;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(ApiServer s) {
        Db db = s.db;

        // ---- home page ----
        s.user("GET", "/v4/page/main", req -> homepage(db, req.user));
        // the older home page: the /v4 home plus the course collections, the unread count and the homework mark
        s.user("GET", "/v1/page/main", req -> {
            JsonObject r = homepage(db, req.user);
            r.add("collection", collections(db, req.user));
            r.addProperty("messageCnt", unread(db, req.user).size());
            r.addProperty("homework_mark", r.getAsJsonObject("homework").get("total").getAsInt() > 0);
            return r;
        });

        // the family-account prompt was shown: the home asks for it no more (linkIsPop false)
        s.user("POST", "/v1/page/pop", req -> {
            req.user.addProperty("linkIsPop", false);
            JsonObject r = new JsonObject();
            flag(r, "linkIsPop", false);
            return r;
        });

        // "me" page (MineUserBean); POST is used by share views for the same data
        ApiServer.Handler mine = req -> mine(db, req.user);
        s.user("GET", "/v1/users/main", mine);
        s.user("POST", "/v1/users/main", mine);

        // days since the user joined, for the medal pages
        s.user("GET", "/v1/users/user_days", req -> {
            long since = Db.millis(s(req.user, "createdAt"));
            long days = since == 0 ? 1 : (System.currentTimeMillis() - since) / 86400000L + 1;
            return obj("days", days);
        });

        // ---- messages ----
        s.user("GET", "/v1/messages/count", req -> obj("messageCnt", unread(db, req.user).size()));

        s.user("GET", "/v3/messages", req -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject m : messages(db, req.user)) {
                list.add(message(db, m));
            }
            return obj("unread", String.valueOf(unread(db, req.user).size()), "total", list.size(),
                    "messageList", ApiServer.page(list, req, 10));
        });

        s.user("GET", "/v1/messages/{id}", req -> {
            JsonObject m = ownMessage(db, req);
            m.addProperty("status", "read");
            return message(db, m);
        });

        // mark one message read (MessageBoxFragment, on opening it)
        s.user("POST", "/v1/messages/{id}", req -> {
            JsonObject m = ownMessage(db, req);
            m.addProperty("status", "read");
            return obj("messageId", s(m, "messageId"), "status", "read");
        });

        s.user("DELETE", "/v1/messages/{id}", req -> {
            JsonObject m = ownMessage(db, req);
            db.remove("messages", m);
            return obj("messageId", s(m, "messageId"));
        });

        s.user("POST", "/v1/messages/read", req -> {
            int n = 0;
            for (JsonObject m : unread(db, req.user)) {
                m.addProperty("status", "read");
                n++;
            }
            return obj("read", n);
        });

        // ---- class (group) ----
        s.user("GET", "/v1/users/groups", req -> {
            JsonArray a = new JsonArray();
            JsonObject g = db.groupOf(req.user);
            if (g != null) {
                JsonObject info = groupInfo(db, g, s(req.user, "groupStatus", "active"));
                info.addProperty("createdAt", s(req.user, "joinedAt"));
                a.add(info);
            }
            return a;
        });

        s.user("GET", "/v1/groups/ic/{code}", req -> {
            JsonObject g = db.find("groups", "inviteCode", req.var("code").toUpperCase());
            if (g == null) {
                throw new ApiError("20103", "邀请码不存在");
            }
            return groupInfo(db, g, null);
        });

        s.user("GET", "/v1/groups/{id}", req -> {
            JsonObject g = group(db, req.var("id"));
            JsonObject info = groupInfo(db, g, req.var("id").equals(s(req.user, "groupId")) ? s(req.user, "groupStatus", "active") : null);
            JsonArray students = new JsonArray();
            for (JsonObject u : members(db, g)) {
                students.add(obj("userId", s(u, "userId"), "nickname", s(u, "nickname"),
                        "avatar", db.url(s(u, "avatar", "")), "level", Db.level(u)));
            }
            info.add("students", students);
            return info;
        });

        // apply to join a class (a teacher approves; classes with autoApprove take the user at once)
        s.user("POST", "/v1/groups/{id}", req -> {
            JsonObject g = group(db, req.var("id"));
            JsonObject u = req.user;
            if (b(u, "isTeacher")) {
                throw new ApiError("20104", "教师账号不能加入班级");
            }
            if (req.var("id").equals(s(u, "groupId"))) {
                throw new ApiError("20105", "active".equals(s(u, "groupStatus", "active")) ? "你已在该班级中" : "已提交申请，请等待老师审核");
            }
            if (db.groupOf(u) != null && "active".equals(s(u, "groupStatus", "active"))) {
                throw new ApiError("20106", "请先退出当前班级");
            }
            String status = b(g, "autoApprove") ? "active" : "pending";
            u.addProperty("groupId", s(g, "groupId"));
            u.addProperty("groupStatus", status);
            u.addProperty("joinedAt", Db.now());
            db.add("messages", obj("messageId", db.newId("msg"), "userId", s(u, "userId"), "outType", "group",
                    "title", "active".equals(status) ? "你已加入" + s(g, "groupName") : "加入班级申请已提交",
                    "content", "active".equals(status) ? "欢迎加入" + s(g, "groupName") : "请等待" + s(g, "teacherName") + "老师审核",
                    "status", "unread", "createdAt", Db.now(),
                    "action", obj("gid", s(g, "groupId"), "groupName", s(g, "groupName"))));
            JsonObject info = groupInfo(db, g, status);
            info.addProperty("createdAt", s(u, "joinedAt"));
            return info;
        });

        // leave a class or withdraw an application: {action: quit | cancel}
        s.user("POST", "/v1/groups/{id}/quit", req -> {
            JsonObject u = req.user;
            if (!req.var("id").equals(s(u, "groupId"))) {
                throw new ApiError("20102", "你不在该班级中");
            }
            u.remove("groupId");
            u.remove("groupStatus");
            return obj("groupId", req.var("id"), "action", req.param("action"));
        });

        // a teacher's pending join applications (ApplyBean: result = [apply])
        s.user("GET", "/v1/groups/applies", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : db.where("groups", "teacherId", req.userId())) {
                for (JsonObject u : db.where("users", "groupId", s(g, "groupId"))) {
                    if ("pending".equals(s(u, "groupStatus"))) {
                        out.add(obj("userId", s(u, "userId"), "nickname", s(u, "nickname"), "avatar", db.url(s(u, "avatar", "")),
                                "mobile", s(u, "mobile"), "groupId", s(g, "groupId"), "groupName", s(g, "groupName"),
                                "createdAt", s(u, "joinedAt")));
                    }
                }
            }
            return out;
        });

        // the teacher answers an application: {action: agree | refuse}
        s.user("POST", "/v1/groups/{id}/applies/{userId}", req -> {
            JsonObject g = group(db, req.var("id"));
            if (!req.userId().equals(s(g, "teacherId"))) {
                throw new ApiError("20107", "只有班级老师可以审核");
            }
            JsonObject u = db.user(req.var("userId"));
            if (u == null || !req.var("id").equals(s(u, "groupId")) || !"pending".equals(s(u, "groupStatus"))) {
                throw new ApiError("20108", "没有这条申请");
            }
            boolean agree = !"refuse".equals(req.param("action"));
            if (agree) {
                u.addProperty("groupStatus", "active");
            } else {
                u.remove("groupId");
                u.remove("groupStatus");
            }
            db.add("messages", obj("messageId", db.newId("msg"), "userId", s(u, "userId"), "outType", "group",
                    "title", agree ? "你已加入" + s(g, "groupName") : "加入班级申请未通过",
                    "content", agree ? "欢迎加入" + s(g, "groupName") : "请联系老师确认班级邀请码",
                    "status", "unread", "createdAt", Db.now(),
                    "action", obj("gid", s(g, "groupId"), "groupName", s(g, "groupName"))));
            return obj("userId", s(u, "userId"), "status", agree ? "active" : "refused");
        });

        // class rank by level and coins (ClassRankBean)
        s.user("GET", "/v1/groups/{id}/rank", req -> {
            JsonObject g = group(db, req.var("id"));
            List<JsonObject> ms = members(db, g);
            List<JsonObject> byLevel = new ArrayList<>(ms);
            byLevel.sort(Comparator.comparingInt((JsonObject u) -> -i(u, "exp")));
            List<JsonObject> byCoin = new ArrayList<>(ms);
            byCoin.sort(Comparator.comparingInt((JsonObject u) -> -i(u, "coin")));
            JsonArray level = new JsonArray();
            JsonArray coin = new JsonArray();
            for (JsonObject u : byLevel) {
                level.add(rankItem(db, u, byLevel, byCoin, req.user));
            }
            for (JsonObject u : byCoin) {
                coin.add(rankItem(db, u, byLevel, byCoin, req.user));
            }
            JsonObject r = obj("level", level, "coin", coin);
            r.add("my", rankItem(db, req.user, byLevel, byCoin, req.user));
            return r;
        });

        // ---- courses ----
        // all course collections with the user's paid state (HomepageCourseBean)
        s.user("GET", "/v2/courses/main", req -> collections(db, req.user));

        // the courses of one collection (VideoListBean)
        s.user("GET", "/v1/courses", req -> {
            String cid = req.param("collectionId");
            JsonArray out = new JsonArray();
            for (JsonObject course : cid == null ? db.all("courses") : db.where("courses", "collectionId", cid)) {
                out.add(courseItem(db, course, req.user));
            }
            return out;
        });

        // the user's paid courses (the "my courses" page)
        s.user("GET", "/v1/courses/mine", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject course : db.all("courses")) {
                if (db.paid(req.user, s(course, "courseId"))) {
                    out.add(courseItem(db, course, req.user));
                }
            }
            return out;
        });

        // activation codes are never accepted here
        s.user("POST", "/v1/activation", req -> {
            req.require("code");
            throw new ApiError("20200", "激活码无效");
        });
        s.user("POST", "/v1/courses/activate", req -> {
            throw new ApiError("20200", "激活码无效");
        });

        // ---- daily (DailyResp: {count, list: [DailyItemResp{_id, sectionTitle, title, ...}]}) ----
        s.user("GET", "/v1/daily", req -> {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject d : db.all("daily")) {
                JsonObject o = db.outObj(d);
                flag(o, "read", Db.contains(Db.arrayOf(req.user, "dailyRead"), s(d, "_id")));
                items.add(o);
            }
            return obj("count", items.size(), "list", ApiServer.page(items, req, 20));
        });

        s.user("POST", "/v1/daily/{id}/read", req -> {
            JsonObject d = db.find("daily", "_id", req.var("id"));
            if (d == null) {
                throw new ApiError("20300", "内容不存在");
            }
            JsonArray read = Db.arrayOf(req.user, "dailyRead");
            if (!Db.contains(read, req.var("id"))) {
                read.add(req.var("id"));
            }
            return obj("_id", req.var("id"));
        });

        // the daily's web page (DailyActivity opens {appweb}daily.html?id=)
        s.open("GET", "/appweb/daily.html", req -> {
            JsonObject d = db.find("daily", "_id", req.q("id"));
            if (d == null) {
                throw new ApiError(404, "20300", "内容不存在");
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(d, "sectionTitle") + "</title></head><body><h1>"
                    + s(d, "title") + "</h1><p>" + s(d, "content") + "</p></body></html>";
            return Res.bytes(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });

        // ---- school show: the class's and school's dubbings (SchoolShowRankBean / SchoolShowCoverBean) ----
        s.user("GET", "/v1/school/show", req -> {
            String scope = req.q("type");
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject d : showDubbings(db, req.user, "class".equals(scope))) {
                list.add(rankShow(db, d, req.user));
            }
            return ApiServer.page(list, req, 20);
        });

        s.user("GET", "/v1/school/show/cover", req -> {
            List<JsonObject> ds = showDubbings(db, req.user, false);
            ds.sort(Comparator.comparingInt((JsonObject d) -> -i(d, "likes")));
            if (ds.isEmpty()) {
                return obj();
            }
            JsonObject d = ds.get(0);
            JsonObject u = db.user(s(d, "userId"));
            JsonObject g = db.groupOf(u);
            JsonObject page = DubbingRoutes.page(db, s(d, "pageId"));
            return obj("dubbingId", s(d, "dubbingId"), "userId", s(d, "userId"), "nickname", s(u, "nickname"),
                    "avatar", db.url(s(u, "avatar", "")), "courseId", s(d, "courseId"),
                    "courseName", DubbingRoutes.courseName(db, s(d, "courseId")), "pageId", s(d, "pageId"),
                    "page", page == null ? 0 : i(page, "page"), "cover", db.url(s(page, "cover")),
                    "orgName", g == null ? "" : s(g, "orgName"), "addLike", i(d, "likes"));
        });

        // ---- analyze ----
        s.user("GET", "/v1/analyze", req -> analyze(db, req.user));

        // study time: POST records a day's time, GET lists days (BehaviorRecordBean)
        s.user("POST", "/v1/analyze/service_length", req -> {
            String date = req.param("serviceDate");
            if (date == null || date.isEmpty()) {
                date = Db.today();
            }
            int seconds = Math.max(0, req.num("serviceTime", 0));
            JsonObject rec = null;
            for (JsonObject r : db.where("serviceLength", "userId", req.userId())) {
                if (date.equals(s(r, "serviceDate"))) {
                    rec = r;
                }
            }
            if (rec == null) {
                rec = obj("userId", req.userId(), "serviceDate", date, "serviceTime", 0);
                db.add("serviceLength", rec);
            }
            rec.addProperty("serviceTime", Math.max(i(rec, "serviceTime"), seconds));
            Res res = Res.ok(obj("serviceDate", date, "serviceTime", i(rec, "serviceTime")));
            JsonArray medals = MeRoutes.earnMedals(db, req.user, "service_length", i(rec, "serviceTime") / 60);
            if (medals.size() > 0) {
                res.with("get_medal", medals);
            }
            return res;
        });

        s.user("GET", "/v1/analyze/service_length", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : since(db.where("serviceLength", "userId", req.userId()), "serviceDate", req.q("serviceDateStart"))) {
                out.add(obj("serviceDate", s(r, "serviceDate"), "serviceTime", i(r, "serviceTime")));
            }
            return out;
        });

        // practice counts per day (PracticeRecordBean)
        s.user("GET", "/v1/analyze/practice_times", req -> {
            java.util.Map<String, int[]> days = new java.util.TreeMap<>();
            for (JsonObject r : db.where("practiceRecords", "userId", req.userId())) {
                String day = s(r, "createdAt", "").length() >= 10 ? s(r, "createdAt").substring(0, 10) : Db.today();
                days.computeIfAbsent(day, k -> new int[2])[0]++;
            }
            for (JsonObject r : db.where("homeworkRecords", "userId", req.userId())) {
                String day = s(r, "createdAt", "").length() >= 10 ? s(r, "createdAt").substring(0, 10) : Db.today();
                days.computeIfAbsent(day, k -> new int[2])[1]++;
            }
            String start = req.q("serviceDateStart");
            JsonArray out = new JsonArray();
            for (java.util.Map.Entry<String, int[]> e : days.entrySet()) {
                if (start == null || start.isEmpty() || e.getKey().compareTo(start) >= 0) {
                    out.add(obj("date", e.getKey(), "times", e.getValue()[0] + e.getValue()[1],
                            "practiceCnt", e.getValue()[0], "homeworkCnt", e.getValue()[1]));
                }
            }
            return out;
        });

        // homework results per homework (ResultRecordBean)
        s.user("GET", "/v1/analyze/homeworks", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject hw : StudyRoutes.classHomeworks(db, req.user)) {
                JsonObject item = StudyRoutes.homeworkItem(db, hw, req.user);
                if (b(item, "finished")) {
                    out.add(obj("taskBlockId", s(hw, "taskBlockId"), "courseName", s(hw, "courseName"),
                            "courseNameEn", s(hw, "courseNameEn"), "score", i(item, "score"),
                            "date", s(hw, "createdAt", "").length() >= 10 ? s(hw, "createdAt").substring(0, 10) : "",
                            "createdAt", s(hw, "createdAt"), "subtitle", s(hw, "subtitle")));
                }
            }
            return arr(since(out, "date", req.q("serviceDateStart")));
        });

        // ---- weekly report ----
        s.user("GET", "/v1/weekly/report/code", req -> {
            String week = req.q("week");
            JsonObject rep = weekly(db, req.user, week);
            if (rep == null) {
                throw new ApiError("20400", "该周暂无周报");
            }
            JsonObject action = obj("shareTitle", s(req.user, "nickname") + "的学习周报",
                    "shareContent", "本周学习" + i(rep, "minutes") + "分钟，完成作业" + i(rep, "homeworks") + "次",
                    "img", db.url(s(rep, "img", "")), "url", s.baseUrl() + "/v1/weekly/report/" + s(rep, "code"));
            flag(action, "pushed", b(req.user, "weeklyPushed"));
            return obj("code", s(rep, "code"), "action", action);
        });

        s.open("GET", "/v1/weekly/report/{code}", req -> {
            JsonObject rep = db.find("weeklyReports", "code", req.var("code"));
            if (rep == null) {
                throw new ApiError(404, "20400", "周报不存在");
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>学习周报</h1><p>"
                    + s(rep, "startTime") + " ~ " + s(rep, "endTime") + "</p><p>学习 " + i(rep, "minutes")
                    + " 分钟，完成作业 " + i(rep, "homeworks") + " 次</p></body></html>";
            return Res.bytes(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });

        // the weekly report's web page (WeeklyActivity opens {appweb}introduce/weekly/#/index?code=): shows that report
        s.open("GET", "/appweb/introduce/weekly", req -> {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>学习周报</title></head><body><script>"
                    + "var m = location.hash.match(/code=([^&]+)/); if (m) location.replace('/v1/weekly/report/' + m[1]);</script></body></html>";
            return Res.bytes(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });

        s.user("GET", "/v1/weekly/list", req -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject rep : db.where("weeklyReports", "userId", req.userId())) {
                list.add(obj("code", s(rep, "code"), "startTime", s(rep, "startTime"), "endTime", s(rep, "endTime")));
            }
            return ApiServer.page(list, req, 20);
        });

        // subscribe to the weekly report by WeChat: {isOpen: 0|1}
        s.user("POST", "/v1/weekly/open_receive", req -> {
            int open = req.num("isOpen", 0) == 1 ? 1 : 0;
            if (open == 1 && !Db.objOf(req.user, "third").has("weixin")) {
                throw new ApiError("20401", "请先绑定微信");
            }
            req.user.addProperty("receive_weekly_report", open);
            req.user.addProperty("weeklyPushed", open == 1);
            return obj("isOpen", open);
        });

        // ---- shares ----
        // first share of the day gives coins (TaskResultBean.award)
        s.user("POST", "/v1/share/award", req -> {
            JsonObject u = req.user;
            JsonObject rules = db.settings().getAsJsonObject("share");
            int coin = rules == null ? 5 : i(rules, "coin");
            if (Db.today().equals(s(u, "shareAwardDate"))) {
                return obj("award", db.award(u, 0, 0, "今日已领取分享奖励"));
            }
            u.addProperty("shareAwardDate", Db.today());
            return obj("award", db.award(u, 0, coin, "今日首次分享奖励"));
        });

        // a share page for a score / level-up: {type}
        s.user("POST", "/v1/share/score", req -> {
            String code = db.newId("s");
            JsonObject rec = obj("code", code, "userId", req.userId(), "type", req.param("type"),
                    "level", Db.level(req.user), "createdAt", Db.now());
            db.add("shares", rec);
            return obj("url", s.baseUrl() + "/v1/share/score/" + code, "code", code);
        });

        s.open("GET", "/v1/share/score/{code}", req -> {
            JsonObject rec = db.find("shares", "code", req.var("code"));
            if (rec == null) {
                throw new ApiError(404, "10404", "no such share");
            }
            JsonObject u = db.user(s(rec, "userId"));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>" + s(u, "nickname")
                    + "</h1><p>Lv." + i(rec, "level") + "</p></body></html>";
            return Res.bytes(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });
    }

    // ---- views -------------------------------------------------------------------------------

    static JsonObject homepage(Db db, JsonObject u) {
        JsonObject r = new JsonObject();
        r.add("banner", db.out(db.settings().has("banners") ? db.settings().get("banners") : new JsonArray()));
        r.add("user", userBrief(db, u));

        JsonObject hw = new JsonObject();
        boolean joined = db.inClass(u);
        flag(hw, "joinedGroup", joined);
        JsonArray actions = new JsonArray();
        int total = 0;
        if (joined) {
            for (JsonObject h : StudyRoutes.classHomeworks(db, u)) {
                JsonObject item = StudyRoutes.homeworkItem(db, h, u);
                if (!b(item, "finished") && !b(item, "archived")) {
                    actions.add(item);
                    total++;
                }
            }
        }
        hw.add("action", actions);
        hw.addProperty("total", total);
        r.add("homework", hw);

        JsonObject course = new JsonObject();
        int paid = 0;
        JsonObject info = null;
        for (JsonObject c : db.all("courses")) {
            if (db.paid(u, s(c, "courseId"))) {
                paid++;
                if (info == null) {
                    info = c;
                }
            }
        }
        if (info == null && !db.all("courses").isEmpty()) {
            info = db.all("courses").get(0);
        }
        course.addProperty("paidCourseCount", paid);
        if (info != null) {
            course.add("courseInfo", obj("courseId", s(info, "courseId"), "courseName", s(info, "titleCn"),
                    "courseNameEn", s(info, "titleEn"), "courseImage", db.url(s(info, "avatar")),
                    "courseLevel", s(info, "levelName", "初级")));
        }
        r.add("course", course);

        JsonObject dubbing = new JsonObject();
        JsonArray mine = new JsonArray();
        List<JsonObject> own = db.where("dubbings", "userId", s(u, "userId"));
        own.sort(Comparator.comparing((JsonObject d) -> s(d, "createdAt", "")).reversed());
        for (JsonObject d : own) {
            mine.add(show(db, d));
        }
        dubbing.addProperty("count", own.size());
        dubbing.add("info", mine);
        r.add("dubbing", dubbing);

        JsonObject exam = new JsonObject();
        JsonArray exams = new JsonArray();
        if (joined) {
            for (JsonObject e : ExamRoutes.classExams(db, u)) {
                if (!ExamRoutes.finished(db, e, u) && Db.millis(s(e, "endTime")) > System.currentTimeMillis()) {
                    exams.add(ExamRoutes.examInfo(db, e, u));
                }
            }
        }
        exam.addProperty("examCnt", exams.size());
        exam.add("examList", exams);
        r.add("exam", exam);

        JsonArray school = new JsonArray();
        for (JsonObject d : showDubbings(db, u, true)) {
            school.add(show(db, d));
        }
        r.add("schoolShow", school);
        JsonArray all = new JsonArray();
        for (JsonObject d : showDubbings(db, u, false)) {
            if (all.size() < 10) {
                all.add(show(db, d));
            }
        }
        r.add("show", all);

        r.addProperty("errorReport", MeRoutes.undoneErrors(db, u));
        JsonObject status = new JsonObject();
        flag(status, "password", !s(u, "password", "").isEmpty());
        r.add("status", status);
        flag(r, "linkIsPop", b(u, "linkIsPop"));
        r.addProperty("receive_weekly_report", i(u, "receive_weekly_report"));
        return r;
    }

    static JsonObject userBrief(Db db, JsonObject u) {
        JsonObject o = obj("userId", s(u, "userId"), "nickname", s(u, "nickname", ""), "userName", s(u, "nickname", ""),
                "avatar", db.url(s(u, "avatar", "")), "frame", db.url(s(u, "frame", "")),
                "level", Db.level(u), "percent", Db.percent(u), "exp", i(u, "exp"), "coin", i(u, "coin"));
        flag(o, "teacher", b(u, "isTeacher"));
        return o;
    }

    static JsonObject mine(Db db, JsonObject u) {
        JsonObject g = db.groupOf(u);
        JsonObject r = new JsonObject();
        r.add("user", userBrief(db, u));
        r.addProperty("className", g != null && db.inClass(u) ? s(g, "groupName") : "");
        r.addProperty("schoolName", g == null ? s(u, "schoolName", "") : s(g, "orgName"));
        int minutes = 0;
        for (JsonObject rec : db.where("serviceLength", "userId", s(u, "userId"))) {
            minutes += i(rec, "serviceTime") / 60;
        }
        int homeworks = db.where("homeworkRecords", "userId", s(u, "userId")).size();
        JsonObject an = analyze(db, u);
        r.addProperty("studyingTime", String.valueOf(minutes));
        r.addProperty("totalHomework", String.valueOf(homeworks));
        r.addProperty("totalWords", String.valueOf(i(an, "learnWordCnt")));
        r.addProperty("totalSentence", String.valueOf(i(an, "learnSentenceCnt")));
        if (b(u, "isTeacher")) {
            int hw = 0;
            int ex = 0;
            int classes = 0;
            int students = 0;
            for (JsonObject grp : db.where("groups", "teacherId", s(u, "userId"))) {
                classes++;
                students += members(db, grp).size();
                hw += db.where("homeworks", "groupId", s(grp, "groupId")).size();
                ex += db.where("exams", "groupId", s(grp, "groupId")).size();
            }
            r.addProperty("homework", String.valueOf(hw));
            r.addProperty("exams", String.valueOf(ex));
            r.addProperty("classes", String.valueOf(classes));
            r.addProperty("students", String.valueOf(students));
        } else {
            r.addProperty("homework", String.valueOf(homeworks));
            r.addProperty("exams", String.valueOf(db.where("examRecords", "userId", s(u, "userId")).size()));
            r.addProperty("classes", g == null ? "0" : "1");
            r.addProperty("students", "0");
        }
        return r;
    }

    static JsonObject analyze(Db db, JsonObject u) {
        int words = 0;
        int sentences = 0;
        int learnWords = 0;
        int learnSentences = 0;
        int paid = 0;
        JsonArray courses = new JsonArray();
        for (JsonObject c : db.all("courses")) {
            if (!db.paid(u, s(c, "courseId"))) {
                continue;
            }
            paid++;
            int tw = 0;
            int ts = 0;
            int gw = 0;
            int gs = 0;
            for (JsonObject l : StudyRoutes.lessons(db, s(c, "courseId"))) {
                tw += Db.arrayOf(l, "words").size();
                ts += Db.arrayOf(l, "sentences").size();
                JsonObject learned = StudyRoutes.learned(db, u, l);
                gw += Db.arrayOf(learned, "words").size();
                gs += Db.arrayOf(learned, "sentences").size();
            }
            words += tw;
            sentences += ts;
            learnWords += gw;
            learnSentences += gs;
            courses.add(obj("courseId", s(c, "courseId"), "courseName", s(c, "titleCn"), "courseNameEn", s(c, "titleEn"),
                    "graspWords", gw, "totalWords", tw, "graspSentence", gs, "totalSentence", ts));
        }
        int hwCnt = 0;
        int hwDone = 0;
        for (JsonObject h : StudyRoutes.classHomeworks(db, u)) {
            hwCnt++;
            if (b(StudyRoutes.homeworkItem(db, h, u), "finished")) {
                hwDone++;
            }
        }
        int exCnt = 0;
        int exDone = 0;
        for (JsonObject e : ExamRoutes.classExams(db, u)) {
            exCnt++;
            if (ExamRoutes.finished(db, e, u)) {
                exDone++;
            }
        }
        int pra = db.where("practiceRecords", "userId", s(u, "userId")).size();
        return obj("wordCnt", words, "sentenceCnt", sentences, "learnWordCnt", learnWords,
                "learnSentenceCnt", learnSentences, "testCnt", exCnt, "testDoneCnt", exDone,
                "praCnt", pra, "praDoneCnt", pra, "hwCnt", hwCnt, "hwDoneCnt", hwDone,
                "paidCourseCount", paid, "courses", courses);
    }

    static JsonArray collections(Db db, JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonObject c : db.all("collections")) {
            JsonArray list = new JsonArray();
            for (JsonObject course : db.where("courses", "collectionId", s(c, "collectionId"))) {
                list.add(courseItem(db, course, u));
            }
            out.add(obj("collectionId", s(c, "collectionId"), "collectionName", s(c, "collectionName"),
                    "level", s(c, "level"), "list", list));
        }
        return out;
    }

    static JsonObject courseItem(Db db, JsonObject c, JsonObject u) {
        JsonObject o = db.outObj(c);
        o.addProperty("paidStatus", db.paid(u, s(c, "courseId")) ? 1 : 0);
        o.addProperty("num", StudyRoutes.lessons(db, s(c, "courseId")).size());
        o.addProperty("practice_count", db.where("practiceRecords", "courseId", s(c, "courseId")).size());
        return o;
    }

    static JsonObject groupInfo(Db db, JsonObject g, String status) {
        JsonObject teacher = db.user(s(g, "teacherId"));
        return obj("groupId", s(g, "groupId"), "groupName", s(g, "groupName"), "inviteCode", s(g, "inviteCode"),
                "orgName", s(g, "orgName"), "teacherName", teacher == null ? s(g, "teacherName", "") : s(teacher, "nickname"),
                "teacherAvatar", teacher == null ? "" : db.url(s(teacher, "avatar", "")),
                "groupAmount", members(db, g).size(), "createdAt", s(g, "createdAt"),
                "status", status == null ? "" : status);
    }

    static List<JsonObject> members(Db db, JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : db.where("users", "groupId", s(g, "groupId"))) {
            if ("active".equals(s(u, "groupStatus", "active"))) {
                out.add(u);
            }
        }
        return out;
    }

    private static JsonObject group(Db db, String id) {
        JsonObject g = db.find("groups", "groupId", id);
        if (g == null) {
            throw new ApiError("20103", "班级不存在");
        }
        return g;
    }

    private static JsonObject rankItem(Db db, JsonObject u, List<JsonObject> byLevel, List<JsonObject> byCoin, JsonObject me) {
        JsonObject o = obj("userId", s(u, "userId"), "userName", s(u, "nickname"), "avatar", db.url(s(u, "avatar", "")),
                "frame", db.url(s(u, "frame", "")), "coin", i(u, "coin"), "exp", i(u, "exp"), "level", Db.level(u),
                "level_rank", byLevel.indexOf(u) + 1, "coin_rank", byCoin.indexOf(u) + 1);
        flag(o, "me", u == me);
        return o;
    }

    static List<JsonObject> messages(Db db, JsonObject u) {
        List<JsonObject> list = db.where("messages", "userId", s(u, "userId"));
        list.sort(Comparator.comparing((JsonObject m) -> s(m, "createdAt", "")).reversed());
        return list;
    }

    private static List<JsonObject> unread(Db db, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messages(db, u)) {
            if (!"read".equals(s(m, "status"))) {
                out.add(m);
            }
        }
        return out;
    }

    private static JsonObject ownMessage(Db db, Req req) {
        JsonObject m = db.find("messages", "messageId", req.var("id"));
        if (m == null || !req.userId().equals(s(m, "userId"))) {
            throw new ApiError("20500", "消息不存在");
        }
        return m;
    }

    /** MessageBeanResult. */
    static JsonObject message(Db db, JsonObject m) {
        JsonObject o = db.outObj(m);
        o.addProperty("msgCreatedAt", s(m, "createdAt"));
        o.addProperty("status", s(m, "status", "unread"));
        flag(o, "reply", b(m, "reply"));
        if (!o.has("action")) {
            o.add("action", new JsonObject());
        }
        JsonObject action = o.getAsJsonObject("action");
        String tbid = s(action, "taskBlockId");
        if (tbid != null) {
            JsonObject hw = db.find("homeworks", "taskBlockId", tbid);
            if (hw != null) {
                for (String k : new String[]{"courseName", "courseNameEn", "subtitle", "endTime"}) {
                    if (!o.has(k)) {
                        o.addProperty(k, s(hw, k));
                    }
                }
                o.add("remain_time", Db.remain(s(hw, "endTime")));
            }
        }
        if (s(m, "examId") != null) {
            JsonObject e = db.find("exams", "examId", s(m, "examId"));
            if (e != null) {
                o.add("remain_time", Db.remain(s(e, "endTime")));
                if (!o.has("endTime")) {
                    o.addProperty("endTime", s(e, "endTime"));
                }
            }
        }
        return o;
    }

    /** HomepageBean.Show. */
    static JsonObject show(Db db, JsonObject d) {
        JsonObject u = db.user(s(d, "userId"));
        JsonObject page = DubbingRoutes.page(db, s(d, "pageId"));
        JsonObject course = db.find("dubbingCourses", "courseId", s(d, "courseId"));
        return obj("dubbingId", s(d, "dubbingId"), "userId", s(d, "userId"),
                "nickname", u == null ? "" : s(u, "nickname"), "userAvatar", u == null ? "" : db.url(s(u, "avatar", "")),
                "courseId", s(d, "courseId"), "courseName", course == null ? "" : s(course, "titleCn"),
                "courseImage", db.url(page != null ? s(page, "cover") : course == null ? "" : s(course, "img")),
                "pageId", s(d, "pageId"), "page", page == null ? 0 : i(page, "page"),
                "likes", i(d, "likes"), "createdAt", Db.shown(s(d, "createdAt")));
    }

    private static JsonObject rankShow(Db db, JsonObject d, JsonObject me) {
        JsonObject u = db.user(s(d, "userId"));
        JsonObject page = DubbingRoutes.page(db, s(d, "pageId"));
        JsonObject o = obj("dubbingId", s(d, "dubbingId"), "userId", s(d, "userId"), "nickname", s(u, "nickname"),
                "avatar", db.url(s(u, "avatar", "")), "frame", db.url(s(u, "frame", "")),
                "courseId", s(d, "courseId"), "courseName", DubbingRoutes.courseName(db, s(d, "courseId")),
                "cover", db.url(s(page, "cover")), "page", page == null ? 0 : i(page, "page"), "pageId", s(d, "pageId"),
                "likes", i(d, "likes"), "likeCount", DubbingRoutes.likeCount(d, me), "views", i(d, "views"),
                "createdAt", s(d, "createdAt"));
        flag(o, "like", DubbingRoutes.likeCount(d, me) > 0);
        flag(o, "new", Db.millis(s(d, "createdAt")) > System.currentTimeMillis() - 86400000L);
        return o;
    }

    /** Dubbings of the user's classmates (class = true) or of everyone, newest first. */
    static List<JsonObject> showDubbings(Db db, JsonObject u, boolean classOnly) {
        List<JsonObject> out = new ArrayList<>();
        String gid = s(u, "groupId");
        for (JsonObject d : db.all("dubbings")) {
            if (b(d, "deleted")) {
                continue;
            }
            JsonObject owner = db.user(s(d, "userId"));
            if (classOnly) {
                if (gid == null || owner == null || !gid.equals(s(owner, "groupId")) || owner == u) {
                    continue;
                }
            }
            out.add(d);
        }
        out.sort(Comparator.comparing((JsonObject d) -> s(d, "createdAt", "")).reversed());
        return out;
    }

    private static List<JsonObject> since(List<JsonObject> list, String key, String start) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (start == null || start.isEmpty() || s(o, key, "").compareTo(start) >= 0) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> s(o, key, "")));
        return out;
    }

    private static JsonObject weekly(Db db, JsonObject u, String week) {
        for (JsonObject rep : db.where("weeklyReports", "userId", s(u, "userId"))) {
            if (week == null || week.isEmpty() || week.equals(s(rep, "endTime")) || week.equals(s(rep, "code"))) {
                return rep;
            }
        }
        return null;
    }
}
