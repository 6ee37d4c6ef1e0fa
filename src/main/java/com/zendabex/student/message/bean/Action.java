/*
 * Serializable action attached to a task, carrying ids and names for groups, tasks, courses,
 * dubbing, pages and comments, plus a URL, image, times, share texts and a pushed flag. Most
 * fields are read-only, filled without setters. Only taskBlockId, courseId and the start and end
 * page numbers can be changed afterwards.
 */
package com.zendabex.student.message.bean;

import com.zendabex.student.dubbing.bean.CommentBean;

import java.io.Serializable;

/**
 * Being Serializable lets it travel inside a serialized TaskBean.TaskResult. Serializing it also
 * serializes every non-transient field.
 */
public class Action implements Serializable {
    private String version;
    private String url;
    private String gid;
    private String groupName;
    private String taskId;
    private String taskBlockId;
    private String courseId;
    private String courseName;
    private String dubbingId;
    private String pageId;
    private int page;
    private String img;
    private String commentId;
    /**
     * Serializing an Action that holds a rootComment also serializes that comment, so its type
     * must be Serializable as well.
     */
    private CommentBean.Comment rootComment;
    private String reportTime;
    private String endTime;
    private String shareTitle;
    private String shareContent;
    private boolean pushed;
    private int startPage;
    private int endPage;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getGid() {
        return gid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * TaskFragment prefers this over the task's own taskId when it is non-empty.
     */
    public String getTaskBlockId() {
        return taskBlockId;
    }

    /**
     * One of only four setters: taskBlockId, courseId, startPage and endPage.
     */
    public void setTaskBlockId(String taskBlockId) {
        this.taskBlockId = taskBlockId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDubbingId() {
        return dubbingId;
    }

    public String getPageId() {
        return pageId;
    }

    public int getPage() {
        return page;
    }

    public String getImg() {
        return img;
    }

    public String getCommentId() {
        return commentId;
    }

    public CommentBean.Comment getRootComment() {
        return rootComment;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public boolean isPushed() {
        return pushed;
    }

    /**
     * startPage and endPage can be set here but this class has no getters for them.
     */
    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }
}
