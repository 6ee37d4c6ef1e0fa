/*
 * Maps an exam-status response under "result": a message, a flag for whether the user may move on,
 * end and finished flags, an end time and a deadline subtitle.
 */
package com.zendabex.student.exam.bean;

public class ExamStatusBean {
    /**
     * result : {"msg":"恭喜你，听录音， 写单词的分数大于1100，点击前往下一关","canJump":true,"isEnd":false,"endTime":1514563200000,"isFinished":false,"subtitle":"截止于2017/12/30 00:00"}
     */

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each Result needs an enclosing ExamStatusBean instance.
     */
    public class Result {
        /**
         * msg : 恭喜你，听录音， 写单词的分数大于1100，点击前往下一关
         * canJump : true
         * isEnd : false
         * endTime : 1514563200000
         * isFinished : false
         * subtitle : 截止于2017/12/30 00:00
         */

        private String msg;
        private boolean canJump;
        private boolean isEnd;
        /**
         * long because the sample value 1514563200000 is larger than an int can hold
         * (2,147,483,647).
         */
        private long endTime;
        private boolean isFinished;
        /**
         * The sample uses the same "截止于" prefix that UnFinishedExamAdapter's fallback rewrites.
         */
        private String subtitle;

        public long getEndTime() {
            return endTime;
        }

        public String getMsg() {
            return msg;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isCanJump() {
            return canJump;
        }

        public boolean isEnd() {
            return isEnd;
        }

        public boolean isFinished() {
            return isFinished;
        }

        public void setCanJump(boolean canJump) {
            this.canJump = canJump;
        }

        public void setEnd(boolean end) {
            isEnd = end;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setFinished(boolean finished) {
            isFinished = finished;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }
}
