/*
 * Binds one Answer row on top of the base row binding from LookOtherHomeworkAdapter, showing the
 * answer text, its score and three star images. The score passes through three threshold checks in
 * order, and each check that passes fills a star, adds a colour span over the whole score text and
 * resets the word colour. A higher score therefore keeps being recoloured by each later band it
 * reaches.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

public class LookPictureHomeworkAdapter extends LookOtherHomeworkAdapter {


    public LookPictureHomeworkAdapter(Context context, List<Answer> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, Answer answer, int position) {
        // The parent binding runs first, so this method only fills the word, the score and the
        // stars.
        super.convert(holder, answer, position);

        TextView word = holder.getView(R.id.word);
        TextView score = holder.getView(R.id.score);
        ImageView star1 = holder.getView(R.id.star1);
        ImageView star2 = holder.getView(R.id.star2);
        ImageView star3 = holder.getView(R.id.star3);

        SpannableString wordStr = new SpannableString(answer.getAnswer());
        // The score is turned into decimal text, and every span covers its full length: a score of
        // 85 gives "85" and the span range 0 to 2.
        String scoreString = "" + answer.getScore();
        Spannable spannableString = new SpannableString(scoreString);

        // Any score above zero fills star1; zero or a negative score leaves star1 blank and
        // colours the score with text_7a7988.
        if (answer.getScore() > 0) {
            MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0,
                    scoreString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            word.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
        } else {
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_7a7988)), 0,
                    scoreString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star_blank);
        }

        // With a score of 75, star1 and star2 are filled and star3 stays blank.
        if (answer.getScore() >= 60) {
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_28b2fe)), 0,
                    scoreString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            word.setTextColor(mContext.getResources().getColor(R.color.text_28b2fe));
        } else {
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star_blank);
        }

        // Scores from 80 to 89 get the colour again but keep star3 blank, and only 90 or more
        // fills star3: 85 gives two stars and 95 gives three.
        if (answer.getScore() >= 80) {
            if (answer.getScore() >= 90) {
                MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star);
            } else {
                MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star_blank);
            }
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_28b2fe)), 0,
                    scoreString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            word.setTextColor(mContext.getResources().getColor(R.color.text_28b2fe));
        } else {
            MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star_blank);
        }

        // Both texts are set only after all three checks, so the spans added by each band are in
        // place.
        score.setText(spannableString);
        word.setText(wordStr);
    }
}
