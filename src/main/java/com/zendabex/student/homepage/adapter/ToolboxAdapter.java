/*
 * Supplies a RecyclerView with toolbox entries from a JSONArray. Each entry's resId is the icon
 * and its labelName is the caption. Every row inflates item_mine_toolbox and is tagged with its
 * label, so one shared click listener can tell rows apart by the view's tag. A null array gives no
 * items.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.utils.MyBitmapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolboxAdapter extends RecyclerView.Adapter<ToolboxAdapter.ToolboxViewHolder> {
    private Context context;
    private JSONArray data;
    /**
     * May be set or replaced at any time, because the row handler reads it at click time.
     */
    private View.OnClickListener itemClickListener;

    public ToolboxAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ToolboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View toolboxView = LayoutInflater.from(context).inflate(R.layout.item_mine_toolbox, parent, false);
        ToolboxViewHolder toolboxViewHolder = new ToolboxViewHolder(toolboxView);
        return toolboxViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ToolboxViewHolder holder, int position) {
        if (data != null) {
            // optInt returns 0 and optString returns "" when a key is missing.
            JSONObject dataObject = data.optJSONObject(position);
            MyBitmapUtils.display(holder.icon, dataObject.optInt("resId"));
            holder.label.setText(dataObject.optString("labelName"));
            // The label doubles as the tag that the shared listener reads from the clicked view.
            holder.itemView.setTag(dataObject.optString("labelName"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener, clicks are ignored.
                    if (itemClickListener != null) itemClickListener.onClick(view);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count is 0 for a null array, matching the null check in onBindViewHolder.
        return data == null ? 0 : data.length();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public class ToolboxViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;

        public ToolboxViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            label = itemView.findViewById(R.id.label);
        }


    }
}
