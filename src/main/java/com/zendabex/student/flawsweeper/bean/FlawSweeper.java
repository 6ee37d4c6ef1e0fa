/*
 * Holds one record's fields as strings and carries them between Android components through a
 * Parcel. Every field has a plain getter and setter. Three getters, for degree, lesson sort and
 * volume, turn null into an empty string, while the others can return null. writeToParcel and the
 * Parcel constructor must handle the twelve strings in the same order, because the Parcel stores
 * values by position, not by name.
 */
package com.zendabex.student.flawsweeper.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FlawSweeper implements Parcelable {

    /**
     * All twelve fields are Strings, including those holding counts and times such as topicCount
     * and costTime, so no numeric parsing happens here.
     */
    private String day;
    private String costTime;
    private String courseName;
    private String courseNameEn;
    private String createdAt;
    private String degree;
    private String lessonSort;
    private String volume;
    private String objType;
    private String subType;
    private String topicCount;
    private String errorBookId;

    public String getCostTime() {
        return costTime;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseNameEn() {
        return courseNameEn;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDay() {
        return day;
    }

    public String getDegree() {
        // A null degree comes back as "", so callers can concatenate or compare without a null
        // check; the other fields' getters return null as stored.
        return degree==null?"":degree;
    }

    public String getErrorBookId() {
        return errorBookId;
    }

    public String getLessonSort() {
        // Same null-to-empty rule as getDegree: an unset lessonSort reads as "".
        return lessonSort==null?"":lessonSort;
    }

    public String getObjType() {
        return objType;
    }

    public String getSubType() {
        return subType;
    }

    public String getTopicCount() {
        return topicCount;
    }

    public String getVolume() {
        // An unset volume reads as "" rather than null.
        return volume==null?"":volume;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseNameEn(String courseNameEn) {
        this.courseNameEn = courseNameEn;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setErrorBookId(String errorBookId) {
        this.errorBookId = errorBookId;
    }

    public void setLessonSort(String lessonSort) {
        this.lessonSort = lessonSort;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public FlawSweeper() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objType);
        dest.writeString(this.courseName);
        dest.writeString(this.courseNameEn);
        dest.writeString(this.subType);
        dest.writeString(this.degree);
        dest.writeString(this.lessonSort);
        dest.writeString(this.volume);
        dest.writeString(this.costTime);
        dest.writeString(this.createdAt);
        dest.writeString(this.topicCount);
        dest.writeString(this.errorBookId);
        dest.writeString(this.day);
    }

    /**
     * Reads the twelve strings in exactly the order writeToParcel wrote them; swapping any two
     * lines here or there would silently put values into the wrong fields, since all are Strings
     * and no type check catches it.
     */
    protected FlawSweeper(Parcel in) {
        this.objType = in.readString();
        this.courseName = in.readString();
        this.courseNameEn = in.readString();
        this.subType = in.readString();
        this.degree = in.readString();
        this.lessonSort = in.readString();
        this.volume = in.readString();
        this.costTime = in.readString();
        this.createdAt = in.readString();
        this.topicCount= in.readString();
        this.errorBookId= in.readString();
        this.day = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android calls createFromParcel to rebuild an instance
     * and newArray to size typed arrays.
     */
    public static final Parcelable.Creator<FlawSweeper> CREATOR = new Parcelable.Creator<FlawSweeper>() {
        @Override
        public FlawSweeper createFromParcel(Parcel source) {
            return new FlawSweeper(source);
        }

        @Override
        public FlawSweeper[] newArray(int size) {
            return new FlawSweeper[size];
        }
    };
}
