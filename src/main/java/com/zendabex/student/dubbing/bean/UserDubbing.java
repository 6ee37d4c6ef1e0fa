/*
 * A user's dubbing page response. result nests a showComment flag, an Info with the user's level,
 * coin and frame plus their like and dubbing totals, and the list of Dub entries, each with ids,
 * page, title, cover, time and view, comment and like counts. Everything is read through getters;
 * only a Dub's two like fields can be changed afterwards.
 */
package com.zendabex.student.dubbing.bean;

import java.util.List;

public class UserDubbing {
    private DubbingResult result;

    public DubbingResult getResult() {
        return result;
    }

    public static class DubbingResult {
        private boolean showComment;
        private Info info;
        private List<Dub> dubs;

        public boolean isShowComment() {
            return showComment;
        }

        public Info getInfo() {
            return info;
        }

        public List<Dub> getDubs() {
            return dubs;
        }
    }

    /**
     * Groups the user's profile values with their dubbing totals; either reference stays null when
     * it was never set.
     */
    public static class Info {
        private User user;
        private Dubbing dubbing;

        public User getUser() {
            return user;
        }

        public Dubbing getDubbing() {
            return dubbing;
        }
    }

    /**
     * frame is kept as a String, as in the user records of the other dubbing beans.
     */
    public static class User {
        private int level;
        private int coin;
        private String frame;

        public int getLevel() {
            return level;
        }

        public int getCoin() {
            return coin;
        }

        public String getFrame() {
            return frame;
        }
    }

    /**
     * Plain int totals, which are 0 when never set.
     */
    public static class Dubbing {
        private int likes;
        private int dubbings;

        public int getLikes() {
            return likes;
        }

        public int getDubbings() {
            return dubbings;
        }
    }

    /**
     * likeCount and likes are separate ints with their own setters, so changing one leaves the
     * other as it was.
     */
    public static class Dub {
        private String dubbingId;
        private String courseId;
        private String pageId;
        private int page;
        private String title;
        private String cover;
        private String time;
        private int views;
        private int comments;
        private int likeCount;
        private int likes;

        public String getDubbingId() {
            return dubbingId;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getPageId() {
            return pageId;
        }

        public int getPage() {
            return page;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getTime() {
            return time;
        }

        public int getViews() {
            return views;
        }

        public int getComments() {
            return comments;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }
    }
}
