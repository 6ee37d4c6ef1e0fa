/*
 * Serializable holder for a list of Result entries, each carrying a duration, an sn, a download
 * path, subtitle text, a topic id and an optional Spannable. Only plain getters and setters exist;
 * nothing here computes or checks values.
 */
package com.zendabex.student.task.bean;

import android.text.Spannable;

import java.io.Serializable;
import java.util.List;

public class DubbingBean implements Serializable {
    private List<Result> result;

    /**
     * Result is a non-static inner class, so each instance needs an enclosing DubbingBean to be
     * created and keeps a reference to it, which Java serialization also writes out.
     */
    public class Result implements Serializable {

        private long duration;
        private int sn;
        private String dubbing_info_url; //文件下载路径
        /**
         * Java serialization of a Result needs this field to be null or to hold an object that is
         * itself Serializable.
         */
        private Spannable spannable;

        public String getDubbing_info_url() {
            return dubbing_info_url;
        }

        private String subtitle; //英文字幕文本
        private String topicId;

        public long getDuration() {
            return duration;
        }

        public int getSn() {
            return sn;
        }

        public Spannable getSpannable() {
            return spannable;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setDubbing_info_url(String dubbing_info_url) {
            this.dubbing_info_url = dubbing_info_url;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setSpannable(Spannable spannable) {
            this.spannable = spannable;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }
    }

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

}
