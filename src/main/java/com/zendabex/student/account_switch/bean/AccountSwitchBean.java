/*
 * Response holder for account switching: a result list whose entries each carry an avatar, a
 * remark name and a mobile number, all read through getters only.
 */
package com.zendabex.student.account_switch.bean;

import java.util.List;

public class AccountSwitchBean {
    private List<RV> result;

    public List<RV> getResult() {
        return result;
    }

    public static class RV {
        private String avatar;
        private String remarkName;
        private String mobile;

        public String getAvatar() {
            return avatar;
        }

        public String getRemarkName() {
            return remarkName;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
