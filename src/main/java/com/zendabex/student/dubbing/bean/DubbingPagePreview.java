/*
 * Holds a dubbing page preview response: result carries a count, a page video string, a list of
 * recent dubbings and the page's subtitle Sources. Every field is read through a getter and none
 * has a setter, so an instance only carries what it was filled with when built.
 */
package com.zendabex.student.dubbing.bean;

import java.util.List;

public class DubbingPagePreview {
    private PreviewResult result;

    public PreviewResult getResult() {
        return result;
    }

    public static class PreviewResult {
        private int count;
        private String pageVideo;
        /**
         * Holds the Parcelable Source type, so these segments can be put into a Bundle or Intent
         * without conversion.
         */
        private List<Recent> recent;
        private List<Source> sources;

        public int getCount() {
            return count;
        }

        public String getPageVideo() {
            return pageVideo;
        }

        public List<Recent> getRecent() {
            return recent;
        }

        public List<Source> getSources() {
            return sources;
        }
    }

    public static class Recent {
        private String dubbingId;
        private String userId;
        private String nickname;
        private String avatar;
        private String frame;
        private boolean isNew;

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

        public boolean isNew() {
            return isNew;
        }
    }
}
