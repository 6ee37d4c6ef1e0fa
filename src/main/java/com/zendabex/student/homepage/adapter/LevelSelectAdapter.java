/*
 * Shows course levels as a selectable column of text rows, with the first row highlighted at
 * start. A click marks its row as selected and rebinds all rows so only that row uses the white
 * selected style. It then passes the level's course list to the listener. selectedPosition is the
 * only selection state and is stored as a row position, not as a level.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.homepage.bean.DailyCourse;
import com.zendabex.student.homepage.bean.DailyCourseLevel;

import java.util.ArrayList;

public class LevelSelectAdapter extends RecyclerView.Adapter<LevelSelectAdapter.LevelViewHolder> {
    private final Context context;
    private final ArrayList<DailyCourseLevel> levels;
    private OnLevelSelectListener listener;
    /**
     * Starts at 0, so the first level is highlighted before any click, although no listener call
     * is made for it.
     */
    private int selectedPosition = 0;

    public interface OnLevelSelectListener{
        void onLevelSelected(ArrayList<DailyCourse> list);
    }

    public OnLevelSelectListener getListener() {
        return listener;
    }


    public LevelSelectAdapter(Context context, ArrayList<DailyCourseLevel> levels) {
        this.context = context;
        this.levels = levels;
    }

    @NonNull
    @Override
    public LevelSelectAdapter.LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LevelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_course_level,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final LevelSelectAdapter.LevelViewHolder holder, int position) {

        // Captured at bind time. The click handler stores this value as the new selection.
        final int adapterPosition = holder.getAdapterPosition();
        final DailyCourseLevel level = levels.get(adapterPosition);
        // The cast requires the root view of item_select_course_level to be a TextView.
        TextView itemView = (TextView) holder.itemView;
        itemView.setText(level.getLevel());

        // 设置选中状态
        if(selectedPosition == adapterPosition){
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setTextColor(Color.parseColor("#0fb3fe"));
        } else {
            itemView.setBackgroundColor(Color.parseColor("#e6f4ff"));
            itemView.setTextColor(Color.parseColor("#5d5c69"));
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before notifying so the rebind draws the new highlight and clears the old
                // one.
                selectedPosition = adapterPosition;
                // 刷新所有数据
                LevelSelectAdapter.this.notifyDataSetChanged();
                if(listener != null){
                    listener.onLevelSelected(level.getList());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return levels != null ? levels.size() : 0;
    }

    static class LevelViewHolder extends RecyclerView.ViewHolder {
        public LevelViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the adapter so construction and listener setup can be chained.
     */
    public LevelSelectAdapter setListener(OnLevelSelectListener listener) {
        this.listener = listener;
        return this;
    }
}
