/*
 * A share card that inflates a fixed layout into itself, fills an avatar, user name, level,
 * experience and coin fields, and renders the result as a bitmap. The fields are filled either
 * from values kept in the app's config store or from a user bean passed in. The constructors all
 * run the same inflate, scale and lookup steps, so any setUserInfo variant may be called right
 * after construction.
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

import com.zendabex.student.R;
import com.zendabex.student.homepage.bean.MineUserBean;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.MyBitmapUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.MessageFormat;

public class LevelUpShareView extends FrameLayout {

    /**
     * Config store opened at the app config path plus "/config"; the no-argument setUserInfo reads
     * the avatar, nickname, cur_level and cur_coin keys from it.
     */
    private ConfigFileUtils sp ;

    private TextView shareLevelNum;

    private RoundedImageView shareAvatar;

    private TextView shareUserName;

    private TextView shareExpNum;

    private TextView shareCoinNum;

    public LevelUpShareView(@NonNull Context context) {
        super(context);
        sp= ConfigFileUtils.getInstance(getContext(), Constants.getConfigPath(getContext())+"/config");
        // With attachToRoot true, inflate returns this view itself, so the scaling and view
        // lookups below run against this view and its newly added children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.level_up_share_view, this, true);
        AutoUtils.auto(view);
        initView(view);
    }

    public LevelUpShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        sp= ConfigFileUtils.getInstance(getContext(), Constants.getConfigPath(getContext())+"/config");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.level_up_share_view, this, true);
        AutoUtils.auto(view);
        initView(view);
    }

    public LevelUpShareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sp= ConfigFileUtils.getInstance(getContext(), Constants.getConfigPath(getContext())+"/config");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.level_up_share_view, this, true);
        AutoUtils.auto(view);
        initView(view);
    }

    private void initView(View view) {
        shareLevelNum = (TextView) view.findViewById(R.id.share_level_num);
        shareAvatar = (RoundedImageView) view.findViewById(R.id.share_avatar);
        shareUserName = (TextView) view.findViewById(R.id.share_user_name);
        shareExpNum = (TextView) view.findViewById(R.id.share_exp_num);
        shareCoinNum = (TextView) view.findViewById(R.id.share_coin_num);
    }

    /**
     * The drawing cache only holds pixels once this view has been measured and laid out; before
     * that getDrawingCache can return null. The returned bitmap belongs to the view's cache, so a
     * later cache rebuild can replace it.
     */
    public Bitmap createBitmap() {
        this.buildDrawingCache();
        Bitmap bitmap = this.getDrawingCache();
        return bitmap;
    }

    public void setUserInfo() {
        // A missing or empty stored avatar falls back to the bundled default photo.
        if(TextUtils.isEmpty(sp.getString("avatar", ""))){
            MyBitmapUtils.display(shareAvatar, R.mipmap.photo_normal);
        }else{
            MyBitmapUtils.display(shareAvatar,sp.getString("avatar", ""));
        }

        shareUserName.setText(sp.getString("nickname", ""));

        // Appending "" passes a string to MessageFormat, which keeps digits ungrouped: a level of
        // 1200 shows as "Lv.1200", not "Lv.1,200".
        shareLevelNum.setText(MessageFormat.format("Lv.{0}", sp.getInt("cur_level", 0) + ""));
        shareExpNum.setText(MessageFormat.format("Lv.{0}", sp.getInt("cur_level", 0) + ""));
        shareCoinNum.setText(MessageFormat.format("{0}", sp.getInt("cur_coin", 0) + ""));


    }

    public void setUserInfo(MineUserBean.User user){
        // A null user leaves every field as it was.
        if(user!=null){
            if(TextUtils.isEmpty(user.getAvatar())){
                MyBitmapUtils.display(shareAvatar, R.mipmap.photo_normal);
            }else{
                MyBitmapUtils.display(shareAvatar,user.getAvatar());
            }

            shareUserName.setText(user.getUserName());

            shareLevelNum.setText(MessageFormat.format("Lv.{0}", user.getLevel() + ""));
            shareExpNum.setText(MessageFormat.format("Lv.{0}", user.getExp() + ""));
            shareCoinNum.setText(MessageFormat.format("{0}", user.getCoin() + ""));
        }
    }

}
