/*
 * Wrapper whose result is a single object describing a show cover: user, organisation, course,
 * dubbing and page identifiers, a nickname, an avatar, a cover image and a like value.
 */
package com.zendabex.student.homepage.bean;

public class SchoolShowCoverBean {

    /**
     * Null until set, so callers of getResult must handle the case where no cover was filled in.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each Result instance needs an enclosing SchoolShowCoverBean
     * instance to exist.
     */
    public  class Result {

        /**
         * An int that defaults to 0 when never set.
         */
        private int addLike;
        private String avatar;
        private String courseId;
        private String courseName;
        private String cover;
        private String dubbingId;
        private String nickname;
        private String orgName;
        /**
         * page is an int while pageId is a string; the two are stored independently and nothing
         * here keeps them consistent.
         */
        private int page;
        private String pageId;
        private String userId;

        public int getAddLike() {
            return addLike;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCover() {
            return cover;
        }

        public String getDubbingId() {
            return dubbingId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOrgName() {
            return orgName;
        }

        public int getPage() {
            return page;
        }

        public String getPageId() {
            return pageId;
        }

        public String getUserId() {
            return userId;
        }

        public void setAddLike(int addLike) {
            this.addLike = addLike;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDubbingId(String dubbingId) {
            this.dubbingId = dubbingId;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
