/*
 * Score rows for match exercises, built on HomeworkSubmitAdapter, whose convert is replaced here.
 * Each row shows the right-answer text, the answer count and a star rating from that count.
 * Padding, colors and stars are reset before the branch for the count is applied.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ExerciseMatchScoreAdapter extends HomeworkSubmitAdapter {

    public ExerciseMatchScoreAdapter(Context context, List<QuestionBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, QuestionBean bean, int position) {
        TextView question = holder.getView(R.id.question);
        TextView answerCount = holder.getView(R.id.answer_count);
        TextView text = holder.getView(R.id.text);
        ImageView star1 = holder.getView(R.id.star1);
        ImageView star2 = holder.getView(R.id.star2);
        ImageView star3 = holder.getView(R.id.star3);
        ViewGroup root = holder.getView(R.id.root);

        // Only the last row gets a bottom padding of 250 design units, scaled by AutoUtils. The
        // else branch clears it so the padding does not stay on a view bound at another position.
        if (position == mDatas.size() - 1) {
            root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(250));
        } else root.setPadding(0, 0, 0, 0);

        question.setText(bean.getRightAnswerText());
        answerCount.setText(" " + bean.getAnswerCount() + " ");

        // These defaults stay in place when the count is zero or negative, because no branch below
        // matches.
        answerCount.setTextColor(mContext.getResources().getColor(R.color.text_7a7988));
        text.setTextColor(mContext.getResources().getColor(R.color.text_7a7988));
        MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star_blank);
        // Three stars for 1 answer, two for 2, one for 3 or more, and the last case uses another
        // color resource. For example, a count of 3 fills only star1.
        if (bean.getAnswerCount() == 1) {
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            text.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star);
        } else if (bean.getAnswerCount() == 2) {
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            text.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star);
        } else if (bean.getAnswerCount() >= 3) {
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
            text.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
            MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star);
        }
    }


}
