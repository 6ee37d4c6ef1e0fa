package com.zendabex.student.task.bean;

/**
 * Recitation result for one passage: its text and score, plus paths to an XML file and a WAV file.
 */
public class ReciteHomeworkBean {
    private String content;
    private int score;
    private String xmlPath;
    private String wavPath;

    public void setContent(String content) {
        this.content = content;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public String getWavPath() {
        return wavPath;
    }
}
