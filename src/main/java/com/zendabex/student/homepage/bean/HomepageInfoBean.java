/*
 * Homepage info payload holding banners, course collections, the user and status types from
 * HomepageBean, a message count and a homework flag. Banner and Click are defined here, and
 * HomepageBean's banner list refers to this Banner type. All fields are read-only except
 * Banner.url.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class HomepageInfoBean {
    private HomepageInfoResult result;

    public HomepageInfoResult getResult() {
        return result;
    }

    public static class HomepageInfoResult {
        private List<Banner> banner;
        /**
         * Has the same element type that ClassTypeAdapter takes.
         */
        private List<HomepageCourseBean.Result> collection;
        private HomepageBean.HomepageUser user;
        private HomepageBean.Status status;
        private int messageCnt;
        /**
         * Read through isHomework_mark, which keeps the underscore from the field name.
         */
        private boolean homework_mark;

        public List<Banner> getBanner() {
            return banner;
        }

        public List<HomepageCourseBean.Result> getCollection() {
            return collection;
        }

        public HomepageBean.HomepageUser getUser() {
            return user;
        }

        public HomepageBean.Status getStatus() {
            return status;
        }

        public int getMessageCnt() {
            return messageCnt;
        }

        public boolean isHomework_mark() {
            return homework_mark;
        }

        /**
         * One banner entry with an image url, an action, a version string and an optional Click.
         * setUrl is its only setter, so code can replace the image url after the entry is loaded.
         */
        public static class Banner {
            private String url;
            private String action;
            private String version;
            /**
             * Null when the entry has no click data.
             */
            private Click click;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getAction() {
                return action;
            }

            public String getVersion() {
                return version;
            }

            public Click getClick() {
                return click;
            }
        }

        /**
         * Click target with a type string plus url, title, subtitle and description, all read-only
         * strings.
         */
        public static class Click {
            private String type;
            private String url;
            private String title;
            private String subTitle;
            private String description;

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getSubTitle() {
                return subTitle;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
