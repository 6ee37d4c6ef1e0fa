/*
 * A plain data holder for learning statistics. The outer object wraps one Result, which holds int
 * counters for words, sentences, tests, practice and homework, plus a list of per-course Course
 * entries. Several counters have a matching counterpart named with "Done" or "learn". No class
 * computes, links or checks these values, so each one is exactly what was last set.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class AnalyzeBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Result and Course are inner classes, so instances need an enclosing AnalyzeBean, for example
     * bean.new Course().
     */
    public class Result {

        /**
         * Every counter is an int that starts at 0, so an unset field cannot be told apart from a
         * real zero.
         */
        private int wordCnt;
        private int sentenceCnt;
        private int learnWordCnt;
        private int learnSentenceCnt;
        /**
         * Each count and its Done counterpart (testCnt and testDoneCnt, praCnt and praDoneCnt,
         * hwCnt and hwDoneCnt) is stored separately. Nothing here keeps the Done value at or below
         * the other.
         */
        private int testCnt;
        private int testDoneCnt;
        private int praCnt;
        private int praDoneCnt;
        private int hwCnt;
        private int hwDoneCnt;
        /**
         * paidCourseCount is set on its own and is not derived from the size of courses, so the
         * two can differ.
         */
        private int paidCourseCount;
        /**
         * courses is null until it is set. The setter stores the list reference and the getter
         * returns that same reference, so changes made through either side are shared.
         */
        private List<Course> courses;

        public int getWordCnt() {
            return wordCnt;
        }

        public int getSentenceCnt() {
            return sentenceCnt;
        }

        public int getLearnWordCnt() {
            return learnWordCnt;
        }

        public int getLearnSentenceCnt() {
            return learnSentenceCnt;
        }

        public int getTestCnt() {
            return testCnt;
        }

        public int getTestDoneCnt() {
            return testDoneCnt;
        }

        public int getPraCnt() {
            return praCnt;
        }

        public int getPraDoneCnt() {
            return praDoneCnt;
        }

        public int getHwCnt() {
            return hwCnt;
        }

        public int getHwDoneCnt() {
            return hwDoneCnt;
        }

        public int getPaidCourseCount() {
            return paidCourseCount;
        }

        public List<Course> getCourses() {
            return courses;
        }

        public void setWordCnt(int wordCnt) {
            this.wordCnt = wordCnt;
        }

        public void setSentenceCnt(int sentenceCnt) {
            this.sentenceCnt = sentenceCnt;
        }

        public void setLearnWordCnt(int learnWordCnt) {
            this.learnWordCnt = learnWordCnt;
        }

        public void setLearnSentenceCnt(int learnSentenceCnt) {
            this.learnSentenceCnt = learnSentenceCnt;
        }

        public void setTestCnt(int testCnt) {
            this.testCnt = testCnt;
        }

        public void setTestDoneCnt(int testDoneCnt) {
            this.testDoneCnt = testDoneCnt;
        }

        public void setPraCnt(int praCnt) {
            this.praCnt = praCnt;
        }

        public void setPraDoneCnt(int praDoneCnt) {
            this.praDoneCnt = praDoneCnt;
        }

        public void setHwCnt(int hwCnt) {
            this.hwCnt = hwCnt;
        }

        public void setHwDoneCnt(int hwDoneCnt) {
            this.hwDoneCnt = hwDoneCnt;
        }

        public void setPaidCourseCount(int paidCourseCount) {
            this.paidCourseCount = paidCourseCount;
        }

        public void setCourses(List<Course> courses) {
            this.courses = courses;
        }


    }

    /**
     * Course holds one course's progress as raw counts, and any percentage is left to the caller.
     * With a totalWords of 0, an int division such as graspWords * 100 / totalWords throws
     * ArithmeticException, so callers must guard against zero.
     */
    public class Course {

        private String courseId;
        private int graspWords;
        private int totalWords;
        private int graspSentence;
        private int totalSentence;
        /**
         * courseName and courseNameEn are two independent name fields, and neither falls back to
         * the other.
         */
        private String courseName;
        private String courseNameEn;

        public String getCourseId() {
            return courseId;
        }

        public int getGraspWords() {
            return graspWords;
        }

        public int getTotalWords() {
            return totalWords;
        }

        public int getGraspSentence() {
            return graspSentence;
        }

        public int getTotalSentence() {
            return totalSentence;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseNameEn() {
            return courseNameEn;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setGraspWords(int graspWords) {
            this.graspWords = graspWords;
        }

        public void setTotalWords(int totalWords) {
            this.totalWords = totalWords;
        }

        public void setGraspSentence(int graspSentence) {
            this.graspSentence = graspSentence;
        }

        public void setTotalSentence(int totalSentence) {
            this.totalSentence = totalSentence;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setCourseNameEn(String courseNameEn) {
            this.courseNameEn = courseNameEn;
        }
    }
}
