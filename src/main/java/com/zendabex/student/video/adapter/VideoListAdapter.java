/*
 * Lists the courses of one collection in a RecyclerView: each row shows the course image and its
 * Chinese and English names, and a tap either opens chapter selection for that course or sends the
 * user to activation. Both launches call startActivityForResult with request code 2 on the context
 * cast to Activity, so the adapter must be built with an Activity context, and that Activity
 * receives the results. The collection level given to the constructor is only forwarded to chapter
 * selection as an extra.
 */
package com.zendabex.student.video.adapter;

import android.app.Activity;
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
import com.zendabex.student.homepage.ActivationActivity;
import com.zendabex.student.task.ChapterSelectionActivity;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.video.bean.VideoListBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 一个课程合集下的课程（故事）列表，点击进入课程章节选择
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private Context context;
    private List<VideoListBean.VideoBean> datas;
    private int collectionLevel;

    public VideoListAdapter(Context context, List<VideoListBean.VideoBean> datas, int collectionLevel) {
        this.context = context;
        this.datas = datas;
        this.collectionLevel = collectionLevel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_videolist, parent, false);
        // Applies the autolayout library's screen scaling to the freshly inflated row before a
        // holder is built on it.
        AutoUtils.auto(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final VideoListBean.VideoBean video = datas.get(position);
        MyBitmapUtils.display(holder.image, video.getImg());
        holder.nameCn.setText(video.getCourseName());
        holder.nameEn.setText(video.getCourseNameEn());
        // A new listener is set on each bind, replacing the one from the row's previous position,
        // so a tap always acts on the course the row now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 opens chapters; 0 toasts "not activated" and 2 toasts "expired" before
                // activation opens, and any other value goes straight to activation with no
                // message.
                if (video.getPaidStatus() == 1) {
                    Intent intent = new Intent(context, ChapterSelectionActivity.class);
                    intent.putExtra("courseId", video.getCourseId());
                    intent.putExtra("course_image", video.getImg());
                    intent.putExtra("video_name_cn", video.getCourseName());
                    intent.putExtra("video_name", video.getCourseNameEn());
                    intent.putExtra("collectionLevel", collectionLevel);
                    ((Activity) context).startActivityForResult(intent, 2);
                } else {
                    if (video.getPaidStatus() == 0) {
                        ToastUtils.show(context, "课程未激活");
                    } else if (video.getPaidStatus() == 2) {
                        ToastUtils.show(context, "该课程已过期，请重新购买。");
                    }
                    ((Activity) context).startActivityForResult(new Intent(context, ActivationActivity.class), 2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up the three views once per created row so that binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameCn;
        TextView nameEn;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            nameCn = itemView.findViewById(R.id.course_name_cn);
            nameEn = itemView.findViewById(R.id.course_name_en);
        }
    }
}
