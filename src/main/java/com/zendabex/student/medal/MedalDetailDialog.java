/*
 * Shows one medal in a full-screen dialog: its icon grows in under a spinning light ring, and the
 * text and button follow one of three states (share mode, unlocked, or still locked with a
 * progress bar). The constructor binds the views and listeners and starts a request for the user's
 * study-day count. The fluent setters are meant to be called before show(), because show() calls
 * updateContent(), which reads shareMode, medalCount and studyDays. In share mode or once
 * unlocked, the button snapshots a hidden share card and opens a platform picker. Otherwise it
 * dismisses the dialog and opens the screen named by jumpTarget.
 */
package com.zendabex.student.medal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.ShareDialog;
import com.zendabex.student.dialog.bean.ShareIconBean;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.exam.ExamListActivity;
import com.zendabex.student.homepage.AnalyzeActivity;
import com.zendabex.student.homepage.ClassInfoActivity;
import com.zendabex.student.homepage.CoursesActivity;
import com.zendabex.student.homepage.HomeworkActivity;
import com.zendabex.student.homepage.JoinClassActivity;
import com.zendabex.student.homepage.MyApplyActivity;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.homepage.SchoolShowActivity;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.medal.bean.MedalBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen medal dialog; the owning Activity supplies strings, starts the next screen, and is
 * checked in show() so the dialog is not shown over a finishing screen.
 */
public class MedalDetailDialog extends Dialog {
    private Activity activity;
    private MedalBean medal;
    private ConfigFileUtils configFile;
    /**
     * When true, the medal is treated as earned: the progress bar is hidden, the title shows
     * medal.getNum(), voice playback is skipped, and the button always shares.
     */
    private boolean shareMode;
    /**
     * Count printed on the share card; in share mode fillShareView() replaces it with
     * medal.getNum(), so setMedalCount() only matters outside share mode.
     */
    private int medalCount = 0;
    private int studyDays = 0;
    /**
     * Key chosen in the button's switch; the default empty string matches no case, so no screen is
     * opened.
     */
    private String jumpTarget = "";

    private ImageView closeButton,lightRing,medalIcon,stamp,grain,shareAvatar,shareMedalIcon;
    private TextView titleText,descriptionText,progressText,actionButton,shareNickName,shareStudyDays,shareMedalAmount,shareContent;
    private ViewGroup progressLayout;
    private ProgressBar progressBar;
    private ShareDialog shareDialog;
    private GroupApiImpl groupRequester;
    /**
     * Intent for the screen opened after the dialog closes; the class branch fills it later from a
     * network callback.
     */
    private Intent nextIntent = null;
    private RelativeLayout shareLayout;
    /**
     * Created on each speakVoice() call and null until the first one; the icon click handler uses
     * a non-null value to mean the voice has already been played once.
     */
    private SpeechSynthesizer synthesizer;
    /**
     * Set only outside share mode, from medal.isUnlocked(); stays false in share mode, where
     * shareMode alone drives the button.
     */
    private boolean unlocked;

    /**
     * Builds the views and starts the study-day request straight away; the medal content itself is
     * filled in later, in show().
     */
    public MedalDetailDialog(@NonNull Activity activity, MedalBean medal) {
        super(activity, R.style.mydialog);
        this.activity = activity;
        this.medal=medal;
        initDialog();
    }

