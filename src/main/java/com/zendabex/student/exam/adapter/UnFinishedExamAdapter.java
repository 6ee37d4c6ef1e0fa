/*
 * Binds HomepageBean.ExamInfo items to rows for exams still open, showing the course image, an
 * optional day label, the course name, the finished-user count and a deadline line. When remaining
 * hours and minutes are both non-negative it builds a countdown in blue, recolouring the leading
 * number red under 24 hours. Otherwise it shows the deadline in red, parsed from endTime or, if
 * parsing fails, cut out of the subtitle.
 */
package com.zendabex.student.exam.adapter;

import android.content.Context;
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
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UnFinishedExamAdapter extends MyBaseAdapter<HomepageBean.ExamInfo> {
    public UnFinishedExamAdapter(Context context, List<HomepageBean.ExamInfo> mDatas, int itemLayoutID) {
        super(context, mDatas, itemLayoutID);
    }


    @Override
    public void convert(MyBaseViewHolder holder, HomepageBean.ExamInfo model, int position) {

        ImageView image = holder.getView(R.id.image);
        TextView title = holder.getView(R.id.title);
        TextView end_time = holder.getView(R.id.end_time);
        ImageView endtime_image = holder.getView(R.id.endtime_image);
        TextView finished_num = holder.getView(R.id.finished_num);

        TextView day = holder.getView(R.id.day);

        MyBitmapUtils.display(image, model.getCourseAvatar());
        // Both branches set visibility so a reused row does not keep the previous item's state.
        if (TextUtils.isEmpty(model.getDay())) {
            day.setVisibility(View.GONE);
        } else {
            day.setVisibility(View.VISIBLE);
            day.setText(model.getDay());
        }

        title.setText(model.getCourseNameEn());

        // Appending "" turns the count into a string; passing an int to setText would be read as a
        // resource id.
        finished_num.setText(model.getFinishedUser() + "");

        // Both parts must be non-negative; a negative value in either selects the deadline-passed
        // branch.
        if (model.getRemain_time().getHour() >= 0 && model.getRemain_time().getMinute() >= 0) {
            MyBitmapUtils.display(endtime_image, R.mipmap.homework_endtime1);

            //剩余的时间

            int day_num = model.getRemain_time().getHour() / 24;
            // day_num is whole days, hour / 24: 50 hours gives 2 and day_text "2 天 ".
            String day_text = "";
            if (day_num > 0) {
                day_text = day_num + " 天 ";
            }

            //不到24小时的的时间数量
            double hour = model.getRemain_time().getHour() % 24;
            String time_text = "";
            // With whole days, the leftover hours gain the minutes rounded to the nearest hour:
            // hour 50, minute 40 gives 2 + round(0.667) = 3, so "2 天 3 小时后截止".
            if (day_num > 0) {
                time_text = day_text + ((int) (hour +
                        Math.round(model.getRemain_time().getMinute() / 60.0)))
                        + " 小时后截止";

            } else {

                // Under a day but with at least one hour, the same rounding applies: hour 5,
                // minute 20 gives "5 小时后截止".
                if (hour > 0) {

                    time_text = day_text + ((int) (hour +
                            Math.round(model.getRemain_time().getMinute() / 60.0)))
                            + " 小时后截止";
                } else if (model.getRemain_time().getMinute() < 6) {
                    // With zero hours, fewer than 6 minutes shows a fixed 0.1 hours instead of a
                    // computed value.
                    time_text = "0.1 小时后截止";
                } else {

                    // Zero hours and 6 or more minutes: 30 minutes becomes 0.5, which
                    // StringUtils.formatDouble1 formats for display.
                    time_text = day_text + StringUtils.formatDouble1(hour + (model.getRemain_time().getMinute() / 60.0))
                            + " 小时后截止";
                }

            }
            // Reset to blue on every bind because the deadline-passed branch sets red on the same
            // view.
            end_time.setTextColor(mContext.getResources().getColor(R.color.text_0fb3fe));

            // From 24 hours up the text stays plain; below that only the number is recoloured.
            if (model.getRemain_time().getHour() >= 24) {
                end_time.setText(time_text);
            } else {
                SpannableString spannableString = new SpannableString(time_text);

                //小于24小时的加多一个颜色
                if (day_num > 0) {

                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0, time_text.indexOf("天"),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), time_text.indexOf("天") + 1, time_text.indexOf(" ", time_text.indexOf("天") + 2),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Spans from the start to the first space after index 1, which is the number:
                    // "5" in "5 小时后截止", "0.1" in "0.1 小时后截止".
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_fe4824)), 0, time_text.indexOf(" ", 1),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                end_time.setText(spannableString);
            }


        } else {
            MyBitmapUtils.display(endtime_image, R.mipmap.homework_endtime);

            //可能是已经截止了

            String text = "";
            // endTime must match year/month/day hour:minute with slashes, or parse throws and the
            // subtitle fallback runs.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            Date date = null;
            try {
                date = simpleDateFormat.parse(model.getEndTime());
                // The reformat drops the year and keeps month, day and time.
                text = "已截止: " + new SimpleDateFormat("MM/dd HH:mm").format(date);
                end_time.setText(text);
            } catch (ParseException e) {
                e.printStackTrace();
                //假如格式解析 有问题，就截取
                text = model.getSubtitle().replace("截止于", "已截止: ");

                // For "截止于yyyy/MM/dd HH:mm" the replace gives "已截止: yyyy/MM/dd HH:mm"; the first
                // slash is at 9, so substring(0, 5) + substring(10) leaves "已截止: MM/dd HH:mm".
                // With no slash or fewer than four characters before it, the text is shown
                // unchanged.
                int slash = text.indexOf("/");
                end_time.setText(slash >= 4 ? text.substring(0, slash - 4) + text.substring(slash + 1) : text);

            }


            // Red marks a passed deadline, overriding any blue set at an earlier bind.
            end_time.setTextColor(mContext.getResources().getColor(R.color.text_fe4824));


        }


    }
}
