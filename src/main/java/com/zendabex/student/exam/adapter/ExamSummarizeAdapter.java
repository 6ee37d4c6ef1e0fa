/*
 * Shows each map as a row with the question name and an "answered/total" counter built from three
 * string keys.
 */
package com.zendabex.student.exam.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;
import java.util.Map;

public class ExamSummarizeAdapter extends MyBaseAdapter<Map<String, String>> {
    public ExamSummarizeAdapter(Context context, List<Map<String, String>> mDatas, int itemLayoutID) {
        super(context, mDatas, itemLayoutID);
    }


    @Override
    public void convert(MyBaseViewHolder holder, Map<String, String> model, int position) {
        TextView question_name = holder.getView(R.id.question_name);
        TextView question_num = holder.getView(R.id.question_num);
        question_name.setText(model.get("questionName"));
        // answerIndex "3" and questionNum "10" give "3/10"; a missing key appears as "null".
        question_num.setText(model.get("answerIndex") + "/" + model.get("questionNum"));
    }
}
