/*
 * Binds plain word strings into chip-style rows, one word per row, using the item layout passed to
 * the constructor.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class WordChipAdapter extends MyBaseAdapter<String> {

    public WordChipAdapter(Context mContext, List<String> mDatas, int mItemLayoutId) {
        super(mContext, mDatas, mItemLayoutId);
    }


    @Override
    public void convert(MyBaseViewHolder holder, String word, int position) {

        // Binding matches WordAdapter, so any visual difference comes from the layout id given to
        // the constructor.
        TextView view = holder.getView(R.id.word);
        view.setText(word);
    }
}
