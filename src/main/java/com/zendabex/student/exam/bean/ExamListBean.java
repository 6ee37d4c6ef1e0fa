/*
 * Maps an exam-list response whose payload sits under "result": a count and a list of
 * HomepageBean.ExamInfo, the same type the finished and unfinished exam adapters render.
 */
package com.zendabex.student.exam.bean;

import com.zendabex.student.homepage.bean.HomepageBean;

import java.util.List;

public class ExamListBean {
    /**
     * result : {"examCnt":2,"examList":[{"courseNo":"promotion1_Unit_1","typeCn":"听录音， 写单词","type":"listen_choose","roomId":"0","world":0,"li":0,"unit":0,"courseNameEn":"Unit 1","courseNameCn":"推广1第一课","className":"推广1 1班","liveType":0,"retryTime":2,"endTime":"2018/06/30 22:22","idx":0,"isDiv":3,"roomUserId":"","examId":"16","examNo":"track1_Unit_1","courseConfigId":"3","courseCode":"first1_00","className":"推广1 1班","subtitle":"截止于2017/06/20 22:22"}]}
     */

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Result is a non-static inner class, so creating one needs an enclosing ExamListBean
     * instance.
     */
    public class Result {
        /**
         * examCnt : 2
         * examList : [{"courseNo":"promotion1_Unit_1","typeCn":"听录音， 写单词","type":"listen_choose","roomId":"0","world":0,"li":0,"unit":0,"courseNameEn":"Unit 1","courseNameCn":"推广1第一课","className":"推广1 1班","liveType":0,"retryTime":2,"endTime":"2018/06/30 22:22","idx":0,"isDiv":3,"roomUserId":"","examId":"16","examNo":"track1_Unit_1","courseConfigId":"3","courseCode":"first1_00","className":"推广1 1班","subtitle":"截止于2017/06/20 22:22"}]
         */

        private int examCnt;
        /**
         * The sample has examCnt 2 but only one entry, so examCnt is not guaranteed to equal
         * examList.size().
         */
        private List<HomepageBean.ExamInfo> examList;

        public int getExamCnt() {
            return examCnt;
        }

        public List<HomepageBean.ExamInfo> getExamList() {
            return examList;
        }

        public void setExamCnt(int examCnt) {
            this.examCnt = examCnt;
        }

        public void setExamList(List<HomepageBean.ExamInfo> examList) {
            this.examList = examList;
        }
    }
}
