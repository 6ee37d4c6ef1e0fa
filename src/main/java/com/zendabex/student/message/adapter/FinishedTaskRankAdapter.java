/*
 * Fills each row of a ranking list from a Rank: avatar, user name and score text, plus a medal
 * image for positions 0 to 4. The medal's size and right margin depend on the position. The base
 * adapter calls convert once per row, passing the item and a holder that finds child views by id.
 * A Rank whose avatar is the string "--" is drawn as a filler row with avatar, medal and score
 * label hidden, while its name and score text are still set.
 */
package com.zendabex.student.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.message.bean.Rank;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class FinishedTaskRankAdapter extends MyBaseAdapter<Rank> {


    public FinishedTaskRankAdapter(Context context, List<Rank> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, final Rank item, int position) {
        ImageView headPortrait = holder.getView(R.id.photo);
        TextView studentName = holder.getView(R.id.name);
        TextView finishRate = holder.getView(R.id.score);
        TextView  score= holder.getView(R.id.text_score);
        ImageView rank = holder.getView(R.id.rank_image);

        // The "--" check comes first, so a filler row never loads an image. Every other row sets
        // the medal and score label back to visible, undoing the filler state if these views were
        // hidden before.
        if ("--".equals(item.getAvatar())) {
            headPortrait.setVisibility(View.INVISIBLE);
            rank.setVisibility(View.GONE);
            score.setVisibility(View.INVISIBLE);
        } else {
            rank.setVisibility(View.VISIBLE);
            score.setVisibility(View.VISIBLE);
            // TextUtils.isEmpty treats null and "" alike, so a row with no avatar URL shows the
            // default photo resource instead of loading from the network.
            if (!TextUtils.isEmpty(item.getAvatar())) {
               
                MyBitmapUtils.display(headPortrait, item.getAvatar());
            } else {
                MyBitmapUtils.display(headPortrait, R.mipmap.photo_normal);
            }
            headPortrait.setVisibility(View.VISIBLE);
        }
        studentName.setText(item.getUserName());
        finishRate.setText(item.getScore());

        // Each case gives the medal a box and right margin that keep its centre the same distance
        // from the right edge: 115/2+102, 83/2+118 and 55/2+132 all give 159.5 design units.
        // Position 0 gets the largest box, 1 and 2 a medium one, and 3 and 4 the smallest.
        // Positions 5 and above match no case, so the medal's layout and picture are left as they
        // were before this call.
        switch (position) {
            case 0:
            // Widths and heights are given in design units and converted by AutoUtils to pixels
            // for the current screen, each axis separately.
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(115), AutoUtils.getPercentHeightSize(110));
             params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
             params.addRule(RelativeLayout.CENTER_VERTICAL);
             params.rightMargin=AutoUtils.getPercentWidthSize(102);
             rank.setLayoutParams(params);
            MyBitmapUtils.display(rank, R.mipmap.inbox_homework_1th);
            break;
            case 1:
            RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(83), AutoUtils.getPercentHeightSize(119));
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            params2.rightMargin=AutoUtils.getPercentWidthSize(118);
            rank.setLayoutParams(params2);
            MyBitmapUtils.display(rank, R.mipmap.inbox_homework_2th);
            break;
            case 2:
            RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(83), AutoUtils.getPercentHeightSize(119));
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.addRule(RelativeLayout.CENTER_VERTICAL);
            params3.rightMargin=AutoUtils.getPercentWidthSize(118);
            rank.setLayoutParams(params3);
            MyBitmapUtils.display(rank, R.mipmap.inbox_homework_3th);
            break;
            case 3:
            RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(55), AutoUtils.getPercentHeightSize(79));
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
            params4.rightMargin=AutoUtils.getPercentWidthSize(132);
            rank.setLayoutParams(params4);
            MyBitmapUtils.display(rank, R.mipmap.inbox_homework_4th);
            break;
            case 4:
            RelativeLayout.LayoutParams params5=new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(55), AutoUtils.getPercentHeightSize(79));
            params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params5.addRule(RelativeLayout.CENTER_VERTICAL);
            params5.rightMargin=AutoUtils.getPercentWidthSize(132);
            rank.setLayoutParams(params5);
            MyBitmapUtils.display(rank, R.mipmap.inbox_homework_5th);
            break;
        }
        

    }

    
}
