/*
 * Draws one course cell in a grid: the image, Chinese and English titles, and overlays chosen by
 * two fields. A count of zero hides the titles and small shadow and shows a placeholder text
 * instead. Paid status 1 shows no overlay, 2 shows the expired badge, and every other value shows
 * the lock with a large shadow.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.HomepageCourseBean;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

public class HomepageCourseAdapter extends MyBaseAdapter<HomepageCourseBean.HomepageCourse> {

    public HomepageCourseAdapter(Context context, List<HomepageCourseBean.HomepageCourse> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder viewHolder, HomepageCourseBean.HomepageCourse info, int position) {
        ImageView image = viewHolder.getView(R.id.image);
        TextView title_cn = viewHolder.getView(R.id.course_name_cn);
        TextView title_en = viewHolder.getView(R.id.course_name_en);
        ImageView lock = viewHolder.getView(R.id.lock);
        ImageView expired = viewHolder.getView(R.id.expired);
        ImageView big_shadow = viewHolder.getView(R.id.big_shadow);
        ImageView little_shadow = viewHolder.getView(R.id.shadow);
        TextView coming_text = viewHolder.getView(R.id.text);

        // Each view's visibility is set in both branches because grid cells are reused across
        // courses.
        if (info.getNum() == 0) {
            coming_text.setVisibility(View.VISIBLE);
        } else {
            coming_text.setVisibility(View.GONE);
        }

        MyBitmapUtils.display(image, info.getAvatar());
        title_cn.setText(info.getTitleCn());
        title_en.setText(info.getTitleEn());
        // Hidden first and shown again only in the locked branch, so unlocked or expired cells
        // never keep a shadow from a recycled locked cell.
        big_shadow.setVisibility(View.GONE);

        if (info.getNum() == 0) {
            title_cn.setVisibility(View.GONE);
            title_en.setVisibility(View.GONE);
            little_shadow.setVisibility(View.GONE);
        } else {
            title_cn.setVisibility(View.VISIBLE);
            title_en.setVisibility(View.VISIBLE);
            little_shadow.setVisibility(View.VISIBLE);
        }

        // These statuses match the click handling in CollectionAdapter, where only status 1 opens
        // the course.
        if (info.getPaidStatus() == 1) {
            lock.setVisibility(View.GONE);
            expired.setVisibility(View.GONE);
        } else if (info.getPaidStatus() == 2) {
            expired.setVisibility(View.VISIBLE);
            lock.setVisibility(View.GONE);
        } else {
            expired.setVisibility(View.GONE);
            lock.setVisibility(View.VISIBLE);
            big_shadow.setVisibility(View.VISIBLE);
        }
    }
}
