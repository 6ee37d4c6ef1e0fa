/*
 * Binds dubbing courses into list rows showing a thumbnail, English and Chinese titles, and a
 * level label. The label's background is chosen by the digits in the level text. Each row also
 * shows a lock or expired badge and a trial marker. A course with zero num is treated as a trial:
 * it never shows a badge and always shows the trial marker. The first row gets a 30-unit top
 * margin and the last a 30-unit bottom margin.
 */
package com.zendabex.student.dubbing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dubbing.bean.DubbingCourse;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class SelectStoryAdapter extends MyBaseAdapter<DubbingCourse.Course> {
    public SelectStoryAdapter(Context context, List<DubbingCourse.Course> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, DubbingCourse.Course item, int position) {
        ImageView imageView = ((ImageView) holder.getView(R.id.image));
        TextView course_name_en = ((TextView) holder.getView(R.id.course_name_en));
        TextView course_name_cn = ((TextView) holder.getView(R.id.course_name_cn));
        ImageView lock = (ImageView) holder.getView(R.id.lock);
        ImageView expired = (ImageView) holder.getView(R.id.expired);
        TextView label = (TextView) holder.getView(R.id.label);
        TextView tiyan = (TextView) holder.getView(R.id.tiyan);

        MyBitmapUtils.display(imageView, item.getAvatar());
        course_name_en.setText(item.getTitleEn());
        course_name_cn.setText(item.getTitleCn());

        ViewGroup root = (ViewGroup) holder.getView(R.id.root);
        // The cast needs root's layout params to be RelativeLayout.LayoutParams. Both margins are
        // set in every branch so recycled rows reset, and a single-item list gets only the top
        // margin.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) root.getLayoutParams());
        if (position == 0) {
            layoutParams.topMargin = AutoUtils.getPercentHeightSize(30);
            layoutParams.bottomMargin = AutoUtils.getPercentHeightSize(0);
        } else if (position == mDatas.size() - 1) {
            layoutParams.topMargin = AutoUtils.getPercentHeightSize(0);
            layoutParams.bottomMargin = AutoUtils.getPercentHeightSize(30);
        } else {
            layoutParams.topMargin = AutoUtils.getPercentHeightSize(0);
            layoutParams.bottomMargin = AutoUtils.getPercentHeightSize(0);
        }

        // getLevel must be non-null, since contains is called on it. The checks run in order, so
        // "Level 3" gets storylabel2, "12" matches "1" and gets storylabel1, and text with no 1 to
        // 4 gets storylabel3.
        label.setText(item.getLevel());
        if (item.getLevel().contains("1") || item.getLevel().contains("2") ) {
            label.setBackgroundResource(R.mipmap.storylabel1);
        } else if (item.getLevel().contains("3") || item.getLevel().contains("4") ) {
            label.setBackgroundResource(R.mipmap.storylabel2);
        } else {
            label.setBackgroundResource(R.mipmap.storylabel3);
        }


        // Num 0 wins over paid status. For example, paid status 2 with num 0 hides the expired
        // badge and shows the trial marker instead. Here the lock uses GONE, so it frees its
        // space.
        if (item.getPaidStatus() == 1 || item.getNum() == 0) {
            lock.setVisibility(View.GONE);
            expired.setVisibility(View.GONE);
        } else if (item.getPaidStatus() == 2) {
            expired.setVisibility(View.VISIBLE);
            lock.setVisibility(View.GONE);
        } else {
            lock.setVisibility(View.VISIBLE);
            expired.setVisibility(View.GONE);
        }
        // The trial marker depends only on num, not on paid status.
        if(item.getNum() == 0){
            tiyan.setVisibility(View.VISIBLE);
        }else{
            tiyan.setVisibility(View.GONE);
        }
    }
}
