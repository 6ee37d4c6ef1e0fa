/*
 * Ranking response for a page: result is a list of Rank rows, each with dubbing and user ids,
 * profile fields, creation time and like and view data. Only the two like fields have setters, so
 * they are the only values a caller can change on a row after it is built.
 */
package com.zendabex.student.dubbing.bean;

import java.util.List;

public class PageRank {
    private List<Rank> result;

    public List<Rank> getResult() {
        return result;
    }

    public static class Rank {
        private String dubbingId;
        private String userId;
        private String nickname;
        private String avatar;
        private String frame;
        private String createdAt;
        /**
         * The like state is kept twice, as int likeCount and String likes; setting one does not
         * touch the other.
         */
        private int likeCount;
        private String likes;
        private String views;

        public String getDubbingId() {
            return dubbingId;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getFrame() {
            return frame;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public String getLikes() {
            return likes;
        }

        public void setLikes(String likes) {
            this.likes = likes;
        }

        public String getViews() {
            return views;
        }
    }
}
