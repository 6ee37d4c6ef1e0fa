package com.zendabex.student.task.view;

import com.zendabex.student.task.bean.CourseDetailBean;

/**
 * Callback through which a screen receives a course's details.
 */
public interface ChapterSelectView {

    /**
     * 显示课程信息
     */
    void setCourseInfo(CourseDetailBean bean);
}
