/*
 * Shows the reward screen after a task and lets the user share the result. onCreate reads the
 * launch extras (type, score, grade, exp, coin, counts), creates and prepares the sound, and only
 * then calls findView, which depends on those fields. findView binds the views, fills the reward
 * texts and, after 500 ms, starts the looping star frames, the one-shot box frames and the sound.
 * When the box frames end, showShareButton reveals the share controls and the exp and coin rows.
 * The share button builds a share panel whose content depends on type, and the close button routes
 * to the next screen, broadcasts and finishes.
 */
package com.zendabex.student.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.homepage.HomeworkActivity;
import com.zendabex.student.homepage.bean.MineUserBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.ui.TaskRewardShareView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FrameAnimationUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses context, sp, configFileUtils and isBezelLess without declaring them here, so they come from
 * BaseShowMedalActivity.
 */
public class RewardActivity extends BaseShowMedalActivity {
    ImageView star, box, share_close;
    TextView title, text;
    TaskRewardShareView rewardShareView;
    /**
     * Both frame animators are built in findView and are stopped and released in onDestroy, which
     * assumes findView has run.
     */
    FrameAnimationUtils openstarsFrameAnimation;
    FrameAnimationUtils openboxsFrameAnimation;
    /**
     * Created in onCreate, prepared in initMediaplayer, started by the delayed runnable in
     * findView, paused in onPause and released in onDestroy.
     */
    MediaPlayer openMediaPlayer;
    String video_name, video_name_cn;
    /**
     * Holds 116 frame ids, numbered 31 through 146; the array order is the frame order handed to
     * FrameAnimationUtils for the looping star effect.
     */
    int[] openstars = new int[]{
            R.mipmap.openstar_00031, R.mipmap.openstar_00032, R.mipmap.openstar_00033, R.mipmap.openstar_00034,
            R.mipmap.openstar_00035, R.mipmap.openstar_00036, R.mipmap.openstar_00037, R.mipmap.openstar_00038,
            R.mipmap.openstar_00039, R.mipmap.openstar_00040, R.mipmap.openstar_00041, R.mipmap.openstar_00042,
            R.mipmap.openstar_00043, R.mipmap.openstar_00044, R.mipmap.openstar_00045, R.mipmap.openstar_00046,
            R.mipmap.openstar_00047, R.mipmap.openstar_00048, R.mipmap.openstar_00049, R.mipmap.openstar_00050,
            R.mipmap.openstar_00051, R.mipmap.openstar_00052, R.mipmap.openstar_00053, R.mipmap.openstar_00054,
            R.mipmap.openstar_00055, R.mipmap.openstar_00056, R.mipmap.openstar_00057, R.mipmap.openstar_00058,
            R.mipmap.openstar_00059, R.mipmap.openstar_00060, R.mipmap.openstar_00061, R.mipmap.openstar_00062,
            R.mipmap.openstar_00063, R.mipmap.openstar_00064, R.mipmap.openstar_00065, R.mipmap.openstar_00066,
            R.mipmap.openstar_00067, R.mipmap.openstar_00068, R.mipmap.openstar_00069, R.mipmap.openstar_00070,
            R.mipmap.openstar_00071, R.mipmap.openstar_00072, R.mipmap.openstar_00073, R.mipmap.openstar_00074,
            R.mipmap.openstar_00075, R.mipmap.openstar_00076, R.mipmap.openstar_00077, R.mipmap.openstar_00078,
            R.mipmap.openstar_00079, R.mipmap.openstar_00080, R.mipmap.openstar_00081, R.mipmap.openstar_00082,
            R.mipmap.openstar_00083, R.mipmap.openstar_00084, R.mipmap.openstar_00085, R.mipmap.openstar_00086,
            R.mipmap.openstar_00087, R.mipmap.openstar_00088, R.mipmap.openstar_00089, R.mipmap.openstar_00090,
            R.mipmap.openstar_00091, R.mipmap.openstar_00092, R.mipmap.openstar_00093, R.mipmap.openstar_00094,
            R.mipmap.openstar_00095, R.mipmap.openstar_00096, R.mipmap.openstar_00097, R.mipmap.openstar_00098,
            R.mipmap.openstar_00099, R.mipmap.openstar_00100, R.mipmap.openstar_00101, R.mipmap.openstar_00102,
            R.mipmap.openstar_00103, R.mipmap.openstar_00104, R.mipmap.openstar_00105, R.mipmap.openstar_00106,
            R.mipmap.openstar_00107, R.mipmap.openstar_00108, R.mipmap.openstar_00109, R.mipmap.openstar_00110,
            R.mipmap.openstar_00111, R.mipmap.openstar_00112, R.mipmap.openstar_00113, R.mipmap.openstar_00114,
            R.mipmap.openstar_00115, R.mipmap.openstar_00116, R.mipmap.openstar_00117, R.mipmap.openstar_00118,
            R.mipmap.openstar_00119, R.mipmap.openstar_00120, R.mipmap.openstar_00121, R.mipmap.openstar_00122,
            R.mipmap.openstar_00123, R.mipmap.openstar_00124, R.mipmap.openstar_00125, R.mipmap.openstar_00126,
            R.mipmap.openstar_00127, R.mipmap.openstar_00128, R.mipmap.openstar_00129, R.mipmap.openstar_00130,
            R.mipmap.openstar_00131, R.mipmap.openstar_00132, R.mipmap.openstar_00133, R.mipmap.openstar_00134,
            R.mipmap.openstar_00135, R.mipmap.openstar_00136, R.mipmap.openstar_00137, R.mipmap.openstar_00138,
            R.mipmap.openstar_00139, R.mipmap.openstar_00140, R.mipmap.openstar_00141, R.mipmap.openstar_00142,
            R.mipmap.openstar_00143, R.mipmap.openstar_00144, R.mipmap.openstar_00145, R.mipmap.openstar_00146
    };
    /**
     * Holds 22 frame ids, numbered 76 through 97, for the box effect that plays once; its end
     * triggers showShareButton.
     */
    int[] openboxs = new int[]{
            R.mipmap.openbox_00076, R.mipmap.openbox_00077, R.mipmap.openbox_00078,
            R.mipmap.openbox_00079, R.mipmap.openbox_00080, R.mipmap.openbox_00081, R.mipmap.openbox_00082,
            R.mipmap.openbox_00083, R.mipmap.openbox_00084, R.mipmap.openbox_00085, R.mipmap.openbox_00086,
            R.mipmap.openbox_00087, R.mipmap.openbox_00088, R.mipmap.openbox_00089, R.mipmap.openbox_00090,
            R.mipmap.openbox_00091, R.mipmap.openbox_00092, R.mipmap.openbox_00093, R.mipmap.openbox_00094,
            R.mipmap.openbox_00095, R.mipmap.openbox_00096, R.mipmap.openbox_00097};
    /**
     * Both rows are revealed by showShareButton: exp_ll first, then coin_ll when the exp animation
     * ends.
     */
    ViewGroup exp_ll, coin_ll;
    /**
     * Created while the activity is constructed on the main thread, so the delayed reveal and the
     * reposted end callback run on the UI thread.
     */
    Handler handler = new Handler();
    TextView share_button;
    TextView exp_num, coin_num;
    /**
     * Base amounts from the get_exp and get_coin extras; the optional extra_exp and extra_coin
     * bonuses are appended to the displayed text, never added to these numbers.
     */
    int get_exp = 0, get_coin = 0;
    /**
     * Used only when type is 1, for the detail page extras and the share link path.
     */
    String dubbingId;
    /**
     * Score drives the type 0 message and is passed to the share view.
     */
    int score;
    int type;//0得分,1配音,2故障扫除器
    /**
     * Grade is compared with "A", "B" and "C" when type is 1; any other value, including null,
     * gets the fallback message.
     */
    String grade;
    /**
     * Count for type 2: above zero it selects the labels that include the number, otherwise the
     * labels without it.
     */
    int flawsweeper_num;

