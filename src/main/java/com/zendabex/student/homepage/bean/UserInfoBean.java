/*
 * Wraps a UserInfo under result, holding profile text fields, a long birthday and an int location.
 * Nothing here assigns any field, so unset strings read as null and unset numbers as 0.
 */
package com.zendabex.student.homepage.bean;

public class UserInfoBean {
    private UserInfo result;

    public UserInfo getResult() {
        return result;
    }

    public static class UserInfo {
        private String nickname;
        private String trueName;
        private String avatar;
        private String gender;
        private long birthday;
        /**
         * location is an int, not text, so it reads 0 when absent rather than null.
         */
        private int location;

        public String getNickname() {
            return nickname;
        }

        public String getTrueName() {
            return trueName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }

        public long getBirthday() {
            return birthday;
        }

        public int getLocation() {
            return location;
        }
    }
}
