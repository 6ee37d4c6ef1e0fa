/*
 * Comment list response: result carries a showComment flag and a list of Comment entries. Each
 * Comment holds its author, a second user record in reply, text or voice content, a creation time
 * and counters. likes and like are the only mutable fields, so a like toggle can update an entry
 * in place. Comment and its nested user types are Serializable, so a comment can travel in an
 * Intent or Bundle.
 */
package com.zendabex.student.dubbing.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBean {
    private CommentResult result;

    public CommentResult getResult() {
        return result;
    }

    public static class CommentResult {
        private boolean showComment;
        private List<Comment> commentList;

        public boolean isShowComment() {
            return showComment;
        }

        public List<Comment> getCommentList() {
            return commentList;
        }
    }

    /**
     * Serialization works because every field type it holds (String, primitives, CommentUserInfo
     * and LastComment) is itself Serializable.
     */
    public static class Comment implements Serializable {
        private String commentId;
        private CommentUserInfo uInfo;
        private CommentUserInfo reply;
        private String content;
        private String voice;
        private int voiceDuration;
        private String createdAt;
        private int likes;
        private boolean like;
        private int comments;
        private boolean canComment;
        private LastComment lastComment;

        public String getCommentId() {
            return commentId;
        }

        public CommentUserInfo getuInfo() {
            return uInfo;
        }

        public CommentUserInfo getReply() {
            return reply;
        }

        public String getContent() {
            return content;
        }

        public String getVoice() {
            return voice;
        }

        public int getVoiceDuration() {
            return voiceDuration;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getLikes() {
            return likes;
        }

        /**
         * The two setters are independent: changing like does not adjust likes, so a toggle must
         * update both.
         */
        public void setLikes(int likes) {
            this.likes = likes;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public int getComments() {
            return comments;
        }

        public boolean isCanComment() {
            return canComment;
        }

        public LastComment getLastComment() {
            return lastComment;
        }
    }

    public static class CommentUserInfo implements Serializable {
        private String userId;
        private String nickname;
        private String avatar;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Keeps only a single user string for the last comment.
     */
    public static class LastComment implements Serializable {
        private String user;

        public String getUser() {
            return user;
        }
    }
}
