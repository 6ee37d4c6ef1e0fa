/*
 * Fills an exam row with the course image, English name, finished-user count and a deadline label
 * built from the item's remaining hours and minutes. A negative hour or minute marks the exam as
 * closed, shown in red with the end time reformatted to month, day and time. Otherwise the
 * remaining time becomes a days-and-hours or fractional-hours countdown in blue, with the figures
 * picked out in red when less than a day remains.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamInfoAdapter extends MyBaseAdapter<HomepageBean.ExamInfo> {

    public ExamInfoAdapter(Context context, List<HomepageBean.ExamInfo> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, HomepageBean.ExamInfo info, int position) {
        ImageView image = viewHolder.getView(R.id.image);
        ImageView endtime_image = viewHolder.getView(R.id.endtime_image);
        TextView title = viewHolder.getView(R.id.title);
        ViewGroup timeLayout = viewHolder.getView(R.id.time);
        TextView endtime = viewHolder.getView(R.id.end_time);
        TextView finished_num = viewHolder.getView(R.id.finished_num);

        MyBitmapUtils.display(image, info.getCourseAvatar());
        // Appending "" turns the value into a String, so a null name shows as the text "null"
        // instead of failing, and the count becomes its decimal text.
        title.setText(info.getCourseNameEn() + "");
        finished_num.setText(info.getFinishedUser() + "");

        if (info.getRemain_time().getHour() < 0 || info.getRemain_time().getMinute() < 0) {//截止
            MyBitmapUtils.display(endtime_image, R.mipmap.homework_endtime);
            // End times are expected in yyyy/MM/dd HH:mm form, and the year is dropped for
            // display.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            try {
                Date finishTime = originalFormat.parse(info.getEndTime());
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd HH:mm");
                endtime.setText("已截止: " + myFormat.format(finishTime));
            } catch (ParseException e) {
                e.printStackTrace();
                // Fallback when the end time does not parse: the subtitle prefix is swapped, and
                // if at least four characters come before the first slash, those four and the
                // slash are cut, which removes a leading year in yyyy/ form.
                String time = info.getSubtitle().replace("截止于", "已截止: ");
                int slash = time.indexOf("/");
                endtime.setText(slash >= 4 ? time.substring(0, slash - 4) + time.substring(slash + 1) : time);
            }

            endtime.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));
        } else {
            MyBitmapUtils.display(endtime_image, R.mipmap.homework_endtime1);
            // Example: 50 hours 40 minutes gives day 2 and hour 2, and 40/60 rounds up to 1 extra
            // hour, so the text is "2 天 3 小时后截止". Minutes of 30 or more round the hour up.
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
                // Under an hour, fewer than 6 minutes is shown as a floor of 0.1 hours; 30
                // minutes, for example, goes through formatDouble1 as 0.5.
                if (info.getRemain_time().getMinute() < 6) { // 不足0.1小时
                    time += "0.1 小时后截止";
                } else {
                    time += StringUtils.formatDouble1(hour + ((double) info.getRemain_time().getMinute() / 60)) + " 小时后截止";
                }
            }

            endtime.setTextColor(mContext.getResources().getColor(R.color.text_0fb3fe));

            // Uses the raw hour, so a day or more gets plain text; below a day, day is always 0
            // and only the branch without days applies.
            if (info.getRemain_time().getHour() >= 24) { //大于一天
                endtime.setText(time);
            } else {
                SpannableString msp = new SpannableString(time);
                if (day > 0) {
                    msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0, time.indexOf("天"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), time.indexOf("天") + 1, time.indexOf(" ", time.indexOf("天") + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    // Colors from the start up to the first space after index 1, which is the
                    // number: for "0.5 小时后截止" that covers characters 0 to 3.
                    msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0, time.indexOf(" ", 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                endtime.setText(msp);
            }
        }
    }
}
