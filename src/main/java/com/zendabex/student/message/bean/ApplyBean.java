/*
 * Response wrapper for pending join-class requests, a list of entries each holding a message id,
 * name, message text and avatar URL.
 */
package com.zendabex.student.message.bean;

import java.util.List;

public class ApplyBean {
    private List<ApplyResult> result;

    public List<ApplyResult> getResult() {
        return result;
    }

    /**
     * messageId is the value MessageModel.passJoinApply puts into the request path.
     */
    public static class ApplyResult {
        private String messageId;
        private String name;
        private String message;
        private String avatar_url;

        public String getMessageId() {
            return messageId;
        }

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }

        public String getAvatar_url() {
            return avatar_url;
        }
    }
}
