/*
 * Fills class ranking rows with nickname, avatar, optional avatar decoration, coin score and a
 * rank marker chosen by row position. Positions 1 to 3 show medal icons. Position 0 shows the
 * entry's own coin_rank as text along with an extra padding view. Later positions show the
 * position number as text.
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

public class ClassRankAdapter extends MyBaseAdapter<ClassRankBean.ClassRank> {

    /**
     * Kept for the decoration lookup, which needs a Context.
     */
    private final Context context;

    public ClassRankAdapter(Context mContext, List<ClassRankBean.ClassRank> mDatas, int mItemLayoutId) {
        super(mContext, mDatas, mItemLayoutId);
        this.context = mContext;
    }

    @Override
    public void convert(MyBaseViewHolder holder, ClassRankBean.ClassRank classRank, int position) {
        ImageView iconRank = holder.getView(R.id.rank_image);
        ImageView avatar = holder.getView(R.id.image);
        ImageView avatarDecorView = holder.getView(R.id.avatarDecorView);
        TextView nickname = holder.getView(R.id.nickname);
        TextView score = holder.getView(R.id.score);
        TextView rankText = holder.getView(R.id.rank_text);
        View padding = holder.getView(R.id.padding);

        nickname.setText(classRank.getUserName());

        // An empty or null avatar URL falls back to the bundled default picture.
        if (TextUtils.isEmpty(classRank.getAvatar())) {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatar, classRank.getAvatar());
        }

        // 展示头像装饰
        String url = AvatarDecorHelper.getAvatarDecorById(context, classRank.getFrame());
        // The decoration URL comes from the entry's frame id; INVISIBLE rather than GONE keeps the
        // decoration's space in the layout when there is none.
        if (!TextUtils.isEmpty(url)) {
            avatarDecorView.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(avatarDecorView, url);
        } else {
            avatarDecorView.setVisibility(View.INVISIBLE);
        }

        // Appending an empty string turns the numeric coin count into text.
        score.setText(classRank.getCoin() + "");

        // Every branch sets rankText, iconRank and padding visibility, so nothing from an earlier
        // bind of the same views survives.
        switch (position) {
            // Position 0 shows the server-supplied coin_rank instead of a position number, and it
            // is the only row that shows the padding view.
            case 0:
                rankText.setVisibility(View.VISIBLE);
                iconRank.setVisibility(View.GONE);
                rankText.setText(classRank.getCoin_rank() + "");
                padding.setVisibility(View.VISIBLE);
                break;
            case 1:
                rankText.setVisibility(View.GONE);
                iconRank.setVisibility(View.VISIBLE);
                padding.setVisibility(View.GONE);
                MyBitmapUtils.display(iconRank, R.mipmap.ic_rank_1th);
                break;
            case 2:
                rankText.setVisibility(View.GONE);
                iconRank.setVisibility(View.VISIBLE);
                padding.setVisibility(View.GONE);
                MyBitmapUtils.display(iconRank, R.mipmap.ic_rank_2th);
                break;

            case 3:
                padding.setVisibility(View.GONE);
                rankText.setVisibility(View.GONE);
                iconRank.setVisibility(View.VISIBLE);
                MyBitmapUtils.display(iconRank, R.mipmap.ic_rank_3th);
                break;

            default:
                // From position 4 on, the text is the list position itself, so position 5 shows 5.
                rankText.setText(position + "");
                rankText.setVisibility(View.VISIBLE);
                iconRank.setVisibility(View.GONE);
                padding.setVisibility(View.GONE);
                break;
        }
    }
}
