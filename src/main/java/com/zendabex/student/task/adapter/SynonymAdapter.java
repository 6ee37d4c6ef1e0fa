/*
 * Binds each item, a list of strings, to a row with two text views: element 0 goes into the cn
 * view and element 1 into the en view.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class SynonymAdapter extends MyBaseAdapter<List<String>> {




    public SynonymAdapter(Context context, List<List<String>> myData, int layout) {
        super(context, myData, layout);
    }

    @Override
    public void convert(MyBaseViewHolder holder, final List<String> item, final int position) {
        TextView tv_en = holder.getView(R.id.en);

        TextView tv_cn = holder.getView(R.id.cn);

        // Each inner list needs at least two elements, otherwise get throws
        // IndexOutOfBoundsException.
        tv_cn.setText(item.get(0));
        tv_en.setText(item.get(1));
    }
}
