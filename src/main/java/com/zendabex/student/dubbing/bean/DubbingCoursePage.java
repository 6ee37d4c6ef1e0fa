/*
 * Course page list response: result holds a header image, two counters and the rv list of pages.
 * Each CoursePage carries an id, page number, duration, avatar, cover and video, plus a nested Hot
 * record that groups a dubbing id with user details.
 */
package com.zendabex.student.dubbing.bean;

import java.util.List;

public class DubbingCoursePage {
    private PageResult result;

    public PageResult getResult() {
        return result;
    }

    public static class PageResult {
        private String img;
        private int videoCnt;
        private int count;
        private List<CoursePage> rv;

        public String getImg() {
            return img;
        }

        public int getVideoCnt() {
            return videoCnt;
        }

        public int getCount() {
            return count;
        }

        public List<CoursePage> getRv() {
            return rv;
        }
    }

    /**
     * Int fields read as 0 and object fields as null when not filled, so hot may be null for a
     * page and must be checked.
     */
    public static class CoursePage {
        private String pageId;
        private int page;
        private int duration;
        private String avatar;
        private String cover;
        private String video;
        private Hot hot;

        public String getPageId() {
            return pageId;
        }

        public int getPage() {
            return page;
        }

        public int getDuration() {
            return duration;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCover() {
            return cover;
        }

        public String getVideo() {
            return video;
        }

        public Hot getHot() {
            return hot;
        }
    }

    /**
     * Groups a dubbing id with a user id, nickname and avatar; all four are strings and any of
     * them may be null.
     */
    public static class Hot {
        private String dubbingId;
        private String userId;
        private String nickname;
        private String avatar;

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
    }
}
