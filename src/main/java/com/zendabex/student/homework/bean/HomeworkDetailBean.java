/*
 * Models a homework detail response. result holds a DetailResult with course and teacher text,
 * times, a duration, a score, finished and archived flags, a RemainTime, a RankInfo and a list of
 * Task, and each Task groups Page entries under a type string. No class here assigns a field, so
 * every value arrives from outside, and unset members read as null, 0 or false. Code that walks
 * result, taskList or pageList has to handle null at each level.
 */
package com.zendabex.student.homework.bean;

import com.zendabex.student.homepage.bean.RemainTime;
import com.zendabex.student.message.bean.Rank;

import java.util.List;

public class HomeworkDetailBean {
    private DetailResult result;

    public DetailResult getResult() {
        return result;
    }

    public static class DetailResult {
        private String courseId;
        private String courseName;
        private String courseNameEn;
        private String courseAvatar;
        private String degree;
        private String volume;
        private String lessonSort;
        private String teacherName;
        private String teacherAvatar;
        private String comment;
        private String createdAt;
        private String endTime;
        /**
         * duration is the only int among the detail's scalar values, so it reads 0 when absent,
         * while score and the times are strings.
         */
        private int duration;
        /**
         * score is kept as text, so any arithmetic on it needs parsing first, and an absent score
         * is null, not 0.
         */
        private String score;
        private boolean finished;
        private boolean archived;
        /**
         * The field name keeps its underscore, and so does the getter, getRemain_time.
         */
        private RemainTime remain_time;
        /**
         * Holds the caller's own Rank, an int rank and the full rank list; rank reads 0 when
         * absent.
         */
        private RankInfo rankInfo;
        private List<Task> taskList;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseNameEn() {
            return courseNameEn;
        }

        public String getCourseAvatar() {
            return courseAvatar;
        }

        public String getDegree() {
            return degree;
        }

        public String getVolume() {
            return volume;
        }

        public String getLessonSort() {
            return lessonSort;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getTeacherAvatar() {
            return teacherAvatar;
        }

        public String getComment() {
            return comment;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getDuration() {
            return duration;
        }

        public String getScore() {
            return score;
        }

        public boolean isFinished() {
            return finished;
        }

        public boolean isArchived() {
            return archived;
        }

        public RemainTime getRemain_time() {
            return remain_time;
        }

        public RankInfo getRankInfo() {
            return rankInfo;
        }

        public List<Task> getTaskList() {
            return taskList;
        }
    }

    /**
     * my and rankList both use the Rank type, so the caller's entry and the list entries share one
     * shape.
     */
    public static class RankInfo {
        private Rank my;
        private int rank;
        private List<Rank> rankList;

        public Rank getMy() {
            return my;
        }

        public int getRank() {
            return rank;
        }

        public List<Rank> getRankList() {
            return rankList;
        }
    }

    /**
     * type is a free string here; nothing in this class limits its values.
     */
    public static class Task {
        private String type;
        private List<Page> pageList;

        public String getType() {
            return type;
        }

        public List<Page> getPageList() {
            return pageList;
        }
    }

    /**
     * One page range inside a task, with its own taskId, hwId, score text and finished flag,
     * separate from the detail-level score and finished.
     */
    public static class Page {
        private String taskId;
        private String hwId;
        /**
         * startPage and endPage are ints read as stored; nothing here checks that startPage is at
         * most endPage.
         */
        private int startPage;
        private int endPage;
        private String score;
        private boolean finished;

        public String getTaskId() {
            return taskId;
        }

        public String getHwId() {
            return hwId;
        }

        public int getStartPage() {
            return startPage;
        }

        public int getEndPage() {
            return endPage;
        }

        public String getScore() {
            return score;
        }

        public boolean isFinished() {
            return finished;
        }
    }
}
