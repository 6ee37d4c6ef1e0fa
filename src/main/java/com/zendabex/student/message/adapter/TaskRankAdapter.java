/*
 * Binds a ranking list of submissions, showing each Rank's avatar, user name and submission time
 * text. An avatar of "--" marks a filler row whose avatar is hidden. Other rows load the avatar
 * URL, or the default photo when the URL is empty.
 */
package com.zendabex.student.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.message.bean.Rank;
import com.zendabex.student.utils.MyBitmapUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class TaskRankAdapter extends MyBaseAdapter<Rank> {

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    

    public TaskRankAdapter(Context context, List<Rank> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(MyBaseViewHolder holder, Rank item, int position) {
        ImageView headPortrait = holder.getView(R.id.photo);
        TextView studentName = holder.getView(R.id.name);
        TextView finishRate = holder.getView(R.id.time);

        if ("--".equals(item.getAvatar())) {
            headPortrait.setVisibility(View.INVISIBLE);

        } else {
            // TextUtils.isEmpty treats null and "" alike, so both use the default photo.
            if (!TextUtils.isEmpty(item.getAvatar())) {
                MyBitmapUtils.display(headPortrait, item.getAvatar());
            } else {
                MyBitmapUtils.display(headPortrait, R.mipmap.photo_normal);
            }
            headPortrait.setVisibility(View.VISIBLE);
        }
        studentName.setText(item.getUserName());
        // If reading or setting the submit time throws, the row shows a dash placeholder instead
        // of failing to bind.
        try{
            finishRate.setText(item.getSubmitAt());
        }catch (Exception e){
            
            finishRate.setText("  - -  ");
        }
        
    }

    
}
