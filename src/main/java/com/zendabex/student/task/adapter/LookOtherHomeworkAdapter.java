/*
 * MyBaseAdapter for Answer rows whose convert does nothing, so the rows stay as inflated.
 * LookOtherAdapter overrides convert to fill them.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;

import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.task.bean.Answer;

import java.util.List;

public class LookOtherHomeworkAdapter extends MyBaseAdapter<Answer> {
    public LookOtherHomeworkAdapter(Context context, List<Answer> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, Answer bean, int position) {

    }
}
