/*
 * Stand-in API server (see ApiServer), its routes for exams of the user's class: list, status,
 * paper, submit and graded result.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apiserver.ApiServer.ApiError;
import static apiserver.ApiServer.flag;
import static apiserver.ApiServer.obj;
import static apiserver.Db.i;
import static apiserver.Db.s;

final class ExamRoutes {

    private ExamRoutes() {
    }

    static void register(ApiServer s) {
        Db db = s.db;

        // ExamListBean: {examCnt, examList: [ExamInfo]}; finished=1 lists the finished ones
        s.user("GET", "/v1/exam/list", req -> {
            StudyRoutes.requireClass(db, req.user);
            boolean wantFinished = "1".equals(req.q("finished"));
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject e : classExams(db, req.user)) {
                boolean done = finished(db, e, req.user) || ended(e);
                if (done == wantFinished) {
                    list.add(examInfo(db, e, req.user));
                }
            }
            return obj("examCnt", list.size(), "examList", ApiServer.page(list, req, 10));
        });

        // ExamStatusBean: {canJump, msg, isEnd, isFinished, endTime (seconds), subtitle}
        s.user("GET", "/v1/exam/status", req -> {
            JsonObject e = db.find("exams", "examId", req.q("eid"));
            JsonObject r = new JsonObject();
            if (e == null) {
                flag(r, "canJump", false);
                r.addProperty("msg", "考试不存在");
                return r;
            }
            boolean mine = db.inClass(req.user) && s(e, "groupId").equals(s(req.user, "groupId"));
            boolean started = Db.millis(s(e, "startTime")) <= System.currentTimeMillis();
            flag(r, "canJump", mine && started);
            r.addProperty("msg", !mine ? "你不在该考试的班级中" : !started ? "考试还未开始" : "");
            flag(r, "end", ended(e));
            flag(r, "finished", finished(db, e, req.user));
            r.addProperty("endTime", Db.millis(s(e, "endTime")) / 1000);
            r.addProperty("subtitle", s(e, "subtitle", ""));
            return r;
        });

        // the paper (ExamBean: result = [Exam{narration, narrationEn, type, typeCn, content: [Question]}])
        s.user("GET", "/v1/exam", req -> {
            JsonObject e = exam(db, req.q("exam"), req.user);
            if (Db.millis(s(e, "startTime")) > System.currentTimeMillis()) {
                throw new ApiError("20801", "考试还未开始");
            }
            return db.out(e.get("content"));
        });

        // submit the paper: {eid, score, content: [Exam with answers]}
        s.user("POST", "/v1/exam/submit", req -> {
            JsonObject e = exam(db, req.require("eid"), req.user);
            if (finished(db, e, req.user)) {
                throw new ApiError("20802", "你已提交过该考试");
            }
            double score = 0;
            try {
                score = Double.parseDouble(req.require("score"));
            } catch (NumberFormatException ex) {
                throw new ApiError("10001", "成绩格式错误");
            }
            score = Math.max(0, Math.min(100, score));
            JsonObject rec = obj("recordId", db.newId("er"), "userId", req.userId(), "examId", s(e, "examId"),
                    "score", score, "content", req.body.get("content"), "createdAt", Db.now(), "late", ended(e));
            db.add("examRecords", rec);
            JsonObject award = db.award(req.user, (int) Math.round(score / 10), ended(e) ? 1 : 3, "完成考试");
            return obj("score", score, "award", award, "tip", s(award, "tip"));
        });

        // graded result (ExamResultBean: {score, comment, isEnd, isFinished, content})
        s.user("GET", "/v2/exam/grade/{examId}", req -> {
            JsonObject e = exam(db, req.var("examId"), req.user);
            JsonObject rec = recordOf(db, e, req.user);
            JsonObject r = new JsonObject();
            r.addProperty("examId", s(e, "examId"));
            r.addProperty("score", rec == null ? 0 : rec.get("score").getAsDouble());
            r.addProperty("comment", s(rec == null ? e : rec, "comment", s(e, "comment", "")));
            flag(r, "end", ended(e));
            flag(r, "finished", rec != null);
            JsonElement content = rec != null && rec.has("content") && rec.get("content").isJsonArray()
                    ? rec.get("content") : e.get("content");
            r.add("content", db.out(content));
            return r;
        });
    }

    static List<JsonObject> classExams(Db db, JsonObject u) {
        if (!db.inClass(u)) {
            return new ArrayList<>();
        }
        List<JsonObject> list = db.where("exams", "groupId", Db.s(u, "groupId"));
        list.sort(Comparator.comparing((JsonObject e) -> s(e, "createdAt", "")).reversed());
        return list;
    }

    private static JsonObject exam(Db db, String id, JsonObject u) {
        JsonObject e = db.find("exams", "examId", id);
        if (e == null) {
            throw new ApiError("20800", "考试不存在");
        }
        if (!db.inClass(u) || !s(e, "groupId").equals(s(u, "groupId"))) {
            throw new ApiError("20102", "你不在该考试的班级中");
        }
        return e;
    }

    static boolean ended(JsonObject e) {
        return Db.millis(s(e, "endTime")) < System.currentTimeMillis();
    }

    static JsonObject recordOf(Db db, JsonObject e, JsonObject u) {
        for (JsonObject r : db.where("examRecords", "examId", s(e, "examId"))) {
            if (s(u, "userId").equals(s(r, "userId"))) {
                return r;
            }
        }
        return null;
    }

    static boolean finished(Db db, JsonObject e, JsonObject u) {
        return recordOf(db, e, u) != null;
    }

    /** HomepageBean.ExamInfo. */
    static JsonObject examInfo(Db db, JsonObject e, JsonObject u) {
        int finishedUsers = db.where("examRecords", "examId", s(e, "examId")).size();
        JsonObject rec = recordOf(db, e, u);
        JsonObject o = obj("examId", s(e, "examId"), "courseName", s(e, "courseName"), "courseNameEn", s(e, "courseNameEn"),
                "courseAvatar", db.url(s(e, "courseAvatar", "")), "subtitle", s(e, "subtitle", ""),
                "createdAt", s(e, "createdAt"), "sorted", Db.millis(s(e, "createdAt")) / 1000,
                "startTime", s(e, "startTime"), "endTime", Db.shown(s(e, "endTime")),
                "remain_time", Db.remain(s(e, "endTime")), "finishedUser", finishedUsers,
                "score", rec == null ? 0 : rec.get("score").getAsDouble());
        flag(o, "finished", rec != null);
        flag(o, "end", ended(e));
        return o;
    }
}
