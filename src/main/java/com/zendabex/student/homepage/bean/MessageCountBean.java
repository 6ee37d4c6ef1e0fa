/*
 * Wraps one MessageCount result whose int messageCnt is 0 until it is set. MessageCount is an
 * inner class, so it needs an enclosing MessageCountBean.
 */
package com.zendabex.student.homepage.bean;

public class MessageCountBean {

    private MessageCount result;

    public MessageCount getResult() {
        return result;
    }

    public void setResult(MessageCount result) {
        this.result = result;
    }

    public class MessageCount {

        private int messageCnt;

        public int getMessageCnt() {
            return messageCnt;
        }

        public void setMessageCnt(int messageCnt) {
            this.messageCnt = messageCnt;
        }
    }
}
