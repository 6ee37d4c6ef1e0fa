/*
 * Binds the school show ranking rows: avatar with an optional decorative frame, nickname, course
 * and page, view and like counts, a new marker and a like button. Counts are shortened to K or M
 * by formatCount. A row's like state decides what a tap does: no like yet sends a free like
 * request, one like opens a paid dialog for a second like, and two or more only shows a toast.
 * Successful likes write the new counts back into the Rank object and update the row's views
 * directly.
 */
package com.zendabex.student.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dialog.LikePayAlertDialog;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.dubbing.bean.PraiseBean;
import com.zendabex.student.homepage.bean.SchoolShowRankBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.avatar.AvatarDecorHelper;

/**
 * 首页校园秀排行榜适配器
 */
public class SchoolShowRankAdapter extends MyBaseAdapter<SchoolShowRankBean.Rank> {

    /**
     * Same context that is passed to the base adapter; used for strings, toasts and the dialog.
     */
    private Context context;
    /**
     * Opened from common_config under the app config path; supplies the coin price of a second
     * like.
     */
    private ConfigFileUtils configFile;
    /**
     * One dialog shared by all rows, created on the first second-like tap and pointed at the
     * tapped row's dubbing id on each later tap.
     */
    private LikePayAlertDialog likeDialog;

    public SchoolShowRankAdapter(Context context, List<SchoolShowRankBean.Rank> datas, int layoutId) {
        super(context,datas,layoutId);
        configFile = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/common_config");
        this.context = context;
    }

