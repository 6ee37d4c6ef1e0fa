/*
 * Plays a level-up animation in a full-screen dialog and lets the user share a rendered image of
 * it. show hides the text and rocket views, then chains three animators. The flag layout drops
 * with a bounce, and its end handler calls resetAnimation, which starts the rocket slide. The end
 * of that slide starts the point scroll and two endless spins. The share button fetches fresh user
 * info, then calls share, which offers only installed platforms and, after a completed share, asks
 * the server for a score award. Each show also clears the needLevelUp flag in the "config" store.
 */
package com.zendabex.student.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.homepage.bean.MineUserBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.ui.LevelUpShareView;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class LevelUpDialog extends Dialog {

  ImageView pointView;
  ImageView rocketView;
  ImageView rocketBottomView;
  ImageView rocketBottom2View;
  ImageView rocketBottom3View;
  ImageView closeView;
  TextView levelText;
  TextView levelSubText;
  RelativeLayout flagLayout;
  View divider;
  ObjectAnimator rocketAnimator;
  ValueAnimator rocketScrollAnimator;
  ValueAnimator pointAnimator;
  RotateAnimation spinClockwise;
  RotateAnimation spinCounterClockwise;
  View rootView;

  /**
   * The level number; levelText shows it as "Lv. " followed by this value.
   */
  int level;
  ImageView shareButton;
  LevelUpShareView shareView;
  /**
   * Context for the platform install checks, the share board, the award request and the config
   * write.
   */
  Activity activity;
  double progressFraction = 0;
  int scrollOffset;

  public LevelUpDialog(@NonNull Activity ctx, int lev) {
    super(ctx, R.style.mydialog);
    this.level = lev;
    this.activity = ctx;
    initView();
  }

  /**
   * Maps a share platform to its Chinese display label by the enum's string name. Any platform
   * outside the five listed gives an empty string.
   */
  private String platformName(SHARE_MEDIA mediaType) {
    switch (mediaType.toString()) {
      case "WEIXIN":
        return "微信好友";
      case "WEIXIN_CIRCLE":
        return "朋友圈";
      case "QQ":
        return "QQ";
      case "QZONE":
        return "QQ空间";
      case "SINA":
        return "微博";
      default:
        return "";
    }
  }

  private void initView() {
    rootView = View.inflate(getContext(), R.layout.dialog_level_up, null);
    shareView = rootView.findViewById(R.id.level_up_share);
    pointView = rootView.findViewById(R.id.point);
    rocketView = rootView.findViewById(R.id.rocket);
    rocketBottomView = rootView.findViewById(R.id.level_up_rocket_bottom);
    rocketBottom2View = rootView.findViewById(R.id.level_up_rocket_bottom2);
    rocketBottom3View = rootView.findViewById(R.id.level_up_rocket_bottom3);
    closeView = rootView.findViewById(R.id.close);
    shareButton = rootView.findViewById(R.id.share);
    levelText = rootView.findViewById(R.id.level_up_text);
    levelSubText = rootView.findViewById(R.id.level_up_text1);
    flagLayout = rootView.findViewById(R.id.flag);
    divider = rootView.findViewById(R.id.view1);

    // Scrolls the point image's content out of its bounds so it starts hidden. pointAnimator later
    // scrolls it from 120 back to 0 to reveal it.
    pointView.scrollTo(0, AutoUtils.getPercentHeightSize(120));

    // Two spins in opposite directions about each view's centre. A repeat count of -1 repeats
    // forever, and a linear interpolator over 1000 ms gives one even turn per second.
    spinClockwise = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    spinCounterClockwise = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    spinClockwise.setRepeatCount(-1);
    spinCounterClockwise.setRepeatCount(-1);
    spinClockwise.setInterpolator(new LinearInterpolator());
    spinCounterClockwise.setInterpolator(new LinearInterpolator());
    spinClockwise.setDuration(1000);
    spinCounterClockwise.setDuration(1000);

    // Drops the flag layout from 0 to the screen-scaled 233 over one second with a bounce. The
    // update listener copies each value into topMargin, so the layout position follows the
    // animated y.
    rocketAnimator = ObjectAnimator.ofFloat(flagLayout, "y", AutoUtils.getPercentHeightSize(0), AutoUtils.getPercentHeightSize(233)).setDuration(1000);
    rocketAnimator.setInterpolator(new BounceInterpolator());
    rocketAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        if (flagLayout != null) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flagLayout.getLayoutParams();
          params.topMargin = (int) value;
          flagLayout.setLayoutParams(params);
        }
      }
    });

    // Fills the share view with the user info it can set without arguments. The share button later
    // replaces it with data fetched from the server.
    shareView.setUserInfo();

    // Slides the rocket into place in 200 ms. scrollTo(0, value - 300) starts at -300, which draws
    // the content 300 px lower, and ends at 0. For example, value 150 gives scroll -150, halfway
    // up.
    rocketScrollAnimator = ObjectAnimator.ofInt(0, 300).setDuration(200);
    rocketScrollAnimator.setInterpolator(new LinearInterpolator());
    rocketScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        if (rocketView != null) {
          // The rocket becomes visible on the first frame, because show leaves it INVISIBLE.
          if (rocketView.getVisibility() != View.VISIBLE) {
            rocketView.setVisibility(View.VISIBLE);
          }
          rocketView.scrollTo(0, value - 300);
        }
      }
    });
    rocketScrollAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The three base views become visible at alpha 0 so pointAnimator can fade them in. The
        // spins are attached to their views before being started.
        rocketBottomView.setVisibility(View.VISIBLE);
        rocketBottom2View.setVisibility(View.VISIBLE);
        rocketBottom3View.setVisibility(View.VISIBLE);
        rocketBottomView.setAlpha(0);
        rocketBottom2View.setAlpha(0);
        rocketBottom3View.setAlpha(0);
        rocketBottom2View.setAnimation(spinClockwise);
        rocketBottom3View.setAnimation(spinCounterClockwise);

        // pointAnimator is assigned further down in initView. It is read only when the slide ends,
        // after initView has finished.
        pointAnimator.start();
        spinClockwise.start();
        spinCounterClockwise.start();
      }
    });

    // Over 1.5 s the point scrolls from 120 to 0 while the base views fade in linearly. At value
    // 60 the scroll is 60 and each alpha is 0.5.
    pointAnimator = ObjectAnimator.ofInt(0, 120).setDuration(1500);
    pointAnimator.setInterpolator(new LinearInterpolator());
    pointAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        if (pointView != null) {
          if (pointView.getVisibility() != View.VISIBLE) {
            pointView.setVisibility(View.VISIBLE);
          }
          pointView.scrollTo(0, 120 - value);
          rocketBottomView.setAlpha(((float) value) / 120);
          rocketBottom2View.setAlpha(((float) value) / 120);
          rocketBottom3View.setAlpha(((float) value) / 120);
        }
      }
    });


    levelText.setText("Lv. " + level);
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // When MyApplication.isXunfei(activity) is true the share button is hidden, though its click
    // handler is still attached below.
    if (MyApplication.isXunfei(activity)){
      shareButton.setVisibility(View.GONE);
    }
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Refreshes user data before the share image is drawn. share runs on both success and
        // failure, so a failed request still shares with the info set in initView.
        MyHttpUtils.requestPost(getContext(), false, Constants.BaseUrl + "/v1/users/main", "", new OnRequestListener<String>() {
          @Override
          public void onSuccess(String result) {
            MineUserBean bean = GsonUtils.fromJson(result, MineUserBean.class);
            // If the body does not parse into a result, the share view keeps its previous user
            // info.
            if (bean != null && bean.getResult() != null) {
              shareView.setUserInfo(bean.getResult().getUser());
            }
            share();
          }

          @Override
          public void onFail(ErrorResult errorResult) {
            share();
          }
        });
      }
    });

    AutoUtils.auto(rootView);
    setContentView(rootView);
  }

  // 友盟分享
  private void share() {
    // Only installed platforms enter the board, in this order. An installed QQ adds both the QQ
    // and QZONE targets.
    List<SHARE_MEDIA> shareMediaList = new ArrayList<>();
    if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA)) {
      shareMediaList.add(SHARE_MEDIA.SINA);
    }
    if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
      shareMediaList.add(SHARE_MEDIA.QQ);
      shareMediaList.add(SHARE_MEDIA.QZONE);
    }
    if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
      shareMediaList.add(SHARE_MEDIA.WEIXIN);
    }
    if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)) {
      shareMediaList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
    }
    // With nothing installed, only a toast appears and no board opens.
    if (shareMediaList.size() == 0) {
      ToastUtils.show(activity, "暂时没有平台可分享");
    } else {
      ShareAction shareAction = new ShareAction(activity);
      // One bitmap drawn from shareView backs both the image and its thumbnail, and the thumbnail
      // uses SCALE compression.
      Bitmap bitmap = shareView.createBitmap();
      UMImage image = new UMImage(activity, bitmap);
      UMImage thumb = new UMImage(activity, bitmap);
      thumb.compressStyle = UMImage.CompressStyle.SCALE;
      image.setThumb(thumb);
      shareAction.withMedia(image);
      shareAction.setDisplayList(shareMediaList.toArray(new SHARE_MEDIA[]{}));
      shareAction.setCallback(new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
          // After a completed share the server is asked for a score award. Every outcome of this
          // request tells the user the share succeeded. Only a non-zero increase_coin in the
          // parsed result adds the award amount to that message.
          MyHttpUtils.requestPost(activity, false, Constants.BaseUrl + "/v1/share/award", "{\"type\":\"score\"}", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {

              LogUtils.e("分享得分返回:" + result);
              if (MyHttpUtils.isSuccess(result)) {
                TaskResultBean bean = GsonUtils.fromJson(result, TaskResultBean.class);
                if (bean != null && bean.getResult() != null && bean.getResult().getAward().getIncrease_coin() != 0) {
                  ToastUtils.showSuccess(activity, "今日首次分享成功！获得" + bean.getResult().getAward().getIncrease_coin() + "可币奖励");
                } else {
                  ToastUtils.showSuccess(activity, "分享成功");
                }
              } else {
                ToastUtils.showSuccess(activity, "分享成功");
              }
            }

            @Override
            public void onFail(ErrorResult error) {
              ToastUtils.showSuccess(activity, "分享成功");
            }
          });
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
          ToastUtils.show(activity, "分享失败");
          throwable.printStackTrace();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
          LogUtils.e("分享取消" + share_media);
          ToastUtils.show(activity, "已取消分享");
        }
      }).withShareBoardDirection(rootView, Gravity.BOTTOM).open();
    }


  }

  /**
   * Runs when the flag drop ends. It hides the three base views so they appear only after the
   * rocket slide, then starts that slide.
   */
  private void resetAnimation() {
    progressFraction = 0;
    scrollOffset = 0;
    rocketBottomView.setVisibility(View.GONE);
    rocketBottom2View.setVisibility(View.GONE);
    rocketBottom3View.setVisibility(View.GONE);
    rocketScrollAnimator.start();
  }

  @Override
  public void show() {
    // Fills the screen before super.show, then hides the views that the animation chain reveals
    // later.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(lp);
    super.show();
    pointView.setVisibility(View.INVISIBLE);
    rocketView.setVisibility(View.INVISIBLE);
    divider.setVisibility(View.INVISIBLE);
    levelText.setVisibility(View.INVISIBLE);
    levelSubText.setVisibility(View.INVISIBLE);
    // When the drop ends, resetAnimation starts the rocket stage, and the level texts, divider and
    // close button appear.
    rocketAnimator.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        resetAnimation();
        divider.setVisibility(View.VISIBLE);
        levelText.setVisibility(View.VISIBLE);
        levelSubText.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
      }
    });

    // Clears needLevelUp in the "config" store on each show, before the drop animation starts.
    ConfigFileUtils.getInstance(activity, "config").edit().putBoolean("needLevelUp", false).commit();
    rocketAnimator.start();
  }
}
