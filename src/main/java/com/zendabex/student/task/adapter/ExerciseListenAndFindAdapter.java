/*
 * Binds a list of strings to rows that each show a fixed background image and an answer image,
 * with the string passed to MyBitmapUtils.display as the image source.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

public class ExerciseListenAndFindAdapter extends MyBaseAdapter<String> {

    boolean isHomework;

    public ExerciseListenAndFindAdapter(Context context, List<String> datas, int layoutId, boolean isHomework) {
        super(context, datas, layoutId);
        this.isHomework = isHomework;
    }

    @Override
    public void convert(MyBaseViewHolder holder, String e, int position) {
        ImageView answerImage = holder.getView(R.id.answer_image);
        ImageView bg = holder.getView(R.id.bg);
        // The background is the same resource for every row, so only the answer image changes from
        // item to item.
        MyBitmapUtils.display(bg, R.mipmap.listen_and_find_right_normal);
        MyBitmapUtils.display(answerImage, e);
    }
}
