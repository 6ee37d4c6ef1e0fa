/*
 * Binds playback history entries to rows showing a cover, the video name and a formatted play
 * time. Tapping a row or its cover starts `VideoActivity` for a result with request code 2,
 * passing the entry's paths, name, course id, image URL, play time and an `isHistory` flag. Off
 * Wi-Fi, a confirmation dialog appears first and its confirm button starts the same intent. A long
 * press on a cover turns on a shared edit mode that shows every row's delete button and blocks
 * opening videos. Delete taps report the row position to the delete listener.
 */
package com.zendabex.student.dialog.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.homepage.bean.HistoryBean;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.video.VideoActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Shared by all rows and public; nothing in this class sets it back to false.
     */
    public boolean editMode;
    HistoryDeleteListener deleteListener;
    View.OnLongClickListener longClickListener;
    Activity activity;
    List<HistoryBean> historyList;

    public HistoryAdapter(Activity context, List<HistoryBean> list) {
        this.activity = context;
        this.historyList = list;
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {
        // The bean and position are captured per bind, so listeners from an earlier bind of a
        // recycled holder are replaced here.
        final HistoryBean bean = historyList.get(position);
        MyBitmapUtils.display(holder.cover, bean.getImageUrl());
        holder.title.setText(bean.getVideoName());
        holder.time.setText(bean.playTimeFormat());
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode taps only serve deletion, so opening the video is skipped.
                if (editMode) {
                    return;
                }
                if (NetworkUtils.isWifiConnected(activity)) {
                    Intent intent = new Intent(activity, VideoActivity.class);
                    intent.putExtra("videoPath", bean.getVideoPath());
                    intent.putExtra("lrcPath", bean.getLrcPath());
                    intent.putExtra("videoName", bean.getVideoName());
                    intent.putExtra("courseId", bean.getCourseId());
                    intent.putExtra("imageUrl", bean.getImageUrl());
                    intent.putExtra("playTime", bean.getPlayTime());
                    intent.putExtra("isHistory", true);
                    activity.startActivityForResult(intent, 2);
                } else {
                    new CustomAlertDialog(activity)
                            .setTitleText(activity.getResources().getString(R.string.no_wifi))
                            .setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The dialog closes before the player starts; the extras match
                                    // the Wi-Fi branch exactly.
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(activity, VideoActivity.class);
                                    intent.putExtra("videoPath", bean.getVideoPath());
                                    intent.putExtra("lrcPath", bean.getLrcPath());
                                    intent.putExtra("videoName", bean.getVideoName());
                                    intent.putExtra("courseId", bean.getCourseId());
                                    intent.putExtra("imageUrl", bean.getImageUrl());
                                    intent.putExtra("playTime", bean.getPlayTime());
                                    intent.putExtra("isHistory", true);
                                    activity.startActivityForResult(intent, 2);
                                }
                            })
                            .show();
                }
            }
        };
        // Set on every bind because holders are recycled; otherwise a reused row could keep the
        // previous row's button state.
        if (editMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.root.setOnClickListener(clickListener);
        holder.cover.setOnClickListener(clickListener);
        holder.cover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Edit mode is switched on even without a long-click listener. The list is redrawn
                // only when one is set; without it, delete buttons appear only as rows happen to
                // rebind.
                editMode = true;
                if (longClickListener != null) {
                    longClickListener.onLongClick(view);
                    notifyDataSetChanged();
                }
                // Returning true consumes the long press, so the click listener on the cover does
                // not also fire.
                return true;
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener != null) {
                    // Reports the position captured when this row was bound, not a freshly
                    // looked-up adapter position.
                    deleteListener.onDelete(position);
                }
            }
        });
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout's root layout params are not applied;
        // `AutoUtils.auto` rescales the view's sizes before the holder looks up its children.
        View view = View.inflate(activity, R.layout.item_history, null);
        AutoUtils.auto(view);
        return new HistoryViewHolder(view);
    }

    public void setDeleteListener(HistoryDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        // `historyList` must be non-null; there is no null check, unlike in `ShareIconAdapter`.
        return historyList.size();
    }

    public interface HistoryDeleteListener {
        void onDelete(int position);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title;
        public TextView time;
        public ViewGroup root;
        public ImageView deleteButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.video_name);
            time = (TextView) itemView.findViewById(R.id.time);
            root = (ViewGroup) itemView.findViewById(R.id.root);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
        }
    }
}
