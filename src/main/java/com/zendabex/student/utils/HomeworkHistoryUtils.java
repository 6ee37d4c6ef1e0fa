/*
 * Saves unsubmitted homework answers as a JSON array of QuestionBean under the task id, in a
 * dedicated "homework_history" config file, so answering can resume later. getHistory reads that
 * array back into a list, and clear drops every saved task at once.
 */
package com.zendabex.student.utils;

import android.content.Context;

import com.zendabex.student.task.bean.QuestionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 未提交的作业答题记录（按作业 taskId 保存），用于继续答题
 */
public class HomeworkHistoryUtils {

    private static ConfigFileUtils getConfig(Context context) {
        return ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/homework_history");
    }

    public static void addHistory(Context context, String taskId, List<QuestionBean> datas) {
        getConfig(context).edit().putString(taskId, GsonUtils.objectToJson(datas)).commit();
    }

    public static boolean hasHistory(Context context, String taskId) {
        // True once addHistory has run for this id, even if the saved list was empty.
        return getConfig(context).contains(taskId);
    }

    public static ArrayList<QuestionBean> getHistory(Context context, String taskId) {
        // A missing key reads as "[]", so the result is an empty list rather than null.
        return GsonUtils.fromJsonArray(getConfig(context).getString(taskId, "[]"), QuestionBean.class);
    }

    public static void clear(Context context) {
        getConfig(context).edit().clear().commit();
    }
}
