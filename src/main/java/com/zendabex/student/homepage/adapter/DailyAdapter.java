/*
 * Backs a RecyclerView of daily items that can be replaced wholesale or extended page by page.
 * Each row shows an optional section title, the item title and a number string built from the item
 * id. Taps go to a single listener with the holder, the item and the holder's current adapter
 * position.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.homepage.bean.DailyItemResp;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder> {

    private final Context context;
    /**
     * Replaced by setItems and appended to by addItems; getItems returns this live list, so
     * changes made through it reach the view only after a notify call.
     */
    private ArrayList<DailyItemResp> items;
    private OnItemClickListener listener;

    public DailyAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void addItems(ArrayList<DailyItemResp> items) {
        // Null is ignored; the inserted range starts at the old size, so appending 3 items to 10
        // notifies positions 10 to 12.
        if (items == null) return;
        this.items.addAll(items);
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    public ArrayList<DailyItemResp> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull DailyViewHolder holder, int position) {
        DailyItemResp item = items.get(position);


        // An empty or null section title hides the header view; otherwise the header is shown and
        // filled.
        if (TextUtils.isEmpty(item.getSectionTitle())) {
            holder.sectionTitle.setVisibility(View.GONE);
        } else {
            holder.sectionTitle.setVisibility(View.VISIBLE);
            holder.sectionTitle.setText(item.getSectionTitle());
        }
        holder.title.setText(item.getTitle());
        // The item id is formatted into the daily_item_number string resource.
        holder.number.setText(context.getString(R.string.daily_item_number, item.get_id()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The adapter position is read at tap time rather than captured at bind time,
                    // so it follows later insertions.
                    listener.onItemClick(holder, item, holder.getAdapterPosition());
                }
            }
        });
    }

    @NonNull
    @Override
    public DailyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // Inflated against the parent without attaching, so layout params come from the parent and
        // RecyclerView does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily, viewGroup, false);
        DailyViewHolder holder = new DailyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null is ignored; otherwise the given list itself becomes the backing list and the whole view
     * is refreshed.
     */
    public void setItems(ArrayList<DailyItemResp> items) {
        if (items == null) return;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; passing null clears it, and rows then ignore taps.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(DailyViewHolder holder, DailyItemResp dailyItem, int position);
    }

    /**
     * Holds the three text views, looked up once per inflated row.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;
        TextView title;
        TextView number;

        public DailyViewHolder(@NonNull View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.course_title);
            title = itemView.findViewById(R.id.daily_title);
            number = itemView.findViewById(R.id.daily_number);
        }
    }
}
