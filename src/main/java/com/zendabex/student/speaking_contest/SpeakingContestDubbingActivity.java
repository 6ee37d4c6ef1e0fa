/*
 * Runs one contest dubbing part. It fetches the part's clip list from the server, makes sure the
 * clip videos are cached locally, and then shows them in a list where one row at a time is
 * expanded and plays its clip in the shared DubbingVideo view. Start-up runs onCreate, then
 * requestSpeakingInfo, then checkFile, and then either the download path (alertWifi,
 * downloadVideo, progress broadcasts handled in onProgressUpDate) or initData directly. The
 * adapter holds the recording and score state, while the activity keeps references to the expanded
 * row's views and swaps them in playVideo. Once every clip has a score, the preview button
 * converts the recorded WAV files, merges each clip's video with its recording through FFmpeg,
 * joins the results and opens the preview screen, while a timed runnable shows an estimated
 * percentage.
 */
package com.zendabex.student.speaking_contest;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.SinggleDubbingDialog;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.ffmpeg.FfmpegCommands;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.AnimationView;
import com.zendabex.student.ui.DubbingVideo;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ResIdUtil;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VideoCacheUtils;
import com.zendabex.student.utils.VideoUtils;
import com.zhy.autolayout.utils.AutoUtils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事配音
 */
public class SpeakingContestDubbingActivity extends BaseActivity {

    /**
     * Read from the launching intent in onCreate; tag goes into the info request and, as an MD5
     * hash, to the adapter.
     */
    String tag;
    String partId;
    /**
     * When this extra is empty the activity finishes at once; its MD5 hash becomes videoPathName.
     */
    String zipUrl;
    /**
     * MD5 hash of zipUrl, used both as the download key matched against progress broadcasts and as
     * the cache subdirectory holding the clips, the per-clip outputs and the joined video.
     */
    String videoPathName;
    String tagMd5;
    ViewGroup contentLayout;
    ViewGroup downloadLayout;
    ProgressBar downloadProgressBar;
    TextView progressText;
    AnimationView downloadAnim;
    ImageView backButton;
    /**
     * URL of each entry of sources, in the same order, rebuilt on every successful info response;
     * indexes here match list positions and recording file indexes.
     */
    private ArrayList<String> sourceUrls;
    ArrayList<Source> sources;
    ListView listView;
    boolean isAtListBottom;//是否到达列表底部
    boolean isListScrolling;//列表是否正在进行滚动动画
    DubbingVideo dubbingVideo;
    RelativeLayout footerLayout;
    TextView previewButton;
    SpeakingContestDubbingAdapter adapter;
    /**
     * Position of the expanded row, set in playVideo.
     */
    int currentIndex;
    /**
     * Views inside the currently expanded row; bound for row 0 in initData and rebound in
     * playVideo, so they stay null until the first binding runs.
     */
    TextView scoreText;
    TextView tipText;
    TextView contentText;
    ViewGroup contentContainer;
    ImageView roleAvatar;
    RelativeLayout labelAvatarLayout;
    ImageView markImage;
    ViewGroup indexLayout;
    ImageView playRecordButton;
    ImageView startVideoButton;

    /**
     * Runs the clip download keyed by videoPathName; its downloadMap is checked when Wi-Fi drops.
     */
    private VideoCacheUtils videoCacheUtils;
    /**
     * Config file holding download progress as a fraction under the key videoPathName +
     * "_progress".
     */
    private ConfigFileUtils progressConfig;
    /**
     * Main-thread handler used for the delayed first-row setup and for the merge progress ticks.
     */
    Handler handler = new Handler();
    boolean isFirstWifiEvent = true;//是否为第一次收到wifi断开事件
    int downloadStatus = 0;//2下载失败/取消下载  3下载中  4下载完成
    private int finalScore;
    //合成视频时显示进度
    double averageScore = 0;//平均分
    /**
     * Also the divisor that turns the total clip time into a step count in the preview click
     * handler.
     */
    int animIntervalMs = 1300;//设置动画时间差 单位毫秒
    int stepCounter = 0; // 记录已执行的步骤数
    long totalDurationMs;//总时长
    int stepSum;//步骤总和 0+1+2+......+(totalSteps-1)
    int totalSteps; // 进度动画的总步骤数
    double progressRate;//进度初始增速
    double progressStep;//进度增速
    private double progressValue = 0;//当前进度
    /**
     * Advances the displayed merge percentage by a shrinking amount on each tick. With n =
     * totalSteps, progressRate works out to n / (n² − n(n−1)/2) = 2/(n+1), and the tick at
     * stepCounter = k adds (n − k)·2/(n(n+1)); the ticks for k = 0..n add up to exactly 1. Example
     * n = 23: the first tick adds 23/276 ≈ 0.083 and the tick at k = 22 adds 1/276. The label
     * never shows more than 95%; the dialog is closed by the merge callbacks, not here.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending copy first keeps at most one tick queued, even if the runnable
            // is posted again while a tick waits.
            handler.removeCallbacks(this);
            progressRate = (totalSteps * 1.0) / (totalSteps * totalSteps - stepSum * 1.0);
            progressStep = (totalSteps * progressRate - stepCounter * progressRate) / totalSteps;
            progressValue += progressStep;
            if (progressValue > 0.95) {
                LoadingDialog.showLoadingWithText(context, "正在合成视频:" + "95%");
            } else {
                LoadingDialog.showLoadingWithText(context, "正在合成视频:" + (int) (progressValue * 100) + "%");
            }
            // The tick for stepCounter == totalSteps adds nothing and ends the chain without
            // reposting.
            if (stepCounter < totalSteps) {
                handler.postDelayed(this, animIntervalMs);
                stepCounter += 1;
            } else {
                LoadingDialog.showLoadingWithText(context, "正在合成视频:" + "95%");
                handler.removeCallbacks(this);
            }
        }
    };
    /**
     * Created on the first showDialog call and reused afterwards.
     */
    SinggleDubbingDialog singleDubbingDialog;

