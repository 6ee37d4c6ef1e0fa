/*
 * Response wrapper for the message list, holding an unread count and the MessageBeanResult
 * entries.
 */
package com.zendabex.student.message.bean;

import com.zendabex.student.homepage.bean.MessageBeanResult;

import java.util.List;

public class MessageBean {
    private MessageResult result;

    public MessageResult getResult() {
        return result;
    }

    public static class MessageResult {
        /**
         * Kept as a String exactly as received.
         */
        private String unread;
        private List<MessageBeanResult> messageList;

        public String getUnread() {
            return unread;
        }

        public List<MessageBeanResult> getMessageList() {
            return messageList;
        }
    }
}
