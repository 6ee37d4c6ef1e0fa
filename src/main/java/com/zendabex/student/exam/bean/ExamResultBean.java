/*
 * Maps an exam-result response under "result": an overall comment and score, end and finished
 * flags, and per-section content reusing the Exam model. The outer class is not Serializable,
 * while the inner Result is.
 */
package com.zendabex.student.exam.bean;

import java.io.Serializable;
import java.util.List;

public class ExamResultBean {
    /**
     * result : {"comment":"00","score":0,"isEnd":true,"isFinished":true,"content":[{"narration":"设置语境","narrationEn":"设置语境","type":"listen_match","typeCn":"听录音， 点选单词","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"listen_choose","typeCn":"听录音， 点选图片","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"look_choose","typeCn":"看单词， 点选图片","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"look_choose","typeCn":"看图片， 选择单词的读音","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEm":"设置语境","type":"look_choose","typeCn":"看图片， 选择单词的含义","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"listen_match","typeCn":"听录音， 选择单词的含义","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"listen_choose","typeCn":"听录音， 写单词","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"read_word","typeCn":"看单词，读单词","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"read_sentence","typeCn":"看句子， 读句子","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"listen_say_sentence","typeCn":"选择最合适的回复" ,"isFinished":true,"score":"score","content":[]}]}
     */

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Result is a non-static inner class, so each instance holds a reference to its enclosing
     * ExamResultBean and needs one to be created.
     */
    public class Result implements Serializable {
        /**
         * comment : 00
         * score : 0
         * isEnd : true
         * isFinished : true
         * content : [{"narration":"设置语境","narrationEn":"设置语境","type":"listen_match","typeCn":"听录音， 点选单词","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"listen_choose","typeCn":"听录音， 点选图片","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"look_choose","typeCn":"看单词， 点选图片","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"look_choose","typeCn":"看图片， 选择单词的读音","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEm":"设置语境","type":"look_choose","typeCn":"看图片， 选择单词的含义","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"listen_match","typeCn":"听录音， 选择单词的含义","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"listen_choose","typeCn":"听录音， 写单词","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"read_word","typeCn":"看单词，读单词","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"read_sentence","typeCn":"看句子， 读句子","isFinished":true,"score":"score","content":[]},{"narration":"设置语境","narrationEn":"设置语境","type":"listen_say_sentence","typeCn":"选择最合适的回复","isFinished":true,"score":"score","content":[]}]
         */

        private String comment;
        /**
         * A double, so a fractional overall score keeps its decimals; the sample shows 0.
         */
        private double score;
        /**
         * The accessors are isEnd()/setEnd() and isFinished()/setFinished(), so bean-style tools
         * see properties "end" and "finished", while tools that read fields see "isEnd" and
         * "isFinished".
         */
        private boolean isEnd;
        private boolean isFinished;
        /**
         * Each section reuses Exam, which declares no score or isFinished field, so per-section
         * values like those in the sample have no place in it; narration, type, typeCn and the
         * nested question list do map.
         */
        private List<Exam> content;

        public String getComment() {
            return comment;
        }

        public List<Exam> getContent() {
            return content;
        }

        public double getScore() {
            return score;
        }

        public boolean isEnd() {
            return isEnd;
        }

        public boolean isFinished() {
            return isFinished;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setContent(List<Exam> content) {
            this.content = content;
        }

        public void setEnd(boolean end) {
            isEnd = end;
        }

        public void setFinished(boolean finished) {
            isFinished = finished;
        }

        public void setScore(double score) {
            this.score = score;
        }
    }
}
