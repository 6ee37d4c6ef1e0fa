/*
 * Abstract MyBaseAdapter base for QuestionBean rows, and HomeworkMatchAdapter extends it. It only
 * forwards the constructor arguments.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;

import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.task.bean.QuestionBean;

import java.util.List;

public abstract class HomeworkSubmitAdapter extends MyBaseAdapter<QuestionBean> {
    public HomeworkSubmitAdapter(Context context, List<QuestionBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }
}
