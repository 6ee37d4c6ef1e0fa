/*
 * Read-only prize entry with name, rank, time and a new flag, filled without setters.
 */
package com.zendabex.student.medal.bean;

public class PrizeBean {
    private String prize;
    private int rank;
    private long time;
    private boolean isNew;

    public String getPrize() {
        return prize;
    }

    public int getRank() {
        return rank;
    }

    public long getTime() {
        return time;
    }

    public boolean isNew() {
        return isNew;
    }
}
