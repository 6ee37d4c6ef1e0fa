/*
 * Shows the top entries of a rank list in a RecyclerView, at most four rows. Each row has an
 * avatar, a user name, a rank badge and, for the first three rows, a crown. Rows are inflated from
 * item_homework_rank, and their views are cached in RankViewHolder.
 */
package com.zendabex.student.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.message.bean.Rank;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HomeworkDetailRankAdapter extends RecyclerView.Adapter<HomeworkDetailRankAdapter.RankViewHolder> {

    List<Rank> datas;
    Context context;

    public HomeworkDetailRankAdapter(Context context, List<Rank> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, and a list of ten shows only indexes 0 to 3.
        if (datas == null) return 0;
        if (datas.size() > 4) {
            return 4;
        } else return datas.size();
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        // The crown is made visible first because a recycled holder last bound at position 3 would
        // otherwise keep it GONE.
        holder.crown.setVisibility(View.VISIBLE);
        MyBitmapUtils.display(holder.avatar, datas.get(position).getAvatar());
        holder.username.setText(datas.get(position).getUserName());
        // Only positions 0 to 3 occur, since getItemCount caps the count at four. Position 3 hides
        // the crown and shows the fourth rank badge.
        switch (position) {
            case 0:
                MyBitmapUtils.display(holder.crown, R.mipmap.homework_crown_1);
                MyBitmapUtils.display(holder.rank, R.mipmap.homework_rank_1);
                break;
            case 1:
                MyBitmapUtils.display(holder.crown, R.mipmap.homework_crown_2);
                MyBitmapUtils.display(holder.rank, R.mipmap.homework_rank_2);
                break;
            case 2:

                MyBitmapUtils.display(holder.crown, R.mipmap.homework_crown_3);
                MyBitmapUtils.display(holder.rank, R.mipmap.homework_rank_3);
                break;
            case 3:
                holder.crown.setVisibility(View.GONE);
                MyBitmapUtils.display(holder.rank, R.mipmap.homework_rank_4);
                break;
        }
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, then AutoUtils.auto applies the autolayout
        // library's screen-size scaling to it before it is wrapped in a holder.
        View view = View.inflate(context, R.layout.item_homework_rank, null);
        AutoUtils.auto(view);
        return new RankViewHolder(view);
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;//头像
        public ImageView crown;//皇冠
        public TextView username;//用户名
        public ImageView rank;//排名

        public RankViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            crown = (ImageView) itemView.findViewById(R.id.crown);
            username = (TextView) itemView.findViewById(R.id.username);
            rank = (ImageView) itemView.findViewById(R.id.rank);
        }
    }
}
