/*
 * Fetches a course by issuing a GET to the v2 courses endpoint and passes the response string to
 * the listener unparsed.
 */
package com.zendabex.student.task.model;

import android.content.Context;

import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;

public class ChapterSelectModelImp implements ChapterSelectModel {

    /**
     * 获取课程信息/{courseId}
     */
    @Override
    public void getCourseInfo(Context context, String courseId, OnRequestListener<String> listener) {
        // courseId is concatenated into the path as-is, so a null id becomes the literal segment
        // "null".
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/courses/" + courseId, "", listener);
    }
}
