/*
 * Shows share targets, each as an image resource and a title taken from a `ShareIconBean`. A tap
 * passes the whole bean to the click listener, so the caller can read its `SHARE_MEDIA` type.
 * Icons come only from `setIcons`; until they are set the adapter reports zero items.
 */
package com.zendabex.student.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.bean.ShareIconBean;

import java.util.List;

public class ShareIconAdapter extends RecyclerView.Adapter<ShareIconAdapter.ShareIconViewHolder> {

    private Context context;
    private List<ShareIconBean> icons;
    private ShareIconClickListener clickListener;

    public ShareIconAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ShareIconViewHolder holder, int position) {
        final ShareIconBean bean = icons.get(position);
        holder.icon.setImageResource(bean.getPic());
        holder.label.setText(bean.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onIconClick(bean);
                }
            }
        });
    }

    @Override
    public ShareIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the parent's layout params without attaching
        // the view twice.
        return new ShareIconViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share_icon, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before `setIcons` is called.
        return icons == null ? 0 : icons.size();
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list when icons change after it
     * is shown.
     */
    public void setIcons(List<ShareIconBean> icons) {
        this.icons = icons;
    }

    public void setClickListener(ShareIconClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ShareIconViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public ShareIconViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            label = (TextView) itemView.findViewById(R.id.tv_icon);
        }
    }

    public interface ShareIconClickListener {
        void onIconClick(ShareIconBean bean);
    }
}
