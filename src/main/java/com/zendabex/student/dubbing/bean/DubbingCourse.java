/*
 * Course list response: result is a list of courses, each with an id, avatar, English and Chinese
 * titles, level, a count and a paid status code.
 */
package com.zendabex.student.dubbing.bean;

import java.util.List;

public class DubbingCourse {
    private List<Course> result;

    public List<Course> getResult() {
        return result;
    }

    public static class Course {
        private String courseId;
        private String avatar;
        private String titleEn;
        private String titleCn;
        private String level;
        /**
         * num and paidStatus are ints, so they read as 0 when not filled.
         */
        private int num;
        private int paidStatus;

        public String getCourseId() {
            return courseId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getTitleEn() {
            return titleEn;
        }

        public String getTitleCn() {
            return titleCn;
        }

        public String getLevel() {
            return level;
        }

        public int getNum() {
            return num;
        }

        public int getPaidStatus() {
            return paidStatus;
        }
    }
}
