package com.zendabex.student.task.bean;

import java.util.ArrayList;

/**
 * One practice set: course id, exercise type, question list and a resource id. The constructor
 * sets only the course id and type; resId is set separately.
 */
public class PracticeData {
    private String courseId;
    private String type;
    private ArrayList<QuestionBean> content;
    private int resId;

    public PracticeData(String courseId, String type) {
        this.courseId = courseId;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public ArrayList<QuestionBean> getContent() {
        return content;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