    /**
     * Copies avatar, nickname, counts, medal icon and description into the off-screen share card
     * that captureView() later turns into a bitmap.
     */
    private void fillShareView() {
        if(shareMode) {
            medalCount = medal.getNum();
        }
        // An empty stored avatar falls back to the default photo resource, so the card never shows
        // a blank image slot.
        if(TextUtils.isEmpty(configFile.getString("avatar",""))){
            MyBitmapUtils.display(shareAvatar,R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(shareAvatar,configFile.getString("avatar",""));
        }
        shareNickName.setText(configFile.getString("nickname",""));
        // Concatenating with "" turns the int into text; for example, medalCount 7 shows "7".
        shareMedalAmount.setText(""+medalCount);
        shareStudyDays.setText(""+studyDays);
        MyBitmapUtils.display(shareMedalIcon,medal.getImage());
        shareContent.setText(activity.getString(R.string.medal_share_gain_medal_text,medal.getDesc()));
    }

    /**
     * Offers only platforms whose apps are installed on the device, then sends the captured card
     * image through the share dialog.
     */
    private void shareImage(Bitmap shareBitmap) {
        List<ShareIconBean> shareIcons = new ArrayList<>();
        // An installed QQ adds two targets, QQ and its Qzone space, so the list holds at most five
        // entries.
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
            shareIcons.add(new ShareIconBean(R.drawable.umeng_socialize_qq, "QQ", SHARE_MEDIA.QQ));
            shareIcons.add(new ShareIconBean(R.drawable.umeng_socialize_qzone, "QQ空间", SHARE_MEDIA.QZONE));
        }
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            shareIcons.add(new ShareIconBean(R.drawable.umeng_socialize_wechat, "微信", SHARE_MEDIA.WEIXIN));
        }
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            shareIcons.add(new ShareIconBean(R.drawable.umeng_socialize_wxcircle, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE));
        }
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA)) {
            shareIcons.add(new ShareIconBean(R.drawable.umeng_socialize_sina, "新浪", SHARE_MEDIA.SINA));
        }
        // With no installed platform, a toast is shown and no dialog opens.
        if(shareIcons.size()==0){
            ToastUtils.show(activity,"暂时没有平台可分享");
            return;
        }
        // The share dialog is built once and reused, so its icon list is the one found on the
        // first share.
        if (shareDialog==null){
            shareDialog = new ShareDialog(activity,shareIcons);
            shareDialog.setPlatformListener(new ShareDialog.OnSharePlatformListener() {
                @Override
                public void onPlatformSelected(SHARE_MEDIA platform) {
                    // Choosing a platform cuts off any medal voice still playing, so it does not
                    // keep talking over the share app.
                    if (synthesizer != null && synthesizer.isSpeaking()) {
                        synthesizer.stopSpeaking();
                    }
                }
            });
        }
        // A second button tap while the picker is open does nothing, which avoids resetting its
        // image mid-choice.
        if (shareDialog.isShowing()){
            return;
        }
        UMImage image = new UMImage(activity,shareBitmap);

        UMImage thumb = new UMImage(activity,shareBitmap);
        // The thumbnail is made from the same bitmap but scaled down, while the main image stays
        // at full size.
        thumb.compressStyle = UMImage.CompressStyle.SCALE;

        image.setThumb(thumb);

        shareDialog.setShareImage(image);

        shareDialog.show();
    }

    /**
     * Runs every time the dialog is shown: the light ring spins without end, and the icon, then
     * the grain overlay, scale in one after the other.
     */
    private void startMedalAnimation() {
        // Pivots at the view's centre; 0 to 359 degrees avoids a duplicated frame at 360, which
        // equals 0, on each loop.
        RotateAnimation animation = new RotateAnimation(0f,359f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        animation.setInterpolator(lirInterpolator);
        animation.setRepeatCount(Animation.INFINITE);
        // One full turn every 8 seconds, repeated until the dismiss listener clears it.
        animation.setDuration(8000);
        lightRing.startAnimation(animation);

        // Grows the medal icon from nothing to full size about its centre over 400 ms; fillAfter
        // keeps it at full size afterwards.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(400);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Makes the icon visible once its grow-in ends, so it stays shown after the
                // animation finishes.
                ViewSetUtils.setViewVisible(View.VISIBLE,medalIcon);
                // The grain grows from its top-centre edge (pivot y is 0), over 160 ms, only after
                // the icon has finished.
                ScaleAnimation grainAnimation = new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0f);
                grainAnimation.setRepeatCount(0);
                grainAnimation.setFillAfter(true);
                grainAnimation.setDuration(160);
                grainAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Grain is made visible only after its own animation ends, which keeps its
                        // reveal last in the sequence.
                        ViewSetUtils.setViewVisible(View.VISIBLE,grain);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                grain.startAnimation(grainAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        medalIcon.startAnimation(scaleAnimation);
    }

    /**
     * Renders the view into its drawing cache and returns that bitmap; the share card must already
     * be laid out for the image to hold content.
     */
    private Bitmap captureView(View target){
        target.buildDrawingCache();
        Bitmap bitmap = target.getDrawingCache(); /*把view转换成bitmap*/
        return bitmap;
    }

    /**
     * Looks up every child view by id, applies screen-size scaling, and installs the layout as the
     * dialog's content.
     */
    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.close);
        lightRing = view.findViewById(R.id.medal_light_ring);
        medalIcon = view.findViewById(R.id.medal_icon);
        titleText = view.findViewById(R.id.medal_title);
        descriptionText = view.findViewById(R.id.medal_description);
        progressLayout = view.findViewById(R.id.medal_progress_ll);
        progressBar = view.findViewById(R.id.medal_progress);
        progressText = view.findViewById(R.id.medal_progress_text);
        stamp = view.findViewById(R.id.medal_stamp);
        actionButton = view.findViewById(R.id.medal_btn);
        grain = view.findViewById(R.id.medal_grain);
        shareLayout = view.findViewById(R.id.share_img);
        shareAvatar = view.findViewById(R.id.share_avatar);
        shareNickName = view.findViewById(R.id.share_nick_name);
        shareStudyDays = view.findViewById(R.id.share_study_days);
        shareMedalAmount = view.findViewById(R.id.share_medal_amount);
        shareMedalIcon = view.findViewById(R.id.share_medal_icon);
        shareContent = view.findViewById(R.id.share_content);

        // Scales the inflated layout to the screen before it becomes the content view.
        AutoUtils.auto(view);

        setContentView(view);
        // Closing the dialog in any way stops the endless ring spin and any speech still playing.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(lightRing!=null) {
                    lightRing.clearAnimation();
                }
                if (synthesizer != null && synthesizer.isSpeaking()) {
                    synthesizer.stopSpeaking();
                }
            }
        });
    }

    /**
     * Chooses among three layouts (share mode, unlocked, locked) and then restarts the animations;
     * with a null medal, only the animations run.
     */
    private void updateContent() {
        if(medal!=null){
            // A medal with no image URL shows the default photo resource instead.
            if(TextUtils.isEmpty(medal.getImage())) {
                MyBitmapUtils.display(medalIcon,R.mipmap.photo_normal);
            } else {
                MyBitmapUtils.display(medalIcon, medal.getImage());
            }
            // Share mode ignores isUnlocked() and shows the stamp and an earned-count title, for
            // example medal_gain_num formatted with getNum() = 3.
            if(shareMode){
                progressLayout.setVisibility(View.GONE);
                stamp.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(activity.getString(R.string.medal_gain_num,medal.getNum()));
                descriptionText.setText(medal.getDesc());
                actionButton.setText(activity.getString(R.string.medal_btn_share));
            } else {
                // Stored in a field so the button listener knows whether to share or to navigate.
                unlocked = medal.isUnlocked();
                if(unlocked){
                    progressLayout.setVisibility(View.GONE);
                    stamp.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    // getAward_time() is passed to Date as epoch milliseconds; for example,
                    // 86400000 becomes "1970/01/02" in a UTC time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
                    titleText.setText(activity.getString(R.string.medal_gain_date, dateFormat.format(new Date(medal.getAward_time()))));
                    descriptionText.setText(medal.getDesc());
                    actionButton.setText(activity.getString(R.string.medal_btn_share));
                } else {
                    stamp.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    // The bar's max is the total and its position is the current progress; for
                    // example, 3 of 10 fills 30% and the text gets 3 and 10.
                    progressBar.setMax(medal.getTotal_progress());
                    progressBar.setProgress(medal.getProgress());
                    progressText.setText(activity.getString(R.string.medal_progress_text,medal.getProgress(),medal.getTotal_progress()));
                    descriptionText.setText(medal.getDesc());
                    actionButton.setText(activity.getString(R.string.medal_btn_go_study));
                }
            }
            // When MyApplication.isXunfei returns true, the share button is hidden for earned
            // medals, so only the locked "go study" button can appear.
            if(MyApplication.isXunfei(activity)) {
                if(shareMode||unlocked) {
                    actionButton.setVisibility(View.GONE);
                }
            }
            // The voice plays automatically 300 ms after content is set, and never in share mode.
            if(!TextUtils.isEmpty(medal.getVoice())&&!shareMode) {
                actionButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speakVoice(medal.getVoice());
                    }
                },300);
            }
            // The share card is filled on each show so it matches the current medal and counts.
            fillShareView();
        }
        // Runs even when medal is null, so the ring and icon still animate.
        startMedalAnimation();
    }

    /**
     * Opens the config store used for avatar, nickname and user id, builds the views, then asks
     * the server for the user's study days.
     */
    private void initDialog() {
        configFile = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
        View view = View.inflate(activity, R.layout.dialog_medal_detail, null);
        bindViews(view);
        bindListeners();
        // The reply may arrive before or after show(); the callback writes the text view directly,
        // so the card is correct either way.
        MyHttpUtils.requestGet(activity, false, Constants.BaseUrl + "/v1/users/user_days", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (MyHttpUtils.isSuccess(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject resultObject = jsonObject.optJSONObject("result");
                        // Reads result.days from the JSON; a missing days field gives 0 through
                        // optInt.
                        setStudyDays(resultObject.optInt("days"));
                        // Sets the card text here too, because fillShareView() may already have
                        // run with the old value.
                        shareStudyDays.setText(""+studyDays);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {

            }
        });
    }

    /**
     * Builds a new cloud synthesizer with a fixed voice, speed, pitch and volume, then speaks the
     * text; all listener callbacks do nothing.
     */
    private void speakVoice(String text) {
        // Uses the application context so the synthesizer does not hold on to the Activity.
        synthesizer = SpeechSynthesizer.createSynthesizer(activity.getApplicationContext(), null);
        synthesizer.setParameter("params", null);
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("speed", "75");
        synthesizer.setParameter("pitch", "50");
        synthesizer.setParameter("volume", "100");
        synthesizer.setParameter("audio_format", "wav");
        synthesizer.setParameter("voice_name", "nannan");
        synthesizer.setParameter("language", "zh_cn");
        synthesizer.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {

            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }

    /**
     * Wires three taps: close, replay the voice from the icon, and the share or navigate button.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedalDetailDialog.this.dismiss();
            }
        });
        medalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays only after the automatic playback has created the synthesizer, only when
                // nothing is playing, and never in share mode.
                if(!TextUtils.isEmpty(medal.getVoice())&&synthesizer!=null&&!synthesizer.isSpeaking()&&!shareMode) {
                    speakVoice(medal.getVoice());
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earned medals (unlocked or share mode) snapshot the share card; locked ones lead
                // the user to where they can make progress.
                if (unlocked || shareMode) {
                    Bitmap bitmap = captureView(shareLayout);
                    shareImage(bitmap);
                } else {
                    // The dialog is dismissed before navigating, so it is not left over the new
                    // screen.
                    dismiss();
                    // Each key maps to one screen; the last five open the home screen at tab index
                    // 0 to 4.
                    switch (jumpTarget) {
                        case "myCourse":
                            nextIntent = new Intent(activity, CoursesActivity.class);
                            nextIntent.putExtra("isMine", true);
                            break;
                        case "myHomework":
                            nextIntent = new Intent(activity, HomeworkActivity.class);
                            break;
                        case "myExam":
                            nextIntent = new Intent(activity, ExamListActivity.class);
                            break;
                        case "analysis":
                            nextIntent = new Intent(activity, AnalyzeActivity.class);
                            break;
                        case "myDubbing":
                            nextIntent = new Intent(activity, UserHomepageActivity.class);
                            nextIntent.putExtra("avatar",configFile.getString("avatar",""));
                            nextIntent.putExtra("nickname",configFile.getString("nickname",""));
                            nextIntent.putExtra("userId",configFile.getString("userId",""));
                            break;
                        case "myMedal":
                            nextIntent = new Intent(activity, MedalBookActivity.class);
                            break;
                        case "myClass":
                            // The class target needs the user's groups first, so its screen is
                            // opened from the async callback, not by the launch after the switch.
                            if (groupRequester == null) {
                                groupRequester = new GroupApiImpl();
                            }
                            groupRequester.getUserGroups(activity, new OnRequestListener<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    LogUtils.e("获取班级信息返回:" + data);
                                    if (MyHttpUtils.isSuccess(data)) {
                                        GroupBean groupBean = GsonUtils.fromJson(data, GroupBean.class);
                                        // An empty group list sends the user to join a class.
                                        if (groupBean.getResult().size() == 0) {
                                            nextIntent = new Intent(activity, JoinClassActivity.class);
                                        } else {
                                            // Only the first group in the list decides the target:
                                            // active opens class info, pending opens the
                                            // application screen, and any other status only shows
                                            // a toast.
                                            GroupBean.GroupInfo groupInfo = groupBean.getResult().get(0);
                                            String status = groupInfo.getStatus();
                                            if ("active".equals(status)) {
                                                nextIntent = new Intent(activity, ClassInfoActivity.class);
                                                nextIntent.putExtra("groupId", groupInfo.getGroupId());
                                                nextIntent.putExtra("groupAmount", groupInfo.getGroupAmount());
                                                nextIntent.putExtra("teacherName", groupInfo.getTeacherName());
                                                nextIntent.putExtra("orgName", groupInfo.getOrgName());
                                                nextIntent.putExtra("groupName", groupInfo.getGroupName());
                                            } else if ("pending".equals(status)) {
                                                nextIntent = new Intent(activity, MyApplyActivity.class);
                                                nextIntent.putExtra("orgName", groupInfo.getOrgName());
                                                nextIntent.putExtra("groupName", groupInfo.getGroupName());
                                                nextIntent.putExtra("class_code", groupInfo.getInviteCode());
                                                nextIntent.putExtra("apply_time", groupInfo.getCreatedAt());
                                                nextIntent.putExtra("groupId", groupInfo.getGroupId());
                                            } else {
                                                ToastUtils.show(activity, activity.getString(R.string.not_join_class));
                                                // Returns without launching, so no screen opens for
                                                // an unknown status.
                                                return;
                                            }
                                        }
                                        // Launched here because the switch has already finished;
                                        // the field is then cleared so the intent is not reused.
                                        activity.startActivity(nextIntent);
                                        nextIntent = null;
                                    } else {
                                        ToastUtils.show(activity, activity.getString(R.string.get_myclass_error));
                                    }
                                }

                                @Override
                                public void onFail(ErrorResult errorResult) {
                                    ToastUtils.show(activity, activity.getString(R.string.get_myclass_error));
                                }
                            });
                            // Leaves nextIntent untouched, so the class screen depends only on the
                            // callback.
                            break;
                        case "schoolShow":
                            nextIntent = new Intent(activity, SchoolShowActivity.class);
                            break;
                        case "home":
                            nextIntent = new Intent(activity, NewHomepageActivity.class);
                            nextIntent.putExtra("index",0);
                            break;
                        case "course":
                            nextIntent = new Intent(activity, NewHomepageActivity.class);
                            nextIntent.putExtra("index",1);
                            break;
                        case "dubbing":
                            nextIntent = new Intent(activity, NewHomepageActivity.class);
                            nextIntent.putExtra("index",2);
                            break;
                        case "message":
                            nextIntent = new Intent(activity, NewHomepageActivity.class);
                            nextIntent.putExtra("index",3);
                            break;
                        case "mine":
                            nextIntent = new Intent(activity, NewHomepageActivity.class);
                            nextIntent.putExtra("index",4);
                            break;
                        // Unknown keys, including the default empty string, leave nextIntent
                        // unchanged.
                        default:

                            break;
                    }
                    // Starts the chosen screen for the synchronous cases; a null nextIntent starts
                    // nothing.
                    if(nextIntent!=null) {
                        activity.startActivity(nextIntent);
                    }
                }
            }
        });
    }

    /**
     * Fluent setter; the value reaches the card only if it is set before show() and share mode is
     * off.
     */
    public MedalDetailDialog setMedalCount(int medalCount) {
        this.medalCount = medalCount;
        return this;
    }

    /**
     * Must be set before show() to take effect, since updateContent() reads it there.
     */
    public MedalDetailDialog setShareMode(boolean shareMode){
        this.shareMode = shareMode;
        return this;
    }

    /**
     * Refuses to show over a finishing Activity, fills the window, refreshes the content, and only
     * then shows the dialog.
     */
    @Override
    public void show() {
        // Returns quietly, with no content update or animation, once the Activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Width and height are set to MATCH_PARENT, so the dialog covers the whole screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.medalDialogAnimation);
        // Content is refreshed on every show, so a reused dialog picks up setter changes and
        // restarts its animations.
        updateContent();
        super.show();
    }

    /**
     * Also called by the study-day request callback; a value set by the caller can be replaced
     * when that reply arrives.
     */
    public MedalDetailDialog setStudyDays(int studyDays) {
        this.studyDays = studyDays;
        return this;
    }

    /**
     * Key for the locked-medal button, matched against the fixed cases in the button listener.
     */
    public MedalDetailDialog setJumpTarget(String jumpTarget) {
        this.jumpTarget = jumpTarget;
        return this;
    }
}
