/*
 * Carries the text of a homework notice card. It is Serializable so it can travel as an intent
 * extra, which HomeWorkNoticeActivity reads under "data" and shows one field per view. Each field
 * has a getter and a setter, so a sender fills it before putting it into the intent.
 */
package com.zendabex.student.homework.bean;

import java.io.Serializable;

public class HomeworkNoticeBean implements Serializable {
    private String courseAvatar;
    private String courseName;
    /**
     * page is text, not a number, so a sender formats any page range into it before setting it.
     */
    private String page;
    private String teacherName;
    private String className;
    /**
     * createTime and endTime are already-formatted strings; the card shows them unchanged.
     */
    private String createTime;
    private String endTime;
    private String type;
    /**
     * count is a String on purpose: passing an int to TextView.setText would be taken as a string
     * resource id, while this text is shown as given.
     */
    private String count;

    public String getCourseAvatar() {
        return courseAvatar;
    }

    /**
     * Setters do no checks, so a null value shows as an empty view on the card.
     */
    public void setCourseAvatar(String courseAvatar) {
        this.courseAvatar = courseAvatar;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
