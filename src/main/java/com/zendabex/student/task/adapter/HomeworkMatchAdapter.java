/*
 * Shows each question's right answer with its correct-answer count and one to three stars. It also
 * pads the first and last rows, and the last row's padding depends on the bezelLess flag and on
 * whether the activity's navigation bar is showing. The rows come from QuestionBean data through
 * the HomeworkSubmitAdapter base.
 */
package com.zendabex.student.task.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HomeworkMatchAdapter extends HomeworkSubmitAdapter {
    boolean bezelLess;
    /**
     * Kept as an Activity rather than a plain Context, because the navigation-bar check needs its
     * window.
     */
    Activity context;
    public HomeworkMatchAdapter(Activity context, List<QuestionBean> datas, int layoutId, boolean bezelLess) {
        super(context, datas, layoutId);
        this.bezelLess = bezelLess;
        this.context = context;
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, QuestionBean questionBean, int position) {
        TextView answer = viewHolder.getView(R.id.answer);
        TextView answerCount = viewHolder.getView(R.id.answer_count);
        ImageView star1 = viewHolder.getView(R.id.star1);
        ImageView star2 = viewHolder.getView(R.id.star2);
        ImageView star3 = viewHolder.getView(R.id.star3);
        ViewGroup root = (ViewGroup) viewHolder.getView(R.id.root);
        // The last row's bottom padding has three cases. When bezelLess is set and no navigation
        // bar shows, it is the screen height minus 1875 scaled units. When bezelLess is set and
        // the bar shows, it is 270 plus 139 scaled units minus the status bar height. Otherwise it
        // is 270 scaled units. With a single item, position 0 is also the last position, so this
        // branch wins and that row gets no top padding.
        if (position == mDatas.size()-1){
            if (bezelLess) {
                if (!(BaseActivity.checkNavigationBarShow(context,context.getWindow()))) {
                    root.setPadding(0, 0, 0, MyApplication.getHeight(context)- AutoUtils.getPercentHeightSize(1875));
                } else {
                    root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(270)-BaseActivity.getStatusHight(mContext)+AutoUtils.getPercentHeightSize(139));
                }
            } else {
                root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(270));
            }
        }else if (position == 0){
            // Only the first row gets 69 scaled units of top padding, and all middle rows are
            // reset to zero.
            root.setPadding(0,AutoUtils.getPercentHeightSize(69),0,0);
        }else {
            root.setPadding(0,0,0,0);
        }

        // The count is followed by the literal suffix 次答对.
        answerCount.setText(questionBean.getAnswerCount()+"次答对");
        answer.setText(questionBean.getRightAnswerText());
        MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star3,R.mipmap.exercise_picture_star_blank);
        // A count of 1 gives three stars. Any other count below 3, including 0 and negative
        // values, takes the two-star branch. A count of 3 or more gives one star in text_fe4824.
        if (questionBean.getAnswerCount() == 1){
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star3,R.mipmap.exercise_picture_star);
        }else if (questionBean.getAnswerCount() < 3){
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_2dc9ff));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
            MyBitmapUtils.display(star2,R.mipmap.exercise_picture_star);
        }else {
            answerCount.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
            MyBitmapUtils.display(star1,R.mipmap.exercise_picture_star);
        }
    }
}
