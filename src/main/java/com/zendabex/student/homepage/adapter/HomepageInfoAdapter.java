/*
 * Binds an info card: the image, course name, page number prefixed with "P", and like and view
 * counts shortened by formatCount.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.utils.MyBitmapUtils;

import java.math.BigDecimal;
import java.util.List;

public class HomepageInfoAdapter extends MyBaseAdapter<HomepageBean.Info> {

    public HomepageInfoAdapter(Context context, List<HomepageBean.Info> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Shortens a count to at most one decimal with a K or M suffix. Values up to 999 stay as they
     * are. Larger counts are rounded to tenths of thousands or millions: 12,345 gives 12.3K, and
     * 1,000,000 gives 1M because whole values drop the decimal. Once the rounded value reaches
     * 100, the integer quotient is used instead, so 150,000 gives 150K and 999,960 gives 999K
     * rather than 1000K. Negative counts fall through to plain digits.
     */
    private String formatCount(int num) {
        String format = "";
        if (num > 999999) {
            double x = Math.round(num / 100000.0) / 10.0;
            BigDecimal b = new BigDecimal(x);
            if (b.intValue() > 99) {
                format = (num / 1000000) + "M";
            } else {
                if (b.doubleValue() - b.intValue() == 0) {
                    format = b.intValue() + "M";
                } else {
                    // setScale trims the binary tail that new BigDecimal(double) carries, so 12.3
                    // prints as 12.3.
                    format = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M";
                }
            }
        } else if (num > 999) {
            double x = Math.round(num / 100.0) / 10.0;
            BigDecimal b = new BigDecimal(x);
            if (b.intValue() > 99) {
                format = (num / 1000) + "K";
            } else {
                if (b.doubleValue() - b.intValue() == 0) {
                    format = b.intValue() + "K";
                } else {
                    format = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "K";
                }
            }
        } else {
            format += num;
        }
        return format;
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, HomepageBean.Info info, int position) {
        ImageView image = viewHolder.getView(R.id.image);
        TextView title = viewHolder.getView(R.id.course_name_cn);
        TextView likes = viewHolder.getView(R.id.likes);
        TextView views = viewHolder.getView(R.id.views);
        TextView page = viewHolder.getView(R.id.page);
        MyBitmapUtils.display(image, info.getCourseImage());
        title.setText(info.getCourseName());
        likes.setText(formatCount(info.getLikes()));
        views.setText(formatCount(info.getViews()));
        page.setText("P" + info.getPage());
    }
}
