/*
 * Read-only pair of a video id and an int like count.
 */
package com.zendabex.student.homepage.bean;

public class PerformanceVideo {
    private String id;
    private int like;

    public String getId() {
        return id;
    }

    public int getLike() {
        return like;
    }
}
