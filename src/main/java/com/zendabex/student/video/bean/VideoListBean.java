/*
 * Models a course-list response whose result field holds the courses. Each VideoBean carries a
 * course id, Chinese and English names, an image, a paid status, a video, an English subtitle and
 * two cover fields. Only covers and coverList have setters here; the other fields keep their
 * defaults unless filled from outside the class.
 */
package com.zendabex.student.video.bean;

import com.zendabex.student.task.bean.Cover;

import java.util.List;
import java.util.Map;

public class VideoListBean {
    private List<VideoBean> result;

    public List<VideoBean> getResult() {
        return result;
    }

    public static class VideoBean {
        private String courseId;
        private String courseName;
        private String courseNameEn;
        private String img;
        /**
         * VideoListAdapter reads this: 1 opens chapter selection, 0 and 2 lead to activation, and
         * an unset value stays 0.
         */
        private int paidStatus;
        private String video;
        private String subtitle_en;
        private Map<String, String> covers;
        /**
         * Covers are kept both as a string map and as a list; nothing in this class keeps the two
         * in step.
         */
        private List<Cover> coverList;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseNameEn() {
            return courseNameEn;
        }

        public String getImg() {
            return img;
        }

        public int getPaidStatus() {
            return paidStatus;
        }

        public String getVideo() {
            return video;
        }

        public String getSubtitle_en() {
            return subtitle_en;
        }

        public Map<String, String> getCovers() {
            return covers;
        }

        public void setCovers(Map<String, String> covers) {
            this.covers = covers;
        }

        public List<Cover> getCoverList() {
            return coverList;
        }

        public void setCoverList(List<Cover> coverList) {
            this.coverList = coverList;
        }
    }
}
