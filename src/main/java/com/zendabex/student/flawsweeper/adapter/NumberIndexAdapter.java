/*
 * Shows one numbered cell per TopicIndexBean in a RecyclerView. Each cell's label is its 1-based
 * position in the list, and its selected state comes from the bean's isPass. The list is kept by
 * reference, not copied, and a null list counts as empty.
 */
package com.zendabex.student.flawsweeper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.flawsweeper.bean.TopicIndexBean;

import java.text.MessageFormat;
import java.util.List;

public class NumberIndexAdapter extends RecyclerView.Adapter<NumberIndexAdapter.NumberIndexViewHolder> {

    private List<TopicIndexBean> topicIndexes;
    private Context context;

    public NumberIndexAdapter(Context context, List<TopicIndexBean> topicIndexes) {
        this.context = context;
        this.topicIndexes = topicIndexes;
    }

    @NonNull
    @Override
    public NumberIndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NumberIndexViewHolder(LayoutInflater.from(context).inflate(R.layout.item_number_index, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NumberIndexViewHolder holder, int position) {
        // MessageFormat formats the number through NumberFormat: position 0 shows "1", and
        // position 999 would show "1,000" in locales that use grouping separators.
        holder.numberText.setText(MessageFormat.format("{0}", position + 1));
        // Selected marks a passed topic; how that state looks comes from the item layout's
        // resources.
        holder.numberText.setSelected(topicIndexes.get(position).isPass());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return topicIndexes == null ? 0 : topicIndexes.size();
    }

    /**
     * Looks up the number_index view once, so binding does not search the view tree.
     */
    public class NumberIndexViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        public NumberIndexViewHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.number_index);
        }
    }
}
