/*
 * Binds each string in the list to its row's text view, trimming leading and trailing whitespace
 * for display.
 */
package com.zendabex.student.dubbing.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class ParaphraseAdapter extends MyBaseAdapter<String> {

    public ParaphraseAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, String text, int position) {
        // Trimming only changes the displayed text; the string in the list stays as it was.
        TextView textView = (TextView) holder.getView(R.id.text);
        textView.setText(text.trim());
    }
}
