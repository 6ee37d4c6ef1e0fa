/*
 * Response wrapper for the homework task list that TaskFragment fetches, pages through and opens.
 * Each TaskResult holds ids, course details, dates, counts, score, remaining time and an optional
 * Action. The fields have no setters except day and are filled from JSON through GsonUtils.
 */
package com.zendabex.student.message.bean;

import com.zendabex.student.homepage.bean.RemainTime;

import java.io.Serializable;
import java.util.List;

public class TaskBean {
    /**
     * Null when the reply lacks a result list; TaskFragment then shows its error view.
     */
    private List<TaskResult> result;

    public List<TaskResult> getResult() {
        return result;
    }

    /**
     * Serializable so a task can be put into an Intent or Bundle. Its remain_time and action must
     * then be Serializable too.
     */
    public static class TaskResult implements Serializable {
        private String homeworkId;
        private String taskId;
        /**
         * Separate from action.taskBlockId; TaskFragment reads only the latter, falling back to
         * taskId.
         */
        private String taskBlockId;
        private String type;
        private String courseNameEn;
        private String degree;
        private String volume;
        private String lessonSort;
        private String subtitle;
        private String createdAt;
        private String homeworkCreatedAt;
        private String endTime;
        private String day;
        private int duration;
        private int hwTypeCnt;
        private int finishedUser;
        /**
         * score and sorted are doubles, so they keep fractional values from the JSON.
         */
        private double score;
        private double sorted;
        /**
         * TaskFragment passes this object as the remain_time extra to the detail screen.
         */
        private RemainTime remain_time;
        private Action action;

        public String getHomeworkId() {
            return homeworkId;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getTaskBlockId() {
            return taskBlockId;
        }

        public String getType() {
            return type;
        }

        public String getCourseNameEn() {
            return courseNameEn;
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

        public String getSubtitle() {
            return subtitle;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getHomeworkCreatedAt() {
            return homeworkCreatedAt;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getDay() {
            return day;
        }

        /**
         * The only setter, so day is the one field callers can change after parsing.
         */
        public void setDay(String day) {
            this.day = day;
        }

        public int getDuration() {
            return duration;
        }

        public int getHwTypeCnt() {
            return hwTypeCnt;
        }

        public int getFinishedUser() {
            return finishedUser;
        }

        public double getScore() {
            return score;
        }

        public double getSorted() {
            return sorted;
        }

        public RemainTime getRemain_time() {
            return remain_time;
        }

        public Action getAction() {
            return action;
        }
    }
}
