/*
 * Shows each string item as the text of one row.
 */
package com.zendabex.student.exam.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class ListenChooseWordAdapter extends MyBaseAdapter<String> {
    public ListenChooseWordAdapter(Context context, List<String> mDatas, int itemLayoutID) {
        super(context, mDatas, itemLayoutID);
    }


    @Override
    public void convert(MyBaseViewHolder holder, String model, int position) {


        TextView text = holder.getView(R.id.text);

        text.setText(model);
    }


}
