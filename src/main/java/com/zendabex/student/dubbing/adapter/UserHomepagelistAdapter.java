/*
 * Binds a user's home page list in which row 0 shows the user's profile header and every other row
 * shows one dubbing with its cover, date, abbreviated view count, comments and likes. The header
 * values come from the constructor. setUserData and setDubbingInfo can replace them later, and the
 * new values appear the next time row 0 is bound. Tapping a row's like area does one of three
 * things: it posts a free first like, opens a coin-priced dialog for a second like, or shows a
 * toast once two likes exist. Results are written back into the Dub, so rebinding keeps them. When
 * isMySelf is set, each row's action button opens a drop-down popup that asks for confirmation,
 * posts a delete request and sends a local refresh broadcast.
 */
package com.zendabex.student.dubbing.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LikePayAlertDialog;
import com.zendabex.student.dubbing.bean.PraiseBean;
import com.zendabex.student.dubbing.bean.UserDubbing;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHomepagelistAdapter extends MyBaseAdapter<UserDubbing.Dub> {
    /**
     * Created on the first second-like tap and then reused for every row, so only one pay dialog
     * can be open at a time.
     */
    private LikePayAlertDialog likePayAlertDialog;
    /**
     * Created on the first delete tap and shared by all rows, with its texts and listeners set
     * again on each use.
     */
    private CustomAlertDialog deleteAlertDialog;
    private Context context;
    /**
     * Config file under the app's config path, read here only for the coin price of a second like.
     */
    private ConfigFileUtils common_config;
    /**
     * Header-row values, shown only in row 0: number of works, then level, coins and total likes
     * below.
     */
    int dubbings;
    String avatarUrl;
    String avatarDecorUrl;
    String nickname;
    int level;
    int coin;
    int praise;
    /**
     * Gates each row's action (delete) button; it stays false unless setIsMySelf(true) is called.
     */
    private boolean isMySelf = false;
    private boolean showComment;
    OnPraiseClickListener onPraiseClickListener;
    public interface OnPraiseClickListener{
        void onLike();
        void onUnLike();
    }

    /**
     * A null user is ignored and the current values are kept; nickname and avatar are not touched
     * here.
     */
    public void setUserData(UserDubbing.User user) {
        if (user == null) {
            return;
        }
        level = user.getLevel();
        coin = user.getCoin();
    }

    /**
     * Copies the total likes into praise and the work count into dubbings; a null argument leaves
     * both unchanged.
     */
    public void setDubbingInfo(UserDubbing.Dubbing dubbing) {
        if (dubbing == null) {
            return;
        }
        praise = dubbing.getLikes();
        dubbings = dubbing.getDubbings();
    }

    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
    }

    public void setIsMySelf(boolean isMySelf) {
        this.isMySelf = isMySelf;
    }

    /**
     * layoutId is handed to the base adapter for every row, so this one layout must contain both
     * the header views and the entry views that convert looks up.
     */
    public UserHomepagelistAdapter(Context context, List<UserDubbing.Dub> dubList,String nickname,String avatarUrl,String avatarDecorUrl,int level,int coin,int praise,int dubbings, int layoutId) {
        super(context, dubList, layoutId);
        this.common_config = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/common_config");
        this.context = context;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.avatarDecorUrl = avatarDecorUrl;
        this.level = level;
        this.coin = coin;
        this.praise = praise;
        this.dubbings = dubbings;
    }

    public void setOnPraiseClickListener(OnPraiseClickListener onPraiseClickListener) {
        this.onPraiseClickListener = onPraiseClickListener;
    }

    public OnPraiseClickListener getOnPraiseClickListener() {
        return onPraiseClickListener;
    }

    @Override
    public void convert(MyBaseViewHolder holder, final UserDubbing.Dub dub,final int position) {
        TextView course_name = (TextView) holder.getView(R.id.course_name);
        TextView date = (TextView) holder.getView(R.id.date);
        TextView look_num = (TextView) holder.getView(R.id.look_num);
        ImageView comment = (ImageView) holder.getView(R.id.comment);
        TextView comment_num = (TextView) holder.getView(R.id.comment_num);
        TextView praise_num = (TextView) holder.getView(R.id.praise_num);
        RoundedImageView image = (RoundedImageView) holder.getView(R.id.image);
        ImageView praise_image = (ImageView) holder.getView(R.id.praise_image);
        ImageView twice_like_hint = (ImageView) holder.getView(R.id.twice_like_hint);
        final View action_view = holder.getView(R.id.actionView);
        ViewGroup list_root = (ViewGroup) holder.getView(R.id.list_root);
        ViewGroup head_root = (ViewGroup) holder.getView(R.id.head_root);
        ImageView avatar = (ImageView) holder.getView(R.id.avatar);
        ImageView avatarDecorView = (ImageView) holder.getView(R.id.avatarDecorView);
        TextView username = (TextView) holder.getView(R.id.username);
        TextView level_num = (TextView) holder.getView(R.id.level_num);
        TextView coin_num = (TextView) holder.getView(R.id.coin_num);
        TextView production_num = (TextView) holder.getView(R.id.production_num);
        TextView head_praise_num = (TextView) holder.getView(R.id.head_praise_num);
        // INVISIBLE rather than GONE keeps the button's space in the row. Disabling it also stops
        // the click listener below from firing.
        if (isMySelf) {
            action_view.setVisibility(View.VISIBLE);
            action_view.setEnabled(true);
        } else {
            action_view.setVisibility(View.INVISIBLE);
            action_view.setEnabled(false);
        }
        action_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionPopupWindow(v, dub.getDubbingId(),position);
            }
        });

        if (showComment) {
            comment.setVisibility(View.VISIBLE);
            comment_num.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
            comment_num.setVisibility(View.GONE);
        }

        // The first item is the user header, the rest are dubbing entries
        if (position == 0) {
            list_root.setVisibility(View.GONE);
            head_root.setVisibility(View.VISIBLE);
            username.setText(nickname);
            // Level 5, for example, shows as "Lv.5".
            level_num.setText("Lv."+level);
            coin_num.setText(""+coin);
            production_num.setText(""+dubbings);
            head_praise_num.setText(""+praise);
            // A null or empty avatar URL falls back to the bundled default picture.
            if (TextUtils.isEmpty(avatarUrl)) {
                MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
            } else {
                MyBitmapUtils.display(avatar, avatarUrl);
            }
            if (TextUtils.isEmpty(avatarDecorUrl)) {
                avatarDecorView.setVisibility(View.INVISIBLE);
            } else {
                avatarDecorView.setVisibility(View.VISIBLE);
                MyBitmapUtils.display(avatarDecorView, avatarDecorUrl);
            }
        } else {
            list_root.setVisibility(View.VISIBLE);
            head_root.setVisibility(View.GONE);
            // The radius is 20 scaled to the screen's height, so corners keep their proportion
            // across devices.
            image.setCornerRadius(AutoUtils.getPercentHeightSize(20));
            // Spaces become line breaks, so "Act One" shows on two lines. An empty title leaves
            // whatever text the view already had.
            if(!TextUtils.isEmpty(dub.getTitle())){
                String title = dub.getTitle().replace(" ", "\n");
                course_name.setText(title);
            }
            final ViewGroup praise_layout = (ViewGroup) holder.getView(R.id.praise);
            date.setText(dub.getTime());

            // Abbreviate large view counts to one decimal with an M / K suffix
            int viewCount = dub.getViews();
            if(viewCount>999999){
                // This rounds to tenths of a million: 1,250,000 / 100000.0 = 12.5, Math.round
                // gives 13, and 13 / 10 = 1.3.
                double count = (double)Math.round(viewCount/100000.0) / 10;
                BigDecimal countbig = new BigDecimal(count);
                // Past 99 only whole units are shown, using integer division of the raw count.
                if(countbig.intValue()>99){
                    look_num.setText(viewCount/1000000+"M");
                }else {
                    // A whole result drops its decimal, so 2,000,000 gives 2.0 and shows "2M".
                    // Otherwise setScale(1) reduces the exact binary value from BigDecimal(double)
                    // to one decimal, giving "1.3M".
                    if (countbig.doubleValue() - countbig.intValue() == 0) {
                        look_num.setText(countbig.intValue() + "M");
                    } else {
                        look_num.setText(countbig.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M");
                    }
                }
            }else if(viewCount>999){
                // Thousands work the same way: 1,500 becomes 1.5 and shows "1.5K". 150,000 becomes
                // 150, which exceeds 99 and shows 150000/1000 = "150K". 999,950 rounds to 1000.0
                // and shows "999K".
                double count = (double)Math.round(viewCount/100.0) / 10;
                BigDecimal countbig = new BigDecimal(count);
                if(countbig.intValue()>99){
                    look_num.setText(viewCount/1000+"K");
                }else {
                    if (countbig.doubleValue() - countbig.intValue() == 0) {
                        look_num.setText(countbig.intValue() + "K");
                    } else {
                        look_num.setText(countbig.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "K");
                    }
                }
            }else{
                // Counts of 999 or less are shown unchanged.
                look_num.setText("" + viewCount);
            }

            comment_num.setText("" + dub.getComments());
            praise_num.setText("" + dub.getLikes());
            MyBitmapUtils.display(image, dub.getCover());
            // A like count of 0 shows the outline icon. A count of 1 shows the filled icon plus
            // the hint that a second, paid like is possible. Two or more likes show the filled
            // icon without the hint.
            if (dub.getLikeCount() == 0) {
                MyBitmapUtils.display(praise_image,R.mipmap.rank_praise);
                twice_like_hint.setVisibility(View.GONE);
            } else if (dub.getLikeCount() == 1){
                MyBitmapUtils.display(praise_image,R.mipmap.rank_praised);
                twice_like_hint.setVisibility(View.VISIBLE);
            } else {
                MyBitmapUtils.display(praise_image,R.mipmap.rank_praised);
                twice_like_hint.setVisibility(View.GONE);
            }

            praise_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the Dub at tap time, so counts stored by earlier callbacks decide the
                    // branch.
                    if (dub.getLikeCount() >= 2) {
                        ToastUtils.show(context, context.getString(R.string.already_liked));
                    } else if (dub.getLikeCount() == 1) {
                        // A second like costs coins and goes through the pay dialog
                        if (likePayAlertDialog == null) {
                            likePayAlertDialog = new LikePayAlertDialog(context, dub.getDubbingId());
                        }
                        // The tap is ignored while the dialog is open, so the dialog cannot be
                        // switched to another dubbing mid-use.
                        if (likePayAlertDialog.isShowing()) return;
                        // The shared dialog was built with the first tapped row's id, so the
                        // current row's id is set again here.
                        likePayAlertDialog.setDubbingId(dub.getDubbingId());
                        // -1 is the fallback value passed when the config has no twice_like_coin
                        // entry.
                        likePayAlertDialog.setCoin(common_config.getInt("twice_like_coin", -1));
                        likePayAlertDialog.setOnConfirmListener(new LikePayAlertDialog.LikeCallback() {
                            @Override
                            public void onClick(int success, int likes) {
                                // -1 means the paid like failed. Any other value is the new like
                                // count, and it is stored with the new total so that later taps
                                // and rebinding see it.
                                if (success != -1) {
                                    dub.setLikeCount(success);
                                    dub.setLikes(likes);
                                    twice_like_hint.setVisibility(View.GONE);
                                    praise_num.setText(""+likes);
                                }
                            }
                        });
                        likePayAlertDialog.show();
                    } else {
                        // The first like is free, which is why pay_coin is sent as 0.
                        JSONObject params = new JSONObject();
                        try {
                            params.put("pay_coin", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MyHttpUtils.requestPost(mContext, Constants.BaseUrl + "/v1/dubbing/" + dub.getDubbingId() + "/like", params.toString(), new OnRequestListener<String>() {
                            @Override
                            public void onFail(ErrorResult error) {
                                // On failure the shared error helper reports it, and the row and
                                // model stay as they were.
                                MyHttpUtils.onError(mContext, error, mContext.getString(R.string.network_fail));
                            }

                            @Override
                            public void onSuccess(String result) {
                                LogUtils.e("点赞返回:"+result);
                                // Only a successful response that parses to a non-null bean
                                // changes the row. The server's likeCount and likes replace the
                                // local values instead of being incremented locally.
                                if (MyHttpUtils.isSuccess(result)) {
                                    PraiseBean bean = GsonUtils.fromJson(result, PraiseBean.class);
                                    if (bean != null) {
                                        dub.setLikeCount(bean.getResult().getLikeCount());
                                        dub.setLikes(bean.getResult().getLikes());
                                        MyBitmapUtils.display(praise_image,R.mipmap.rank_praised);
                                        // The hint appears because the row is now in the one-like
                                        // state, matching what convert shows for likeCount == 1.
                                        twice_like_hint.setVisibility(View.VISIBLE);
                                        praise_num.setText(""+bean.getResult().getLikes());
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Nothing in this adapter removes the item. A successful delete only sends the local
     * "refreshranklist" broadcast, and receivers registered elsewhere handle the reload.
     */
    private void delete(String id) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, true, Constants.BaseUrl + "/v1/dubbing/delete", params.toString(), new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String result) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshranklist"));
            }
        });
    }

    /**
     * WRAP_CONTENT maps to UNSPECIFIED so the content measures to its natural size. Any other
     * value is treated as an exact size in EXACTLY mode.
     */
    private int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    private void showActionPopupWindow(View view, String id,int position) {
        PopupWindow window = new PopupWindow(context);
        View popup_view = LayoutInflater.from(context).inflate(R.layout.popup_action_delete, null);
        // The popup is measured before it is shown because its measured width is needed for the
        // drop-down offset below.
        popup_view.measure(makeDropDownMeasureSpec(window.getWidth()), makeDropDownMeasureSpec(window.getHeight()));
        popup_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's texts and listeners are reset on every tap, so confirming always
                // deletes the id of the row whose popup was tapped last.
                if (deleteAlertDialog == null) {
                    deleteAlertDialog = new CustomAlertDialog(context);
                }
                deleteAlertDialog.setTitleText("配音作品删除后，相关的榜单数据和高手秀场记录将不能恢复，确认删除吗？");
                deleteAlertDialog.setCancelText("再想想");
                deleteAlertDialog.setConfirmText("删除");
                deleteAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                deleteAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is closed before the request is sent; the request's outcome
                        // is reported only through its listener.
                        delete(id);
                    }
                });
                if (!deleteAlertDialog.isShowing()) {
                    deleteAlertDialog.show();
                }
                // The popup closes as soon as the confirmation dialog is up, so only the dialog
                // stays on screen.
                window.dismiss();
            }
        });

        AutoUtils.auto(popup_view);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // The window gets a background drawable together with the touch settings above, so taps
        // outside the popup are handled by the window.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(popup_view);

        // The x offset lines up the popup's right edge with the anchor's right edge; a 100px
        // anchor with a 60px popup gives an offset of 40. The negative y offset lifts the popup by
        // the scaled 20 so it overlaps the button.
        PopupWindowCompat.showAsDropDown(window, view, view.getWidth() - window.getContentView().getMeasuredWidth(), -AutoUtils.getPercentHeightSize(20), Gravity.START);
    }
}
