/*
 * Serializable pair of a content string and an int score, both settable, so a scored item can be
 * updated in place.
 */
package com.zendabex.student.exam.bean;

import java.io.Serializable;

public class XmlWordContent implements Serializable {
    private String content;
    private int score;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
