/*
 * Shows another user's dubbing of one course page: it plays their video, shows its grade,
 * duration, view and like counts, and lists hot and recent comments with paging, posting, replying
 * and deleting. One detail request (initData) fills the header and then starts three follow-up
 * loads: the course download list (getFileUrl), the five top comments (getHotComments) and the
 * first page of recent comments (getRecentComments). The go-dubbing button is driven by the int
 * field status, which moves through fetching, checking, missing, downloading and ready as
 * getFileUrl, checkFile, downloadVideo, onProgressUpDate and onStop update it. Download progress
 * and Wi-Fi changes come back through the base activity's callbacks, and leaving the screen while
 * a download runs asks for confirmation first.
 */
package com.zendabex.student.dubbing;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LikePayAlertDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dubbing.adapter.ProductionDetailCommentAdapter;
import com.zendabex.student.dubbing.bean.CommentBean;
import com.zendabex.student.dubbing.bean.PraiseBean;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.dubbing.bean.UserDubbingDetail;
import com.zendabex.student.homepage.ActivationActivity;
import com.zendabex.student.homepage.bean.DownloadDetail;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.ui.CommentView;
import com.zendabex.student.ui.Grade;
import com.zendabex.student.ui.SingleDubbingVideoView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ResIdUtil;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoCacheUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.autolayout.utils.AutoUtils;

import app.avatar.AvatarDecorHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//查看别人的配音界面
public class UserProductionDetailActivity extends BaseActivity {

    ImageView back;
    ViewGroup root_bg;
    ViewGroup showComment;
    SingleDubbingVideoView dubbing_videoview;
    TextView tv_page;
    ViewGroup edit_comment;
    TextView no_comment;
    ImageView praise_image, twice_like_hint;
    ViewGroup have_comment;
    ImageView share;

    /**
     * Recent comments in the order they are shown. The list always exists, and its adapter keeps
     * this same instance, so refreshes clear it and add to it rather than replacing it.
     */
    List<CommentBean.Comment> recents = new ArrayList<>();
    /**
     * Top comments. It stays null until a hot-comment response with at most five entries arrives,
     * and it is replaced, not cleared, on each reload.
     */
    List<CommentBean.Comment> hots;

    CommentView commentView;
    Handler handler = new Handler();
    String dubbingId;
    TextView video_name;
    UserDubbingDetail userDubbingDetail;
    /**
     * page is the page number from the intent, shown as "P" plus the number. comments is the local
     * comment total: the server sets it, and it goes up by one per posted comment and down by one
     * per delete.
     */
    int page, comments;
    LikePayAlertDialog likePayAlertDialog;

    /**
     * pageId picks this page's sources in the download list. replyRootCommentId is the comment
     * that the next reply attaches to, and it is only read while isReplyUser is true.
     */
    String pageId, replyRootCommentId;
    /**
     * True while the comment box targets a reply to an existing comment. The send handler then
     * adds rootCommentId and the reply user block to the request.
     */
    boolean isReplyUser;
    CommentBean.CommentUserInfo replyUser;

    ViewGroup praise_ll;
    TextView comment_num;
    ViewGroup hot_comment;
    ListView hot_listview;
    ListView recently_listview;
    TextView duration;
    TextView username;
    ImageView avatar;
    ImageView avatarDecorView;
    TextView date;
    ImageView goto_dubbing;
    ImageView goto_dubbing_progress;
    ImageView lock;
    TextView look_num;
    Grade gradeA, gradeB, gradeC, gradeD;
    TextView praise_num;
    SmartRefreshLayout smartRefreshLayout;

    ScrollView scrollView;

    /**
     * Page size for recent comments. It is also the threshold: a page shorter than this marks the
     * list complete.
     */
    int limit = 20;
    /**
     * Starts true. The first detail request receives it, and the first successful response clears
     * it. OnWifiDisconnect also reads and clears it.
     */
    boolean isFirst = true;
    String video_name_cn;
    VideoCacheUtils videoCacheUtils;//缓存管理工具
    DownloadDetail downloadDetail;//下载配音包后台返回值
    /**
     * sharedPreferences holds per-file download progress and is only created once getFileUrl
     * succeeds. downloadAlertSp records, per course name, that the download prompt was already
     * shown once.
     */
    ConfigFileUtils sharedPreferences, downloadAlertSp;
    BaseActivity.ActivityRefreshReceiver refreshReceiver;

    ProductionDetailCommentAdapter recently_adapter;
    ProductionDetailCommentAdapter hot_adapter;
    /**
     * Set when a download starts. onDestroy then sends a checkFile broadcast.
     */
    private boolean needCheckFile;

