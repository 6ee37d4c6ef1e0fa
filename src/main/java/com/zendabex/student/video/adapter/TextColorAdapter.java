/*
 * Binds each string to the R.id.text TextView of its item layout, with an optional text color.
 */
package com.zendabex.student.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class TextColorAdapter extends MyBaseAdapter<String> {
    private int textColor = Color.WHITE;

    public TextColorAdapter(Context context, List<String> datas, int layoutId, int textColor) {
        super(context, datas, layoutId);
        this.textColor = textColor;
    }

    @Override
    public void convert(MyBaseViewHolder holder, String s, int position) {
        TextView textView = (TextView) holder.getView(R.id.text);
        // White is treated as "keep the layout's color", so passing Color.WHITE leaves the color
        // as it is rather than forcing white.
        if (textColor != Color.WHITE) {
            textView.setTextColor(textColor);
        }
        textView.setText(s);
    }
}
