/*
 * One message item with an id, title, content, status, type, creation times, exam and course
 * fields, remaining time, a reply flag and an Action. Because it is Serializable, every
 * non-transient field type, including RemainTime and Action, must be serializable as well, or
 * writing it fails at runtime. setStatus is the only setter, so status is the one field code can
 * change after loading.
 */
package com.zendabex.student.homepage.bean;

import com.zendabex.student.message.bean.Action;

import java.io.Serializable;

public class MessageBeanResult implements Serializable {
    private String messageId;
    private String title;
    private String content;
    private String status;
    private String outType;
    /**
     * msgCreatedAt and createdAt are two separate strings, and neither one is derived from the
     * other.
     */
    private String msgCreatedAt;
    private String createdAt;
    private String subtitle;
    private String examId;
    private String courseName;
    private String courseNameEn;
    private String endTime;
    private RemainTime remain_time;
    private boolean reply;
    private Action action;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOutType() {
        return outType;
    }

    public String getMsgCreatedAt() {
        return msgCreatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExamId() {
        return examId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseNameEn() {
        return courseNameEn;
    }

    public String getEndTime() {
        return endTime;
    }

    public RemainTime getRemain_time() {
        return remain_time;
    }

    public boolean isReply() {
        return reply;
    }

    public Action getAction() {
        return action;
    }
}
