/*
 * A plain data holder for a course download description with three levels. The outer object wraps
 * one Result, which holds course, status and archive fields and a source list of DownloadSource
 * entries. Each DownloadSource carries its own list of DownLoadInfo items. No class validates or
 * links these values, and each getter returns exactly what was set.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class DownloadDetail {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Result, DownloadSource and DownLoadInfo are inner classes, so each needs an enclosing
     * DownloadDetail instance.
     */
    public class Result {

        private String course;
        private String info;
        /**
         * status is a String here, whereas DownloadManagerBean.DownloadManager keeps its status as
         * an int. Nothing converts between the two.
         */
        private String status;
        private String course_download_url;
        /**
         * zip_size is a long, so values above the int limit of about 2.1 billion fit. Its unit is
         * not fixed in this class.
         */
        private long zip_size;
        /**
         * source is null until it is set, and the getter returns the stored list itself rather
         * than a copy.
         */
        private List<DownloadSource> source;

        public String getCourse() {
            return course;
        }

        public String getInfo() {
            return info;
        }

        public List<DownloadSource> getSource() {
            return source;
        }

        public String getStatus() {
            return status;
        }

        public String getCourse_download_url() {
            return course_download_url;
        }

        public long getZip_size() {
            return zip_size;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setSource(List<DownloadSource> source) {
            this.source = source;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCourse_download_url(String course_download_url) {
            this.course_download_url = course_download_url;
        }

        public void setZip_size(long zip_size) {
            this.zip_size = zip_size;
        }


    }

    /**
     * Each DownloadSource ties a page_id to a page_video string and to a nested list of
     * DownLoadInfo entries.
     */
    public class DownloadSource {

        private String page_id;
        private String page_video;
        private List<DownLoadInfo> download_info_video;

        public List<DownLoadInfo> getDownload_info_video() {
            return download_info_video;
        }

        public String getPage_id() {
            return page_id;
        }

        public String getPage_video() {
            return page_video;
        }

        public void setDownload_info_video(List<DownLoadInfo> download_info_video) {
            this.download_info_video = download_info_video;
        }

        public void setPage_id(String page_id) {
            this.page_id = page_id;
        }

        public void setPage_video(String page_video) {
            this.page_video = page_video;
        }


    }

    /**
     * DownLoadInfo pairs an int sn with a dubbing_info_video string. Nothing here sorts entries by
     * sn, so their order is whatever order the list was given in.
     */
    public class DownLoadInfo {

        private int sn;
        private String dubbing_info_video;

        public String getDubbing_info_video() {
            return dubbing_info_video;
        }

        public int getSn() {
            return sn;
        }

        public void setDubbing_info_video(String dubbing_info_video) {
            this.dubbing_info_video = dubbing_info_video;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }
    }


}
