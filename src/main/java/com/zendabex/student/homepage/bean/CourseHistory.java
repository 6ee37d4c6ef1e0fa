/*
 * Mutable course record holding an id, Chinese and English names, an image and a level, each with
 * a getter and a setter. HomepageBean.CourseInfo uses the same field names, but its level is a
 * String while this one is an int. Code that copies values between the two types must convert the
 * level.
 */
package com.zendabex.student.homepage.bean;

public class CourseHistory {
    private String courseId;
    private String courseName;
    private String courseNameEn;
    private String courseImage;
    private int courseLevel;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseNameEn() {
        return courseNameEn;
    }

    public void setCourseNameEn(String courseNameEn) {
        this.courseNameEn = courseNameEn;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public int getCourseLevel() {
        return courseLevel;
    }

    public void setCourseLevel(int courseLevel) {
        this.courseLevel = courseLevel;
    }
}
