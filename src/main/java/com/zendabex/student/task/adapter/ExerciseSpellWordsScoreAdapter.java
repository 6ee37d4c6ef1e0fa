/*
 * Binds one spelled word per row and rates it by how many attempts it took, using the word text,
 * the attempt count, one label, three star icons and a colour. Each call first resets the row to
 * grey text and three blank stars, and then fills stars and recolours by the count. The padding
 * step gives only the final row extra bottom space.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ExerciseSpellWordsScoreAdapter extends MyBaseAdapter<QuestionBean>{
    public ExerciseSpellWordsScoreAdapter(Context context, List<QuestionBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, QuestionBean questionBean, int position) {
        TextView question = (TextView) viewHolder.getView(R.id.question);
        TextView answerCount = (TextView) viewHolder.getView(R.id.answer_count);
        TextView text = (TextView) viewHolder.getView(R.id.text);
        question.setText(questionBean.getWord());
        // The count is wrapped in a single space on each side, so it sits apart from the
        // neighbouring label text.
        answerCount.setText(" "+questionBean.getAnswerCount()+" ");

        ImageView star1 = (ImageView) viewHolder.getView(R.id.star1);
        ImageView star2 = (ImageView) viewHolder.getView(R.id.star2);
        ImageView star3 = (ImageView) viewHolder.getView(R.id.star3);

        ViewGroup root = (ViewGroup) viewHolder.getView(R.id.root);
        // Only the last row gets 250 percent-height units of bottom padding. Every other row is
        // set back to zero, so the padding cannot linger if a row view is bound again at another
        // position.
        if (position == mDatas.size()-1){
            root.setPadding(0,0,0, AutoUtils.getPercentHeightSize(250));
        }else {
            root.setPadding(0,0,0,0);
        }

        // Defaults are applied before the branches. A count of 0 or a negative count matches no
        // branch, so the row stays grey with three blank stars.
        answerCount.setTextColor(mContext.getResources().getColor(R.color.text_7a7988));
        text.setTextColor(mContext.getResources().getColor(R.color.text_7a7988));
        MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star3,R.mipmap.exercise_picture_star_blank);

        // Fewer attempts earn more stars. A count of 1 gives three stars and a count of 2 gives
        // two stars, both in text_2dc9ff. A count of 3 or more gives one star and text_fe4824.
        if (questionBean.getAnswerCount() == 1){
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            text.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star3,R.mipmap.exercise_picture_star);
        }else if (questionBean.getAnswerCount() == 2){
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            text.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star);
        }else if (questionBean.getAnswerCount() >= 3){
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
            text.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
        }

    }
}
