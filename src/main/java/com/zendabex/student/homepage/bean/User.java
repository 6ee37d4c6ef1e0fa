/*
 * Serializable holder of three strings (userId, nickname and avatar) read through getters; nothing
 * here assigns them, so unset ones read as null.
 */
package com.zendabex.student.homepage.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String userId;
    private String nickname;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
