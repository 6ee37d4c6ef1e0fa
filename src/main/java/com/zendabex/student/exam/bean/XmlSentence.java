/*
 * Serializable model of one scored unit of text, holding its content, a type tag, two separate int
 * scores and nested lists of XmlWordContent; Exam.Question keeps a list of these.
 */
package com.zendabex.student.exam.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class XmlSentence implements Serializable {
    private String content;
    //评分
    private int score;
    //类型  sentence ,paragraph word
    private String optType;
    //讯飞评分
    private int iFlyScore;
    /**
     * A list of lists returned and replaced as-is, so changes a caller makes to the returned lists
     * show up in this object.
     */
    private ArrayList<ArrayList<XmlWordContent>> sentences;

    public String getContent() {
        return content;
    }

    public String getOptType() {
        return optType;
    }

    public int getScore() {
        return score;
    }

    public ArrayList<ArrayList<XmlWordContent>> getSentences() {
        return sentences;
    }

    public int getiFlyScore() {
        return iFlyScore;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSentences(ArrayList<ArrayList<XmlWordContent>> sentences) {
        this.sentences = sentences;
    }

    public void setiFlyScore(int iFlyScore) {
        this.iFlyScore = iFlyScore;
    }
}
