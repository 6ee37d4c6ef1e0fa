/*
 * Profile payload: MineResult holds a User plus class and school names and study figures. The
 * figures for homework, exams, classes, students, studying time and the totals are all Strings, so
 * they must be parsed before any arithmetic. User's level, exp and coin are ints. All fields are
 * read-only; missing strings stay null and missing ints read as 0.
 */
package com.zendabex.student.homepage.bean;

public class MineUserBean {
    private MineResult result;

    public MineResult getResult() {
        return result;
    }

    public static class MineResult {
        /**
         * This User is the nested type defined in this file, not HomepageBean.HomepageUser, and it
         * uses userName instead of nickname.
         */
        private User user;
        private String className;
        private String schoolName;
        private String homework;
        private String exams;
        private String classes;
        private String students;
        private String studyingTime;
        private String totalHomework;
        private String totalWords;
        private String totalSentence;

        public User getUser() {
            return user;
        }

        public String getClassName() {
            return className;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getHomework() {
            return homework;
        }

        public String getExams() {
            return exams;
        }

        public String getClasses() {
            return classes;
        }

        public String getStudents() {
            return students;
        }

        public String getStudyingTime() {
            return studyingTime;
        }

        public String getTotalHomework() {
            return totalHomework;
        }

        public String getTotalWords() {
            return totalWords;
        }

        public String getTotalSentence() {
            return totalSentence;
        }
    }

    /**
     * Holds a name and avatar as strings and level, exp and coin as ints.
     */
    public static class User {
        private String userName;
        private String avatar;
        private int level;
        private int exp;
        private int coin;

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getLevel() {
            return level;
        }

        public int getExp() {
            return exp;
        }

        public int getCoin() {
            return coin;
        }
    }
}
