/*
 * Detail of one user dubbing: result holds the author's profile fields, creation time, video, view
 * and like data, paid status, comment count and flags, an optional ScoreMsg and the Source
 * segments of the dubbing. Only likeCount and likes have setters.
 */
package com.zendabex.student.dubbing.bean;

import java.util.List;

public class UserDubbingDetail {
    private DetailResult result;

    public DetailResult getResult() {
        return result;
    }

    public static class DetailResult {
        private String userId;
        private String nickname;
        private String avatar;
        private String frame;
        private String createdAt;
        private String video;
        /**
         * views and likes are Strings while likeCount and comments are ints, so only the int
         * fields can be used in arithmetic directly.
         */
        private String views;
        private int paidStatus;
        private int likeCount;
        private String likes;
        private int comments;
        /**
         * canComment and dubbingIsTeacher are false when never set, like every boolean field here.
         */
        private boolean canComment;
        private boolean dubbingIsTeacher;
        private ScoreMsg scoreMsg;
        /**
         * Parcelable Source items, so this list can be handed to another component without
         * conversion.
         */
        private List<Source> sources;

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

        public String getVideo() {
            return video;
        }

        public String getViews() {
            return views;
        }

        public int getPaidStatus() {
            return paidStatus;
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

        public int getComments() {
            return comments;
        }

        public boolean isCanComment() {
            return canComment;
        }

        public boolean isDubbingIsTeacher() {
            return dubbingIsTeacher;
        }

        public ScoreMsg getScoreMsg() {
            return scoreMsg;
        }

        public List<Source> getSources() {
            return sources;
        }
    }

    /**
     * Keeps the score as a String, so callers must parse it before any numeric comparison.
     */
    public static class ScoreMsg {
        private String score;

        public String getScore() {
            return score;
        }
    }
}
