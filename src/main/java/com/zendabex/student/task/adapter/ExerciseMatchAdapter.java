/*
 * Binds each string to a row that shows it as text over a single fixed background image.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

public class ExerciseMatchAdapter extends MyBaseAdapter<String> {

    boolean isHomework;

    public ExerciseMatchAdapter(Context context, List<String> datas, int layoutId, boolean isHomework) {
        super(context, datas, layoutId);
        this.isHomework = isHomework;
    }

    @Override
    public void convert(MyBaseViewHolder holder, String e, int position) {
        TextView textView = holder.getView(R.id.text);
        ImageView image = holder.getView(R.id.image);
        // The background is set again on every bind, so every row shows the same resource whatever
        // its text or position.
        MyBitmapUtils.display(image, R.mipmap.exercise_match_item_bg3);
        textView.setText(e);
    }
}
