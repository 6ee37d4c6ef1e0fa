/*
 * Binds uncleared error-book records to list rows: day header, course names, subtype, topic count
 * and creation time. setData replaces the backing list and addData appends a page to it. Both
 * redraw the whole list.
 */
package com.zendabex.student.flawsweeper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.flawsweeper.bean.FlawSweeper;

import java.util.List;

/**
 * 未订正错题列表：显示课程、题型和错题数
 */
public class UndoneFlawSweeperAdapter extends MyBaseAdapter<FlawSweeper> {

    public UndoneFlawSweeperAdapter(Context context, List<FlawSweeper> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setData(List<FlawSweeper> datas) {
        // Keeps the caller's list itself, so a later addData appends into that same list.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void addData(List<FlawSweeper> datas) {
        // A null page adds nothing, but the list is still refreshed.
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(MyBaseViewHolder holder, FlawSweeper model, int position) {
        TextView day = holder.getView(R.id.day);
        TextView courseName = holder.getView(R.id.course_name);
        TextView courseNameEn = holder.getView(R.id.course_name_en);
        TextView type = holder.getView(R.id.type);
        TextView info = holder.getView(R.id.info);
        TextView createAt = holder.getView(R.id.create_at);

        // The day label shows only on rows whose record has a day. Recycled rows are reset to
        // visible or gone every time.
        if (TextUtils.isEmpty(model.getDay())) {
            day.setVisibility(View.GONE);
        } else {
            day.setVisibility(View.VISIBLE);
            day.setText(model.getDay());
        }
        courseName.setText(model.getCourseName());
        courseNameEn.setText(model.getCourseNameEn());
        type.setText(model.getSubType());
        // e.g. a count of 4 shows 4道错题.
        info.setText(model.getTopicCount() + "道错题");
        createAt.setText(model.getCreatedAt());
    }
}