    /**
     * Only the type 2 share uses this, to capture the filled share_img layout as the shared image.
     */
    private Bitmap createBitmap(final View v) {
        // 开启View缓存
        v.buildDrawingCache();
        // 全尺寸范围截图
        Bitmap bmp = v.getDrawingCache();
        return bmp;
    }

    /**
     * Must run after onCreate has read the extras, because the texts, the share setup and the
     * delayed runnable all read type, score, grade and the amounts.
     */
    private void findView() {
        star = (ImageView) findViewById(R.id.star);
        box = (ImageView) findViewById(R.id.box);
        share_close = (ImageView) findViewById(R.id.share_close);
        share_button = (TextView) findViewById(R.id.share_button);
        text = (TextView) findViewById(R.id.text);
        exp_ll = (ViewGroup) findViewById(R.id.exp_ll);
        coin_ll = (ViewGroup) findViewById(R.id.coin_ll);
        exp_num = (TextView) findViewById(R.id.exp_num);
        coin_num = (TextView) findViewById(R.id.coin_num);
        title = (TextView) findViewById(R.id.title);
        rewardShareView = findViewById(R.id.share_reward);

        // Both animators get the same value 33, so the star and box effects step at the same rate.
        openstarsFrameAnimation = new FrameAnimationUtils(star, openstars, 33);
        openboxsFrameAnimation = new FrameAnimationUtils(box, openboxs, 33);
        // Only the star effect repeats; the box effect must play once so that its end listener can
        // fire.
        openstarsFrameAnimation.setRepeat(true);


        // Example: get_exp 10 with extra_exp 5 gives "+ 10 + 5", while extra_exp 0 gives just "+
        // 10". Coins follow the same rule.
        String expStr = "+ " + get_exp + (getIntent().getIntExtra("extra_exp", 0) == 0 ? "" : " + " + getIntent().getIntExtra("extra_exp", 0));
        String coinStr = "+ " + get_coin + (getIntent().getIntExtra("extra_coin", 0) == 0 ? "" : " + " + getIntent().getIntExtra("extra_coin", 0));
        // The string is already fully built, so the "{0}" pattern inserts it as it is and no
        // number formatting is applied.
        exp_num.setText(MessageFormat.format("{0}", expStr));
        coin_num.setText(MessageFormat.format("{0}", coinStr));
        // Type 2 fills the separate share layout that is later screenshotted. Type 0 fills
        // TaskRewardShareView. Type 1 fills neither because it shares a web link instead of an
        // image.
        if (type == 2) {
            initShareLayout();
        } else if (type == 0) {
            rewardShareView.setUserInfo();
            rewardShareView.setRewardInfo(video_name_cn, video_name, score, expStr, coinStr);
        }

        // The 500 ms delay holds the title, the animations and the sound back until shortly after
        // the screen appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openstarsFrameAnimation.start();
                String bomText = null;
                // Example: score 85 gets the first message, 75 the second (60 to 79) and 40 the
                // third.
                if (type == 0) {
                    bomText = "获得" + score + "分，";
                    if (score >= 80) {
                        bomText += "你真棒！";
                    } else if (score >= 60) {
                        bomText += "再接再厉！";
                    } else {
                        bomText += "多多练习吧！";
                    }
                } else if (type == 1) {
                    bomText = "等级" + grade + "，";
                    // Calling equals on the constant keeps a null grade from throwing; null falls
                    // through to the last message.
                    if ("A".equals(grade)) {
                        bomText += "太完美了！";
                    } else if ("B".equals(grade)) {
                        bomText += "你真棒！";
                    } else if ("C".equals(grade)) {
                        bomText += "再接再厉！";
                    } else {
                        bomText += "加油下次会更棒！";
                    }
                } else {
                    // The first label is formatted with the count, and the second takes no
                    // argument.
                    if (flawsweeper_num > 0) {
                        bomText = getString(R.string.flawsweeper_reward_label_1, flawsweeper_num);
                    } else {
                        bomText = getString(R.string.flawsweeper_reward_label_2);
                    }
                }
                title.setText(bomText);
                title.setVisibility(View.VISIBLE);
                // Makes the box unclickable while the box animation plays.
                box.setClickable(false);
                openboxsFrameAnimation.start();
                openboxsFrameAnimation.setOnAnimationEndListener(new FrameAnimationUtils.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        // The end callback is reposted through handler so showShareButton touches
                        // views on the main thread, whatever thread FrameAnimationUtils calls
                        // from.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showShareButton();
                            }
                        });
                    }
                });
                // Plays the sound that initMediaplayer prepared in onCreate.
                openMediaPlayer.start();
            }
        }, 500);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 0 the current user is fetched first so the share bitmap shows fresh
                // user data; on failure the dialog still opens with the info set earlier by
                // setUserInfo().
                if (type == 0) {
                    MyHttpUtils.requestPost(RewardActivity.this, false, Constants.BaseUrl + "/v1/users/main", "", new OnRequestListener<String>() {
                        @Override
                        public void onFail(ErrorResult result) {
                            showShareDialog();
                        }

                        @Override
                        public void onSuccess(String result) {
                            MineUserBean data = GsonUtils.fromJson(result, MineUserBean.class);
                            rewardShareView.setUserInfo(data.getResult().getUser());
                            showShareDialog();
                        }
                    });
                } else {
                    showShareDialog();
                }

            }
        });
        share_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A homework that is not the last one reopens HomeworkActivity at index 0 and
                // returns early, so the type 1 detail page and the later broadcast are skipped on
                // this path.
                if (getIntent().getBooleanExtra("isHomework", false) && !getIntent().getBooleanExtra("isLastHomework", false)) {
                    Intent intent = new Intent(context, HomeworkActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                    sendBroadcast(new Intent("homworkFinish"));
                    setResult(1);
                    finish();
                    return;
                }
                // Type 1 opens the production detail page, forwarding the page and course extras
                // plus the values this screen read at start.
                if (type == 1) {
                    Intent intent = new Intent(context, UserProductionDetailActivity.class);
                    intent.putExtra("pageId", getIntent().getStringExtra("pageId"));
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    intent.putExtra("page", getIntent().getIntExtra("page", 0));
                    intent.putExtra("courseName", video_name_cn);
                    intent.putExtra("dubbingId", dubbingId);
                    intent.putExtra("share_image", getIntent().getStringExtra("share_image"));
                    intent.putExtra("video_name_cn", video_name_cn);
                    startActivity(intent);
                    setResult(1);
                }
                // Every path that reaches here sends this broadcast before finishing; the early
                // homework path sends its own.
                sendBroadcast(new Intent("homworkFinish"));
                // Any homework run reaching this point is the last one, because the other case
                // already returned, so index 1 is always added here.
                if (getIntent().getBooleanExtra("isHomework", false)) {
                    Intent intent = new Intent(context, HomeworkActivity.class);
                    if (getIntent().getBooleanExtra("isLastHomework", false)) {
                        intent.putExtra("index", 1);
                    }
                    startActivity(intent);
                }

                finish();
            }
        });
        // On bezel-less screens the share button gets fixed sizes of 420 by 145 units scaled by
        // AutoUtils, replacing its layout params with LinearLayout ones.
        if (isBezelLess(this)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AutoUtils.getPercentWidthSize(420), AutoUtils.getPercentHeightSize(145));
            share_button.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fills the share layout that the type 2 share captures as a bitmap, using the nickname and
     * avatar from sp and the level and coin totals from the extras.
     */
    private void initShareLayout() {
        ImageView avatar = findViewById(R.id.share_avatar);
        TextView user_name = findViewById(R.id.share_user_name);
        TextView exp_num = findViewById(R.id.share_exp_num);
        TextView coin_num = findViewById(R.id.share_coin_num);
        TextView fix_num = findViewById(R.id.share_fix_num);
        TextView increase_exp = findViewById(R.id.share_increase_exp);
        TextView increase_coin = findViewById(R.id.share_increase_coin);

        // An empty stored avatar falls back to the default photo resource.
        if (TextUtils.isEmpty(sp.getString("avatar", ""))) {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatar, sp.getString("avatar", ""));
        }
        user_name.setText(sp.getString("nickname", ""));
        exp_num.setText("Lv." + getIntent().getIntExtra("cur_level", 0));
        coin_num.setText(getIntent().getIntExtra("cur_coin", 0) + "");
        if (flawsweeper_num > 0) {
            String bomText = getString(R.string.flawsweeper_share_label_2, flawsweeper_num);
            SpannableString spannableString = new SpannableString(bomText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0bb4f6"));
            // Colors the characters starting at index 4 for as many characters as the count has
            // digits; for example, 12 colors indices 4 and 5, and 7 colors index 4 only.
            spannableString.setSpan(colorSpan, 4, 4 + String.valueOf(flawsweeper_num).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fix_num.setText(spannableString);
        } else {
            fix_num.setText(getString(R.string.flawsweeper_share_label_3));
        }


        // The font is read from assets and applied only to the two increase labels.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        increase_exp.setTypeface(typeFace);
        increase_coin.setTypeface(typeFace);
        // Same rule as the main rows but without a space after the plus: 10 with a bonus of 5
        // shows "+10 + 5".
        increase_exp.setText("+" + get_exp + (getIntent().getIntExtra("extra_exp", 0) == 0 ? "" : " + " + getIntent().getIntExtra("extra_exp", 0)));
        increase_coin.setText("+" + get_coin + (getIntent().getIntExtra("extra_coin", 0) == 0 ? "" : " + " + getIntent().getIntExtra("extra_coin", 0)));
    }

    /**
     * When isXunfei is true the share button and hint text are hidden and not animated. In every
     * case the exp row and then the coin row animate in afterward.
     */
    private void showShareButton() {
        if (MyApplication.isXunfei(this.context)) {
            share_button.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        } else {
            ViewSetUtils.setViewVisible(View.VISIBLE, share_button, text);
            AnimationSet animationSet = new AnimationSet(true);
            // Fades from 30 percent to full opacity. The scale grows width from half and height
            // from 30 percent, pivoting on the top center, so the button unfolds downward.
            AlphaAnimation a = new AlphaAnimation(0.3f, 1f);
            ScaleAnimation s = new ScaleAnimation(0.5f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
            animationSet.addAnimation(a);
            animationSet.addAnimation(s);
            animationSet.setDuration(300);
            // Keeps the final state after the 300 ms run, so the controls stay fully shown.
            animationSet.setFillAfter(true);
            share_button.startAnimation(animationSet);


            AnimationSet animationSet1 = new AnimationSet(true);
            ScaleAnimation s1 = new ScaleAnimation(0.8f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
            // Reuses the same alpha animation, so the hint text fades in step with the button but
            // starts wider, at 80 percent.
            animationSet1.addAnimation(a);
            animationSet1.addAnimation(s1);
            animationSet1.setDuration(300);
            animationSet1.setFillAfter(true);
            text.startAnimation(animationSet1);


        }

        AnimationSet animationSet2 = new AnimationSet(true);
        // Starts the row lower by 30 percent of the parent's height and slides it back to its
        // place while it scales from half size about its center.
        Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ScaleAnimation s2 = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet2.addAnimation(s2);
        animationSet2.addAnimation(animation2);
        animationSet2.setDuration(300);
        exp_ll.startAnimation(animationSet2);
        // The listener is attached right after startAnimation; this still works because the
        // animation begins on the next frame, and onAnimationStart makes the row visible only once
        // motion starts.
        animationSet2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                exp_ll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.3f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                ScaleAnimation s2 = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(s2);
                animationSet.addAnimation(animation2);
                animationSet.setDuration(300);
                coin_ll.startAnimation(animationSet);
                coin_ll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Offers only platforms whose apps are installed; if none are, the user gets a toast and no
     * panel opens.
     */
    private void showShareDialog() {
        List<SHARE_MEDIA> listDatas = new ArrayList<>();
        if (UMShareAPI.get(this.context).isInstall(this.context, SHARE_MEDIA.QQ)) {
            // One install check adds two entries, so both targets appear together or not at all.
            listDatas.add(SHARE_MEDIA.QQ);
            listDatas.add(SHARE_MEDIA.QZONE);
        }
        if (UMShareAPI.get(this.context).isInstall(this.context, SHARE_MEDIA.WEIXIN)) {
            listDatas.add(SHARE_MEDIA.WEIXIN);
        }
        if (UMShareAPI.get(this.context).isInstall(this.context, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            listDatas.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        if (UMShareAPI.get(this.context).isInstall(this.context, SHARE_MEDIA.SINA)) {
            listDatas.add(SHARE_MEDIA.SINA);
        }
        if (listDatas.size() == 0) {
            ToastUtils.show(this.context, "暂时没有平台可分享");
        } else {
            ShareAction shareAction = new ShareAction(this.context);
            if (type == 1) {
                LogUtils.e("dubbingId:" + dubbingId);
                // Type 1 shares a web link built from dubbingId, with a title, a description using
                // the stored nickname, and the share_image extra as its picture.
                shareAction.withText("示例书院《" + video_name_cn + "》").withMedia(
                        new UMWeb(Constants.BaseUrl + "/v1/share/dubbing/" + dubbingId,
                                "示例书院《" + video_name_cn + "》",
                                "我分享了" + configFileUtils.getString("nickname", "") + "的《" + video_name_cn + "》",
                        new UMImage(this.context, getIntent().getStringExtra("share_image"))));

            } else if (type == 2) {
                //故障扫除器
                Bitmap bitmap = createBitmap(findViewById(R.id.share_img));
                UMImage image = new UMImage(this.context, bitmap);
                UMImage thumb = new UMImage(this.context, bitmap);
                // The thumbnail reuses the same bitmap but with SCALE compression, and the full
                // image carries it.
                thumb.compressStyle = UMImage.CompressStyle.SCALE;
                image.setThumb(thumb);
                shareAction.withMedia(image);

            } else {
                // Types other than 1 and 2 share the bitmap drawn by TaskRewardShareView, which
                // was filled in findView and possibly refreshed by the share button's user
                // request.
                Bitmap bitmap = rewardShareView.createBitmap();

                UMImage image = new UMImage(this.context, bitmap);
                UMImage thumb = new UMImage(this.context, bitmap);
                thumb.compressStyle = UMImage.CompressStyle.SCALE;
                image.setThumb(thumb);
                shareAction.withMedia(image);

            }
            // The panel lists only the installed platforms collected above, and open() shows it.
            shareAction.setDisplayList(listDatas.toArray(new SHARE_MEDIA[0])).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    //分享成功
                    MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/share/award",
                            "{\"type\":\"score\"}", new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult result) {
                                    ToastUtils.showSuccess(context, "分享成功");

                                }

                                @Override
                                public void onSuccess(String result) {
                                    LogUtils.e("分享得分返回:" + result);
                                    if (MyHttpUtils.isSuccess(result)) {
                                        TaskResultBean bean = GsonUtils.fromJson(result, TaskResultBean.class);
                                        // The coin message appears only when every level of the
                                        // response is present and increase_coin is nonzero; for
                                        // example, 5 names 5 coins. Anything else shows the plain
                                        // success toast.
                                        if (bean != null && bean.getResult() != null && bean.getResult().getAward() != null && bean.getResult().getAward().getIncrease_coin() != 0) {
                                            ToastUtils.showSuccess(context, "今日首次分享成功！获得" + bean.getResult().getAward().getIncrease_coin() + "可币奖励");
                                        } else {
                                            ToastUtils.showSuccess(context, "分享成功");
                                        }
                                    } else {
                                        ToastUtils.showSuccess(context, "分享成功");

                                    }
                                }
                            });


                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    // Shows a failure toast and prints the error; nothing is retried.
                    ToastUtils.show(context, "分享失败");
                    throwable.printStackTrace();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    LogUtils.e("取消分享" + share_media);
                    ToastUtils.show(context, "已取消分享");
                }
            }).open();
        }
    }

    /**
     * Needs openMediaPlayer to exist, so onCreate creates it first. Prepares synchronously from
     * the raw resource URI; any exception is only printed.
     */
    public void initMediaplayer() {
        String path;
        try {
            path = "android.resource://" + getPackageName() + "/" + R.raw.open_task_reward;
            Uri uri = Uri.parse(path);
            openMediaPlayer.setDataSource(context, uri);
            openMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses are ignored, so leaving goes through the close button's handler.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that share flows returning through this activity can
        // deliver their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_reward);
        video_name = getIntent().getStringExtra("video_name");
        video_name_cn = getIntent().getStringExtra("video_name_cn");
        get_exp = getIntent().getIntExtra("get_exp", 0);
        get_coin = getIntent().getIntExtra("get_coin", 0);
        dubbingId = getIntent().getStringExtra("dubbingId");
        // Must be created before initMediaplayer and findView, which use it.
        openMediaPlayer = new MediaPlayer();
        score = getIntent().getIntExtra("score", 0);
        type = getIntent().getIntExtra("type", 0);
        grade = getIntent().getStringExtra("grade");
        flawsweeper_num = getIntent().getIntExtra("flawsweeper_num", 0);
        // Local broadcasts go to in-process receivers, while sendBroadcast below is a global
        // broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("preciseGuidance"));
        initMediaplayer();
        findView();
        text.setText("每日首次分享可额外得5可币");
        sendBroadcast(new Intent("finishContentSelect"));
        // Homework runs and type 1 trigger refreshes of the home, message and homework screens;
        // the homework broadcast marks the run finished only when isLastHomework is set.
        if (getIntent().getBooleanExtra("isHomework", false) || type == 1) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshHomepage"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshMessage"));
            Intent intent = new Intent("HomeworkRefreshBroadcast");
            intent.putExtra("finished", getIntent().getBooleanExtra("isLastHomework", false));
            sendBroadcast(intent);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops and releases both animators and the player before super.onDestroy, then releases
        // the share API.
        openboxsFrameAnimation.stop();
        openboxsFrameAnimation.release();
        openstarsFrameAnimation.stop();
        openstarsFrameAnimation.release();
        openMediaPlayer.release();
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
        // Pauses the sound only if it is playing, and onResume does not restart it.
        if (openMediaPlayer.isPlaying()) {
            openMediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the CollectorUtils.onPause call.
        CollectorUtils.onResume(this);
    }
}
