/*
 * Lists a course's top entries, each with rank, avatar, nickname and like count, and marks the
 * entry belonging to the signed-in user. The constructor opens the config file once; each bind
 * reads the stored userId from it and compares it with the entry's user to decide both the marker
 * and where taps go. Tapping the row opens that video's detail; tapping the avatar or nickname
 * opens the signed-in user's own video list or the other user's personal list.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.homepage.bean.PerformanceTop3;
import com.zendabex.student.homepage.bean.PerformanceVideo;
import com.zendabex.student.homepage.bean.User;
import com.zendabex.student.performance.PerformanceVideoDetailActivity;
import com.zendabex.student.performance.PerformanceVideoListActivity;
import com.zendabex.student.performance.PersonalVideoListActivity;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.StringUtils;

import java.text.MessageFormat;
import java.util.List;

import com.bumptech.glide.Glide;

/**
 * 课程Top3适配器
 */
public class PerformanceTop3Adapter extends RecyclerView.Adapter<PerformanceTop3Adapter.PerformanceTop3ViewHolder> {
    private final Context context;
    /**
     * Opened from the config file under the app's config path; holds the signed-in user's id under
     * the key userId.
     */
    private final ConfigFileUtils configFileUtils;
    private List<PerformanceTop3> top3s;

    public PerformanceTop3Adapter(Context context, List<PerformanceTop3> top3s) {
        this.context = context;
        this.top3s = top3s;
        configFileUtils = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
    }

    @Override
    public void onBindViewHolder(@NonNull PerformanceTop3ViewHolder holder, int position) {
        PerformanceTop3 performanceTop3 = top3s.get(position);
        User user = performanceTop3.getUser();
        PerformanceVideo video = performanceTop3.getVideo();
        // The entry's user id must be non-null because equals is called on it; a missing stored id
        // falls back to the default given here.
        String userId = configFileUtils.getString("userId", "");
        if (user.getUserId().equals(userId)) {
            holder.meTag.setVisibility(View.VISIBLE);
        } else {
            holder.meTag.setVisibility(View.GONE);
        }
        // Rank comes from list position, not from the data: position 0 shows NO.1, so the list
        // must arrive already sorted.
        holder.rankView.setText(MessageFormat.format("NO.{0}", position + 1));
        // Glide shows the default photo while the avatar loads.
        Glide.with(context).load(user.getAvatar()).placeholder(R.mipmap.photo_normal).into(holder.avatarView);
        holder.nicknameView.setText(user.getNickname());
        holder.likeNumberView.setText(StringUtils.formatLargeNumber(video.getLike()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PerformanceVideoDetailActivity.class);
                intent.putExtra("videoId", video.getId());
                // The User object travels as an Intent extra, so it must be Serializable or
                // Parcelable.
                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same own-or-other check as the marker: the signed-in user's list opens without
                // extras, while another user's list receives that User.
                if (user.getUserId().equals(userId)) {
                    context.startActivity(new Intent(context, PerformanceVideoListActivity.class));
                } else {
                    Intent intent = new Intent(context, PersonalVideoListActivity.class);
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                }
            }
        });

        holder.nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nickname taps route exactly as avatar taps do.
                if (user.getUserId().equals(userId)) {
                    context.startActivity(new Intent(context, PerformanceVideoListActivity.class));
                } else {
                    Intent intent = new Intent(context, PersonalVideoListActivity.class);
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                }
            }
        });
    }



    @NonNull
    @Override
    public PerformanceTop3ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PerformanceTop3ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_performance_course_top3,parent,false));
    }

    /**
     * Null or empty input is ignored, so this cannot clear the list; a non-empty list replaces the
     * old one and every row rebinds.
     */
    public void updateTop3s(List<PerformanceTop3> top3s){
        if(top3s == null || top3s.size() <= 0){
            return;
        }
        this.top3s = top3s;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(top3s != null){
            return top3s.size();
        }
        return 0;
    }

    static class PerformanceTop3ViewHolder extends RecyclerView.ViewHolder {
        TextView rankView;
        ImageView avatarView;
        TextView nicknameView;
        TextView likeNumberView;
        TextView meTag;

        public PerformanceTop3ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rankView = itemView.findViewById(R.id.rankView);
            this.avatarView = itemView.findViewById(R.id.avatarView);
            this.nicknameView = itemView.findViewById(R.id.nicknameView);
            this.likeNumberView = itemView.findViewById(R.id.likeNumberView);
            this.meTag = itemView.findViewById(R.id.meTag);
        }
    }
}
