/*
 * Wrapper whose result holds one comment, the dubbing it belongs to as a HomepageBean.Show, a
 * message string and a canJump flag.
 */
package com.zendabex.student.homepage.bean;

import com.zendabex.student.dubbing.bean.CommentBean;

public class SingleCommentBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each Result instance needs an enclosing SingleCommentBean
     * instance.
     */
    public  class Result {

        /**
         * These fields are package-private rather than private, so classes in this package can
         * read them directly as well as through the accessors.
         */
        boolean canJump;
        CommentBean.Comment comment;
        HomepageBean.Show dubbingInfo;
        String msg;

        public boolean isCanJump() {
            return canJump;
        }

        public CommentBean.Comment getComment() {
            return comment;
        }

        public HomepageBean.Show getDubbingInfo() {
            return dubbingInfo;
        }

        public String getMsg() {
            return msg;
        }

        public void setCanJump(boolean canJump) {
            this.canJump = canJump;
        }

        public void setComment(CommentBean.Comment comment) {
            this.comment = comment;
        }

        public void setDubbingInfo(HomepageBean.Show dubbingInfo) {
            this.dubbingInfo = dubbingInfo;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

    }
}
