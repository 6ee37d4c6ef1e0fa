/*
 * Keeps each user's latest course as a JSON CourseHistory, stored under the user id in the
 * course_history config file, with one entry per user.
 */
package com.zendabex.student.utils;

import android.content.Context;

import com.zendabex.student.homepage.bean.CourseHistory;

/**
 * 每个用户最近学习的课程（首页显示“你正在学习…”）
 */
public class CourseHistoryUtils {

    private static ConfigFileUtils getConfig(Context context) {
        // An absolute path, so getInstance shares one ConfigFileUtils object with any other caller
        // of this file.
        return ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/course_history");
    }

    public static void setHistory(Context context, String userId, String courseImage, String courseId, String courseName, int courseLevel) {
        CourseHistory history = new CourseHistory();
        history.setCourseImage(courseImage);
        history.setCourseId(courseId);
        history.setCourseName(courseName);
        history.setCourseLevel(courseLevel);
        // Replaces any earlier entry for the user, and the file is written before the method
        // returns.
        getConfig(context).edit().putString(userId, GsonUtils.objectToJson(history)).commit();
    }

    public static boolean hasHistory(Context context, String userId) {
        return getConfig(context).contains(userId);
    }

    public static CourseHistory getHistory(Context context, String userId) {
        // Without an entry, the empty default string is what reaches GsonUtils.fromJson;
        // hasHistory tells whether an entry exists.
        return GsonUtils.fromJson(getConfig(context).getString(userId, ""), CourseHistory.class);
    }
}
