/*
 * A plain data holder whose result is a list of DownloadManager entries. Each entry describes one
 * downloadable course by names, image, purchased course id, archive URL, size and an int status.
 * No logic links these fields.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class DownloadManagerBean {


    /**
     * result has package-private access rather than private, so classes in this package can read
     * or replace it directly, bypassing the accessors.
     */
    List<DownloadManager> result;

    public List<DownloadManager> getResult() {
        return result;
    }

    public void setResult(List<DownloadManager> result) {
        this.result = result;
    }

    /**
     * DownloadManager is an inner class, so each entry needs an enclosing DownloadManagerBean.
     */
    public class DownloadManager {

        private String course_img;
        private String course_name;
        private String course_name_en;
        private String purchased_course_id;
        private String zipUrl;
        /**
         * zip_size is a long and is independent of zipUrl, so either can be set without the other.
         */
        private long zip_size;

        /**
         * status is an int that starts at 0, and nothing here limits its range.
         */
        private int status;

        public String getCourse_img() {
            return course_img;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getCourse_name_en() {
            return course_name_en;
        }

        public String getPurchased_course_id() {
            return purchased_course_id;
        }

        public String getZipUrl() {
            return zipUrl;
        }

        public long getZip_size() {
            return zip_size;
        }

        public void setCourse_img(String course_img) {
            this.course_img = course_img;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public void setCourse_name_en(String course_name_en) {
            this.course_name_en = course_name_en;
        }

        public void setPurchased_course_id(String purchased_course_id) {
            this.purchased_course_id = purchased_course_id;
        }

        public void setZipUrl(String zipUrl) {
            this.zipUrl = zipUrl;
        }

        public void setZip_size(long zip_size) {
            this.zip_size = zip_size;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }


}
