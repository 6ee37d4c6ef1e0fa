/*
 * Shows a list of strings, putting each one into the row's text view with id text. No click
 * handling is attached, unlike the clickable variant in the same package.
 */
package com.zendabex.student.flawsweeper.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class SimpleTextAdapter extends MyBaseAdapter<String> {
    public SimpleTextAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, String s, int position) {
        TextView simpleText = holder.getView(R.id.text);
        simpleText.setText(s);
    }
}
