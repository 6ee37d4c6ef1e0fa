/*
 * Lists won prizes in a RecyclerView. Each row has an image, an award title chosen from the prize
 * rank, an English medium-style date and a new-award badge, and tapped prizes go to a listener.
 * The list is kept by reference, and setPrizes clears and refills it in place without refreshing,
 * so a caller must call notifyDataSetChanged afterwards.
 */
package com.zendabex.student.medal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.medal.bean.PrizeBean;
import com.zendabex.student.utils.MyBitmapUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.PrizeViewHolder> {

    private List<PrizeBean> prizes;
    private Context context;
    private PrizeOnItemClickListener itemClickListener;


    public PrizeAdapter(Context context, List<PrizeBean> prizes) {
        this.context = context;
        this.prizes = prizes;
    }


    @Override
    public void onBindViewHolder(@NonNull PrizeViewHolder holder, int position) {
        PrizeBean prize = prizes.get(position);
        //加载图片
        MyBitmapUtils.display(holder.icon, prize.getPrize());

        //设置获奖结论
        String conclusion = "";
        // Ranks 1, 2 and 3 map to the three award titles. Any other rank leaves the text empty,
        // which still clears text left from a recycled row.
        if (prize.getRank() == 1)
            conclusion = "The Excellent Performance Award";
        else if (prize.getRank() == 2)
            conclusion = "The Great Performance Award";
        else if (prize.getRank() == 3)
            conclusion = "The Good Performance Award";
        holder.conclusionView.setText(conclusion);
        //设置获奖日期
        String dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(new Date(prize.getTime()*1000L));
        holder.dateView.setText(dateStr);

        // Visibility is set on both branches so a recycled row does not carry a badge from an
        // earlier prize.
        holder.newBadge.setVisibility(prize.isNew() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(prize);
            }
        });
    }

    @NonNull
    @Override
    public PrizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prize_image, parent, false);
        return new PrizeViewHolder(view);
    }

    /**
     * 设置奖牌数据
     *
     * @param prizes
     */
    public void setPrizes(List<PrizeBean> prizes) {
        if (prizes == null) return;
        // Creates the list when the constructor got null, so the refill has a target.
        if (this.prizes == null) {
            this.prizes = new ArrayList<>();
        }
        this.prizes.clear();
        this.prizes.addAll(prizes);
    }

    public void setItemClickListener(PrizeOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return prizes == null ? 0 : prizes.size();
    }


    //定义接口
    public interface PrizeOnItemClickListener {
        void onItemClick(PrizeBean prize);
    }


    class PrizeViewHolder extends RecyclerView.ViewHolder {
        //奖牌图标
        ImageView icon;
        //标记新获得
        ImageView newBadge;
        //获奖结论
        TextView conclusionView;
        //获得奖牌时间
        TextView dateView;

        PrizeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageView);
            newBadge = itemView.findViewById(R.id.newTag);
            conclusionView = itemView.findViewById(R.id.prizeConclusionView);
            dateView = itemView.findViewById(R.id.prizeDateView);
        }
    }
}
