/*
 * Wrapper whose result is a list of Rank entries, each describing one show with its user, course,
 * dubbing and page identifiers, cover and frame images, a creation time, like and view counts, and
 * like and new flags.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class SchoolShowRankBean {

    private List<Rank> result;

    public List<Rank> getResult() {
        return result;
    }

    public void setResult(List<Rank> result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so every Rank instance is bound to an enclosing SchoolShowRankBean
     * instance.
     */
    public  class Rank {

        private String avatar;
        private String courseId;
        private String courseName;
        private String cover;
        /**
         * Kept as a raw string; nothing here parses it or checks its format.
         */
        private String createdAt;
        private String dubbingId;
        private String frame;
        /**
         * likeCount and likes are two separate int fields, and no setter updates one from the
         * other.
         */
        private int likeCount;
        private int likes;
        private String nickname;
        private int page;
        private String pageId;
        private String userId;
        /**
         * An int that reads as 0 when never set.
         */
        private int views;
        /**
         * The field is named isLike but its accessors are isLike and setLike, so bean-style
         * property lookup sees a property called like, while anything reading fields directly sees
         * isLike.
         */
        private boolean isLike;
        /**
         * Same pattern as isLike; the setter parameter is named aNew because new is a reserved
         * word in Java.
         */
        private boolean isNew;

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

        public String getCreatedAt() {
            return createdAt;
        }

        public String getDubbingId() {
            return dubbingId;
        }

        public String getFrame() {
            return frame;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getLikes() {
            return likes;
        }

        public String getNickname() {
            return nickname;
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

        public int getViews() {
            return views;
        }

        public boolean isLike() {
            return isLike;
        }

        public boolean isNew() {
            return isNew;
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

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setDubbingId(String dubbingId) {
            this.dubbingId = dubbingId;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public void setLike(boolean like) {
            isLike = like;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public void setNew(boolean aNew) {
            isNew = aNew;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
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

        public void setViews(int views) {
            this.views = views;
        }
    }
}
