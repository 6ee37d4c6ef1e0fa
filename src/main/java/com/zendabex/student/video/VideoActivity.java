/*
 * Plays one video with optional English subtitles, resumes it at a saved position, and records it
 * in a recent-history list of up to five entries, stored as JSON in preferences when the screen
 * closes. The resume position, historyTime, comes from saved state or the "playTime" extra. It is
 * applied by the prepared listener, by the guide dialog's dismiss listener and by onStart.
 * canStart controls whether those paths resume playback, and onPause and onStop clear it. A
 * one-second handler loop adds up the time the video is actually playing, and onDestroy reports
 * it. The dubbing button opens another screen for a result, and result code 2 from it supplies a
 * new position.
 */
package com.zendabex.student.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.homepage.bean.HistoryBean;
import com.zendabex.student.task.DubbingActivity;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.ui.MyExoVideoView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import java.util.List;

public class VideoActivity extends BaseActivity {

    MyExoVideoView videoView;
    String videoPath;
    String lrcPath;
    String videoName = "视频名称";
    /**
     * -1 means there is no position to restore; any other value is a playback position passed to
     * seekTo.
     */
    int historyTime = -1;
    String courseId;
    /**
     * Whether the prepared listener and onStart's delayed second start may begin playback;
     * onCreate and a dubbing result set it, and onPause and onStop clear it.
     */
    boolean canStart;
    List<HistoryBean> historyList;
    ConfigFileUtils configFile;
    GuideDialog guideDialog;
    /**
     * Grows in 1000 steps on ticks where the video is playing, so it counts sampled seconds rather
     * than exact elapsed time.
     */
    long playTimeMs = 0;
    Handler handler = new Handler();
    // Counts the time the video is actually playing, once per second
    Runnable playTimer = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy before reposting keeps a single tick in the queue, even if
            // the runnable was posted twice.
            handler.removeCallbacks(this);
            if (videoView.isPlaying()) {
                playTimeMs += 1000;
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Saves this video as the newest history entry before closing, and sets a result for the
     * caller depending on how the screen was opened.
     */
    @Override
    public void finish() {
        HistoryBean bean = new HistoryBean();
        bean.setCourseId(courseId);
        bean.setHistoryTime(System.currentTimeMillis());
        bean.setPlayTime(videoView.getCurrentPosition());
        bean.setImageUrl(getIntent().getStringExtra("imageUrl"));
        bean.setLrcPath(lrcPath);
        bean.setVideoNameCn(getIntent().getStringExtra("video_name_cn"));
        bean.setVideoName(videoName);
        bean.setVideoPath(videoPath);
        // If an equal entry already exists it is removed so it moves to the front; otherwise a
        // full list of 5 drops its last, oldest entry, so the list stays at five.
        if (historyList.contains(bean)) {
            historyList.remove(historyList.indexOf(bean));
        } else if (historyList.size() == 5) {
            historyList.remove(historyList.size() - 1);
        }
        historyList.add(0, bean);
        // commit writes synchronously, so the history is stored before the activity goes away.
        configFile.edit().putString("history", GsonUtils.objectToJson(historyList)).commit();
        // Code 2 returns the whole updated history to a caller opened from history; code 1 returns
        // position, subtitle mode and playing state when needRecord is set; otherwise no result is
        // set.
        if (getIntent().getBooleanExtra("isHistory", false)) {
            Intent intent = new Intent();
            intent.putExtra("history", GsonUtils.objectToJson(historyList));
            setResult(2, intent);
        } else if (getIntent().getBooleanExtra("needRecord", false)){
            Intent intent = new Intent();
            intent.putExtra("playTime", videoView.getCurrentPosition());
            intent.putExtra("isShowingEn", videoView.isShowingEn());
            intent.putExtra("isPlaying", videoView.isPlaying());
            setResult(1, intent);
            LogUtils.e("setResult");
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the dubbing screen is started for a result here. Its code 2 replaces the resume
        // position with "currentTime", keeping the old value if that extra is absent, and
        // re-enables auto-start for onStart.
        if (resultCode == 2 && data != null) {
            canStart = true;
            historyTime = data.getIntExtra("currentTime", historyTime);
        }
    }

    @Override
    public void onBackPressed() {
        // Sending back through finish makes sure the history entry is saved.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        darkStatubar = false;
        super.onCreate(savedInstanceState);
        canStart = true;
        configFile = ConfigFileUtils.getInstance(context, "video_history");
        historyList = GsonUtils.fromJsonArray(configFile.getString("history", ""), HistoryBean.class);
        courseId = getIntent().getStringExtra("courseId");
        // A position from saved state wins over the "playTime" extra. The long extra is narrowed
        // to int for seekTo.
        if (savedInstanceState != null) {
            historyTime = savedInstanceState.getInt("historyTime", -1);
            canStart = true;
        } else if (getIntent().getLongExtra("playTime", -1) != -1) {
            historyTime = (int) getIntent().getLongExtra("playTime", -1);
            canStart = true;
        }
        setContentView(R.layout.activity_video);

        IntentFilter filter = new android.content.IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        videoView = findViewById(R.id.myvideoview);
        videoPath = getIntent().getStringExtra("videoPath");
        lrcPath = getIntent().getStringExtra("lrcPath");
        videoName = getIntent().getStringExtra("video_name");
        videoView.setIsShowEn(getIntent().getBooleanExtra("isShowingEn", false));
        if (!TextUtils.isEmpty(videoPath)) {
            videoView.setVideoURI(Uri.parse(videoPath));
        }
        if (!TextUtils.isEmpty(lrcPath)) {
            videoView.setEnSubtitle(lrcPath, courseId);
            videoView.showEnSubtitleController();
        }
        videoView.needAlertWifi = false;
        videoView.setTitlePadding(true);
        videoView.hideStatuBar();
        videoView.setVideoName(videoName);
        videoView.setActivity(this);
        videoView.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Seeks to the stored position, if there is one, once the media is ready, and
                // starts only when canStart still holds.
                if (historyTime != -1) {
                    videoView.seekTo(historyTime);
                }
                if (canStart) {
                    videoView.start();
                }
            }
        });
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Fixes the window brightness at half while this screen is shown.
        attributes.screenBrightness = 0.5f;
        getWindow().setAttributes(attributes);
        videoView.setOnDubbingClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null content means playback has not yet reached a read-along segment, so a
                // toast is shown instead of opening dubbing.
                ContentSelectBean content = videoView.getCurrentContent();
                if (content != null) {
                    Intent intent = new Intent(context, DubbingActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("content", content);
                    intent.putExtra("page", content.getPage());
                    intent.putExtra("videoName", videoName);
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("fromVideo", true);
                    intent.putExtra("number", getIntent().getIntExtra("number", 0));
                    intent.putExtra("needRecord", getIntent().getBooleanExtra("needRecord", false));
                    // Request code 1; onActivityResult reads only the result code, not this
                    // request code.
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.show(context, "暂未播放到跟读内容!");
                }
            }
        });
        // Shows the guide only once per "video" key. On dismiss it seeks and starts whether or not
        // canStart is set, then marks the guide as seen.
        if (guideDialog == null && GuideUtils.needGuide(context, "video")) {
            guideDialog = new GuideDialog(context, 3, R.style.MyDialogStyle);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (historyTime != -1) {
                        videoView.seekTo(historyTime);
                    }
                    videoView.start();
                    GuideUtils.setGuide(context, "video");
                }
            });
            guideDialog.show();
            handler.post(guideRunnable);
        }
        // The play-time loop first runs one second after creation.
        handler.postDelayed(playTimer, 1000);
    }

    // Keeps the controller visible and the video paused while the guide is showing
    Runnable guideRunnable = new Runnable() {

        @Override
        public void run() {
            // While the guide is open, every 2 seconds it shows the controller and pauses again,
            // which cancels any start from the prepared listener. It stops repeating after
            // dismissal.
            if (guideDialog.isShowing()) {
                videoView.show();
                videoView.pause();
                handler.postDelayed(this, 2000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stopping the timer first prevents more increments. The total is reported in whole
        // seconds; for example, 7000 becomes 7.
        handler.removeCallbacks(playTimer);
        CollectorUtils.OnEvent(context, "video_play_time", playTimeMs / 1000);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clearing canStart stops a late prepare from starting playback in the background. Storing
        // the position lets onStart and onSaveInstanceState resume from it.
        canStart = false;
        videoView.pause();
        historyTime = videoView.getCurrentPosition();
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("historyTime", historyTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e("historyTime:" + historyTime);
        // Because onPause always records a position, this runs on each return. After 100 it seeks
        // and starts unconditionally, then one second later starts again only if canStart is still
        // true.
        if (historyTime != -1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("start canStart:" + canStart + "             historyTime:" + historyTime);
                    videoView.seekTo(historyTime);
                    videoView.start();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (canStart) {
                                videoView.start();
                            }
                        }
                    }, 1000);
                }
            }, 100);
        }
    }

    @Override
    protected void onStop() {
        // Also cleared here so the delayed restart posted in onStart does not start playback once
        // the screen is hidden.
        canStart = false;
        videoView.pause();
        super.onStop();
    }
}
