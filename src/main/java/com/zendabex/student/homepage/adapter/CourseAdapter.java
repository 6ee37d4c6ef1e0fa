/*
 * Binds each Course in the list to a row: the cover comes from the course avatar, both titles are
 * set as text, and the row's outer margins and level badge are chosen from the row position and
 * the level string. The shared base adapter supplies the holder and the data list mDatas, and
 * calls convert once for each row.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.Course;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 课程列表adapter
 */
public class CourseAdapter extends MyBaseAdapter<Course> {


    public CourseAdapter(Context context, List<Course> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, Course course, int position) {
        ImageView image = (ImageView) holder.getView(R.id.image);
        TextView en = (TextView) holder.getView(R.id.course_name_en);
        TextView cn = (TextView) holder.getView(R.id.course_name_cn);
        TextView label = (TextView) holder.getView(R.id.label);

        MyBitmapUtils.display(image,course.getAvatar());
        en.setText(course.getTitleEn());
        cn.setText(course.getTitleCn());
        // The root's params are cast to RelativeLayout.LayoutParams, so the row root must sit
        // inside a RelativeLayout. Each branch sets both margins, so a view bound earlier at
        // another position does not keep its old spacing. With a single row, the position 0 branch
        // wins and no bottom margin is added; AutoUtils scales the 30 to the screen height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ViewGroup) holder.getView(R.id.root)).getLayoutParams();
        if (position==0){
            lp.topMargin = AutoUtils.getPercentHeightSize(30);
            lp.bottomMargin = AutoUtils.getPercentHeightSize(0);
        }else if (position == mDatas.size()-1){
            lp.topMargin = AutoUtils.getPercentHeightSize(0);
            lp.bottomMargin = AutoUtils.getPercentHeightSize(30);
        }else {
            lp.topMargin = AutoUtils.getPercentHeightSize(0);
            lp.bottomMargin = AutoUtils.getPercentHeightSize(0);
        }
        label.setText(course.getLevel());
        // Checks run in order and the first match wins: a level containing "1" or "2" gets the
        // first badge, "3" or "4" the second, anything else the third.
        if (course.getLevel().contains("1") ||course.getLevel().contains("2")){
            label.setBackgroundResource(R.mipmap.storylabel1);
        }else if (course.getLevel().contains("3") || course.getLevel().contains("4")){
            label.setBackgroundResource(R.mipmap.storylabel2);
        }else {
            label.setBackgroundResource(R.mipmap.storylabel3);
        }
    }

}
