/*
 * Binds task rows with course details, exercise count, duration, an optional day label, an integer
 * score, finished count and a deadline line. The deadline uses the same days-and-hours text as
 * HomeworkAdapter3, but numbers are coloured red whenever less than 24 hours remain. A passed
 * deadline shows the parsed end time, or text from the subtitle, followed by 已截止. The rows have no
 * answer button or click handling.
 */
package com.zendabex.student.homepage.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.message.bean.TaskBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 首页作业适配器
 */
public class TaskAdapter extends MyBaseAdapter<TaskBean.TaskResult> {
    /**
     * This constructor leaves enabled at its default of false.
     */
    public TaskAdapter(Activity activity,List<TaskBean.TaskResult> list, int resourceId) {
        super(activity,list, resourceId);
        this.activity = activity;
    }
    /**
     * Defaults to false; only the four-argument constructor sets it.
     */
    boolean enabled = false;
    public TaskAdapter(Activity activity,List<TaskBean.TaskResult> list, int resourceId,boolean enabled) {
        super(activity,list, resourceId);
        this.enabled = enabled;
        this.activity = activity;
    }
    Activity activity;
    @Override
    public void convert(MyBaseViewHolder baseViewHolder, final TaskBean.TaskResult data, int position) {
        TextView title = (TextView) baseViewHolder.getView(R.id.title);
        TextView endTime = (TextView) baseViewHolder.getView(R.id.end_time);
        ImageView endtimeImage = (ImageView) baseViewHolder.getView(R.id.endtime_image);
        TextView finishedNum = (TextView) baseViewHolder.getView(R.id.finished_num);
        TextView day = (TextView) baseViewHolder.getView(R.id.day);
        TextView score = (TextView) baseViewHolder.getView(R.id.score);
        TextView typeName = (TextView) baseViewHolder.getView(R.id.type_name);
        TextView hwTypeCnt = (TextView) baseViewHolder.getView(R.id.hwTypeCnt);
        TextView duration = (TextView) baseViewHolder.getView(R.id.duration);

        TextView course_desc = (TextView) baseViewHolder.getView(R.id.course_desc);
        course_desc.setText(data.getDegree() + " " + data.getVolume() + " " + data.getLessonSort());
        // A blank type with more than one exercise kind is labelled 综合训练. Otherwise the type is
        // shown as given, even when blank.
        if (TextUtils.isEmpty(data.getType()) && data.getHwTypeCnt() > 1) {
            typeName.setText("综合训练");
        } else {
            typeName.setText(data.getType());
        }
        hwTypeCnt.setText(data.getHwTypeCnt() + "项练习");
        duration.setText(data.getDuration() + "分钟");
        // An empty day value removes the label with GONE, so it takes no layout space.
        if (TextUtils.isEmpty(data.getDay())) {
            day.setVisibility(View.GONE);
        } else {
            day.setVisibility(View.VISIBLE);
            day.setText(data.getDay());
        }
        title.setText(data.getCourseNameEn());
        // The cast truncates toward zero, so a score of 89.9 shows "89".
        score.setText((int) data.getScore() + "");
        finishedNum.setText(data.getFinishedUser() + "人已完成");

        // A negative hour or minute sends the row to the passed-deadline branch.
        if (data.getRemain_time().getHour() >= 0 && data.getRemain_time().getMinute() >= 0) {
            MyBitmapUtils.display(endtimeImage, R.mipmap.homework_endtime1);
            double finalHour;
            // For example, 26 hours 10 minutes gives day0 1, finalHour 2 and "1 天 2 小时后截止", since
            // round(10/60.0) = 0.
            int day0 = data.getRemain_time().getHour() / 24;
            String pre = "";
            if (day0 > 0) {
                pre = day0 + " 天 ";
                finalHour = data.getRemain_time().getHour() % 24;
            } else {
                finalHour = data.getRemain_time().getHour() % 24;
            }
            String endText;
            if (day0 > 0) {
                endText = pre + ((int) finalHour + Math.round(data.getRemain_time().getMinute() / 60.0)) + " 小时后截止";
            } else if (finalHour > 0) {

                endText = pre + ((int) finalHour + Math.round(data.getRemain_time().getMinute() / 60.0)) + " 小时后截止";

            } else {

                // Under one hour, fewer than 6 minutes shows the fixed 0.1, and more shows
                // minutes/60 passed to StringUtils.formatDouble1, such as 0.75 for 45 minutes.
                if (data.getRemain_time().getMinute() < 6) {
                    endText = pre + "0.1 小时后截止";
                } else {
                    endText = pre + StringUtils.formatDouble1(finalHour + data.getRemain_time().getMinute() / 60.0) + " 小时后截止";
                }

            }
            // At 24 hours or more the text is plain. Below that the numbers are red and the icon
            // is homework_endtime. For 5 h 20 min, "5 小时后截止" has "5" coloured.
            if (data.getRemain_time().getHour() >= 24) {
                endTime.setText(endText);
            } else {

                SpannableString spannableString = new SpannableString(endText);
                if (day0 > 0) {
                    // With days, the spans cover the text before 天 and the text from after 天 to
                    // the next space.
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)),
                            0, endText.indexOf("天"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)),
                            endText.indexOf("天") + 1, endText.indexOf(" ", endText.indexOf("天") + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Without days, the span runs from 0 to the first space after index 1, which
                    // is the leading number.
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)),
                            0, endText.indexOf(" ", 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                endTime.setText(spannableString);
                MyBitmapUtils.display(endtimeImage, R.mipmap.homework_endtime);
            }

        } else {
            MyBitmapUtils.display(endtimeImage, R.mipmap.homework_endtime2);
            // The end time is parsed as yyyy/MM/dd HH:mm and shown without the year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                Date date = sdf.parse(data.getEndTime());
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd HH:mm");
                endTime.setText(sdf2.format(date) + "已截止");
            } catch (ParseException e) {
                e.printStackTrace();
                // If parsing fails, 截止于 is removed from the subtitle and the text after the first
                // "/" is kept. With no "/", the whole subtitle is kept.
                String s1 = data.getSubtitle().replace("截止于", "");
                endTime.setText(s1.substring(s1.indexOf("/") + 1) + "已截止");
            }


        }

    }
}
