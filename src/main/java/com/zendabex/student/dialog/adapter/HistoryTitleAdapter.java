/*
 * Shows each history entry as a single line of text holding its video name. The row layout id is
 * passed to the base adapter, and that layout must contain a `TextView` with id `text`.
 */
package com.zendabex.student.dialog.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.HistoryBean;

import java.util.List;

public class HistoryTitleAdapter extends MyBaseAdapter<HistoryBean> {
    public HistoryTitleAdapter(Context context, List<HistoryBean> list, int id) {
        super(context, list, id);
    }

    @Override
    public void convert(MyBaseViewHolder holder, HistoryBean data, int position) {
        ((TextView)holder.getView(R.id.text)).setText(data.getVideoName());
    }

}