    /**
     * Shortens a count for display: above 999,999 it rounds to tenths of a million, e.g. 1,234,567
     * gives 1.2M and 2,000,000 gives 2M; above 999 it rounds to tenths of a thousand, e.g. 1,500
     * gives 1.5K. When the rounded value tops 99 the whole quotient is used, so 999,999 rounds to
     * 1000.0 and shows 999K. Counts of 999 or less, negatives included, are printed unchanged.
     */
    private String formatCount(int number){
        StringBuilder sb = new StringBuilder();
        if (number > 999999) {
            double v = Math.round((double)number/100000);
            BigDecimal bigDecimal = new BigDecimal(v/10);
            if (bigDecimal.intValue()>99){
                sb.append(number/1000000);
                sb.append("M");
            }else {
                if(bigDecimal.doubleValue()-bigDecimal.intValue()==0){
                    sb.append(bigDecimal.intValue());
                    sb.append("M");
                }else {
                    sb.append(bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
                    sb.append("M");
                }
            }
        } else if (number > 999) {
            double v = Math.round((double)number/100);
            BigDecimal bigDecimal = new BigDecimal(v/10);
            if (bigDecimal.intValue()>99){
                sb.append(number/1000);
                sb.append("K");
            }else {
                if(bigDecimal.doubleValue()-bigDecimal.intValue()==0){
                    sb.append(bigDecimal.intValue());
                    sb.append("K");
                }else {
                    sb.append(bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
                    sb.append("K");
                }
            }
        } else {
            sb.append(number);
        }
        return sb.toString();
    }


    @Override
    public void convert(MyBaseViewHolder holder, SchoolShowRankBean.Rank rank, int position) {
        ImageView avatar = (ImageView) holder.getView(R.id.item_avatar);
        ImageView decor = (ImageView) holder.getView(R.id.avatarDecorView);
        TextView nickname = (TextView) holder.getView(R.id.item_nickname);
        TextView courseName = (TextView) holder.getView(R.id.item_course_name);
        TextView course_page = (TextView) holder.getView(R.id.item_course_page);
        TextView look_num = (TextView) holder.getView(R.id.item_look_num);
        ViewGroup ll_like = (ViewGroup) holder.getView(R.id.ll_like);
        TextView likes_num = (TextView) holder.getView(R.id.item_likes_num);
        ImageView like_icon = (ImageView) holder.getView(R.id.item_like_icon);
        ImageView twice_like_hint = (ImageView) holder.getView(R.id.twice_like_hint);
        ImageView new_icon = (ImageView) holder.getView(R.id.item_new_icon);

        // An empty or null avatar URL shows the default photo instead.
        if (TextUtils.isEmpty(rank.getAvatar())){
            MyBitmapUtils.display(avatar,R.mipmap.photo_normal);
        }else {
            MyBitmapUtils.display(avatar,rank.getAvatar());
        }
        String avatarDecorUrl = AvatarDecorHelper.getAvatarDecorById(context, rank.getFrame());
        if (!TextUtils.isEmpty(avatarDecorUrl)) {
            decor.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(decor, avatarDecorUrl);
        } else {
            // INVISIBLE rather than GONE keeps the frame's space in the layout.
            decor.setVisibility(View.INVISIBLE);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's home page with this row's avatar, nickname and user id.
                Intent intent = new Intent(mContext,UserHomepageActivity.class);
                intent.putExtra("avatar", rank.getAvatar());
                intent.putExtra("nickname", rank.getNickname());
                intent.putExtra("userId", rank.getUserId());
                mContext.startActivity(intent);
            }
        });
        nickname.setText(rank.getNickname());
        courseName.setText(rank.getCourseName());
        course_page.setText(" P"+rank.getPage());
        look_num.setText(formatCount(rank.getViews()));
        likes_num.setText(formatCount(rank.getLikes()));
        new_icon.setVisibility(rank.isNew()?View.VISIBLE:View.GONE);

        // 点赞    like_count 为0 表示未点赞，为1表示已点赞一个，为2及以上表示已点赞
        if (rank.getLikeCount()==0){
            MyBitmapUtils.display(like_icon,R.mipmap.rank_praise_big);
            twice_like_hint.setVisibility(View.GONE);
        }else if (rank.getLikeCount()==1){
            MyBitmapUtils.display(like_icon,R.mipmap.rank_praised_big);
            // The second-like hint appears only at exactly one like, when a paid second like is
            // still possible.
            twice_like_hint.setVisibility(View.VISIBLE);
        }else {
            MyBitmapUtils.display(like_icon,R.mipmap.rank_praised_big);
            twice_like_hint.setVisibility(View.GONE);
        }
        // The listener reads the Rank at tap time, so counts written back after an earlier like
        // choose the next branch; the views it updates are those captured in this bind.
        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rank.getLikeCount()>=2){
                    ToastUtils.show(context,context.getString(R.string.already_liked));
                    return;
                }else if (rank.getLikeCount()==1){
                    if (likeDialog==null){
                        likeDialog = new LikePayAlertDialog(context,rank.getDubbingId());
                    }
                    // A dialog already on screen is left as it is, so a second tap cannot retarget
                    // it while open.
                    if (likeDialog.isShowing()){return;}
                    likeDialog.setDubbingId(rank.getDubbingId());
                    // The price comes from twice_like_coin, or -1 when the key is missing.
                    likeDialog.setCoin(configFile.getInt("twice_like_coin",-1));
                    likeDialog.setOnConfirmListener(new LikePayAlertDialog.LikeCallback() {
                        @Override
                        public void onClick(int likeCount, int likeNum) {
                            // A likeCount of -1 from the dialog leaves the row untouched.
                            if (likeCount != -1) {
                                rank.setLikeCount(likeCount);
                                rank.setLikes(likeNum);
                                twice_like_hint.setVisibility(View.GONE);
                                likes_num.setText(likeNum + "");
                            }
                        }
                    });
                    likeDialog.show();
                    return;
                }else {
                    // A first like is free: the body is {"pay_coin":0}, posted to this dubbing's
                    // like endpoint.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("pay_coin", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyHttpUtils.requestPost(mContext, Constants.BaseUrl + "/v1/dubbing/"+rank.getDubbingId()+"/like", obj.toString(), new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.e("点赞返回:" + result);
                            // Only a response that MyHttpUtils judges successful and that parses
                            // to a PraiseBean updates the row; on that path the new like count and
                            // total replace the Rank values and the hint for a second like
                            // appears.
                            if (MyHttpUtils.isSuccess(result)) {
                                PraiseBean praiseBean = GsonUtils.fromJson(result, PraiseBean.class);
                                if (praiseBean != null) {
                                    rank.setLikeCount(praiseBean.getResult().getLikeCount());
                                    rank.setLikes(praiseBean.getResult().getLikes());
                                    MyBitmapUtils.display(like_icon, R.mipmap.rank_praised_big);
                                    twice_like_hint.setVisibility(View.VISIBLE);
                                    likes_num.setText(praiseBean.getResult().getLikes() + "");
                                }
                            }
                        }

                        @Override
                        public void onFail(ErrorResult result) {
                            // Failures are reported through MyHttpUtils, passing the
                            // network-failure string.
                            MyHttpUtils.onError(mContext, result,mContext.getString(R.string.network_fail));
                        }
                    });
                }
            }
        });
    }
}