    /**
     * Captured in onPause, written to and restored from the saved-instance bundle, and used to
     * seek in onResume.
     */
    int savedPosition;//记录当页停下来的播放位置

    boolean isPlayingOriginal = true;//切换视频时为false，避免结束回调重置原声按钮图标

    /**
     * While the original clip or a recording plays, volume up and down presses are consumed by
     * returning true, so they skip the default handling; every other key, and every key before the
     * adapter exists, goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (adapter == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (adapter.isOriginalPlaying || adapter.isRecordPlaying()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands the result to PermissionUtils before the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Three-choice dialog for leaving with unfinished work: keep dubbing, leave with the
     * recordings kept, or delete them and leave.
     */
    public void showDialog() {
        if (singleDubbingDialog == null) {
            singleDubbingDialog = new SinggleDubbingDialog(context);
            singleDubbingDialog.setTitleText("配音未完成\n是否要放弃配音？");
            singleDubbingDialog.setChoice1Text("继续配音");
            singleDubbingDialog.setChoice1Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    singleDubbingDialog.dismiss();
                }
            });
            singleDubbingDialog.setChoice2Text("保存草稿");
            singleDubbingDialog.setChoice2Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves without touching history or recorded files, so they are still there
                    // on a later visit.
                    finish();
                }
            });
            singleDubbingDialog.setChoice3Text("删除草稿并返回");
            singleDubbingDialog.setChoice3Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For each clip index, clears its practice history entry and deletes four
                    // recording files: the .pcm and the .wav, plus the variants with 16000
                    // appended after the index.
                    for (int i = 0; i < sources.size(); i++) {
                        PracticeHistoryUtils.removeHistory(context, partId, "speaking_contest_dubbing", i + "");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/speaking_contest_dubbing_" + partId + "_" + i + ".pcm");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/speaking_contest_dubbing_" + partId + "_" + i + "16000.pcm");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/speaking_contest_dubbing_" + partId + "_" + i + ".wav");
                        FileUtils.deleteFile(Constants.getDubbingPcmPath(context) + "/speaking_contest_dubbing_" + partId + "_" + i + "16000.wav");
                    }
                    // Also deletes the per-clip merged outputs test0.mp4, test1.mp4 and so on that
                    // an earlier preview built.
                    for (int i = 0; i < sourceUrls.size(); i++) {
                        FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/test" + i + ".mp4");
                    }
                    finish();
                }
            });
        }
        singleDubbingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set ahead of super.onCreate, so they are already in place when the base
        // class's onCreate runs.
        needListenerNetWork = true;
        needListenerProgress = true;
        super.onCreate(savedInstanceState);
        //读取保存的播放位置
        if (savedInstanceState != null) {
            // Restores the position written by onSaveInstanceState; onResume seeks to it.
            savedPosition = savedInstanceState.getInt("currentPosition", 0);
        }
        setContentView(R.layout.activity_speaking_contest_dubbing);
        tag = getIntent().getStringExtra("tag");
        partId = getIntent().getStringExtra("partId");
        zipUrl = getIntent().getStringExtra("zipUrl");
        // Without a zip URL there is no cache key and nothing to download, so the screen closes
        // immediately.
        if (TextUtils.isEmpty(zipUrl)) {
            finish();
            return;
        }
        progressConfig = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/downloadProgress");
        // The hash of the URL names the cache directory and the download key.
        videoPathName = MD5Utils.getMD5(zipUrl);
        tagMd5 = MD5Utils.getMD5(tag);
        videoCacheUtils = new VideoCacheUtils(context);
        findView();
        setListener();
        // Everything after this waits on the info response; checkFile runs only from its success
        // handler.
        requestSpeakingInfo();
    }

    /**
     * Binds the layout views and builds the list footer in code: a fixed-height row holding the
     * centered preview button, sized in design pixels that AutoUtils.auto scales to the screen.
     */
    private void findView() {
        contentLayout = findViewById(R.id.content_rl);
        downloadLayout = findViewById(R.id.download_ll);
        downloadProgressBar = findViewById(R.id.download_progress);
        progressText = findViewById(R.id.progressText);
        downloadAnim = findViewById(R.id.download_anim);
        backButton = findViewById(R.id.back);
        listView = findViewById(R.id.listview);
        dubbingVideo = findViewById(R.id.videoview);
        footerLayout = new RelativeLayout(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 443);
        footerLayout.setLayoutParams(layoutParams);
        footerLayout.setPadding(0, 97, 0, 199);

        previewButton = new TextView(context);
        RelativeLayout.LayoutParams submitTVParams = new RelativeLayout.LayoutParams(809, 147);
        submitTVParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        previewButton.setLayoutParams(submitTVParams);
        previewButton.setGravity(Gravity.CENTER);
        previewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52);
        previewButton.setTextColor(getResources().getColor(R.color.text_ffffff));
        previewButton.setText("预览配音");
        previewButton.setBackgroundResource(R.mipmap.dubbing_cant_submit);
        AutoUtils.auto(previewButton);

        footerLayout.addView(previewButton);
        AutoUtils.auto(footerLayout);

        //记录是否循环播放
        dubbingVideo.setLoop(sp.getBoolean("speakingContestDubbingNeedLoop", false));
        dubbingVideo.setActivity(context);
    }

    /**
     * Chooses how to start the download from the connection type. Wi-Fi downloads directly. Mobile
     * data asks first: the cancel-side button, labelled continue, starts the download, and the
     * confirm-side button, labelled cancel, closes the screen. With no network it shows a toast,
     * stops any download and closes.
     */
    private void alertWifi() {
        if (NetworkUtils.isWifiConnected(context)) {
            downloadVideo();
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setTitleText("当前正在使用移动网络，建议在wifi环境下载");
            dialog.setCancelText("继续下载");
            dialog.setConfirmText("取消");
            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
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
        } else {
            ToastUtils.show(context, "网络连接已断开");
            videoCacheUtils.stopDownload();
            finish();
        }
    }

    /**
     * Queues the download under videoPathName and shows the looping download animation; progress
     * then arrives through onProgressUpDate.
     */
    private void downloadVideo() {
        videoCacheUtils.addDownload(videoPathName, zipUrl);
        downloadLayout.setVisibility(View.VISIBLE);
        downloadAnim.start();
    }

    /**
     * The stored fraction is scaled to a percentage, e.g. 0.42 becomes 42; a stored 0 leaves the
     * bar and label untouched.
     */
    private void setProgress() {
        //读取下载进度
        if (progressConfig.getFloat(videoPathName + "_progress", 0) != 0) {
            int progress = (int) (progressConfig.getFloat(videoPathName + "_progress", 0) * 100);
            downloadProgressBar.setProgress(progress);
            progressText.setText(getString(R.string.speaking_contest_zip_download_progress, progress));
        }
    }

    /**
     * 检查视频是否下载过
     */
    private void checkFile() {
        // Persisted map from videoPathName to the full zip URL it was made from.
        ConfigFileUtils zipUrlConfig = ConfigFileUtils.getInstance(context, "zip_url");
        //如果url不同（更换视频） 则清空所有数据，重现下载
        if (!zipUrlConfig.getString(videoPathName, "").equals(zipUrl)) {
            // When the stored URL differs, the part folder and the whole videoPathName folder are
            // cleared and the folder itself deleted before the cache check.
            FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/" + partId));
            FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName));
            FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName);
        }
        // A null or non-empty result from checkVideo sends the user through the download path;
        // only an empty list goes straight to the list view.
        List<String> tasks = VideoCacheUtils.checkVideo(context, videoPathName + "/" + partId, sourceUrls);
        if (tasks == null || tasks.size() != 0) {
            ArrayList<AnimationView.AnimData> animDataList = new ArrayList<>();
            // Loads frames speaking_contest_down_1 to speaking_contest_down_75 by name as a
            // repeating animation at 80 per frame.
            for (int i = 1; i <= 75; i++) {
                int id = ResIdUtil.getMipmapResId(context, "speaking_contest_down_" + i);
                AnimationView.AnimData animData = new AnimationView.AnimData();
                animData.filePath = id;
                animDataList.add(animData);
            }
            downloadAnim.setData(animDataList);
            downloadAnim.setAnimTime(80);
            downloadAnim.setIsRepeat(true);
            downloadAnim.setSize(AutoUtils.getPercentWidthSize(1080), AutoUtils.getPercentHeightSize(1445));
            alertWifi();
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            initData();
        }
    }

    /**
     * Reacts to Wi-Fi state broadcasts. The first disabled event only clears isFirstWifiEvent.
     * From the second on, an active download is stopped and a dialog opens: the continue button
     * restarts it, and the cancel button just closes the dialog, leaving the download stopped
     * while its layout stays on screen.
     */
    @Override
    protected void OnWifiDisconnect(Intent intent) {
        super.OnWifiDisconnect(intent);
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            //wifi连接上了
            LogUtils.e("wifi连接上了");
        } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            if (isFirstWifiEvent) {
                isFirstWifiEvent = false;
            } else if (videoCacheUtils.downloadMap.size() != 0) {
                videoCacheUtils.stopDownload();
                CustomAlertDialog dialog = new CustomAlertDialog(context);
                dialog.setTitleText("当前正在使用移动网络，建议在wifi环境下载");
                dialog.setCancelText("继续下载");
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
    }

    @Override
    protected void onProgressUpDate(Intent intent) {
        super.onProgressUpDate(intent);
        String name = intent.getStringExtra("name");
        int status = intent.getIntExtra("status", -1);
        // Broadcasts for other downloads are ignored. Status 0 is progress, 1 cancelled, 2
        // finished and 3 failed; only 2 leads into the list, and 1 and 3 close the screen.
        if (videoPathName.equals(name)) {
            switch (status) {
                case 0:
                    setProgress();
                    downloadStatus = 3;
                    break;
                case 1:
                    ToastUtils.show("下载取消");
                    downloadStatus = 2;
                    finish();
                    break;
                case 2:
                    downloadAnim.pause();
                    downloadLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    videoCacheUtils.stopDownload();
                    downloadStatus = 4;
                    initData();
                    break;
                case 3:
                    ToastUtils.show("下载失败");
                    downloadStatus = 2;
                    finish();
                    break;
            }
        }
    }

    /**
     * Builds the adapter over sources, sharing the video view and preview button with it, and
     * appends the footer. The 500 delay runs the first-row setup after the ListView has had time
     * to lay out, because getChildAt(0) returns nothing before that; if it is still null, the
     * first row stays collapsed.
     */
    private void initData() {
        adapter = new SpeakingContestDubbingAdapter(context, sources, R.layout.item_single_dubbing, dubbingVideo, partId, tagMd5, previewButton);
        listView.setAdapter(adapter);
        listView.addFooterView(footerLayout);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
                View itemView = listView.getChildAt(0);
                if (itemView != null) {
                    adapter.expandableLayout = itemView.findViewById(R.id.openview);
                    adapter.itemView = itemView;
                    contentText = itemView.findViewById(R.id.content);
                    contentContainer = itemView.findViewById(R.id.content_ll);
                    roleAvatar = itemView.findViewById(R.id.role_avatar);
                    labelAvatarLayout = itemView.findViewById(R.id.label_avatar_rl);
                    scoreText = itemView.findViewById(R.id.score);
                    tipText = itemView.findViewById(R.id.tip);
                    markImage = itemView.findViewById(R.id.mark);
                    indexLayout = itemView.findViewById(R.id.index_ll);
                    playRecordButton = itemView.findViewById(R.id.play_record);
                    startVideoButton = itemView.findViewById(R.id.start_video);

                    // Stops any adapter playback before the first clip starts.
                    adapter.stop();
                    //打开第一个展示视频
                    if (adapter.expandableLayout != null) {
                        adapter.expandableLayout.expand();
                        scoreText.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.VISIBLE);
                        markImage.setVisibility(View.GONE);
                        indexLayout.setVisibility(View.VISIBLE);
                        Source source = sources.get(0);
                        // Prefers the cached copy, served through the FileProvider, and otherwise
                        // streams from the URL. The cached name is the URL's last path segment
                        // with its final character dropped, so a URL ending in /clip.mp4x maps to
                        // clip.mp4. An empty URL prepares nothing, yet start is still called.
                        if (!TextUtils.isEmpty(source.getUrl())) {
                            File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/"
                                    + videoPathName + "/"
                                    + partId + "/"
                                    + source.getUrl().substring(source.getUrl().lastIndexOf("/") + 1, source.getUrl().length() - 1));
                            if (file.exists()) {
                                dubbingVideo.prepare(FileProvider.getUriForFile(context, getPackageName() + ".provider", file));
                            } else {
                                dubbingVideo.prepare(Uri.parse(source.getUrl()));
                            }
                        }
                        dubbingVideo.start();
                        MyBitmapUtils.display(startVideoButton, R.mipmap.dubbing_stop_original_sound);
                        contentText.setTextColor(getResources().getColor(R.color.text_7a7988));
                        contentText.setMaxLines(10);
                        setMarginTop(true);
                        labelAvatarLayout.setVisibility(View.VISIBLE);
                        roleAvatar.setVisibility(View.INVISIBLE);
                        // The listener unregisters itself on its first expansion update, so it
                        // runs at most once.
                        adapter.expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                            @Override
                            public void onExpansionUpdate(float expansionFraction, int state) {
                                adapter.expandableLayout.setOnExpansionUpdateListener(null);
                            }
                        });
                        if (sources.get(0).getSpan() != null) {
                            contentText.setText(sources.get(0).getSpan());
                        }
                    }
                }
            }
        }, 500);
    }


    /**
     * Request code 1 is the preview screen; result code 1 from it closes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    /**
     * 设置标题部分的margin
     */
    private void setMarginTop(boolean isExpand) {
        // Expanded rows get larger top and bottom margins (144 and 150) than collapsed ones (56
        // and 70), in design units scaled to the screen height; nothing happens before a row is
        // bound.
        if (contentContainer != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isExpand) {
                params.topMargin = AutoUtils.getPercentHeightSize(144);
                params.bottomMargin = AutoUtils.getPercentHeightSize(150);
            } else {
                params.topMargin = AutoUtils.getPercentHeightSize(56);
                params.bottomMargin = AutoUtils.getPercentHeightSize(70);
            }
            contentContainer.setLayoutParams(params);
        }
    }

    /**
     * Moves the expansion to the row view at position. The previously bound row is collapsed and
     * restyled, the view fields are rebound to the new row, and that row is expanded and loads its
     * clip. A null view does nothing. The position indexes both sourceUrls and sources, so it must
     * never be the footer.
     */
    private void playVideo(View view, int position) {
        if (view != null) {
            //收起之前展开的项
            adapter.stop();
            if (adapter.expandableLayout != null) {
                adapter.expandableLayout.collapse();
                scoreText.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                indexLayout.setVisibility(View.GONE);
                // The mark icon replaces the score only on rows that already have a score.
                if (!TextUtils.isEmpty(scoreText.getText().toString())) {
                    markImage.setVisibility(View.VISIBLE);
                }
                contentText.setTextColor(getResources().getColor(R.color.text_c3c3c9));
                contentText.setMaxLines(2);
                setMarginTop(false);
                labelAvatarLayout.setVisibility(View.GONE);
                roleAvatar.setVisibility(View.VISIBLE);
                // Setting the plain string removes the span styling shown while the row was
                // expanded.
                contentText.setText(contentText.getText().toString());
                MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
                MyBitmapUtils.display(startVideoButton, R.mipmap.dubbing_play_original_sound);
            }
            currentIndex = position;
            //获取控件
            adapter.expandableLayout = view.findViewById(R.id.openview);
            adapter.itemView = view;
            contentText = view.findViewById(R.id.content);
            contentContainer = view.findViewById(R.id.content_ll);
            labelAvatarLayout = view.findViewById(R.id.label_avatar_rl);
            roleAvatar = view.findViewById(R.id.role_avatar);
            scoreText = view.findViewById(R.id.score);
            tipText = view.findViewById(R.id.tip);
            markImage = view.findViewById(R.id.mark);
            indexLayout = view.findViewById(R.id.index_ll);
            startVideoButton = view.findViewById(R.id.start_video);
            playRecordButton = view.findViewById(R.id.play_record);
            //打开播放视频
            if (adapter.expandableLayout != null) {
                adapter.expandableLayout.expand();
                indexLayout.setVisibility(View.VISIBLE);
                scoreText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                markImage.setVisibility(View.GONE);
                MyBitmapUtils.display(startVideoButton, R.mipmap.dubbing_stop_original_sound);
                contentText.setTextColor(getResources().getColor(R.color.text_7a7988));
                contentText.setMaxLines(10);
                setMarginTop(true);
                roleAvatar.setVisibility(View.INVISIBLE);
                labelAvatarLayout.setVisibility(View.VISIBLE);
                // Set back to true only in onPrepare, once the new clip is ready and has started.
                isPlayingOriginal = false;
                if (!TextUtils.isEmpty(sourceUrls.get(position))) {
                    File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/"
                            + videoPathName + "/"
                            + partId + "/"
                            + sourceUrls.get(position).substring(sourceUrls.get(position).lastIndexOf("/") + 1, sourceUrls.get(position).length() - 1));
                    if (file.exists()) {
                        dubbingVideo.prepare(FileProvider.getUriForFile(context, getPackageName() + ".provider", file));
                    } else {
                        dubbingVideo.prepare(Uri.parse(sourceUrls.get(position)));
                    }
                }
                // Here playback starts from the prepare callback rather than directly, as it does
                // in initData.
                dubbingVideo.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                    @Override
                    public void onPrepare() {
                        dubbingVideo.start();
                        dubbingVideo.hideBigPlay();
                        isPlayingOriginal = true;
                    }
                });
                //有span时展示span文本
                if (sources.get(position).getSpan() != null) {
                    contentText.setText(sources.get(position).getSpan());
                }
            }
        }
    }

    /**
     * Requests the part's clip list with tag and partId URL-encoded. On success the result array
     * fills sources and sourceUrls and checkFile runs. A parse error is only printed, which leaves
     * the screen with neither list nor download view, and a failed request goes to
     * MyHttpUtils.onError.
     */
    private void requestSpeakingInfo() {
        MyHttpUtils.requestGet(context, true, Constants.BaseUrl + "/v1/active/speaking/info?tag=" + Uri.encode(tag) + "&partId=" + Uri.encode(partId), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (MyHttpUtils.isSuccess(response)) {
                    try {
                        JSONArray resultArray = new JSONObject(response).getJSONArray("result");
                        sources = GsonUtils.fromJsonArray(resultArray.toString(), Source.class);
                        // The list is reused and cleared rather than replaced, so its indexes
                        // mirror the latest sources.
                        if (sourceUrls == null) {
                            sourceUrls = new ArrayList<>();
                        } else {
                            sourceUrls.clear();
                        }
                        for (Source source : sources) {
                            sourceUrls.add(source.getUrl());
                        }
                        checkFile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, "");
            }
        });
    }

    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merging needs a score entry for every clip; the number of scoreMap entries is
                // checked against the size of sources.
                if (adapter.scoreMap.size() < sources.size()) {
                    ToastUtils.show(context, "请完成所有配音再提交");
                } else {
                    dubbingVideo.pause();
                    adapter.stop();
                    // Averages all score values and truncates the result into finalScore: scores
                    // 80, 91 and 86 give 257 / 3 ≈ 85.67 and a final score of 85.
                    Set<String> pathSet = adapter.scoreMap.keySet();
                    averageScore = 0;
                    for (String path : pathSet) {
                        averageScore += adapter.scoreMap.get(path);
                    }
                    averageScore = averageScore / adapter.scoreMap.size();
                    finalScore = (int) averageScore;
                    // When PracticeHistoryUtils reports that no upload is needed, the click ends
                    // here, after playback has been stopped and the score computed, and no dialog
                    // appears.
                    boolean needUpload = PracticeHistoryUtils.needUpload(context, partId, "speaking_contest_dubbing");
                    if (!needUpload) {
                        return;
                    }
                    List<String> audioPathList = new ArrayList<>();
                    totalDurationMs = 0;
                    stepSum = 0;
                    // The recording for clip i is expected at
                    // speaking_contest_dubbing_<partId>_<i>.wav; the total duration adds each
                    // source's end minus start.
                    for (int i = 0; i < sources.size(); i++) {
                        audioPathList.add(Constants.getDubbingPcmPath(context) + "/speaking_contest_dubbing_" + partId + "_" + i + ".wav");
                        totalDurationMs = totalDurationMs + (long) (sources.get(i).getEnd_ms() - sources.get(i).getStart_ms());
                    }
                    //根据配音总时长估算进度动画的总步数
                    totalSteps = (int) (totalDurationMs*2.3 / animIntervalMs);
                    // Example: 13000 of clip time gives 13000 × 2.3 / 1300 = 23 steps, and this
                    // loop gives stepSum = 0 + 1 + … + 22 = 253, the values progressRunnable uses.
                    for (int i = 0; i < totalSteps; i++) {
                        stepSum += i;
                    }
                    LoadingDialog.showLoadingWithText(context, "正在合成视频:" + "0%");
                    // progressValue and progressStep restart at zero for each merge before the
                    // first tick is posted.
                    progressValue = 0;
                    progressStep = 0;
                    handler.post(progressRunnable);
                    LogUtils.e("开始转成acc" + System.currentTimeMillis());
                    // The WAV files are converted first and merging starts only in success; error
                    // stops the progress ticks and closes the dialog.
                    VideoUtils.wavToM4aList(context, audioPathList, new VideoUtils.SuccessOrErrorListener() {
                        @Override
                        public void error() {
                            ToastUtils.show(context, "视频合成失败...");
                            handler.removeCallbacks(progressRunnable);
                            LoadingDialog.dismissLoading();
                        }

                        @Override
                        public void success() {
                            LogUtils.e("结束转成acc" + System.currentTimeMillis());
                            LogUtils.e("开始时间:" + System.currentTimeMillis());
                            try {
                                List<String> videoPaths = new ArrayList<>();
                                // For each clip URL in order, finds the first source with an equal
                                // URL, and that index picks the converted .aac recording. On a
                                // match, the clip's video stream is copied out to a shared
                                // temp.mp4, merged with that audio into test<index>.mp4, and the
                                // output added to videoPaths. Without a match the clip is
                                // transcoded unchanged to the same name. The order of videoPaths
                                // follows sourceUrls.
                                for (int index = 0; index < sourceUrls.size(); index++) {
                                    int currentIndex = -1;
                                    for (int i = 0; i < sources.size(); i++) {
                                        if (sources.get(i).getUrl().equals(sourceUrls.get(index))) {
                                            currentIndex = i;
                                            break;
                                        }
                                    }
                                    if (currentIndex != -1) {
                                        //合成视频
                                        String voiceDir = Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/" + partId + "/" + sourceUrls.get(index).substring(sourceUrls.get(index).lastIndexOf("/") + 1, sourceUrls.get(index).length() - 1);
                                        // One temp file is reused for every clip, so each
                                        // extraction overwrites the previous one before it is
                                        // merged. A missing cached clip aborts the whole merge
                                        // with a toast.
                                        String videoDir = Constants.getDubbingVideoCacheDirPath(context) + "/" + "temp.mp4";
                                        String audioDir = Constants.getDubbingPcmPath(context) + "/speaking_contest_dubbing_" + partId + "_" + currentIndex + ".aac";
                                        LogUtils.e("开始取出视频:" + System.currentTimeMillis());
                                        if (!new File(voiceDir).exists()) {
                                            ToastUtils.show(context, "合成失败");
                                            handler.removeCallbacks(progressRunnable);
                                            LoadingDialog.dismissLoading();
                                            return;
                                        }
                                        RxFFmpegInvoke.getInstance().runCommand(FfmpegCommands.extractVideo(voiceDir, videoDir), null);
                                        LogUtils.e("结束取出视频:" + System.currentTimeMillis());
                                        //最终生成的视频
                                        String finalVideoDir = Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/test" + index + ".mp4";
                                        // 获取视频时长
                                        MediaPlayer player = new MediaPlayer();
                                        try {
                                            player.setDataSource(voiceDir);
                                            player.prepare();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // getDuration is in milliseconds; dividing by 1000 turns
                                        // 8450 into 8 whole seconds, which is the value
                                        // mergeVideoAudio receives.
                                        int duration = player.getDuration();
                                        //秒
                                        int videoTimeMillis = duration / 1000;
                                        player.release();

                                        String[] command = FfmpegCommands.mergeVideoAudio(videoDir, audioDir, videoTimeMillis, finalVideoDir);
                                        LogUtils.e("开始视频音频合成:" + System.currentTimeMillis());
                                        RxFFmpegInvoke.getInstance().runCommand(command, null);
                                        LogUtils.e("结束视频音频合成:" + System.currentTimeMillis());
                                        LogUtils.e("视频音频合成成功");
                                        //写入List中
                                        videoPaths.add(finalVideoDir);
                                    } else {
                                        // Reached only when no source has this URL.
                                        LogUtils.e("开始视频转码:" + System.currentTimeMillis());
                                        String sourceVideoPath = Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/" + partId + "/" + sourceUrls.get(index).substring(sourceUrls.get(index).lastIndexOf("/") + 1, sourceUrls.get(index).length() - 1);
                                        if (!new File(sourceVideoPath).exists()) {
                                            ToastUtils.show(context, "合成失败");
                                            handler.removeCallbacks(progressRunnable);
                                            LoadingDialog.dismissLoading();
                                            return;
                                        }
                                        RxFFmpegInvoke.getInstance().runCommand(FfmpegCommands.transcodeVideo(Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/" + partId + "/" + sourceUrls.get(index).substring(sourceUrls.get(index).lastIndexOf("/") + 1, sourceUrls.get(index).length() - 1), Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/" + "test" + index + ".mp4"), null);
                                        LogUtils.e("结束视频转码:" + System.currentTimeMillis());
                                        videoPaths.add(Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/" + "test" + index + ".mp4");
                                    }
                                }
                                // Joins the per-clip files into dubbing.mp4, whose path is passed
                                // to the preview screen.
                                String outPutVideo = Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/dubbing.mp4";
                                String[] command1 = FfmpegCommands.concatVideos(videoPaths, outPutVideo);
                                RxFFmpegInvoke.getInstance().runCommand(command1, null);
                                // The hand-off to the preview screen runs on the UI thread;
                                // request code 1 lets onActivityResult close this screen when the
                                // preview returns result 1.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.removeCallbacks(progressRunnable);
                                        LoadingDialog.dismissLoading();
                                        Intent intent = new Intent(context, SpeakingContestDubbingPreviewActivity.class);
                                        intent.putExtra("tag", tag);
                                        intent.putExtra("partId", partId);
                                        intent.putExtra("videoPathName", videoPathName);
                                        intent.putExtra("tv_score", finalScore);
                                        intent.putExtra("videoPath", Constants.getDubbingVideoCacheDirPath(context) + "/" + videoPathName + "/dubbing.mp4");
                                        intent.putParcelableArrayListExtra("sources", sources);
                                        startActivityForResult(intent, 1);
                                        LogUtils.e("停止时间:" + System.currentTimeMillis());
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception during merging stops the progress ticks and closes
                                // the dialog without opening the preview.
                                e.printStackTrace();
                                handler.removeCallbacks(progressRunnable);
                                LoadingDialog.dismissLoading();
                            }
                        }
                    });
                }
            }
        });

        // Returning true consumes every touch while the original clip plays, so the list can be
        // neither scrolled nor tapped then.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (adapter.isOriginalPlaying) {
                    return true;
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断是否到达底部
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // This counts as the bottom once the last adapter item, the footer, is at
                    // least partly visible.
                    isAtListBottom = true;
                } else {
                    isAtListBottom = false;
                }
            }

            // When a scroll comes to rest away from the bottom, the list snaps to its first
            // visible row and expands it; at the bottom nothing snaps, so the preview footer stays
            // reachable.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //原声播放时不处理滚动
                if (adapter.isOriginalPlaying) {
                    return;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //检查剩下的一屏是否全都是footer
                    if (!isAtListBottom) {
                        isListScrolling = false;
                        listView.setSelection(listView.getFirstVisiblePosition());
                        //处理项目视频的展开与视频播放
                        View childView = listView.getChildAt(0);
                        playVideo(childView, listView.getFirstVisiblePosition());
                    }
                    isListScrolling = false;
                }
            }
        });

        //视频的展开和关闭
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Taps are ignored while the original clip plays and on the last position, which is
            // the footer because getCount includes it. Tags are compared by reference, so tapping
            // the row already expanded does nothing, and taps are also ignored before any row has
            // been bound.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果未关闭，直接返回
                if (adapter.isOriginalPlaying) {
                    return;
                }
                //如果是最后一项也直接返回
                if (position == parent.getCount() - 1) {
                    return;
                }
                //如果不是展开的项，开始展开
                if (adapter.expandableLayout != null && adapter.expandableLayout.getTag() != view.findViewById(R.id.openview).getTag()) {
                    //将要展开的项置顶
                    if (isAtListBottom) {
                        //不用位移
                        listView.setSelectionFromTop(position, 0);
                    } else {
                        // At the bottom the row is placed at the top edge with no offset;
                        // otherwise a scaled 130-unit gap is kept above it before it is expanded.
                        listView.setSelectionFromTop(position, AutoUtils.getPercentHeightSize(130));
                    }
                    playVideo(view, position);
                }
            }
        });

        // Starting the clip stops any recording playback and resets that row's record button, so
        // the two never play together.
        dubbingVideo.setOnStartListener(new DubbingVideo.OnStartListener() {
            @Override
            public void onStart() {
                if (adapter.recordPlayer.isPlaying()) {
                    adapter.recordPlayer.stop();
                    if (adapter.currentRecordButton != null) {
                        MyBitmapUtils.display(adapter.currentRecordButton, R.mipmap.dubbing_play_record);
                    }
                }
            }
        });

        // Resets the original-sound icon when a clip ends, except while a row switch has cleared
        // isPlayingOriginal; either way the flag returns to true.
        dubbingVideo.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
            @Override
            public void onEnd() {
                if (isPlayingOriginal) {
                    MyBitmapUtils.display(startVideoButton, R.mipmap.dubbing_play_original_sound);
                }
                isPlayingOriginal = true;
            }
        });

        // Saves the loop choice under the key findView reads when the screen opens, so it carries
        // over to later visits.
        dubbingVideo.setOnLoopChangedListener(new DubbingVideo.OnLoopChangedListener() {
            @Override
            public void onChanged(boolean needLoop) {
                sp.edit().putBoolean("speakingContestDubbingNeedLoop", needLoop).commit();
            }
        });
    }

    /**
     * Back is ignored while a download is in progress. Once the adapter reports isDone, the
     * three-choice dialog opens instead of the screen closing.
     */
    @Override
    public void onBackPressed() {
        if (downloadStatus == 3) {
            return;
        }
        if (adapter != null && adapter.isDone) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Saves the position captured in onPause, not a fresh reading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", savedPosition);
    }

    /**
     * Seeks 10 back from the saved position when it exceeds 10, and otherwise 10 forward: 5000
     * gives 4990, and 0 gives 10.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
        //归位到原来的位置
        if (savedPosition > 10) {
            dubbingVideo.seekTo(savedPosition - 10);
        } else {
            dubbingVideo.seekTo(savedPosition + 10);
        }
    }

    /**
     * Reads the position before pausing, so onResume and onSaveInstanceState get the point where
     * playback stopped, then halts the video and any adapter playback.
     */
    @Override
    protected void onPause() {
        savedPosition = dubbingVideo.getCurrentPosition();
        if (dubbingVideo != null) {
            dubbingVideo.pause();
        }
        if (adapter != null) {
            adapter.stop();
        }
        super.onPause();
        CollectorUtils.onPause(this);
    }

    /**
     * Releases the video player and the adapter's resources before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (dubbingVideo != null) {
            dubbingVideo.release();
        }
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
