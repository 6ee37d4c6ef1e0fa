/*
 * Shows medals as icons in a RecyclerView, each with a badge for newly earned ones, and reports
 * taps through a listener interface. The list passed in is held by reference and refilled in place
 * by setMedals. setMedals does not refresh the view itself, so callers follow it with
 * notifyDataSetChanged.
 */
package com.zendabex.student.medal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.medal.bean.MedalBean;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.MedalViewHolder> {

    private List<MedalBean> medals;
    private Context context;
    private MedalOnItemClickListener itemClickListener;


    public MedalAdapter(Context context, List<MedalBean> medals) {
        this.context = context;
        this.medals = medals;
    }


    @Override
    public void onBindViewHolder(@NonNull MedalViewHolder holder, int position) {
        MedalBean medal = medals.get(position);
        //加载图片
        if (TextUtils.isEmpty(medal.getImage())) {
            MyBitmapUtils.display(holder.icon, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(holder.icon, medal.getImage());
        }
        // Set on every bind, either visible or gone, so a recycled holder never keeps a badge from
        // an earlier medal.
        holder.newBadge.setVisibility(medal.isNew() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps; with none set, taps do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(medal);
                }
            }
        });

    }

    @NonNull
    @Override
    public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medal_unit, parent, false);
        return new MedalViewHolder(view);
    }

    /**
     * 设置奖牌数据
     *
     * @param medals
     */
    public void setMedals(List<MedalBean> medals) {
        if (medals == null) return;
        // The list is null when the constructor got null; a new one is created so the refill below
        // has a target.
        if (this.medals == null) {
            this.medals = new ArrayList<>();
        }
        this.medals.clear();
        this.medals.addAll(medals);
    }

    public void setItemClickListener(MedalOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return medals == null ? 0 : medals.size();
    }


    //定义接口
    public interface MedalOnItemClickListener {
        void onItemClick(MedalBean medal);
    }


    class MedalViewHolder extends RecyclerView.ViewHolder {
        //奖牌图标
        ImageView icon;
        //标记新获得
        ImageView newBadge;

        MedalViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.medal_icon);
            newBadge = itemView.findViewById(R.id.medal_new);
        }
    }
}
