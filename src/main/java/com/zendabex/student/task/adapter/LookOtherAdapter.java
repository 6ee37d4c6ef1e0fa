/*
 * Rows for other people's answers, each showing the answer text, its correct-answer count and one
 * to three stars. It fills in the convert method that LookOtherHomeworkAdapter leaves empty.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

/*
 * 查看其他人答案
 * */
public class LookOtherAdapter extends LookOtherHomeworkAdapter {
    public LookOtherAdapter(Context context, List<Answer> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, Answer bean, int position) {
        TextView answer = viewHolder.getView(R.id.answer);
        TextView answerCount = viewHolder.getView(R.id.answer_count);
        ImageView star1 = viewHolder.getView(R.id.star1);
        ImageView star2 = viewHolder.getView(R.id.star2);
        ImageView star3 = viewHolder.getView(R.id.star3);
        // The count is followed by the literal suffix 次答对.
        answerCount.setText(bean.getAnswerCount() + "次答对");
        answer.setText(bean.getAnswer());
        // All three stars are blanked before the branches, so a star is filled only by the branch
        // that applies.
        MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star3,R.mipmap.exercise_picture_star_blank);
        // A count of 1 gives three stars in text_2dc9ff, and any other count below 3, including 0,
        // gives two. A count of 3 or more gives one star in text_fe4824.
        if (bean.getAnswerCount() == 1) {
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star3,R.mipmap.exercise_picture_star);
        } else if (bean.getAnswerCount() < 3) {
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star);
        } else {
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
        }
    }
}
