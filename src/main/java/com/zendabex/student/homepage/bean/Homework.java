/*
 * One homework entry: an Action from the message package, type, course names, degree, volume,
 * lesson order, subtitle, times, counts, scores, flags, remaining time and a page range. Setters
 * exist for action, type, courseName, subtitle, createdAt, day, startPage and endPage, so code can
 * build or adjust an entry after loading. The other fields have getters only.
 * HomepageBean.HomeworkInfo holds a list of these.
 */
package com.zendabex.student.homepage.bean;

import com.zendabex.student.message.bean.Action;

public class Homework {
    private Action action;
    private String type;
    private String courseName;
    private String courseNameEn;
    private String degree;
    private String volume;
    private String lessonSort;
    private String subtitle;
    private String createdAt;
    private String endTime;
    private String day;
    /**
     * duration, hwTypeCnt and finishedUser are ints and read as 0 when absent.
     */
    private int duration;
    private int hwTypeCnt;
    private int finishedUser;
    /**
     * score and sorted are doubles, so fractional values are kept.
     */
    private double score;
    private double sorted;
    private boolean finished;
    /**
     * The getter isNew() has the same name as this field; the value defaults to false.
     */
    private boolean isNew;
    /**
     * Uses RemainTime, the same type that HomepageBean.ExamInfo and MessageBeanResult use.
     */
    private RemainTime remain_time;
    /**
     * startPage and endPage stay 0 until their setters are called.
     */
    private int startPage;
    private int endPage;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseNameEn() {
        return courseNameEn;
    }

    public String getDegree() {
        return degree;
    }

    public String getVolume() {
        return volume;
    }

    public String getLessonSort() {
        return lessonSort;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getDuration() {
        return duration;
    }

    public int getHwTypeCnt() {
        return hwTypeCnt;
    }

    public int getFinishedUser() {
        return finishedUser;
    }

    public double getScore() {
        return score;
    }

    public double getSorted() {
        return sorted;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isNew() {
        return isNew;
    }

    public RemainTime getRemain_time() {
        return remain_time;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }
}
