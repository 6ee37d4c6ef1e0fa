/*
 * Fills one homework row: title, course description, type label, exercise count, duration,
 * finished count, a "new" bubble and a deadline line. It also wires the answer button. Rows whose
 * remaining hour or minute is negative are shown as past the deadline with a late-submission
 * button. Other rows show a countdown in hours, with its number colored text_fe4824 when the
 * remaining hour count is below four. Tapping the button logs a click event tagged in-time or late
 * from the button's text, then hands the item's task block and course ids to HomeworkUtils to open
 * the next unfinished homework.
 */
package com.zendabex.student.homepage.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkAdapter extends MyBaseAdapter<Homework>{
    Activity activity;

    public HomeworkAdapter(Activity activity, List<Homework> messageBeanList, int layoutId) {
        super(activity, messageBeanList, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(MyBaseViewHolder holder, final Homework item, int position) {
        final TextView title = holder.getView(R.id.title);
        final ImageView bubble = holder.getView(R.id.homework_new_bubble);
        final TextView end_time = holder.getView(R.id.end_time);
        final ImageView end_time_image = holder.getView(R.id.endtime_image);
        final TextView tvFinishedUser = holder.getView(R.id.finished_num);
        final TextView day = holder.getView(R.id.day);
        final TextView tvHwTypeCnt = holder.getView(R.id.hwTypeCnt);
        final TextView typeName = holder.getView(R.id.type_name);
        TextView duration = holder.getView(R.id.duration);
        final TextView answer = holder.getView(R.id.answer);
        final TextView courseDesc = holder.getView(R.id.course_desc);

        duration.setText(item.getDuration() + "分钟");
        // A homework with no type but more than one exercise type is labelled as comprehensive
        // training. Otherwise the type is shown as given, even when empty.
        if (TextUtils.isEmpty(item.getType()) && item.getHwTypeCnt() > 1) {
            typeName.setText("综合训练");
        } else {
            typeName.setText(item.getType());
        }
        tvHwTypeCnt.setText(item.getHwTypeCnt() + "项练习");
        if (TextUtils.isEmpty(item.getDay())) {
            day.setVisibility(View.GONE);
        } else {
            day.setVisibility(View.VISIBLE);
            day.setText(item.getDay());
        }
        title.setText(item.getCourseNameEn());
        courseDesc.setText(item.getDegree() + " "+item.getVolume() +" "+item.getLessonSort());
        // Background and text are reset on every bind because a recycled row may still carry the
        // late-submission style from an earlier item.
        answer.setBackgroundResource(R.mipmap.answer_bg);
        answer.setText("答题");
        bubble.setVisibility(item.isNew()?View.VISIBLE:View.GONE);
        tvFinishedUser.setText(item.getFinishedUser() + "人已完成");
        // A negative hour or minute means the deadline has passed.
        if (item.getRemain_time().getHour() < 0 || item.getRemain_time().getMinute() < 0) {
            //补交
            MyBitmapUtils.display(end_time_image, R.mipmap.homework_endtime2);
            // Drops the year from the end time, keeping month, day, hour and minute for display.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                Date date = format.parse(item.getEndTime());
                SimpleDateFormat format2 = new SimpleDateFormat("MM/dd HH:mm");
                String endTime = format2.format(date);
                end_time.setText(endTime+"已截止");
            }  catch (ParseException e) {
                e.printStackTrace();
                // When the end time does not parse, the time is cut from the subtitle. The closing
                // prefix is removed, then everything up to and including the first slash. With no
                // slash, indexOf gives -1 and the whole remaining subtitle is kept.
                String subtitle = item.getSubtitle();
                subtitle = subtitle.replace("截止于","");
                int index = subtitle.indexOf("/");
                String time = subtitle.substring(index + 1);
                end_time.setText(time+"已截止");
            }
            answer.setBackgroundResource(R.mipmap.after_payment);
            answer.setText("补交");
        } else {

                MyBitmapUtils.display(end_time_image, R.mipmap.homework_endtime1);
                String days = "";
                // Example: hour 50, minute 40 gives days "2 天 ", hour 2, and round(40/60.0) = 1,
                // so the text reads "2 天 3 小时后截止".
                if (item.getRemain_time().getHour() / 24 > 0) {
                    days = item.getRemain_time().getHour() / 24 + " 天 ";
                }
                // Hours left over after whole days are removed.
                double hour = item.getRemain_time().getHour() % 24;
                String word;
                if (item.getRemain_time().getHour() / 24 > 0) {
                    word = days + ((int) hour  + Math.round( item.getRemain_time().getMinute() / 60.0)) +" 小时后截止";
                } else if (hour > 0) {
                    word = days + ((int) hour  + Math.round( item.getRemain_time().getMinute() / 60.0)) +" 小时后截止";
                } else {
                    // Under one hour, fewer than six minutes shows a 0.1-hour minimum. Otherwise
                    // the fraction is passed to StringUtils.formatDouble1; for example, 45 minutes
                    // passes 0.75.
                    if (item.getRemain_time().getMinute() < 6) {
                        word =  days  + "0.1 小时后截止";
                    } else {
                        word =  days  + StringUtils.formatDouble1((item.getRemain_time().getMinute() / 60.0 +  hour) )+ " 小时后截止";
                    }

                }
            // Four or more hours left gets plain text and keeps the first end-time icon.
            if (item.getRemain_time().getHour() >= 4) {
                end_time.setText(word);
            } else {
                SpannableString ss = new SpannableString(word);
                if (item.getRemain_time().getHour() / 24 > 0) {
                    ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0, word.indexOf("天"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), word.indexOf("天") + 1, word.indexOf(" ", word.indexOf("天") + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    // Colors the leading number up to the first space after index 1. For example,
                    // "3 小时后截止" colors the "3".
                    ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0, word.indexOf(" ", 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Rows with less time left also switch to a separate end-time icon.
                MyBitmapUtils.display(end_time_image, R.mipmap.homework_endtime);
                end_time.setText(ss);
            }


        }
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> map = new HashMap<>();
                // The event type comes from the button's current text: "答题" means in time,
                // anything else means not in time.
                map.put("type", "答题".equals(answer.getText().toString())? "in_time" : "not_in_time");
                CollectorUtils.OnEvent(activity,"my_homework_click",map);

                String packetType = "";
                // Passes an empty packet type and a null last argument along with the item's task
                // block and course ids.
                HomeworkUtils.gotoNextUnfinishedHomeworkByTaskBlockId(activity, packetType, item.getAction().getTaskBlockId(), item.getAction().getCourseId(), null);

            }
        });
    }
}
