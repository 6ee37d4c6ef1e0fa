/*
 * Binds one class-ranking entry to a row: nickname, avatar with a placeholder, an optional avatar
 * frame, a "Lv." level label and a rank marker picked by list position. Row 0 shows the entry's
 * own level rank as text and shows the padding view. Rows 1 to 3 show medal images, and later rows
 * show the position number as text. Every branch sets the visibility of the rank text, rank image
 * and padding, so a row's result does not depend on what those views showed before.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.ClassRankBean;
import com.zendabex.student.utils.MyBitmapUtils;

import java.util.List;

import app.avatar.AvatarDecorHelper;

public class ClassRankAdapter2 extends MyBaseAdapter<ClassRankBean.ClassRank> {
    /**
     * Kept only for the avatar-frame lookup in convert.
     */
    private final Context context;

    public ClassRankAdapter2(Context context, List<ClassRankBean.ClassRank> list, int resourceId) {
        super(context, list, resourceId);
        this.context = context;
    }

    @Override
    public void convert(MyBaseViewHolder baseViewHolder, final ClassRankBean.ClassRank data, int position) {
        ImageView rank_image = (ImageView) baseViewHolder.getView(R.id.rank_image);
        ImageView image = (ImageView) baseViewHolder.getView(R.id.image);
        ImageView avatarDecorView = (ImageView) baseViewHolder.getView(R.id.avatarDecorView);
        TextView nickname = (TextView) baseViewHolder.getView(R.id.nickname);
        TextView level = (TextView) baseViewHolder.getView(R.id.level);
        TextView rank_text = (TextView) baseViewHolder.getView(R.id.rank_text);
        View padding = baseViewHolder.getView(R.id.padding);
        nickname.setText(data.getUserName());
        // TextUtils.isEmpty is true for both null and "", so a missing avatar shows the local
        // placeholder instead of loading a URL.
        if(TextUtils.isEmpty(data.getAvatar())){
            MyBitmapUtils.display(image,R.mipmap.photo_normal);
        }else{
            MyBitmapUtils.display(image,data.getAvatar());
        }
        // The frame id is turned into an image source by AvatarDecorHelper. An empty result hides
        // the decoration with INVISIBLE rather than GONE, so the frame view still keeps its layout
        // space.
        String frame = AvatarDecorHelper.getAvatarDecorById(context,data.getFrame());
        if (!TextUtils.isEmpty(frame)) {
            avatarDecorView.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(avatarDecorView, frame);
        }else {
            avatarDecorView.setVisibility(View.INVISIBLE);
        }
        level.setText("Lv. " + data.getLevel());
        // The marker depends on position, not on data. Position 0 prints getLevel_rank(),
        // positions 1, 2 and 3 load the ic_rank_1th, 2th and 3th images, and any other position
        // prints the position itself.
        switch (position){
            case 0:
                rank_text.setVisibility(View.VISIBLE);
                rank_image.setVisibility(View.GONE);
                rank_text.setText(data.getLevel_rank()+"");
                padding.setVisibility(View.VISIBLE);
                break;
            case 1:
                rank_text.setVisibility(View.GONE);
                rank_image.setVisibility(View.VISIBLE);
                padding.setVisibility(View.GONE);
                MyBitmapUtils.display(rank_image,R.mipmap.ic_rank_1th);
                break;
            case 2:
                rank_text.setVisibility(View.GONE);
                rank_image.setVisibility(View.VISIBLE);
                padding.setVisibility(View.GONE);
                MyBitmapUtils.display(rank_image,R.mipmap.ic_rank_2th);
                break;
            case 3:
                padding.setVisibility(View.GONE);
                rank_text.setVisibility(View.GONE);
                rank_image.setVisibility(View.VISIBLE);
                MyBitmapUtils.display(rank_image,R.mipmap.ic_rank_3th);
                break;
            default:
                // For example, position 7 shows the text "7" with the image and padding hidden.
                rank_text.setText(position+"");
                rank_text.setVisibility(View.VISIBLE);
                rank_image.setVisibility(View.GONE);
                padding.setVisibility(View.GONE);
                break;
        }
    }
}
