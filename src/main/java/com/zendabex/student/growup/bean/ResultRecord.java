/*
 * Serializable pair of a date string and an int score with plain getters and setters; score is 0
 * and date null until set.
 */
package com.zendabex.student.growup.bean;

import java.io.Serializable;

public class ResultRecord implements Serializable {
    private String date;
    private int score;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
