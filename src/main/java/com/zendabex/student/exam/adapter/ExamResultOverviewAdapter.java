/*
 * Binds a list of string maps to rows that each report, for one question type, how many questions
 * lost points. Each row's goto_look view forwards taps to the listener given at construction, and
 * only the last row gets the extra bottom padding.
 */
package com.zendabex.student.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;

import java.util.List;
import java.util.Map;

public class ExamResultOverviewAdapter extends MyBaseAdapter<Map<String, String>> {

    AdapterView.OnItemClickListener listener;
    int paddingBottom;

    public ExamResultOverviewAdapter(Context context, List<Map<String, String>> mDatas, int itemLayoutID, AdapterView.OnItemClickListener listener, int paddingBottom) {
        super(context, mDatas, itemLayoutID);
        this.listener = listener;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public void convert(MyBaseViewHolder holder, Map<String, String> map, int position) {

        TextView text = holder.getView(R.id.text);
        TextView gotoLook = holder.getView(R.id.goto_look);
        ViewGroup root = holder.getView(R.id.root);
        // Values are concatenated as they are: typeName "A" with errorCount "2" gives
        // "A：你有2道题被扣分", and an absent key prints as "null".
        text.setText(map.get("typeName") + "：你有" + map.get("errorCount") + "道题被扣分");
        gotoLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The parent argument is null and the row position is passed as both position
                    // and id, so the listener can rely only on the view and position.
                    listener.onItemClick(null, holder.getConvertView(), position, position);
                }
            }
        });
        if (position == mDatas.size() - 1) {
            // Padding is set on every bind, so a row view that is rebound away from the last
            // position drops the extra space again.
            root.setPadding(0, 0, 0, paddingBottom);
        } else {
            root.setPadding(0, 0, 0, 0);
        }
    }
}
