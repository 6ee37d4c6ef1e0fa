/*
 * Binds each string to a single text view, giving every row the same text color and background
 * whatever its content.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class ExerciseDailyAdapter extends MyBaseAdapter<String> {

    boolean isHomework;

    public ExerciseDailyAdapter(Context context, List<String> dataList, int layoutId, boolean isHomework) {
        super(context, dataList, layoutId);

        this.isHomework = isHomework;
    }

    @Override
    public void convert(MyBaseViewHolder holder, String s, int position) {
        TextView text = holder.getView(R.id.text);
        text.setText(s);
        text.setTextColor(mContext.getResources().getColor(R.color.text_24b8fe));
        text.setBackgroundResource(R.mipmap.daily_answer_bg);
    }
}
