/*
 * Serializable model of one exam section: narration text, a type code with its Chinese label, and
 * the list of questions. Each Question mixes data from the source (prompt, options, audio,
 * paragraph, sentences) with answering state the app updates through setters (choice, finished
 * flag, recording progress).
 */
package com.zendabex.student.exam.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Exam implements Serializable {
    /**
     * narration : 设置语境
     * narrationEn : 设置语境
     * type : listen_choose
     * typeCn : 听录音， 写单词
     * content : [{"audio":"","question":"s_a_d","answers":["ee","ea","ou","ai"],"eva":""},{"audio":"","question":"s_a_d","answers":["ee","ea","ou","ai"],"eva":""},{"audio":"","question":"s_a_d","answers":["ee","ea","ou","ai"],"eva":""},{"audio":"","question":"s_a_d","answers":["ee","ea","ou","ai"],"eva":""}]
     */

    private String narration;
    private String narrationEn;
    /**
     * The type code and typeCn travel together; the sample pairs "listen_choose" with its label.
     */
    private String type;
    private String typeCn;
    /**
     * Question is a static nested class, so it needs no enclosing Exam instance to be created or
     * serialized.
     */
    private List<Question> content;

    public List<Question> getContent() {
        return content;
    }

    public String getNarration() {
        return narration;
    }

    public String getNarrationEn() {
        return narrationEn;
    }

    public String getType() {
        return type;
    }

    public String getTypeCn() {
        return typeCn;
    }

    public void setContent(List<Question> content) {
        this.content = content;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public void setNarrationEn(String narrationEn) {
        this.narrationEn = narrationEn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeCn(String typeCn) {
        this.typeCn = typeCn;
    }

    public static class Question implements Serializable {
        /**
         * audio :
         * question : s_a_d
         * answers : ["ee","ea","ou","ai"]
         * answer :
         * eva :
         * chose :
         * isFinished : false
         */
        private String audio;
        /**
         * question and answer start as "" so their getters return an empty string, not null, until
         * set.
         */
        private String question = "";
        /**
         * Elements are typed Object, so callers must cast each option; the sample holds strings.
         */
        private List<Object> answers;
        private String answer = "";
        private String evaluation;
        /**
         * chose and rightAnswerIndex are ints defaulting to 0 before any setter call.
         */
        private int chose;
        /**
         * The getter and setter are isFinished() and setFinished(), so bean-style tools see a
         * property "finished", while tools that read fields see "isFinished".
         */
        private boolean isFinished;
        private int rightAnswerIndex;

        private String paragraph;//听长段 读段落

        /**
         * A concrete ArrayList of XmlSentence; Exam stays serializable only while XmlSentence and
         * everything it holds are.
         */
        private ArrayList<XmlSentence> sentences;

        //听长段 已经录音的长度
        private double cs;
        //是否录音结束
        private int es;

        //于听长段 录音过程  点击下一题   直接进行评分，不显示下一页
        private int needTransition;

        public String getAnswer() {
            return answer;
        }

        public List<Object> getAnswers() {
            return answers;
        }

        public String getAudio() {
            return audio;
        }

        public int getChose() {
            return chose;
        }

        public double getCs() {
            return cs;
        }

        public int getEs() {
            return es;
        }

        public String getEvaluation() {
            return evaluation;
        }

        public int getNeedTransition() {
            return needTransition;
        }

        public String getParagraph() {
            return paragraph;
        }

        public String getQuestion() {
            return question;
        }

        public int getRightAnswerIndex() {
            return rightAnswerIndex;
        }

        public ArrayList<XmlSentence> getSentences() {
            return sentences;
        }

        public boolean isFinished() {
            return isFinished;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setAnswers(List<Object> answers) {
            this.answers = answers;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public void setChose(int chose) {
            this.chose = chose;
        }

        public void setCs(double cs) {
            this.cs = cs;
        }

        public void setEs(int es) {
            this.es = es;
        }

        public void setEvaluation(String evaluation) {
            this.evaluation = evaluation;
        }

        public void setFinished(boolean finished) {
            isFinished = finished;
        }

        public void setNeedTransition(int needTransition) {
            this.needTransition = needTransition;
        }

        public void setParagraph(String paragraph) {
            this.paragraph = paragraph;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setRightAnswerIndex(int rightAnswerIndex) {
            this.rightAnswerIndex = rightAnswerIndex;
        }

        public void setSentences(ArrayList<XmlSentence> sentences) {
            this.sentences = sentences;
        }
    }

}
