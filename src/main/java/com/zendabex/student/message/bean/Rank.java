/*
 * Read-only ranking entry with user name, avatar, score and submission time, all held as strings.
 */
package com.zendabex.student.message.bean;

public class Rank {
    private String userName;
    private String avatar;
    private String score;
    private String submitAt;

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getScore() {
        return score;
    }

    public String getSubmitAt() {
        return submitAt;
    }
}
