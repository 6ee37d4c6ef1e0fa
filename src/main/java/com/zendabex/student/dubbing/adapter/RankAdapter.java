/*
 * Shows at most five recent dubbing entries as avatar rows in a RecyclerView and opens the tapped
 * user's production detail screen. The constructor stores the entry list plus the page context:
 * course id, page id, page number, share image and Chinese video name. A tap forwards that context
 * as Intent extras. onCreateViewHolder inflates and scales each row, and onBindViewHolder fills in
 * the avatar, frame decoration, new badge and nickname. Before it navigates, a click checks the
 * shared VideoCacheUtils download map. If the map has any entry, a confirmation dialog must be
 * accepted first.
 */
package com.zendabex.student.dubbing.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.dubbing.bean.DubbingPagePreview;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.VideoCacheUtils;
import com.zhy.autolayout.utils.AutoUtils;

import app.avatar.AvatarDecorHelper;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {

    /**
     * Used to inflate rows, resolve frame decorations, log events, build the dialog and start the
     * detail activity.
     */
    Context context;

    /**
     * May be null, because getItemCount counts null as zero rows; binding indexes into it
     * directly.
     */
    List<DubbingPagePreview.Recent> datas;

    /**
     * Page context that is copied unchanged into every detail Intent; none of these values affects
     * how a row is drawn.
     */
    String pageId;
    String courseId;
    int page;

    String share_image;
    String video_name_cn;

    /**
     * Shared with the caller; only its downloadMap size is read here, to decide whether a tap asks
     * before leaving.
     */
    VideoCacheUtils videoCacheUtils;

    public RankAdapter(Context context, List<DubbingPagePreview.Recent> datas,
                       String courseId,String pageId, int page,
                       String share_image,String video_name_cn,VideoCacheUtils videoCacheUtils) {
        this.context = context;
        this.datas = datas;
        this.courseId = courseId;
        this.pageId = pageId;
        this.page = page;
        this.share_image = share_image;
        this.video_name_cn = video_name_cn;
        this.videoCacheUtils = videoCacheUtils;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, and longer lists are cut to the first five: 8 entries show
        // 5 rows, while 3 entries show 3.
        int length = datas == null ? 0 : datas.size();
        return length > 5 ? 5 : length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // The click listener below captures this index, so a tap opens the entry at the position
        // the row had when it was last bound.
        int position = holder.getAdapterPosition();
        // An empty avatar URL falls back to the bundled default photo.
        if (TextUtils.isEmpty(datas.get(position).getAvatar())) {
            MyBitmapUtils.display(holder.avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(holder.avatar, datas.get(position).getAvatar());
        }

        // The entry's frame id is mapped to a decoration URL. INVISIBLE, not GONE, keeps the
        // overlay's space when there is none, so avatars line up across rows.
        String avatarDecorUrl = AvatarDecorHelper.getAvatarDecorById(context, datas.get(position).getFrame());
        if (!TextUtils.isEmpty(avatarDecorUrl)) {
            holder.avatarDecorView.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(holder.avatarDecorView, avatarDecorUrl);
        } else {
            holder.avatarDecorView.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(datas.get(position).getAvatar())) {
            MyBitmapUtils.display(holder.avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(holder.avatar, datas.get(position).getAvatar());
        }

        // INVISIBLE keeps the badge's space, so the nickname does not shift between new and old
        // entries.
        holder.item_new_icon.setVisibility(datas.get(position).isNew() ? View.VISIBLE : View.INVISIBLE);
        holder.username.setText(datas.get(position).getNickname());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every tap, whether or not the dialog appears.
                CollectorUtils.OnEvent(context, "dubbing_rank_click");
                // Any entry in the download map shows the dialog; an empty map opens the detail
                // screen at once.
                if(videoCacheUtils.downloadMap.size()!=0){
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
                    customAlertDialog.setTitleText("现在离开下载将暂停，确定现在离开？");
                    customAlertDialog.setCancelText("继续下载");
                    customAlertDialog.setConfirmText("确认离开");
                    // Cancel only closes the dialog and stays on this screen.
                    customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog closes before the activity starts; the extras match the
                            // direct path below key for key.
                            dialog.dismiss();
                            Intent intent = new Intent(context, UserProductionDetailActivity.class);
                            // dubbingId and userId come from the tapped entry; every other extra
                            // is an adapter-wide value.
                            intent.putExtra("dubbingId", datas.get(position).getDubbingId());
                            intent.putExtra("userId", datas.get(position).getUserId());
                            intent.putExtra("pageId", pageId);
                            intent.putExtra("page", page);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("share_image", share_image);
                            intent.putExtra("video_name_cn", video_name_cn);
                            context.startActivity(intent);
                        }
                    });
                    customAlertDialog.show();
                }else{
                    Intent intent = new Intent(context, UserProductionDetailActivity.class);
                    intent.putExtra("dubbingId", datas.get(position).getDubbingId());
                    intent.putExtra("userId", datas.get(position).getUserId());
                    intent.putExtra("pageId", pageId);
                    intent.putExtra("page", page);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("share_image", share_image);
                    intent.putExtra("video_name_cn", video_name_cn);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, and AutoUtils then converts the row's sizes for the current
        // screen.
        View view = View.inflate(context, R.layout.dubbing_rank_item, null);
        AutoUtils.auto(view);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row's child views once, so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public ImageView avatarDecorView;
        public TextView username;
        public ViewGroup root;
        ImageView item_new_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            avatarDecorView = (ImageView) itemView.findViewById(R.id.avatarDecorView);
            username = (TextView) itemView.findViewById(R.id.username);
            root = (ViewGroup) itemView.findViewById(R.id.root);
            item_new_icon = (ImageView) itemView.findViewById(R.id.item_new_icon);
        }
    }
}
