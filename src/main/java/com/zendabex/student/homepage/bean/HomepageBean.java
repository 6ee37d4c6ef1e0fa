/*
 * Homepage payload whose single HomepageResult groups the user, banners, homework, courses,
 * dubbing, exams, two show lists and several flags, each in its own nested type. All fields are
 * read-only, and each getter returns the raw value. Any part that was not filled stays null for
 * objects, lists and strings, 0 for numbers and false for booleans. The banner list uses
 * HomepageInfoBean's Banner type, and HomepageInfoBean uses HomepageUser and Status from this
 * file, so the two beans depend on each other.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class HomepageBean {
    private HomepageResult result;

    public HomepageResult getResult() {
        return result;
    }

    public static class HomepageResult {
        /**
         * Stored as an int rather than a boolean, and its getter keeps the underscore from the
         * field name.
         */
        private int receive_weekly_report;
        /**
         * Uses HomepageInfoBean's Banner type, so banners in both payloads have the same shape.
         */
        private List<HomepageInfoBean.HomepageInfoResult.Banner> banner;
        private HomepageUser user;
        private HomeworkInfo homework;
        private Courses course;
        private DubbingInfo dubbing;
        private ExamList exam;
        /**
         * schoolShow and show have the same Show element type and differ only in their key.
         */
        private List<Show> schoolShow;
        private List<Show> show;
        private int errorReport;
        private Status status;
        /**
         * Read through isLinkIsPop, the boolean getter form of this field name.
         */
        private boolean linkIsPop;

        public int getReceive_weekly_report() {
            return receive_weekly_report;
        }

        public List<HomepageInfoBean.HomepageInfoResult.Banner> getBanner() {
            return banner;
        }

        public HomepageUser getUser() {
            return user;
        }

        public HomeworkInfo getHomework() {
            return homework;
        }

        public Courses getCourse() {
            return course;
        }

        public DubbingInfo getDubbing() {
            return dubbing;
        }

        public ExamList getExam() {
            return exam;
        }

        public List<Show> getSchoolShow() {
            return schoolShow;
        }

        public List<Show> getShow() {
            return show;
        }

        public int getErrorReport() {
            return errorReport;
        }

        public Status getStatus() {
            return status;
        }

        public boolean isLinkIsPop() {
            return linkIsPop;
        }
    }

    /**
     * User summary shared with HomepageInfoBean.HomepageInfoResult. percent is a double, so
     * fractional values are kept.
     */
    public static class HomepageUser {
        private String nickname;
        private String avatar;
        private String frame;
        private int level;
        private int coin;
        private double percent;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getFrame() {
            return frame;
        }

        public int getLevel() {
            return level;
        }

        public int getCoin() {
            return coin;
        }

        public double getPercent() {
            return percent;
        }
    }

    /**
     * Holds one flag, password, which defaults to false; it is also used by HomepageInfoBean.
     */
    public static class Status {
        private boolean password;

        public boolean isPassword() {
            return password;
        }
    }

    /**
     * Homework block: whether the user has joined a group, a total, and the homework items.
     */
    public static class HomeworkInfo {
        private boolean joinedGroup;
        private int total;
        /**
         * The elements are Homework objects even though the list field is named action; each
         * Homework also has its own action field of type Action.
         */
        private List<Homework> action;

        public boolean isJoinedGroup() {
            return joinedGroup;
        }

        public int getTotal() {
            return total;
        }

        public List<Homework> getAction() {
            return action;
        }
    }

    /**
     * Holds a paid-course count and one CourseInfo, which is null when absent.
     */
    public static class Courses {
        private int paidCourseCount;
        private CourseInfo courseInfo;

        public int getPaidCourseCount() {
            return paidCourseCount;
        }

        public CourseInfo getCourseInfo() {
            return courseInfo;
        }
    }

    public static class CourseInfo {
        private String courseId;
        private String courseName;
        private String courseNameEn;
        private String courseImage;
        /**
         * courseLevel is a String here, whereas CourseHistory stores the level as an int.
         */
        private String courseLevel;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseNameEn() {
            return courseNameEn;
        }

        public String getCourseImage() {
            return courseImage;
        }

        public String getCourseLevel() {
            return courseLevel;
        }
    }

    /**
     * count is a separate field from the info list, and nothing here ties it to the list's size.
     */
    public static class DubbingInfo {
        private int count;
        private List<Info> info;

        public int getCount() {
            return count;
        }

        public List<Info> getInfo() {
            return info;
        }
    }

    /**
     * Dubbing summary item with ids, page, course name, image, likes and views, but no author
     * fields, unlike Show.
     */
    public static class Info {
        private String dubbingId;
        private String courseId;
        private String pageId;
        private int page;
        private String courseName;
        private String courseImage;
        private int likes;
        private int views;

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

        public String getCourseName() {
            return courseName;
        }

        public String getCourseImage() {
            return courseImage;
        }

        public int getLikes() {
            return likes;
        }

        public int getViews() {
            return views;
        }
    }

    /**
     * examCnt and examList are separate fields, and nothing links the count to the list's size.
     */
    public static class ExamList {
        private int examCnt;
        private List<ExamInfo> examList;

        public int getExamCnt() {
            return examCnt;
        }

        public List<ExamInfo> getExamList() {
            return examList;
        }
    }

    /**
     * Exam entry with course names, avatar, subtitle, times, a double sort value, a finished-user
     * count, the remaining time and a day string.
     */
    public static class ExamInfo {
        private String examId;
        private String courseName;
        private String courseNameEn;
        private String courseAvatar;
        private String subtitle;
        private String createdAt;
        private String endTime;
        private double sorted;
        private int finishedUser;
        /**
         * Uses RemainTime, the same type that Homework and MessageBeanResult use.
         */
        private RemainTime remain_time;
        private String day;

        public String getExamId() {
            return examId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseNameEn() {
            return courseNameEn;
        }

        public String getCourseAvatar() {
            return courseAvatar;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getEndTime() {
            return endTime;
        }

        public double getSorted() {
            return sorted;
        }

        public int getFinishedUser() {
            return finishedUser;
        }

        public RemainTime getRemain_time() {
            return remain_time;
        }

        public String getDay() {
            return day;
        }

        /**
         * This is the only setter in HomepageBean, so day is the one value code can fill in after
         * parsing.
         */
        public void setDay(String day) {
            this.day = day;
        }
    }

    /**
     * One dubbing work with its ids, page, author id, nickname and avatar, course name and image,
     * like and view counts, creation time and reply flag.
     */
    public static class Show {
        private String dubbingId;
        private String courseId;
        private String pageId;
        private int page;
        private String userId;
        private String nickname;
        private String userAvatar;
        private String courseName;
        private String courseImage;
        private int likes;
        private int views;
        private String createdAt;
        private boolean reply;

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

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCourseImage() {
            return courseImage;
        }

        public int getLikes() {
            return likes;
        }

        public int getViews() {
            return views;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public boolean isReply() {
            return reply;
        }
    }
}
