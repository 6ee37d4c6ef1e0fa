/*
 * Wrapper whose result holds a list of lessons, each giving sentence and word totals, the learned
 * counts for both, a lesson id, a page and a sort value.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class StudyStatusBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Result and Lesson are sibling non-static inner classes of StudyStatusBean; Lesson is not
     * nested inside Result.
     */
    public  class Result {
        private List<Lesson> lessonList;

        public List<Lesson> getLessonList() {
            return lessonList;
        }

        public void setLessonList(List<Lesson> lessonList) {
            this.lessonList = lessonList;
        }
    }

    public  class Lesson {

        /**
         * The learned counts sit beside the totals sentCnt and wordCnt, and nothing here keeps a
         * learned count at or below its total. A progress ratio such as 3 learned of 12 sentences
         * gives 25 percent, but a total of 0 needs a guard before dividing.
         */
        private int learnedSentCnt;
        private int learnedWordCnt;
        private String lessonId;
        /**
         * page is a String here, not an int.
         */
        private String page;
        private int sentCnt;
        /**
         * Holds a sort value only; nothing here reorders the list, which keeps the order it was
         * given.
         */
        private int sort;
        private int wordCnt;

        public int getLearnedSentCnt() {
            return learnedSentCnt;
        }

        public int getLearnedWordCnt() {
            return learnedWordCnt;
        }

        public String getLessonId() {
            return lessonId;
        }

        public String getPage() {
            return page;
        }

        public int getSentCnt() {
            return sentCnt;
        }

        public int getSort() {
            return sort;
        }

        public int getWordCnt() {
            return wordCnt;
        }

        public void setLearnedSentCnt(int learnedSentCnt) {
            this.learnedSentCnt = learnedSentCnt;
        }

        public void setLearnedWordCnt(int learnedWordCnt) {
            this.learnedWordCnt = learnedWordCnt;
        }

        public void setLessonId(String lessonId) {
            this.lessonId = lessonId;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setSentCnt(int sentCnt) {
            this.sentCnt = sentCnt;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setWordCnt(int wordCnt) {
            this.wordCnt = wordCnt;
        }
    }
}
