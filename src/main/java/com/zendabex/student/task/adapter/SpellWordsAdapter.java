/*
 * Shows each word string in the TextView with id text, giving every item the same spellword_select
 * background and text_ffffff colour, and forwards taps on that TextView to the listener handed to
 * the constructor.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;

public class SpellWordsAdapter extends MyBaseAdapter<String> {
    /**
     * Used by every item's click handler without a null check, so it must be non-null before the
     * user can tap a word.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    public SpellWordsAdapter(Context context, List<String> myData, int layout, boolean isisHomework, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, myData, layout);
        this.onItemClickListener = onItemClickListener;
        isHomework = isisHomework;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    boolean isHomework;

    @Override
    public void convert(MyBaseViewHolder holder, final String item, final int position) {

        final TextView textView = holder.getView(R.id.text);
        textView.setText(item);
        textView.setBackgroundResource(R.mipmap.spellword_select);
        textView.setTextColor(mContext.getResources().getColor(R.color.text_ffffff));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes null as the AdapterView and the tapped item's position as both position
                // and id, e.g. the third word gives 2 and 2, so a listener must not read its
                // parent argument.
                onItemClickListener.onItemClick(null, textView, position, position);
            }
        }
        );
    }
}
