/*
 * Inflates a reward card into itself and fills it, so that createBitmap can return a picture of
 * it. The constructor opens the config store, inflates the layout, applies AutoUtils to it, and
 * looks up the avatar and text views. The user block is filled either from stored config keys or
 * from a MineUserBean.User. The reward block is filled from explicit arguments.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zendabex.student.R;
import com.zendabex.student.homepage.bean.MineUserBean;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.MessageFormat;

/**
 * 完成作业/练习后的奖励分享图
 */
public class TaskRewardShareView extends FrameLayout {

    /**
     * Config store at the config path plus "/config"; setUserInfo() reads avatar, nickname,
     * cur_level and cur_coin from it.
     */
    private ConfigFileUtils sp;

    private RoundedImageView shareAvatar;

    private TextView shareUserName;

    private TextView shareExpNum;

    private TextView shareCoinNum;

    private TextView shareVideoNameCn;

    private TextView shareVideoName;

    private TextView shareScore;

    private TextView shareIncreaseExp;

    private TextView shareIncreaseCoin;

    public TaskRewardShareView(@NonNull Context context) {
        this(context, null);
    }

    public TaskRewardShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        sp = ConfigFileUtils.getInstance(getContext(), Constants.getConfigPath(getContext()) + "/config");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.task_reward_share_view, this, true);
        // AutoUtils is applied to the inflated tree before the child views are looked up.
        AutoUtils.auto(view);
        initView(view);
    }

    private void initView(View view) {
        shareAvatar = (RoundedImageView) view.findViewById(R.id.share_avatar);
        shareUserName = (TextView) view.findViewById(R.id.share_user_name);
        shareExpNum = (TextView) view.findViewById(R.id.share_exp_num);
        shareCoinNum = (TextView) view.findViewById(R.id.share_coin_num);
        shareVideoNameCn = (TextView) view.findViewById(R.id.share_video_name_cn);
        shareVideoName = (TextView) view.findViewById(R.id.share_video_name);
        shareScore = (TextView) view.findViewById(R.id.share_score);
        shareIncreaseExp = (TextView) view.findViewById(R.id.share_increase_exp);
        shareIncreaseCoin = (TextView) view.findViewById(R.id.share_increase_coin);
    }

    /**
     * Returns the drawing cache of the view as currently laid out. The view needs a non-zero size
     * and must be filled through the setters first.
     */
    public Bitmap createBitmap() {
        this.buildDrawingCache();
        return this.getDrawingCache();
    }

    public void setUserInfo() {
        // A missing or empty avatar shows the built-in placeholder; otherwise the stored avatar
        // value goes to MyBitmapUtils.
        if (TextUtils.isEmpty(sp.getString("avatar", ""))) {
            MyBitmapUtils.display(shareAvatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(shareAvatar, sp.getString("avatar", ""));
        }
        shareUserName.setText(sp.getString("nickname", ""));
        // Shows "Lv." followed by cur_level, defaulting to 0; for example, 7 gives "Lv.7".
        // Appending "" turns the number into a String, so MessageFormat applies no digit grouping
        // such as "1,234".
        shareExpNum.setText(MessageFormat.format("Lv.{0}", sp.getInt("cur_level", 0) + ""));
        shareCoinNum.setText(MessageFormat.format("{0}", sp.getInt("cur_coin", 0) + ""));
    }

    /**
     * A null user leaves every field as it was.
     */
    public void setUserInfo(MineUserBean.User user) {
        if (user != null) {
            if (TextUtils.isEmpty(user.getAvatar())) {
                MyBitmapUtils.display(shareAvatar, R.mipmap.photo_normal);
            } else {
                MyBitmapUtils.display(shareAvatar, user.getAvatar());
            }
            shareUserName.setText(user.getUserName());
            shareExpNum.setText(MessageFormat.format("Lv.{0}", user.getExp() + ""));
            shareCoinNum.setText(MessageFormat.format("{0}", user.getCoin() + ""));
        }
    }

    /**
     * The exp and coin strings are shown exactly as passed. The score is turned into a String
     * first, so it is not grouped.
     */
    public void setRewardInfo(String videoNameCn, String videoName, int score, String exp, String coin) {
        shareVideoNameCn.setText(videoNameCn);
        shareVideoName.setText(videoName);
        shareScore.setText(MessageFormat.format("{0}", score + ""));
        shareIncreaseExp.setText(exp);
        shareIncreaseCoin.setText(coin);
    }
}
