package com.zendabex.student.task.model;

import android.content.Context;

import com.zendabex.student.network.OnRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务相关接口
 */

public interface TaskModel {

    /**
     * 提交闯关任务
     */
    void commitHomework(Context context, String type, int score, String taskId, Object content, List<String> beans, List<String> paths, OnRequestListener<String> listener, int time);

    /**
     * 提交闯关任务
     */
    void commitOtherHomework(Context context, String type, int score, String taskId, Object content, List<String> names, List<String> paths, OnRequestListener<String> listener, int costTime);

    /**
     * 提交练习接口
     */
    void commitPractice(Context context,String type,int score,String courseId,ArrayList<Integer> pages,boolean isGui,boolean isEva,Object content,List<String> names,List<String> paths,OnRequestListener<String> listener);
}
