/*
 * Homepage course collections: result is a list of named collections, and each one holds a list of
 * HomepageCourse items. Its Result type is what ClassTypeAdapter takes and what HomepageInfoBean's
 * collection list holds. A collection from either payload can therefore be passed to that adapter.
 * All fields are read-only, and absent lists stay null.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class HomepageCourseBean {
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        private String collectionName;
        private List<HomepageCourse> list;

        public String getCollectionName() {
            return collectionName;
        }

        public List<HomepageCourse> getList() {
            return list;
        }
    }

    public static class HomepageCourse {
        private String courseId;
        private String avatar;
        private String titleEn;
        private String titleCn;
        private String level;
        /**
         * num and paidStatus are ints and read as 0 when absent.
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
