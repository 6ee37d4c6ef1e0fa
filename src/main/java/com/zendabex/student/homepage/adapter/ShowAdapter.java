package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.utils.MyBitmapUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Binds a show card: cover image, avatar with a placeholder, nickname, course name, a "P" page
 * label, and like and view counts shortened by formatCount. Tapping the avatar starts
 * UserHomepageActivity with the user's id, avatar and nickname as extras.
 */
public class ShowAdapter extends MyBaseAdapter<HomepageBean.Show> {
    public ShowAdapter(Context context, List<HomepageBean.Show> list, int resourceId) {
        super(context, list, resourceId);
    }

    /**
     * Shortens a count to K or M with at most one decimal. The count is rounded to tenths of the
     * unit, then an integer suffix is used if there is no fraction. Counts from 0 to 999, and any
     * negative number, are printed unchanged.
     */
    private String formatCount(int count) {
        String pn = "";
        if (count > 999999) {
            // Dividing by 100000 and rounding gives tenths of a million. For 1,250,000,
            // round(12.5) = 13, and 13/10 gives 1.3.
            double v = Math.round(count / 100000.0);
            double div = 10.0;
            BigDecimal bigDecimal = new BigDecimal(v / div);
            // v1 is the fractional part. For 2,000,000 it is 0, so the label is "2M" and not
            // "2.0M".
            double v1 = bigDecimal.doubleValue() - bigDecimal.intValue();
            // At 100 units or more the decimal is dropped and the count is truncated by integer
            // division. For example, 150,400,000 becomes "150M".
            if (bigDecimal.intValue() > 99) {
                pn = (count / 1000000) + "M";
            } else {
                if (v1 == 0) {
                    pn = bigDecimal.intValue() + "M";
                } else {
                    // BigDecimal was built from a double, so setScale rounds it half up to one
                    // decimal before printing, giving "1.3M".
                    BigDecimal b = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);//保留1位小数 四舍五入
                    pn = b.doubleValue() + "M";
                }
            }
        } else if (count > 999) {
            // The thousands branch works the same way. 1,549 gives round(15.49) = 15 and "1.5K",
            // 1,000 gives "1K", and 123,456 goes over 99 and truncates to "123K".
            double v = Math.round(count / 100.0);
            double div = 10.0;
            BigDecimal bigDecimal = new BigDecimal(v / div);
            double v1 = bigDecimal.doubleValue() - bigDecimal.intValue();
            if (bigDecimal.intValue() > 99) {
                pn = (count / 1000) + "K";
            } else {
                if (v1 == 0) {
                    pn = bigDecimal.intValue() + "K";
                } else {
                    BigDecimal b = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                    pn = b.doubleValue() + "K";
                }
            }
        } else {
            pn = (count) + "";
        }
        return pn;
    }

    @Override
    public void convert(MyBaseViewHolder baseViewHolder, final HomepageBean.Show data, int position) {
        ImageView image = (ImageView) baseViewHolder.getView(R.id.image);
        TextView courseName = (TextView) baseViewHolder.getView(R.id.course_name);
        TextView likes = (TextView) baseViewHolder.getView(R.id.likes);
        TextView views = (TextView) baseViewHolder.getView(R.id.views);
        TextView page = (TextView) baseViewHolder.getView(R.id.page);
        TextView nickname = (TextView) baseViewHolder.getView(R.id.nickname);
        ImageView avatar = (ImageView) baseViewHolder.getView(R.id.avatar);

        MyBitmapUtils.display(image, data.getCourseImage());
        if (TextUtils.isEmpty(data.getUserAvatar())) {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatar, data.getUserAvatar());
        }
        nickname.setText(data.getNickname());
        courseName.setText(data.getCourseName());
        likes.setText(formatCount(data.getLikes()));
        views.setText(formatCount(data.getViews()));
        page.setText("P" + data.getPage());

        // The listener captures this row's data, so each avatar opens its own user's homepage
        // through mContext.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserHomepageActivity.class);
                intent.putExtra("userId", data.getUserId());
                intent.putExtra("avatar", data.getUserAvatar());
                intent.putExtra("nickname", data.getNickname());
                mContext.startActivity(intent);
            }
        });
    }
}
