/*
 * Fills a homework row: a course description from degree, volume and lesson sort, plus duration in
 * minutes, exercise type, score, type count, date, title, finished count and a deadline label.
 * Finished homework shows the score block and hides the action text; unfinished homework shows the
 * action text instead. A negative remaining hour or minute marks the deadline as passed: the
 * action text reads "补交" and the end time shows month, day and time. Otherwise it reads "答题", and
 * a countdown is built as in ExamInfoAdapter, with the figures in red and a different icon once
 * less than a day remains.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeworkAdapter2 extends MyBaseAdapter<Homework> {

    public HomeworkAdapter2(Context context, List<Homework> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, Homework info, int position) {
        TextView title = viewHolder.getView(R.id.title);
        TextView endtime = viewHolder.getView(R.id.end_time);
        ImageView endtime_image = viewHolder.getView(R.id.endtime_image);
        TextView finished_num = viewHolder.getView(R.id.finished_num);
        TextView dayText = viewHolder.getView(R.id.day);
        TextView afterPaymentText = viewHolder.getView(R.id.after_payment);
        TextView durationText = viewHolder.getView(R.id.duration);
        ViewGroup scoreLayout = viewHolder.getView(R.id.score_ll);
        TextView typeNameText = viewHolder.getView(R.id.type_name);
        TextView typeNumText = viewHolder.getView(R.id.hwTypeCnt);
        TextView description = viewHolder.getView(R.id.course_desc);
        TextView scoreText = viewHolder.getView(R.id.score);
        //课程描述
        description.setText(info.getDegree() + " " + info.getVolume() + " " + info.getLessonSort());

        //课程分钟
        durationText.setText(info.getDuration() + "分钟");

        //题型名称
        if (!TextUtils.isEmpty(info.getType()) || info.getHwTypeCnt() <= 1) {
            // The type name is shown when it is present or when there is at most one type; only an
            // empty name with several types falls back to "综合训练".
            typeNameText.setText(info.getType());
        } else {
            typeNameText.setText("综合训练");
        }

        //分数
        scoreText.setText(((int) info.getScore()) + "");

        //题型数量
        typeNumText.setText(info.getHwTypeCnt() + "项练习");

        if (info.isFinished()) {
            scoreLayout.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the space the action text takes, unlike GONE.
            afterPaymentText.setVisibility(View.INVISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
            afterPaymentText.setVisibility(View.VISIBLE);
        }
        //作业日期
        if (TextUtils.isEmpty(info.getDay())) {
            dayText.setVisibility(View.GONE);
        } else {
            dayText.setVisibility(View.VISIBLE);
            dayText.setText(info.getDay());
        }
        //课程名称
        title.setText(info.getCourseNameEn());

        //完成人数
        finished_num.setText(info.getFinishedUser() + "人已完成");

        //截止日期
        if (info.getRemain_time().getHour() < 0 || info.getRemain_time().getMinute() < 0) {
            // A negative value in either part counts as expired, even if the other part is
            // positive.
            MyBitmapUtils.display(endtime_image, R.mipmap.homework_endtime2);
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            // The action text is set here and in the open branch, so a recycled row always gets
            // the right label.
            afterPaymentText.setText("补交");

            try {
                Date finishTime = originalFormat.parse(info.getEndTime());
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd HH:mm");
                endtime.setText(myFormat.format(finishTime) + "已截止");
            } catch (ParseException e) {
                e.printStackTrace();
                // Fallback on a parse failure: strips the subtitle prefix and keeps everything
                // after the first slash; with no slash, indexOf gives -1 and the whole string is
                // kept.
                String time = info.getSubtitle().replace("截止于", "");
                endtime.setText(time.substring(time.indexOf("/") + 1) + "已截止");
            }

        } else {
            MyBitmapUtils.display(endtime_image, R.mipmap.homework_endtime1);
            // Example: 26 hours 10 minutes gives day 1 and hour 2, and 10/60 rounds to 0, so "1 天
            // 2 小时后截止"; 5 hours 45 minutes gives "6 小时后截止".
            int day = 0;
            int hour = info.getRemain_time().getHour();
            if (hour >= 24) {
                day = hour / 24;
            }
            hour %= 24;
            String time = "";
            if (day > 0) {
                time += day + " 天 ";
                time += hour + Math.round(((double) info.getRemain_time().getMinute() / 60)) + " 小时后截止";
            } else if (hour > 0) {
                time += hour + Math.round(((double) info.getRemain_time().getMinute() / 60)) + " 小时后截止";
            } else {
                // Under 6 minutes, the label floors at 0.1 hours.
                if (info.getRemain_time().getMinute() < 6) { // 不足0.1小时
                    time += "0.1 小时后截止";
                } else {
                    time += StringUtils.formatDouble1(hour + ((double) info.getRemain_time().getMinute() / 60)) + " 小时后截止";
                }
            }

            afterPaymentText.setText("答题");
            // Checked on the raw hour before the modulo, so only rows with at least a day left
            // skip the colored spans.
            if (info.getRemain_time().getHour() >= 24) { //大于一天
                endtime.setText(time);
            } else {
                SpannableString msp = new SpannableString(time);
                if (day > 0) {
                    msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0, time.indexOf("天"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), time.indexOf("天") + 1, time.indexOf(" ", time.indexOf("天") + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Highlights from the start up to the first space after index 1, which is the
                    // leading number.
                    msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0, time.indexOf(" ", 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                endtime.setText(msp);

                // Replaces the icon set above, so rows with less than a day left show
                // homework_endtime instead of homework_endtime1.
                MyBitmapUtils.display(endtime_image, R.mipmap.homework_endtime);
            }
        }

    }
}
