/*
 * Binds one ranking row for each PageRank.Rank: avatar and frame, a rank number or a crown for the
 * top three, nickname, date, like count and a compacted view count. Tapping the avatar opens
 * UserHomepageActivity for that rank's user. If the shared VideoCacheUtils still has entries in
 * downloadMap, a confirm dialog is shown first. Tapping the like area branches on the rank's
 * likeCount: 0 posts a free like, 1 opens a paid second-like dialog shared across rows, and 2 or
 * more only shows a toast. Successful like results are written back into the Rank and into that
 * row's views, so later binds show the new state.
 */
package com.zendabex.student.dubbing.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LikePayAlertDialog;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.dubbing.bean.PageRank;
import com.zendabex.student.dubbing.bean.PraiseBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoCacheUtils;
import com.zhy.autolayout.utils.AutoUtils;

import app.avatar.AvatarDecorHelper;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllRankAdapter extends MyBaseAdapter<PageRank.Rank> {
    /**
     * Read only for the "twice_like_coin" price given to the second-like dialog.
     */
    private ConfigFileUtils common_config;
    private Context context;
    /**
     * Supplied by the caller; its downloadMap decides whether leaving through an avatar tap needs
     * confirmation.
     */
    VideoCacheUtils videoCacheUtils;

    public AllRankAdapter(Context mContext, List<PageRank.Rank> mDatas, int layoutId, VideoCacheUtils videoCacheUtils) {
        super(mContext, mDatas, layoutId);
        this.common_config = ConfigFileUtils.getInstance(mContext, Constants.getConfigPath(mContext) + "/common_config");
        this.context = mContext;
        this.videoCacheUtils = videoCacheUtils;
    }

    @Override
    public void convert(MyBaseViewHolder holder, final PageRank.Rank rank, int position) {
        ImageView rank_image = (ImageView) holder.getView(R.id.rank_image);//排名皇冠
        ImageView allRank_avatar = (ImageView) holder.getView(R.id.allrank_avatar);//作者头像
        ImageView avatarDecor_img = (ImageView) holder.getView(R.id.avatarDecorView);//作者头像框
        TextView rank_num = (TextView) holder.getView(R.id.rank_num);
        TextView username = (TextView) holder.getView(R.id.username);
        TextView date = (TextView) holder.getView(R.id.date);
        TextView rank_look_num = (TextView) holder.getView(R.id.rank_look_num);
        final TextView rank_praise_num = (TextView) holder.getView(R.id.rank_praise_num);
        ViewGroup praise = (ViewGroup) holder.getView(R.id.praise);

        final ImageView praise_image = (ImageView) holder.getView(R.id.praise_image);
        final ImageView twice_like_hint = (ImageView) holder.getView(R.id.twice_like_hint);
        //设置头像
        if (TextUtils.isEmpty(rank.getAvatar())) {
            MyBitmapUtils.display(allRank_avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(allRank_avatar, rank.getAvatar());
        }
        String frameUrl=AvatarDecorHelper.getAvatarDecorById(context,rank.getFrame());
        if(!TextUtils.isEmpty(frameUrl)){
            avatarDecor_img.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(avatarDecor_img,frameUrl);
        }else {
            avatarDecor_img.setVisibility(View.INVISIBLE);
        }
        //设置点赞图片
        if (rank.getLikeCount() == 0) {
            MyBitmapUtils.display(praise_image, R.mipmap.rank_praise_big);
            twice_like_hint.setVisibility(View.GONE);
        } else if (rank.getLikeCount() == 1) {
            MyBitmapUtils.display(praise_image, R.mipmap.rank_praised_big);
            twice_like_hint.setVisibility(View.VISIBLE);
        } else {
            MyBitmapUtils.display(praise_image, R.mipmap.rank_praised_big);
            twice_like_hint.setVisibility(View.GONE);
        }

        //处理排名
        int num = position + 1;
        // Rank numbers above 99 take three digits and get the smaller size, 40 instead of 48
        // percent-width units.
        if (num > 99) {
            rank_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(40));
        } else {
            rank_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(48));
        }
        rank_num.setText(num + "");
        //处理用户昵称
        username.setText(rank.getNickname());
        //处理日期
        date.setText(rank.getCreatedAt());
        rank_praise_num.setText(rank.getLikes() + "");
        //处理浏览量
        int count = Integer.parseInt(rank.getViews());
        // rank.getViews() must be a decimal integer string, or Integer.parseInt throws. From
        // 1,000,000 upward the count is shown in millions.
        if (count > 999999) {
            // Rounds to a tenth of a million. Example: 1,250,000 / 100000 = 12.5, which rounds to
            // 13, giving 1.3 and "1.3M"; 2,000,000 gives 2.0, which prints as "2M".
            BigDecimal b = new BigDecimal(Math.round((double) count / 100000) / 10.0);
            // At 100 million or more, integer division drops the fraction, e.g. 123,456,789 shows
            // "123M".
            if (b.intValue() > 99) {
                rank_look_num.setText(count / 1000000 + "M");
            } else {
                if (b.doubleValue() - b.intValue() == 0) {
                    rank_look_num.setText(b.intValue() + "M");
                } else {
                    rank_look_num.setText(b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M");
                }
            }
        } else if (count > 999) {
            // Same rounding in thousands for 1,000 to 999,999. Example: 1,234 → 12.34 → 12 → 1.2 →
            // "1.2K", and 456,789 reaches the > 99 branch as "456K".
            BigDecimal b = new BigDecimal(Math.round((double) count / 100) / 10.0);
            if (b.intValue() > 99) {
                rank_look_num.setText(count / 1000 + "K");
            } else {
                if (b.doubleValue() - b.intValue() == 0) {
                    rank_look_num.setText(b.intValue() + "K");
                } else {
                    rank_look_num.setText(b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "K");
                }
            }
        } else {
            // Counts below 1,000 are shown as-is.
            rank_look_num.setText(count + "");
        }
        //设置排名
        switch (position) {
            case 0:
                rank_num.setVisibility(View.INVISIBLE);
                rank_image.setVisibility(View.VISIBLE);
                MyBitmapUtils.display(rank_image, R.mipmap.crown1);
                break;
            case 1:
                rank_num.setVisibility(View.INVISIBLE);
                rank_image.setVisibility(View.VISIBLE);
                MyBitmapUtils.display(rank_image, R.mipmap.crown2);
                break;
            case 2:
                rank_num.setVisibility(View.INVISIBLE);
                rank_image.setVisibility(View.VISIBLE);
                MyBitmapUtils.display(rank_image, R.mipmap.crown3);
                break;
            default:
                rank_num.setVisibility(View.VISIBLE);
                rank_image.setVisibility(View.GONE);
                break;
        }
        //头像跳转到用户主页
        allRank_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With downloads pending, the user must confirm. Cancel only dismisses, and
                // confirm opens the same screen as the else branch.
                if (videoCacheUtils.downloadMap.size() != 0) {
                    final CustomAlertDialog cadialog = new CustomAlertDialog(mContext);
                    cadialog.setTitleText("现在离开下载将暂停，确定现在离开？");
                    cadialog.setCancelText("继续下载");
                    cadialog.setConfirmText("确认离开");
                    cadialog.setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    cadialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // UserHomepageActivity reads userId, avatar and nickname from these
                            // extras to load and head the page.
                            Intent intent = new Intent(mContext, UserHomepageActivity.class);
                            intent.putExtra("dubbingId", rank.getDubbingId());
                            intent.putExtra("userId", rank.getUserId());
                            intent.putExtra("avatar", rank.getAvatar());
                            intent.putExtra("nickname", rank.getNickname());
                            mContext.startActivity(intent);
                        }
                    });
                    cadialog.show();
                } else {
                    Intent intent = new Intent(mContext, UserHomepageActivity.class);
                    intent.putExtra("dubbingId", rank.getDubbingId());
                    intent.putExtra("userId", rank.getUserId());
                    intent.putExtra("avatar", rank.getAvatar());
                    intent.putExtra("nickname", rank.getNickname());
                    mContext.startActivity(intent);
                }

            }
        });
        //点赞
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two or more likes is the maximum, so no request is sent.
                if (rank.getLikeCount() >= 2) {
                    ToastUtils.show(context, context.getString(R.string.already_liked));
                    return;
                }
                if (rank.getLikeCount() == 1) {
                    // One dialog is created lazily for the whole adapter. The constructor's id
                    // belongs to the first row that used it, so setDubbingId below retargets it
                    // each time.
                    if (likePayAlertDialog == null) {
                        likePayAlertDialog = new LikePayAlertDialog(context, rank.getDubbingId());
                    }
                    // A dialog already open is not reconfigured, so a second tap cannot swap its
                    // row mid-payment.
                    if(likePayAlertDialog.isShowing()) {
                        return;
                    }
                    likePayAlertDialog.setDubbingId(rank.getDubbingId());
                    // The price comes from the config file, or -1 when the key is absent.
                    likePayAlertDialog.setCoin(common_config.getInt("twice_like_coin", -1));
                    // The listener is replaced on each open so the result updates the row that was
                    // tapped last. A likeCount of -1 leaves the row unchanged.
                    likePayAlertDialog.setOnConfirmListener(new LikePayAlertDialog.LikeCallback() {
                        @Override
                        public void onClick(int likeCount, int likes) {
                            if (likeCount != -1) {
                                rank.setLikeCount(likeCount);
                                rank.setLikes("" + likes);
                                twice_like_hint.setVisibility(View.GONE);
                                rank_praise_num.setText(likes + "");
                            }
                        }
                    });
                    likePayAlertDialog.show();
                    return;
                }
                //评论点赞
                JSONObject jsonObject = new JSONObject();
                try {
                    // A pay_coin of 0 marks the first like as free; the paid second like goes
                    // through LikePayAlertDialog instead.
                    jsonObject.put("pay_coin", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyHttpUtils.requestPost(mContext, Constants.BaseUrl + "/v1/dubbing/" + rank.getDubbingId() + "/like", jsonObject.toString(), new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        MyHttpUtils.onError(mContext, result, mContext.getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.e("评论点赞返回:" + response);
                        // Views change only when the response reports success and parses. The row
                        // then switches to the liked image with the twice-like hint visible,
                        // matching state 1.
                        if (MyHttpUtils.isSuccess(response)) {
                            PraiseBean praiseBean = GsonUtils.fromJson(response, PraiseBean.class);
                            if (praiseBean != null) {
                                rank.setLikeCount(praiseBean.getResult().getLikeCount());
                                rank.setLikes(praiseBean.getResult().getLikes() + "");
                                MyBitmapUtils.display(praise_image, R.mipmap.rank_praised_big);
                                twice_like_hint.setVisibility(View.VISIBLE);
                                rank_praise_num.setText(praiseBean.getResult().getLikes() + "");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by all rows and created on the first second-like tap.
     */
    private LikePayAlertDialog likePayAlertDialog;
}
