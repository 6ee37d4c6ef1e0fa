/*
 * Declares one asynchronous call that fetches a course's information as a raw string.
 */
package com.zendabex.student.task.model;

import android.content.Context;

import com.zendabex.student.network.OnRequestListener;

public interface ChapterSelectModel {

    /**
     * 获取课程信息
     */
    void getCourseInfo(Context context, String courseId, OnRequestListener<String> listener);
}
