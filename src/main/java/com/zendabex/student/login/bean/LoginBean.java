/*
 * Holds a login or password reply: a result with account id, token, mobile and flags, plus a
 * nested profile. It is Serializable so it can travel in an intent extra such as loginBean.
 */
package com.zendabex.student.login.bean;

import java.io.Serializable;

/**
 * There are no setters, so fields are filled only by deserialization; getResult is null when the
 * reply has no result.
 */
public class LoginBean implements Serializable {
    private LoginResult result;

    public LoginResult getResult() {
        return result;
    }

    public static class LoginResult implements Serializable {
        private String userId;
        private String token;
        private String mobile;
        private String toast;
        /**
         * Read by the presenters and SetPasswordActivity to send a new account to the profile
         * page.
         */
        private boolean firstLogin;
        private boolean teacher;
        private UserInfo userInfo;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getMobile() {
            return mobile;
        }

        public String getToast() {
            return toast;
        }

        public boolean isFirstLogin() {
            return firstLogin;
        }

        public boolean isTeacher() {
            return teacher;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    public static class UserInfo implements Serializable {
        private String nickname;
        private String trueName;
        private String avatar;
        /**
         * When false, BindOtherPresenter routes a captcha login to SetPasswordActivity instead of
         * home.
         */
        private boolean password;

        public String getNickname() {
            return nickname;
        }

        public String getTrueName() {
            return trueName;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isPassword() {
            return password;
        }
    }
}
