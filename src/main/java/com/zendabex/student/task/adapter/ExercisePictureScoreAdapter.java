/*
 * Binds rows of a word score list. Each row shows the word, its score and three stars lit by score
 * thresholds, with extra padding on the first and last rows. Padding and star images are set again
 * on every bind, and sizes come from the auto-layout percent helpers.
 */
package com.zendabex.student.task.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

public class ExercisePictureScoreAdapter extends HomeworkSubmitAdapter {
    /**
     * Chooses the bezel-less bottom spacing for the last row.
     */
    boolean bezelLess;
    /**
     * Kept as an Activity because the last-row check needs its window.
     */
    Activity context;

    public ExercisePictureScoreAdapter(Activity context, List<QuestionBean> list, int layoutId, boolean bezelLess) {
        super(context, list, layoutId);
        this.bezelLess = bezelLess;
        this.context = context;
    }

    @Override
    public void convert(MyBaseViewHolder holder, QuestionBean questionBean, final int index) {
        TextView word = ((TextView) holder.getView(R.id.word));
        TextView score = ((TextView) holder.getView(R.id.score));
        ImageView star1 = ((ImageView) holder.getView(R.id.star1));
        ImageView star2 = ((ImageView) holder.getView(R.id.star2));
        ImageView star3 = ((ImageView) holder.getView(R.id.star3));
        ViewGroup root = ((ViewGroup) holder.getView(R.id.root));
        // The last row gets bottom padding. On bezel-less screens with no visible navigation bar,
        // it is the screen height minus 1875 scaled units. With the bar shown, it is 270 minus the
        // status bar height plus 139. Otherwise it is 270. A one-row list takes this branch, so
        // that row gets no top padding.
        if (index == mDatas.size() - 1) {
            if (bezelLess) {
                if (!BaseActivity.checkNavigationBarShow(context, context.getWindow()))
                    root.setPadding(0, 0, 0, MyApplication.getHeight(context) - AutoUtils.getPercentHeightSize(1875));
                else
                    root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(270) - BaseActivity.getStatusHight(mContext) + AutoUtils.getPercentHeightSize(139));
            } else
                root.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(270));
        } else if (index == 0)
            root.setPadding(0, AutoUtils.getPercentHeightSize(69), 0, 0);
        else
            root.setPadding(0, 0, 0, 0);
        // The score is shown as plain digits.
        String text = questionBean.getScore() + "";
        SpannableString spannableString = new SpannableString(text);
        // Thresholds are checked in order, and later ones override the text colour. Above 0 lights
        // star1 in text_fe4824, 60 or more lights star2 and switches to text_28b2fe, and 80 or
        // more lights star3. For example, 65 gives two stars in text_28b2fe, and 0 gives none.
        if (questionBean.getScore() > 0) {
            MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star);
            word.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
            score.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
        } else {
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_7a7988)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star_blank);
        }
        if (questionBean.getScore() >= 60) {
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star);
            word.setTextColor(mContext.getResources().getColor(R.color.text_28b2fe));
            score.setTextColor(mContext.getResources().getColor(R.color.text_28b2fe));
        } else
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star_blank);
        if (questionBean.getScore() >= 80) {
            MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star);
            word.setTextColor(mContext.getResources().getColor(R.color.text_28b2fe));
            score.setTextColor(mContext.getResources().getColor(R.color.text_28b2fe));
        } else
            MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star_blank);
        score.setText(text);
        word.setText(questionBean.getWord());
    }
}
