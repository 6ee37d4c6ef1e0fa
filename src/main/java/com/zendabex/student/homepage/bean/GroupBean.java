/*
 * Wraps a list of class groups under result. Each GroupInfo carries ids, names, an invite code, a
 * status and a creation time as strings, plus groupAmount as an int. All fields are read-only, so
 * a missing key leaves a string null and groupAmount 0.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class GroupBean {
    private List<GroupInfo> result;

    /**
     * Returns null, not an empty list, when nothing filled result.
     */
    public List<GroupInfo> getResult() {
        return result;
    }

    public static class GroupInfo {
        private String groupId;
        private String groupName;
        private String orgName;
        private String teacherName;
        private String inviteCode;
        private String status;
        private String createdAt;
        private int groupAmount;

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getStatus() {
            return status;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getGroupAmount() {
            return groupAmount;
        }
    }
}
