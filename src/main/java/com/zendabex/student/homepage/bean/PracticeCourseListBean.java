/*
 * Wrapper whose result holds a list of practice course entries, each carrying titles, a subtitle,
 * a level, an avatar image, a collection name, counters and a paid status; every field stays null
 * or zero until set.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class PracticeCourseListBean {

    /**
     * Null until set, and the list is stored as the same reference the caller passed in.
     */
    private List<PracticeCourseList> result;

    public List<PracticeCourseList> getResult() {
        return result;
    }

    public void setResult(List<PracticeCourseList> result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so every PracticeCourseList instance is bound to an enclosing
     * PracticeCourseListBean instance and cannot be created without one.
     */
    public  class PracticeCourseList {

        private String avatar;
        private String collectionName;
        private String courseId;
        private String level;
        /**
         * num and paidStatus are ints and read as 0 when never set, so 0 cannot be told apart from
         * an absent value.
         */
        private int num;
        private int paidStatus;
        /**
         * A long, unlike the int counters, and named with an underscore, so its accessors are
         * getPractice_count and setPractice_count rather than camel case.
         */
        private long practice_count;
        private String subtitleEn;
        private String titleCn;
        private String titleEn;

        public String getAvatar() {
            return avatar;
        }

        public String getCollectionName() {
            return collectionName;
        }

        public String getCourseId() {
            return courseId;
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

        public long getPractice_count() {
            return practice_count;
        }

        public String getSubtitleEn() {
            return subtitleEn;
        }

        public String getTitleCn() {
            return titleCn;
        }

        public String getTitleEn() {
            return titleEn;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCollectionName(String collectionName) {
            this.collectionName = collectionName;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setPaidStatus(int paidStatus) {
            this.paidStatus = paidStatus;
        }

        public void setPractice_count(long practice_count) {
            this.practice_count = practice_count;
        }

        public void setSubtitleEn(String subtitleEn) {
            this.subtitleEn = subtitleEn;
        }

        public void setTitleCn(String titleCn) {
            this.titleCn = titleCn;
        }

        public void setTitleEn(String titleEn) {
            this.titleEn = titleEn;
        }
    }
}