    /**
     * Binds the views and wires pull-to-refresh and load-more. It reads video_name_cn, so onCreate
     * must trim that name before calling this.
     */
    private void findView() {
        back = findViewById(R.id.back);
        root_bg = findViewById(R.id.root_bg);
        showComment = findViewById(R.id.showComment);
        dubbing_videoview = findViewById(R.id.dubbing_videoview);
        tv_page = findViewById(R.id.page);
        edit_comment = findViewById(R.id.edit_comment);
        no_comment = findViewById(R.id.no_comment);
        praise_image = findViewById(R.id.praise_image);
        twice_like_hint = findViewById(R.id.twice_like_hint);
        have_comment = findViewById(R.id.have_comment);
        share = findViewById(R.id.share);

        hot_comment = findViewById(R.id.hot_comment);
        hot_listview = findViewById(R.id.hot_listview);
        recently_listview = findViewById(R.id.recently_listview);
        duration = findViewById(R.id.duration);
        username = findViewById(R.id.username);
        avatar = findViewById(R.id.avatar);
        avatarDecorView = findViewById(R.id.avatarDecorView);
        date = findViewById(R.id.date);
        goto_dubbing = findViewById(R.id.goto_dubbing);
        goto_dubbing_progress = findViewById(R.id.goto_dubbing_progress);
        lock = findViewById(R.id.lock);
        gradeA = findViewById(R.id.a);
        gradeB = findViewById(R.id.b);
        gradeC = findViewById(R.id.c);
        gradeD = findViewById(R.id.d);
        initGrade();
        look_num = findViewById(R.id.look_num);
        comment_num = findViewById(R.id.comment_num);
        praise_num = findViewById(R.id.praise_num);
        praise_ll = findViewById(R.id.praise_ll);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        scrollView = findViewById(R.id.scrollView);

        dubbing_videoview.setActivity(context);

        video_name = findViewById(R.id.video_name);
        video_name.setText(video_name_cn);

        dubbing_videoview.setFirstPicture(getIntent().getStringExtra("share_image"));

        // Pull-to-refresh reloads the hot list and restarts the recent list from offset 0;
        // getRecentComments clears recents when skip is 0.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getHotComments();
                getRecentComments(0, limit);
            }
        });

        // Load-more asks for the next page starting after what is already loaded. For example,
        // with 40 recents shown it requests skip 40, limit 20.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                getRecentComments(recents.size(), limit);
            }
        });

        dubbing_videoview.setNeedBigPlay(true);
        hot_listview.setFocusable(false);
        recently_listview.setFocusable(false);
        // Loop playback is restored from the stored needLoop flag. The loop-change listener in
        // setListener writes that flag back.
        dubbing_videoview.setLoop(sp.getBoolean("needLoop", false));
    }

    /**
     * Gives the four grade views their letters and unselects them all; initData later selects
     * exactly one.
     */
    private void initGrade() {
        gradeA.setGrade("A");
        gradeB.setGrade("B");
        gradeC.setGrade("C");
        gradeD.setGrade("D");

        gradeA.setSelect(false);
        gradeB.setSelect(false);
        gradeC.setSelect(false);
        gradeD.setSelect(false);
    }

    /**
     * Runs the leave action at once when no download is active, passing a null dialog and which =
     * 1, so callers must handle a null dialog. Otherwise it asks first, and on confirm it runs the
     * action and then stops the download.
     */
    private void onLeave(boolean back, DialogInterface.OnClickListener lisntener) {
        if (videoCacheUtils.downloadMap.size() == 0) {
            lisntener.onClick(null, 1);
        } else {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setTitleText("现在" + (back ? "返回" : "离开") + "下载将暂停，确定现在" + (back ? "返回" : "离开") + "？");
            dialog.setCancelText("继续下载");
            dialog.setConfirmText("确认" + (back ? "返回" : "离开"));
            dialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lisntener.onClick(dialog, which);
                    videoCacheUtils.stopDownload();
                }
            });
            dialog.show();
        }
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The share button is hidden when MyApplication.isXunfei reports true. The click listener
        // is still attached below.
        if (MyApplication.isXunfei(context)) {
            share.setVisibility(View.GONE);
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        goto_dubbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens until the detail request has filled userDubbingDetail.
                if (userDubbingDetail == null) {
                    return;
                }
                // Paid status 1 unlocks dubbing. The switch then acts on status: 0 means no
                // download info yet, 1 means the files are being checked, 2 means files are
                // missing or the download is paused, 3 means downloading, and 4 means ready.
                if (userDubbingDetail.getResult().getPaidStatus() == 1) {
                    switch (status) {
                        case 0:
                            ToastUtils.show(context, getString(R.string.checking_file_status));
                            getFileUrl();
                            break;
                        case 1:
                            ToastUtils.show(context, getString(R.string.checking_file_status));
                            checkFile(downloadDetail);
                            break;
                        case 2:
                            // On the first tap for this course a prompt is shown and the flag is
                            // stored at once. Later taps skip the prompt and go straight to the
                            // Wi-Fi check.
                            if (!downloadAlertSp.getBoolean(video_name_cn, false)) {
                                final CustomAlertDialog dialog = new CustomAlertDialog(context);
                                dialog.setTitleText("请先下载本课程配音包，获得更佳配音体验");
                                // Here the cancel slot carries the "download now" action and the
                                // confirm slot only dismisses. The same pairing appears in
                                // alertWifi and OnWifiDisconnect.
                                dialog.setCancelText("立即下载");
                                dialog.setConfirmText("取消");
                                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        alertWifi();
                                    }
                                });
                                dialog.show();
                                downloadAlertSp.edit().putBoolean(video_name_cn, true).commit();
                            } else {
                                alertWifi();
                            }
                            break;
                        // Tapping during a download stops it and marks the files missing, so the
                        // next tap resumes through the download path.
                        case 3:
                            videoCacheUtils.stopDownload();
                            ToastUtils.show(context, getString(R.string.download_pause));
                            status = 2;
                            break;
                        // Ready state: logs a click event, then launches the dubbing screen with
                        // this page's material.
                        case 4:
                            Map<String, Object> map = new HashMap<>();
                            map.put("course_name", video_name_cn);
                            map.put("page", page);
                            CollectorUtils.OnEvent(context, "go_dubbing_click", map);

                            // The button stays unclickable until onResume runs again, so a double
                            // tap cannot start the dubbing screen twice.
                            goto_dubbing.setClickable(false);
                            Intent gotoDubbing = new Intent(context, SingleDubbingActivity.class);
                            List<Source> sources = new ArrayList<>();
                            List<String> sourceUrls = new ArrayList<>();
                            List<String> allUrls = new ArrayList<>();
                            // allUrls gathers only the dubbing clip URLs of the download source
                            // whose page id equals pageId. Other pages' clips are left out.
                            for (int i = 0; i < downloadDetail.getResult().getSource().size(); i++) {
                                DownloadDetail.DownloadSource source = downloadDetail.getResult().getSource().get(i);
                                if (pageId.equals(source.getPage_id())) {
                                    for (int j = 0; j < source.getDownload_info_video().size(); j++) {
                                        DownloadDetail.DownLoadInfo downLoadInfo = source.getDownload_info_video().get(j);
                                        allUrls.add(downLoadInfo.getDubbing_info_video());
                                    }
                                    LogUtils.e("allUrls.size:" + allUrls.size());
                                }
                            }
                            // Sources whose role is "-" are skipped. sources and urls stay
                            // index-aligned because each kept source adds one entry to both.
                            for (int i = 0; i < userDubbingDetail.getResult().getSources().size(); i++) {
                                Source source = userDubbingDetail.getResult().getSources().get(i);
                                if (!"-".equals(source.getRole())) {
                                    sources.add(source);
                                    sourceUrls.add(source.getUrl());
                                }
                            }
                            gotoDubbing.putParcelableArrayListExtra("sources", (ArrayList<? extends Parcelable>) sources);
                            gotoDubbing.putStringArrayListExtra("urls", (ArrayList<String>) sourceUrls);
                            gotoDubbing.putStringArrayListExtra("allUrls", (ArrayList<String>) allUrls);
                            gotoDubbing.putExtra("page", page);
                            gotoDubbing.putExtra("pageId", pageId);
                            gotoDubbing.putExtra("courseId", getIntent().getStringExtra("courseId"));
                            gotoDubbing.putExtra("share_image", getIntent().getStringExtra("share_image"));
                            gotoDubbing.putExtra("video_name_cn", video_name_cn);
                            startActivity(gotoDubbing);
                            break;
                    }
                } else {
                    // Status 0 and 2 get different toasts. Every unpaid status then opens
                    // activation with request code 1, which onActivityResult checks.
                    if (userDubbingDetail.getResult().getPaidStatus() == 0) {
                        ToastUtils.show(context, "课程未激活");
                    } else if (userDubbingDetail.getResult().getPaidStatus() == 2) {
                        ToastUtils.show(context, "该课程已过期，请重新购买。");
                    }
                    Intent intent = new Intent(context, ActivationActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userDubbingDetail == null) {
                    return;
                }
                // The homepage is opened through onLeave, so an active download is confirmed
                // before the screen changes.
                onLeave(false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null check is needed because onLeave passes a null dialog when no
                        // download is active.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(context, UserHomepageActivity.class);
                        intent.putExtra("pageId", pageId);
                        intent.putExtra("page", page);
                        intent.putExtra("dubbingId", dubbingId);
                        intent.putExtra("userId", userDubbingDetail.getResult().getUserId());
                        intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                        intent.putExtra("avatar", userDubbingDetail.getResult().getAvatar());
                        intent.putExtra("nickname", userDubbingDetail.getResult().getNickname());
                        startActivity(intent);
                    }
                });
            }
        });

        // Starting a voice recording in the comment box pauses the dubbing video.
        commentView.setOnRecordStartListener(new CommentView.OnRecordStartListener() {
            @Override
            public void onRecordStart() {
                dubbing_videoview.pause();
            }
        });

        // type 0 sends text. Any other type sends a voice comment, which is first uploaded as a
        // file and then posted with its returned fileId.
        commentView.setOnSendClick(new CommentView.OnSendClick() {
            @Override
            public void onClick(int type, final String content, final String fileId, final long duration) {
                final JSONObject jsonObject = new JSONObject();
                try {
                    // The reply target is written into the request before anything is sent.
                    // Clearing isReplyUser further down therefore does not affect a voice upload
                    // still in progress.
                    if (isReplyUser) {
                        jsonObject.put("rootCommentId", replyRootCommentId);
                        JSONObject userInfo = new JSONObject();
                        userInfo.put("userId", replyUser.getUserId());
                        userInfo.put("nickname", replyUser.getNickname());
                        userInfo.put("avatar", replyUser.getAvatar());
                        jsonObject.put("reply", userInfo);
                    }
                    if (type == 0) {
                        LogUtils.e("提交文字评论:" + content);
                        jsonObject.put("content", content);
                        commentView.hide();
                        submitComment(jsonObject.toString());
                    } else {
                        // A voice comment without a recorded file is refused, and the box stays
                        // open.
                        if (TextUtils.isEmpty(fileId)) {
                            ToastUtils.show(context, "请先录音");
                            return;
                        }
                        LogUtils.e("提交语音评论" + fileId);
                        commentView.hide();
                        // The upload callback adds voiceFileId from result.fileId and the recorded
                        // duration, then posts the comment. A JSON error in the response drops the
                        // comment silently.
                        MyHttpUtils.uploadFile(context, fileId, "dub_comment", new OnRequestListener<String>() {
                            @Override
                            public void onFail(ErrorResult errorResult) {
                                LoadingDialog.dismissLoading();
                                MyHttpUtils.onError(context, errorResult, "上传语音评论文件失败!");
                            }

                            @Override
                            public void onSuccess(String result) {
                                LoadingDialog.dismissLoading();
                                LogUtils.e("上传语音评论文件返回:" + result);
                                try {
                                    JSONObject re = new JSONObject(result);
                                    JSONObject r = re.getJSONObject("result");
                                    jsonObject.put("voiceFileId", r.getString("fileId"));
                                    jsonObject.put("voiceDuration", duration);
                                    submitComment(jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after every path through the send handler except the missing-recording
                // return.
                isReplyUser = false;
            }
        });
        // Each loop toggle is written to needLoop at once, so the next visit starts in the same
        // mode.
        dubbing_videoview.setOnLoopChangedListener(new SingleDubbingVideoView.OnLoopChangedListener() {
            @Override
            public void onChanged(boolean isLoop) {
                sp.edit().putBoolean("needLoop", isLoop).commit();
            }
        });

        edit_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles the box. It only opens when the dubbing is not a
                // teacher's, or the user's isTeacher flag is set, and when canComment is true.
                if (commentView.isShowing()) {
                    commentView.hide();
                } else {
                    if (userDubbingDetail.getResult().isDubbingIsTeacher()) {
                        if (!configFileUtils.getBoolean("isTeacher", false)) {
                            ToastUtils.show(context, "你暂时无法评论老师的配音哦~");
                            return;
                        }
                    }
                    if (!userDubbingDetail.getResult().isCanComment()) {
                        ToastUtils.show(context, "你和" + userDubbingDetail.getResult().getNickname() + "用户还不是一个班的同学哟，暂时无法评论。");
                        return;
                    }

                    // A top-level comment: reply mode is cleared. The current draft is cached
                    // before the key is switched to dubbingId, and the box is then cleared.
                    isReplyUser = false;
                    commentView.cache();
                    commentView.setCacheKey(dubbingId);
                    commentView.setHint("");
                    commentView.clear();
                    commentView.show(dubbingId);
                }
            }
        });

        // Any touch on the scroll area caches the draft and closes the comment box. Returning
        // false lets the touch still scroll the view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (commentView.isShowing()) {
                    commentView.cache();
                    commentView.hide();
                }
                return false;
            }
        });
        praise_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userDubbingDetail == null) {
                    return;
                }
                // Each user can like at most twice: like count 0 sends a free like, 1 opens the
                // paid second-like dialog, and 2 or more only shows a toast.
                if (userDubbingDetail.getResult().getLikeCount() >= 2) {
                    ToastUtils.show(context, getString(R.string.already_liked));
                    return;
                }

                // The intent's source extra is only used as an analytics tag. It is not sent when
                // empty.
                final String source = getIntent().getStringExtra("source");
                if (userDubbingDetail.getResult().getLikeCount() == 1) {

                    if (likePayAlertDialog == null) {
                        likePayAlertDialog = new LikePayAlertDialog(context, dubbingId);
                    }
                    if (likePayAlertDialog.isShowing()) {
                        return;
                    }
                    // The coin price comes from common_config under twice_like_coin, with -1 as
                    // the default when it is unset.
                    likePayAlertDialog.setCoin(common_config.getInt("twice_like_coin", -1));
                    likePayAlertDialog.setOnConfirmListener(new LikePayAlertDialog.LikeCallback() {
                        @Override
                        public void onClick(int like_count, int likes) {
                            // A like_count of -1 from the dialog is ignored. Any other value
                            // updates the stored counts, hides the second-like hint and asks rank
                            // lists to refresh.
                            if (like_count != -1) {

                                if (!TextUtils.isEmpty(source)) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("source", source);
                                    map.put("type", "second");
                                    CollectorUtils.OnEvent(context, "dubbing_like", map);
                                }

                                userDubbingDetail.getResult().setLikeCount(like_count);
                                userDubbingDetail.getResult().setLikes(likes + "");
                                twice_like_hint.setVisibility(View.GONE);
                                praise_num.setText(likes + "");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshranklist"));
                            }
                        }
                    });
                    likePayAlertDialog.show();
                } else {
                    // The first like is posted with pay_coin 0. The response's likeCount and likes
                    // replace the local values.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pay_coin", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/dubbing/" + dubbingId + "/like", data.toString(), new OnRequestListener<String>() {
                        @Override
                        public void onFail(ErrorResult errorResult) {
                            MyHttpUtils.onError(context, errorResult, "点赞失败");
                        }

                        @Override
                        public void onSuccess(String result) {
                            LogUtils.e("点赞返回:" + result);
                            if (MyHttpUtils.isSuccess(result)) {

                                if (!TextUtils.isEmpty(source)) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("source", source);
                                    map.put("type", "first");
                                    CollectorUtils.OnEvent(context, "dubbing_like", map);
                                }

                                // A successful first like switches to the liked icon and shows the
                                // second-like hint, which matches what initData shows for like
                                // count 1.
                                PraiseBean praiseBean = GsonUtils.fromJson(result, PraiseBean.class);
                                if (praiseBean != null) {
                                    userDubbingDetail.getResult().setLikeCount(praiseBean.getResult().getLikeCount());
                                    userDubbingDetail.getResult().setLikes(praiseBean.getResult().getLikes() + "");
                                    MyBitmapUtils.display(praise_image, R.mipmap.praised_big);
                                    twice_like_hint.setVisibility(View.VISIBLE);
                                    praise_num.setText(praiseBean.getResult().getLikes() + "");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshranklist"));
                                }
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Loads the dubbing detail and fills the header. Only after that does it trigger the
     * download-list and comment loads, because those callbacks read userDubbingDetail. It runs
     * again on refresh and after activation.
     */
    private void initData() {
        MyHttpUtils.requestGet(context, isFirst, Constants.BaseUrl + "/v2/dubbing/" + dubbingId, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取别人的配音返回:" + result);
                isFirst = false;
                LoadingDialog.showLoading(context);
                userDubbingDetail = GsonUtils.fromJson(result, UserDubbingDetail.class);
                recently_listview.setVisibility(View.VISIBLE);
                hot_listview.setVisibility(View.VISIBLE);

                tv_page.setText("P" + page);
                comments = userDubbingDetail.getResult().getComments();
                comment_num.setText("(" + comments + ")");
                praise_num.setText(userDubbingDetail.getResult().getLikes() + "");

                // The recent-comment adapter and its listeners are created only on the first
                // response. Later reloads reuse them and keep the same recents list.
                if (recently_adapter == null) {
                    recently_adapter = new ProductionDetailCommentAdapter(context, recents, R.layout.item_production_detail_comment, dubbingId, commentView, videoCacheUtils, userDubbingDetail.getResult().isCanComment(), userDubbingDetail.getResult().isDubbingIsTeacher());
                    recently_listview.setAdapter(recently_adapter);

                    recently_adapter.setOnDeleteCommentListener(new ProductionDetailCommentAdapter.OnDeleteCommentListener() {
                        @Override
                        public void onDelete(int positon) {
                            // A delete removes the row from recents and also from hots if present,
                            // so both lists stay in step. The count drops once, and the empty view
                            // appears when no recent comments remain.
                            final CommentBean.Comment comment = recents.remove(positon);
                            recently_adapter.notifyDataSetChanged();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setListViewHeight(recently_listview, recently_adapter, recents.size());
                                }
                            }, 500);
                            // hots can still be null if the hot list has not loaded, hence the
                            // null check.
                            if (hots != null && hots.contains(comment)) {
                                hots.remove(comment);
                                hot_adapter.notifyDataSetChanged();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setListViewHeight(hot_listview, hot_adapter, hots.size());
                                    }
                                }, 500);
                            }
                            comments--;
                            comment_num.setText("(" + comments + ")");
                            if (recents.size() == 0) {
                                have_comment.setVisibility(View.GONE);
                                no_comment.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    recently_adapter.setOnMediaStartListener(new CommentView.OnRecordStartListener() {
                        @Override
                        public void onRecordStart() {
                            dubbing_videoview.pause();
                        }
                    });
                    recently_adapter.setOnItemCommentClick(new ProductionDetailCommentAdapter.OnItemCommentClick() {
                        @Override
                        public void onclick(int position) {
                            if (commentView.isShowing()) {
                                commentView.hide();
                            } else {
                                if (userDubbingDetail.getResult().isDubbingIsTeacher()) {
                                    if (!configFileUtils.getBoolean("isTeacher", false)) {
                                        ToastUtils.show(context, "你暂时无法评论老师的配音哦~");
                                        return;
                                    }
                                }
                                if (!userDubbingDetail.getResult().isCanComment()) {
                                    ToastUtils.show(context, "你和" + userDubbingDetail.getResult().getNickname() + "用户还不是一个班的同学哟，暂时无法评论。");
                                    return;
                                }

                                CommentBean.Comment comment = recents.get(position);
                                commentView.cache();
                                // The draft is kept when the same user object is replied to again.
                                // A different target clears it. The comparison is by reference.
                                if (replyUser != comment.getuInfo()) {
                                    commentView.clear();
                                }
                                commentView.setCacheKey(comment.getCommentId());
                                commentView.setHint("回复" + comment.getuInfo().getNickname() + ":");
                                commentView.show(comment.getCommentId());

                                isReplyUser = true;
                                replyRootCommentId = comment.getCommentId();
                                replyUser = comment.getuInfo();
                            }
                        }
                    });
                }

                // The lock icon and the dimmed go-dubbing button both follow paid status 1.
                if (userDubbingDetail.getResult().getPaidStatus() == 1) {
                    lock.setVisibility(View.GONE);
                } else {
                    lock.setVisibility(View.VISIBLE);
                }

                // Views above 999,999 are shown in M and above 999 in K, rounded to one decimal.
                // For example, 1,234,567 / 100,000 = 12.35, rounded to 12, then divided by 10
                // gives "1.2M"; 2,000,000 gives 2.0 and prints "2M" without a decimal.
                int views = Integer.parseInt(userDubbingDetail.getResult().getViews());
                if (views > 999999) {
                    double d = Math.round((double) views / 100000) / 10.0d;
                    BigDecimal bigDecimal = new BigDecimal(d);
                    // Large results drop the decimal and use integer division. For example,
                    // 150,000,000 gives 150.0 here and prints "150M"; 999,999 rounds to 1000.0 K
                    // and prints 999,999 / 1000 = "999K".
                    if (bigDecimal.intValue() > 99) {
                        look_num.setText("已有" + views / 1000000 + "M次播放");
                    } else if (bigDecimal.doubleValue() - bigDecimal.intValue() == 0) {
                        look_num.setText("已有" + bigDecimal.intValue() + "M次播放");
                    } else {

                        look_num.setText("已有" + bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M次播放");
                    }
                } else if (views > 999) {
                    // Same scheme in thousands. For example, 1,550 / 100 = 15.5, Math.round gives
                    // 16, and 1.6 is shown as "1.6K".
                    double d = Math.round((double) views / 100) / 10.0d;
                    BigDecimal bigDecimal = new BigDecimal(d);
                    if (bigDecimal.intValue() > 99) {
                        look_num.setText("已有" + views / 1000 + "K次播放");
                    } else if (bigDecimal.doubleValue() - bigDecimal.intValue() == 0) {
                        look_num.setText("已有" + bigDecimal.intValue() + "K次播放");
                    } else {
                        look_num.setText("已有" + bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "K次播放");
                    }
                } else {
                    look_num.setText("已有" + views + "次播放");
                }

                username.setText(userDubbingDetail.getResult().getNickname());
                // Playback is only prepared when no video is loaded, so a refresh does not restart
                // the video.
                if (dubbing_videoview.getCurrentUri() == null) {
                    dubbing_videoview.prepare(Uri.parse(userDubbingDetail.getResult().getVideo()));
                    dubbing_videoview.start();
                }

                // Like count 0 shows the plain icon. Count 1 shows the liked icon with the
                // second-like hint. Higher counts show the liked icon without the hint.
                if (userDubbingDetail.getResult().getLikeCount() == 0) {
                    MyBitmapUtils.display(praise_image, R.mipmap.praise_big);
                    twice_like_hint.setVisibility(View.GONE);
                } else if (userDubbingDetail.getResult().getLikeCount() == 1) {
                    MyBitmapUtils.display(praise_image, R.mipmap.praised_big);
                    twice_like_hint.setVisibility(View.VISIBLE);
                } else {
                    MyBitmapUtils.display(praise_image, R.mipmap.praised_big);
                    twice_like_hint.setVisibility(View.GONE);
                }

                if (userDubbingDetail.getResult().getPaidStatus() != 1) {
                    goto_dubbing.setAlpha(0.25f);
                }
                // Any score other than A, B or C selects grade D.
                if ("A".equals(userDubbingDetail.getResult().getScoreMsg().getScore())) {
                    gradeA.setSelect(true);
                } else if ("B".equals(userDubbingDetail.getResult().getScoreMsg().getScore())) {
                    gradeB.setSelect(true);
                } else if ("C".equals(userDubbingDetail.getResult().getScoreMsg().getScore())) {
                    gradeC.setSelect(true);
                } else {
                    gradeD.setSelect(true);
                }
                date.setText(userDubbingDetail.getResult().getCreatedAt());
                if (TextUtils.isEmpty(userDubbingDetail.getResult().getAvatar())) {
                    MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
                } else {
                    MyBitmapUtils.display(avatar, userDubbingDetail.getResult().getAvatar());
                }
                // The frame id is mapped to a decoration image. With no URL the view turns
                // INVISIBLE rather than GONE, so the layout keeps its space.
                String avatar_decor_url = AvatarDecorHelper.getAvatarDecorById(context, userDubbingDetail.getResult().getFrame());
                if (!TextUtils.isEmpty(avatar_decor_url)) {
                    avatarDecorView.setVisibility(View.VISIBLE);
                    MyBitmapUtils.display(avatarDecorView, avatar_decor_url);
                } else {
                    avatarDecorView.setVisibility(View.INVISIBLE);
                }

                LoadingDialog.dismissLoading();

                // Total length is the sum of source durations in milliseconds. For example,
                // 125,600 ms gives 125 / 60 = 2 minutes, and round(5,600 / 1000) = 6 seconds,
                // shown as "02:06".
                int sum = 0;
                for (int i = 0; i < userDubbingDetail.getResult().getSources().size(); i++) {
                    sum += userDubbingDetail.getResult().getSources().get(i).getDuration();
                }

                // Rounding can give 60 seconds, which is carried into the minutes. For example,
                // 119,700 ms gives 1 minute and round(59.7) = 60 seconds, which becomes "02:00".
                int min = (int) ((sum / 1000) / 60f);
                int sec = Math.round((sum - min * 1000 * 60) / 1000f);
                if (sec >= 60) {
                    min++;
                    sec -= 60;
                }

                if (min >= 0 && sec >= 0) {
                    duration.setText((min > 9 ? min : ("0" + min)) + ":" + (sec > 9 ? sec : ("0" + sec)));
                }

                // These three requests start only after a successful detail load, because their
                // callbacks read userDubbingDetail.
                getFileUrl();
                getHotComments();
                getRecentComments(0, limit);
            }
        });
    }

    //获取最热评论列表
    private void getHotComments() {
        JSONObject data = new JSONObject();
        // Fetches at most five comments sorted by likes. The showComment flag in the response can
        // hide the whole comment area and switch the page background.
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v2/dubbing/" + dubbingId + "/comments?type=likes&skip=0&limit=5", data.toString(), new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取最热评论返回:" + result);
                CommentBean commentBean = GsonUtils.fromJson(result, CommentBean.class);
                if (commentBean == null) {
                    return;
                }
                if (!commentBean.getResult().isShowComment()) {
                    showComment.setVisibility(View.GONE);
                    root_bg.setBackgroundResource(R.mipmap.no_comment_bg);
                } else {
                    showComment.setVisibility(View.VISIBLE);
                    // hots is only replaced when at most five entries come back, which the limit=5
                    // query asks for.
                    if (commentBean.getResult().getCommentList().size() <= 5) {
                        hots = commentBean.getResult().getCommentList();
                    }
                    // A new adapter is built on every hot reload, and its reply, media and delete
                    // listeners are attached again below.
                    hot_adapter = new ProductionDetailCommentAdapter(context, hots, R.layout.item_production_detail_comment, dubbingId, commentView, videoCacheUtils, userDubbingDetail.getResult().isCanComment(), userDubbingDetail.getResult().isDubbingIsTeacher());
                    hot_listview.setAdapter(hot_adapter);
                    // The list height is set 500 ms later from the row count, using the same
                    // delayed pattern as every other list change here.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setListViewHeight(hot_listview, hot_adapter, hots.size());
                        }
                    }, 500);

                    hot_adapter.setOnItemCommentClick(new ProductionDetailCommentAdapter.OnItemCommentClick() {
                        @Override
                        public void onclick(int position) {
                            if (commentView.isShowing()) {
                                commentView.hide();
                            } else {
                                if (userDubbingDetail.getResult().isDubbingIsTeacher()) {
                                    if (!configFileUtils.getBoolean("isTeacher", false)) {
                                        ToastUtils.show(context, "你暂时无法评论老师的配音哦~");
                                        return;
                                    }
                                }
                                if (!userDubbingDetail.getResult().isCanComment()) {
                                    ToastUtils.show(context, "你和" + userDubbingDetail.getResult().getNickname() + "用户还不是一个班的同学哟，暂时无法评论。");
                                    return;
                                }
                                CommentBean.Comment comment = hots.get(position);
                                commentView.cache();
                                if (replyUser != comment.getuInfo()) {
                                    commentView.clear();
                                }
                                commentView.setCacheKey(comment.getCommentId());
                                commentView.setHint("回复" + comment.getuInfo().getNickname() + ":");
                                commentView.show(comment.getCommentId());

                                isReplyUser = true;
                                replyRootCommentId = comment.getCommentId();
                                replyUser = comment.getuInfo();
                            }
                        }
                    });

                    hot_adapter.setOnMediaStartListener(new CommentView.OnRecordStartListener() {
                        @Override
                        public void onRecordStart() {
                            dubbing_videoview.pause();
                        }
                    });

                    // The hot section is hidden when the list is empty, even though the comment
                    // area stays visible.
                    if (hots.size() == 0) {
                        hot_comment.setVisibility(View.GONE);
                    } else {
                        hot_comment.setVisibility(View.VISIBLE);
                    }
                    hot_adapter.setOnDeleteCommentListener(new ProductionDetailCommentAdapter.OnDeleteCommentListener() {
                        @Override
                        public void onDelete(int positon) {
                            // The mirror of the recent-list delete: the row also leaves recents if
                            // present. The empty view only changes when recents become empty.
                            final CommentBean.Comment comment = hots.remove(positon);
                            hot_adapter.notifyDataSetChanged();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setListViewHeight(hot_listview, hot_adapter, hots.size());
                                }
                            }, 500);
                            if (recents.contains(comment)) {
                                recents.remove(comment);
                                recently_adapter.notifyDataSetChanged();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setListViewHeight(recently_listview, recently_adapter, recents.size());
                                    }
                                }, 500);
                                if (recents.size() == 0) {
                                    have_comment.setVisibility(View.GONE);
                                    no_comment.setVisibility(View.VISIBLE);
                                }
                            }
                            comments--;
                            comment_num.setText("(" + comments + ")");
                        }
                    });
                }
            }
        });
    }

    //获取最新评论列表
    private void getRecentComments(final int skip, final int limit) {

        // skip 0 means a fresh first page, so the loaded list is cleared before the request. The
        // JSON body built below is not used in the GET, which carries the same values in the query
        // string.
        if (skip == 0) {
            recents.clear();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("skip", skip);
            data.put("limit", limit);
            data.put("type", "recent");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v2/dubbing/" + dubbingId + "/comments?type=recent&skip=" + skip + "&limit=" + limit, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取最新评论返回:" + result);
                CommentBean commentBean = GsonUtils.fromJson(result, CommentBean.class);

                // When comments are turned off for this dubbing, the area is hidden and load-more
                // is disabled. The refresh spinner is stopped in that branch as well.
                if (commentBean != null && !commentBean.getResult().isShowComment()) {
                    showComment.setVisibility(View.GONE);
                    root_bg.setBackgroundResource(R.mipmap.no_comment_bg);

                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.setEnableLoadMore(false);
                } else {
                    showComment.setVisibility(View.VISIBLE);
                    // A comment passed in through the intent is moved to the top of the first
                    // page. The extra is removed after use so later reloads keep server order.
                    if (recents.size() == 0 && getIntent().getSerializableExtra("comment") != null) {

                        CommentBean.Comment comment = (CommentBean.Comment) getIntent().getSerializableExtra("comment");
                        // The scan runs from the last index down to index 1. On a match the
                        // fetched entry is dropped and the intent's object is inserted at position
                        // 0.
                        for (int i = commentBean.getResult().getCommentList().size() - 1; i > 0; i--) {
                            if (commentBean.getResult().getCommentList().get(i).getCommentId().equals(comment.getCommentId())) {
                                commentBean.getResult().getCommentList().remove(i);
                                commentBean.getResult().getCommentList().add(0, comment);
                                getIntent().removeExtra("comment");
                                break;
                            }
                        }
                    }

                    // New rows are appended, so load-more pages follow each other in the same
                    // list.
                    recents.addAll(commentBean.getResult().getCommentList());
                    recently_adapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setListViewHeight(recently_listview, recently_adapter, recents.size());
                        }
                    }, 500);

                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    // A page shorter than the requested limit ends paging. For example, 12 results
                    // with limit 20 show "all loaded" and disable load-more.
                    if (commentBean.getResult().getCommentList().size() < limit) {
                        ToastUtils.show(context, "已加载全部数据");
                        smartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }

                    if (recents.size() == 0) {
                        have_comment.setVisibility(View.GONE);
                        no_comment.setVisibility(View.VISIBLE);
                    } else {
                        have_comment.setVisibility(View.VISIBLE);
                        no_comment.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Posts a comment built by the send handler. On success it bumps the count and reloads both
     * lists.
     */
    public void submitComment(String data) {
        LogUtils.e("提交评论参数:" + data);
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/dubbing/" + dubbingId + "/comment", data, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, "提交评论出错");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("提交评论返回:" + result);
                if (MyHttpUtils.isSuccess(result)) {
                    // Reply mode is cleared only when the server accepts the comment. A failed
                    // post leaves it as it was.
                    isReplyUser = false;
                    comments++;
                    comment_num.setText("(" + comments + ")");

                    getHotComments();
                    // The recent list restarts from 0 so the new comment appears at the top. Once
                    // more than one page is loaded, it asks for everything loaded plus one; for
                    // example, 40 loaded requests skip 0, limit 41.
                    if (recents.size() < limit) {
                        getRecentComments(0, limit);
                    } else {
                        getRecentComments(0, recents.size() + 1);
                    }
                    commentView.clear();
                    ToastUtils.showSuccess(context, getString(R.string.comment_success));
                } else {
                    ToastUtils.show(context, "提交评论出错");
                }
            }
        });
    }

    /**
     * On Wi-Fi the download starts at once. On mobile data the user first sees how many megabytes
     * are still needed.
     */
    private void alertWifi() {
        if (NetworkUtils.isWifiConnected(context)) {
            downloadVideo();
        } else {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);

            // The partial download is the .zip.tmp file named by the MD5 of the package URL,
            // inside the course folder under the video cache directory. Its length counts as
            // already downloaded.
            File tmp = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + downloadDetail.getResult().getCourse(), MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + ".zip.tmp");

            long downloadedBytes = 0;
            if (tmp.exists()) {
                downloadedBytes = tmp.length();
            }
            // Remaining size is zip_size minus downloaded bytes, divided twice by 1024 and
            // truncated. For example, 314,572,800 minus 104,857,600 gives 200 MB.
            dialog.setTitleText("当前正在使用移动网络，下载该配音包需要约" + (int) ((downloadDetail.getResult().getZip_size() - downloadedBytes) / 1024 / 1024) + "MB流量，建议在wifi环境下载");
            dialog.setCancelText("立即下载");
            dialog.setConfirmText("取消");
            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadVideo();
                }
            });
            dialog.show();
        }
    }

    /**
     * Checks whether every file of the course is cached and sets status to 4 (ready) or 2
     * (missing). Status is 1 while the check runs. A null argument only shows a "fetching" toast.
     */
    private void checkFile(DownloadDetail downloadDetail) {
        if (downloadDetail != null) {
            status = 1;

            // If the package URL stored under this course name differs from the current one, the
            // cached course folders are cleared and removed before the check, so stale files are
            // not reused.
            if (!ConfigFileUtils.getInstance(context, "zip_url").getString(video_name_cn, "").equals(downloadDetail.getResult().getCourse_download_url())) {
                FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn + "/" + downloadDetail.getResult().getCourse()));
                FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn));
                FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn);
            }
            LogUtils.e("check name:" + video_name_cn + "/" + downloadDetail.getResult().getCourse());

            // urls must be filled by getFileUrl first. checkVideo returns the URLs it reports for
            // this course folder.
            List<String> errorUrls = VideoCacheUtils.checkVideo(context, video_name_cn + "/" + downloadDetail.getResult().getCourse(), urls);

            // Reported URLs are sent to the server together with the course id.
            if (errorUrls != null && errorUrls.size() != 0) {
                MyHttpUtils.uploadVideoError(context, errorUrls, downloadDetail.getResult().getCourse());
            }
            // Only an empty, non-null list counts as complete. A null result is treated like
            // missing files.
            if (errorUrls != null && errorUrls.size() == 0) {
                status = 4;
                MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing);
            } else {
                status = 2;
                MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);

                setProgress();
            }
        } else {
            ToastUtils.show(context, "正在获取文件信息...");
        }
    }

    /**
     * Shows saved download progress as a partial overlay on the go-dubbing button. It needs
     * downloadDetail and sharedPreferences from getFileUrl.
     */
    private void setProgress() {
        if (downloadDetail != null) {
            String fileName = MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url());
            // Progress is stored per file under the MD5 of the package URL plus "_progress", as a
            // fraction from 0 to 1. A value of 0 hides the overlay.
            if (sharedPreferences.getFloat(fileName + "_progress", 0f) != 0f) {
                goto_dubbing_progress.setVisibility(View.VISIBLE);

                // The fraction is scaled to a whole percentage. For example, 0.5 becomes 50.
                int progress = (int) (sharedPreferences.getFloat(fileName + "_progress", 0f) * 100);

                int width = 0;
                // The percentage picks one of 30 steps, each 3.3 wide, and sets the width to i ×
                // 11 + 54. For example, 50 gives i = 15 (49.5 < 50 < 52.8), width 219, and image
                // download_dubbing_progress_15. Below 3.3 no step matches and width stays 0.
                for (int i = 1; i <= 30; i++) {
                    if (i * 3.3f < progress && (i + 1) * 3.3f > progress) {
                        width = i * 11 + 54;
                        MyBitmapUtils.display(goto_dubbing_progress, ResIdUtil.getMipmapResId(context, "download_dubbing_progress_" + i));
                        break;
                    }
                }

                // Width and height are design sizes converted to screen sizes by AutoUtils.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(width), AutoUtils.getPercentHeightSize(134));
                layoutParams.topMargin = AutoUtils.getPercentHeightSize(10);
                layoutParams.leftMargin = AutoUtils.getPercentWidthSize(9);
                layoutParams.rightMargin = AutoUtils.getPercentWidthSize(9);
                goto_dubbing_progress.setLayoutParams(layoutParams);
            } else {
                goto_dubbing_progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the state as downloading and queues the package under video_name_cn. That same name is
     * what onProgressUpDate matches against.
     */
    private void downloadVideo() {
        status = 3;
        MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);
        // Makes onDestroy send the checkFile broadcast.
        needCheckFile = true;

        String fileName = MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url());
        if (sharedPreferences.getFloat(fileName + "_progress", 0f) != 0f) {
            ToastUtils.show(context, getString(R.string.download_resume));
        }
        videoCacheUtils.addDownload(video_name_cn, downloadDetail.getResult().getCourse_download_url());
    }

    /**
     * Every video URL of the course, meaning each source's dubbing clips followed by its page
     * video. getFileUrl rebuilds it and checkFile checks it.
     */
    List<String> urls = new ArrayList<>();
    /**
     * Go-dubbing state: 0 means no download info, 1 checking, 2 missing or paused, 3 downloading,
     * 4 ready. getFileUrl, checkFile, downloadVideo, onProgressUpDate, onStop and the button
     * itself change it.
     */
    int status = 0;

    //获取下载列表
    private void getFileUrl() {
        // Fetches the course's download package info, builds the full URL list and then checks the
        // local files.
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/download/dubbing/" + getIntent().getStringExtra("courseId"), "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                // A failed request returns status to 0, so the next tap on go-dubbing fetches
                // again.
                status = 0;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取下载返回:" + result);

                downloadDetail = GsonUtils.fromJson(result, DownloadDetail.class);

                // A server-side "error" status only shows its info text. Status and urls are left
                // unchanged.
                if ("error".equals(downloadDetail.getResult().getStatus())) {
                    ToastUtils.show(context, downloadDetail.getResult().getInfo());
                    return;
                }

                // The progress store is opened here, so setProgress and downloadVideo depend on
                // this request having succeeded.
                sharedPreferences = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/downloadProgress");
                urls = new ArrayList<>();
                for (int i = 0; i < downloadDetail.getResult().getSource().size(); i++) {
                    DownloadDetail.DownloadSource source = downloadDetail.getResult().getSource().get(i);

                    for (int j = 0; j < source.getDownload_info_video().size(); j++) {
                        DownloadDetail.DownLoadInfo downLoadInfo = source.getDownload_info_video().get(j);
                        urls.add(downLoadInfo.getDubbing_info_video());
                    }
                    urls.add(source.getPage_video());
                }
                checkFile(downloadDetail);
            }
        });
    }

    /**
     * Back first closes the comment box. The activity then finishes, either directly or after the
     * user confirms stopping an active download.
     */
    @Override
    public void onBackPressed() {
        if (commentView.isShowing()) {
            commentView.hide();
        }
        onLeave(true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Reacts to Wi-Fi state broadcasts from the base activity. Only the disabled state does
     * anything.
     */
    @Override
    protected void OnWifiDisconnect(Intent intent) {
        super.OnWifiDisconnect(intent);
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING://正在关闭wifi
                break;
            case WifiManager.WIFI_STATE_DISABLED://wifi已关闭
                // The first disabled state seen while isFirst is set only clears the flag, and no
                // dialog is shown.
                if (isFirst == true) {
                    isFirst = false;
                    break;
                } else {
                    // With a download running, it is paused and the user is offered to continue on
                    // mobile data, with the same remaining-size estimate as alertWifi.
                    if (videoCacheUtils.downloadMap.size() == 0) {
                        break;
                    } else {
                        videoCacheUtils.pause();

                        final CustomAlertDialog dialog = new CustomAlertDialog(context);

                        // This temp-file path is built from the course name only, without the
                        // course subfolder that alertWifi adds.
                        File tmp = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + video_name_cn, MD5Utils.getMD5(downloadDetail.getResult().getCourse_download_url()) + ".zip.tmp");

                        long downloadedBytes = 0;
                        if (tmp.exists()) {
                            downloadedBytes = tmp.length();
                        }
                        dialog.setTitleText("当前正在使用移动网络，下载该配音包需要约" + (int) ((downloadDetail.getResult().getZip_size() - downloadedBytes) / 1024 / 1024) + "MB流量，建议在wifi环境下载");
                        dialog.setCancelText("继续下载");
                        dialog.setConfirmText("取消");
                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The "continue" action sits in the cancel slot, and confirm only
                        // dismisses.
                        dialog.setCancelListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                downloadVideo();
                            }
                        });
                        dialog.show();
                    }
                }
                break;
            case WifiManager.WIFI_STATE_ENABLING://正在开启wifi
                break;
            case WifiManager.WIFI_STATE_ENABLED://wifi已开启
                LogUtils.e("wifi连接上了");
                break;
            case WifiManager.WIFI_STATE_UNKNOWN://未知状态
                break;
        }
    }

    /**
     * Playback position saved in onPause and onSaveInstanceState, and restored in onResume.
     */
    int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate, so the base activity already sees them when it
        // runs.
        needListenerNetWork = true;
        needListenerProgress = true;
        super.onCreate(savedInstanceState);

        // Listens for refreshOnActivation on the local broadcast manager. onDestroy unregisters
        // it.
        refreshReceiver = new ActivityRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refreshOnActivation"));

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition", 0);
        }

        setContentView(R.layout.activity_user_production_detail);
        dubbingId = getIntent().getStringExtra("dubbingId");
        page = getIntent().getIntExtra("page", 0);

        pageId = getIntent().getStringExtra("pageId");

        // The comment view and cache helper must exist before findView and initData, because the
        // adapters and listeners receive them.
        commentView = new CommentView(context);
        videoCacheUtils = new VideoCacheUtils(context);

        video_name_cn = getIntent().getStringExtra("video_name_cn");
        // Drops everything from the character before the first "P". For example, "Unit 1 P2" has P
        // at index 7 and becomes "Unit 1". An index of 0 or no P leaves the name unchanged.
        int index = video_name_cn.indexOf("P");
        if (index > 0) {
            video_name_cn = video_name_cn.substring(0, (index - 1));
        }
        downloadAlertSp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/isFirstDownload");
        // findView must run before initData, whose callback writes to the views. setListener comes
        // last because it reads downloadAlertSp.
        findView();
        initData();

        setListener();
    }

    /**
     * The base refresh hook reloads the whole detail.
     */
    @Override
    protected void refresh() {
        super.refresh();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);

        // Resumes 10 units before the saved position. Positions of 10 or less seek 10 units ahead
        // instead.
        if (currentPosition > 10) {
            dubbing_videoview.seekTo(currentPosition - 10);
        } else {
            dubbing_videoview.seekTo(currentPosition + 10);
        }

        // Re-enables the button that the ready-state tap disabled.
        goto_dubbing.setClickable(true);
    }

    /**
     * All steps share one try, so an exception stops the remaining steps, with only a stack trace
     * printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The position is read before pausing so onResume and onSaveInstanceState can use it.
            currentPosition = dubbing_videoview.getCurrentPosition();
            dubbing_videoview.pause();
            commentView.hide();
            recently_adapter.stop();
            hot_adapter.stop();
            CollectorUtils.onPause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //状态保存在bundle中
        outState.putInt("currentPosition", currentPosition);
    }

    /**
     * Download progress broadcast from the base activity. Only events whose name equals
     * video_name_cn are handled, matching the name given to addDownload.
     */
    @Override
    protected void onProgressUpDate(Intent intent) {
        super.onProgressUpDate(intent);
        String name = intent.getStringExtra("name");
        LogUtils.e("name" + name);
        int status = intent.getIntExtra("status", -1);
        if (video_name_cn.equals(name)) {
            // Broadcast status 0 updates progress and means downloading (3). Status 1 means paused
            // (2). Status 2 means finished: the downloader is stopped and the state becomes ready
            // (4). Status 3 means failed (2).
            switch (status) {
                case 0:
                    setProgress();

                    MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);
                    this.status = 3;
                    break;
                case 1:
                    MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing_1);
                    this.status = 2;
                    break;
                case 2:
                    ToastUtils.showSuccess(context, getString(R.string.download_success));
                    videoCacheUtils.stopDownload();
                    MyBitmapUtils.display(goto_dubbing, R.mipmap.goto_dubbing);
                    this.status = 4;
                    break;
                case 3:
                    ToastUtils.show(context, name + "课程下载失败");
                    this.status = 2;
                    break;
            }
        }
    }

    /**
     * Releases players and comment views inside a try. The local receiver is unregistered first
     * and the checkFile broadcast comes last.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        try {
            // The comment draft is saved before the comment view is released.
            commentView.saveCache();
            commentView.hide();
            commentView.release();
            if (hot_adapter != null) {
                hot_adapter.release();
            }
            recently_adapter.release();

            dubbing_videoview.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // checkFile goes out through the app-wide sendBroadcast, not the local manager used for
        // other events here.
        if (needCheckFile) {
            sendBroadcast(new Intent("checkFile"));
        }
        super.onDestroy();
    }

    /**
     * Leaving the screen pauses any running download and sets status to 2, so the next tap goes
     * through the download path again.
     */
    @Override
    protected void onStop() {
        if (videoCacheUtils.downloadMap.size() != 0) {
            videoCacheUtils.pause();
            ToastUtils.show(context, getString(R.string.download_pause));
            status = 2;
        }
        super.onStop();
    }

    /**
     * Results are passed to the share API first. Request code 1 is the activation screen, where
     * result 2 means success and triggers a full reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            ToastUtils.showSuccess(context, getResources().getString(R.string.activation_success));

            initData();
        }

        // Request code 2 with result 1 also reloads the detail.
        if (requestCode == 2 && resultCode == 1) {
            initData();
        }
    }

    /**
     * Offers only the share targets whose apps are installed, and shares a web page for this
     * dubbing with the intent's share_image.
     */
    private void showShareDialog() {

        List<SHARE_MEDIA> shareMediaList = new ArrayList<>();
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.SINA)) {
            shareMediaList.add(SHARE_MEDIA.SINA);
        }

        // One installed QQ app adds both QQ and QZONE as targets.
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.QQ)) {
            shareMediaList.add(SHARE_MEDIA.QQ);
            shareMediaList.add(SHARE_MEDIA.QZONE);
        }
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN)) {
            shareMediaList.add(SHARE_MEDIA.WEIXIN);
        }
        if (UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            shareMediaList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        // Nothing is shared when no supported app is installed. Without loaded detail the method
        // returns silently, because the share text needs the nickname.
        if (shareMediaList.size() == 0) {
            ToastUtils.show(context, "暂时没有平台可分享");
        } else {
            if (userDubbingDetail == null) {
                return;
            }

            LogUtils.e("share_image:" + getIntent().getStringExtra("share_image"));
            new ShareAction(context)
                    .withText("示例课堂《" + video_name_cn + "》")
                    .withMedia(new UMWeb(Constants.BaseUrl + "/v1/share/dubbing/" + dubbingId, "示例课堂《" + video_name_cn + "》", "我分享了" + userDubbingDetail.getResult().getNickname() + "的《" + video_name_cn + "》", new UMImage(context, getIntent().getStringExtra("share_image"))))
                    .setDisplayList(shareMediaList.toArray(new SHARE_MEDIA[0]))
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                            // A completed share asks the server for a score award. Every outcome
                            // of this request shows a success toast, because the share itself
                            // already succeeded.
                            MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/share/award", "{\"type\":\"score\"}", new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult errorResult) {
                                    ToastUtils.showSuccess(context, "分享成功");
                                }

                                @Override
                                public void onSuccess(String result) {
                                    LogUtils.e("分享得分返回:" + result);
                                    if (MyHttpUtils.isSuccess(result)) {
                                        TaskResultBean taskResultBean = GsonUtils.fromJson(result, TaskResultBean.class);
                                        // The coin message appears only when the award reports a
                                        // non-zero coin increase; otherwise the plain success
                                        // toast is shown.
                                        if (taskResultBean != null && taskResultBean.getResult() != null && taskResultBean.getResult().getAward().getIncrease_coin() != 0) {

                                            ToastUtils.showSuccess(context, "今日首次分享成功！获得" + taskResultBean.getResult().getAward().getIncrease_coin() + "可币奖励");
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
                            ToastUtils.show(context, "分享失败");
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            LogUtils.e("分享取消" + share_media);
                            ToastUtils.show(context, "已取消分享");
                        }
                    }).open();
        }
    }

    /**
     * Maps a share target's enum name to a display label. Any target not listed maps to an empty
     * string.
     */
    private String SHARE_MEDIAToString(SHARE_MEDIA share_media) {
        String share_media_string = "";
        switch (share_media.toString()) {
            case "SINA":
                share_media_string = "微博";
                break;
            case "QQ":
                share_media_string = "QQ";
                break;
            case "QZONE":
                share_media_string = "QQ空间";
                break;
            case "WEIXIN":
                share_media_string = "微信联系人";
                break;
            case "WEIXIN_CIRCLE":
                share_media_string = "朋友圈";
                break;
        }
        return share_media_string;
    }

}
