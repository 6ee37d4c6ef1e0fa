/*
 * Shows a list of strings, one per row, in the row's text view with id text, and passes a tap on
 * that text to an AdapterView.OnItemClickListener. The click handler reads the listener field when
 * the tap happens, not when the row is bound, so calling the setter later also affects rows
 * already on screen.
 */
package com.zendabex.student.flawsweeper.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class ClickableTextAdapter extends MyBaseAdapter<String> {

    /**
     * May be null; taps are then ignored.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    public ClickableTextAdapter(Context context, List<String> mDatas, int itemLayoutId, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, mDatas, itemLayoutId);
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public void convert(MyBaseViewHolder holder, String s, final int position) {
        final TextView simpleText = holder.getView(R.id.text);
        simpleText.setText(s);
        // A new handler is attached on every bind and replaces the one on a recycled view, so the
        // position it captures is always the row's current one.
        simpleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The parent argument is null, so the listener must not use it; the position
                    // is passed again as the id.
                    onItemClickListener.onItemClick(null, simpleText, position, position);
                }
            }
        });
    }
}
