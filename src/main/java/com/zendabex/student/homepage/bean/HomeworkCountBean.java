/*
 * Wraps one CountResult holding a canJump flag, a task block id and a message string. canJump
 * reads as false when absent.
 */
package com.zendabex.student.homepage.bean;

public class HomeworkCountBean {
    private CountResult result;

    public CountResult getResult() {
        return result;
    }

    public static class CountResult {
        private boolean canJump;
        private String taskBlockId;
        private String msg;

        public boolean isCanJump() {
            return canJump;
        }

        public String getTaskBlockId() {
            return taskBlockId;
        }

        public String getMsg() {
            return msg;
        }
    }
}
