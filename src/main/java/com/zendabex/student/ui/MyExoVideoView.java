/*
 * Wraps an ExoPlayer PlayerView in its own overlay of title bar, control bar, seek bar, subtitle
 * line and centre play/pause button, and answers MediaController.MediaPlayerControl by forwarding
 * to the player. Three runnables on one Handler keep the overlay in step: fadeOut hides it after a
 * timeout, showProgress refreshes the seek bar about once a second while it is visible and
 * playing, and showSubtitle repaints the pause icon and the current LRC line every second. Taps on
 * the video toggle the overlay, and vertical drags change window brightness or music volume
 * through the Activity given to setActivity. A connectivity receiver registered in the constructor
 * pauses playback or prepares the stream again around network changes, using the position recorded
 * when the player went idle. onDetachedFromWindow unregisters that receiver and releases the
 * player.
 */
package com.zendabex.student.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.utils.ExoUtil;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.LrcParse;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.video.bean.LRC;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 自定义VideoView
 * 用于展示视频基本内容
 */
public class MyExoVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * Created while this view is constructed; all three overlay runnables and the reconnect delays
     * are posted on it, so removeCallbacks on it cancels them.
     */
    Handler handler = new Handler();
    /**
     * Shared buffer behind mFormatter, reused by every stringForTime call.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    ImageView next;
    /**
     * Max is set to 1000 in initView, so its value is thousandths of the duration; secondary
     * progress holds buffering on the same scale.
     */
    SeekBar progress;
    boolean isFullScreen;
    ImageView ffwd;
    ImageView pause, pause_button;
    ImageView rew;
    TextView time_current;
    ImageView prev;
    ImageView subtitle_cn, subtitle_en;
    TextView time;
    ImageView back;
    View shadow;
    /**
     * 判断是否正在拖动进度条
     */
    boolean dragging;
    /**
     * 是否正在显示进度条
     */
    public boolean isShowing;
    //控制快进时间
    int controllTime = 10000;
    /**
     * Taken from ExoUtil in the constructor and shared by the PlayerView and every control;
     * released in onDetachedFromWindow, after which this instance can no longer play.
     */
    SimpleExoPlayer player;
    PlayerView playView;
    ImageView dubbing;
    ViewGroup root;
    ViewGroup video_controller, video_title, progress_ll;

    TextView video_name, subtitle;
    //是否可以显示字幕
    private boolean isShowingCn, isShowingEn;
    //上次停止点的标志
    boolean STATE_STOPPED;
    View.OnClickListener clickListener;
    //调节亮度和音量时使用的Activity
    Activity activity;
    //是否可以显示title
    boolean canShowTitle = true;
    //是否可以显示controller
    boolean canShowController = true;
    /**
     * Loaded from the bundled asset in setCnSubtitle; the subtitle loop searches it from the end.
     */
    private List<LRC> lrcs_cn;
    /**
     * Null until setEnSubtitle's download succeeds.
     */
    private List<LRC> lrcs_en;
    /**
     * Groups built from the English lines by LrcParse.parseToContent; getCurrentContent searches
     * them by time range.
     */
    private ArrayList<ContentSelectBean> contents;
    //当前播放内容停止位置
    long stopedPosition;
    //普通状态（非播放状态）是否显示操作按钮
    boolean canShowPauseButton = true;
    //停止状态是播放还是停止
    boolean whenStoppedIsPlaying;
    //连接错误的位置
    private int errorPosition;
    /**
     * Auto-hide delay in milliseconds for show() and for touch release on this view.
     */
    public final int sDefaultTimeout = 3000;
    /**
     * Last URI given to setVideoURI, kept so the network receiver can prepare the same stream
     * again after a drop.
     */
    private Uri uri;
    //是否需要显示wifi状态提示
    public boolean needAlertWifi = true;
    /**
     * 渐隐动画
     */
    Runnable fadeOut = new Runnable() {

        // Posted by show(timeout) with a non-zero timeout; each such call cancels the pending copy
        // first, so the overlay hides timeout ms after the latest interaction.
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Registered against the constructor's Context and unregistered through getContext() on
     * detach.
     */
    NetBroadcastReceiver receiver;

    /**
     * 进度刷新，用于同步进度条,1秒循环一次
     */
    Runnable showProgress = new Runnable() {

        @Override
        public void run() {
            // setProgress returns the position in ms, or 0 while dragging.
            int pos = setProgress();
            // Removing first means a runnable posted twice still leaves only one refresh loop.
            handler.removeCallbacks(showProgress);
            if (!dragging && isShowing && isPlaying()) {
                // The delay aligns the next tick to the next whole second of playback: at 12,345
                // ms it waits 655 ms, so the clock text changes right at 13,000. The loop ends
                // when dragging, hidden or paused, and show() starts it again.
                handler.postDelayed(showProgress, 1000 - (pos % 1000));
            }
        }
    };
    /**
     * 字幕要不断检测当前时间，来显示字幕内容
     * 每1秒检测一次
     */
    Runnable showSubtitle = new Runnable() {

        @Override
        public void run() {
            // The icon is resynced every second, so it follows play state changes made elsewhere,
            // such as by the network receiver or the track-change pause.
            if (player.getPlayWhenReady()) {
                MyBitmapUtils.display(pause_button, R.mipmap.video_pause);
            }else{
                MyBitmapUtils.display(pause_button, R.mipmap.video_play);
            }
            handler.removeCallbacks(showSubtitle);
            // Chinese lines match with a strict less-than, so a line whose time equals the
            // position waits for a later tick.
            if (isShowingCn && lrcs_cn != null) {
                // An empty list reports no Chinese subtitles once and turns Chinese display off;
                // the loop below then has nothing to scan.
                if (lrcs_cn.size() == 0) {
                    subtitle.setText("无中文字幕");
                    isShowingCn = false;
                }
                for (int i = lrcs_cn.size() - 1; i >= 0; i--) {
                    LRC lrc = lrcs_cn.get(i);
                    if (lrc.getTime() < getCurrentPosition()) {
                        String str = lrc.getContent();
                        subtitle.setText(str);
                        break;
                    }
                }
            }
            if (isShowingEn) {
                // Returning here skips the repost at the end, so the loop stays stopped until
                // showSubtitle or setOnPreparedListener posts it again.
                if (lrcs_en == null) {
                    ToastUtils.show(getContext(), "下载字幕文件失败!");
                    isShowingEn = false;
                    return;
                }
                if (lrcs_en.size() == 0) {
                    subtitle.setText("无英文字幕");
                    isShowingEn = false;
                }
                // Backward scan: with lines at 0, 5000 and 9000 ms and position 6200, the 9000
                // line fails the test and hides the text, then the 5000 line matches and is shown.
                // If the position is before every line, the last pass leaves the text hidden.
                for (int i = lrcs_en.size() - 1; i >= 0; i--) {
                    LRC lrc = lrcs_en.get(i);
                    if (lrc.getTime() <= getCurrentPosition()) {
                        String str = lrc.getContent();
                        // A blank line acts as a gap and hides the subtitle view.
                        if (TextUtils.isEmpty(str)) {
                            subtitle.setVisibility(GONE);
                            break;
                        }
                        subtitle.setText(str);
                        subtitle.setVisibility(VISIBLE);
                        break;
                    } else {
                        subtitle.setVisibility(GONE);
                    }
                }
            }
            // Fixed one-second period whatever the play state, until hideSubtitle or detach
            // removes it.
            handler.postDelayed(showSubtitle, 1000);
        }
    };

    /**
     * initView must run after the player is obtained, because it binds the PlayerView to it.
     */
    public MyExoVideoView(@NonNull Context context,
                          @Nullable AttributeSet attrs) {
        super(context, attrs);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        player = ExoUtil.getSimpleExoPlayer(getContext());
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        receiver = new NetBroadcastReceiver();
        // Paired with the unregisterReceiver call in onDetachedFromWindow.
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Inflated without a parent and then added as a child of this FrameLayout; every view
        // lookup goes through this inflated tree.
        View view = View.inflate(getContext(), R.layout.ui_myexovideo, null);
        playView = (PlayerView) view.findViewById(R.id.playerView);
        shadow = view.findViewById(R.id.shadow);
        progress_ll = (ViewGroup) view.findViewById(R.id.progress_ll);
        playView.setPlayer(player);
        dubbing = (ImageView) view.findViewById(R.id.dubbing);
        // Every control shown therefore comes from this layout and the listeners set below.
        playView.setUseController(false);//不用系统播放控制器
        root = (ViewGroup) view.findViewById(R.id.root);
        pause_button = (ImageView) view.findViewById(R.id.pause_button);
        video_title = (ViewGroup) view.findViewById(R.id.video_title);
        back = (ImageView) view.findViewById(R.id.back);
        video_name = (TextView) view.findViewById(R.id.video_name);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        video_controller = (ViewGroup) view.findViewById(R.id.video_controller);
        time_current = (TextView) view.findViewById(R.id.time_current);
        time = (TextView) view.findViewById(R.id.time);
        progress = (SeekBar) view.findViewById(R.id.progress);
        prev = (ImageView) view.findViewById(R.id.prev);
        rew = (ImageView) view.findViewById(R.id.rew);
        pause = (ImageView) view.findViewById(R.id.pause);
        ffwd = (ImageView) view.findViewById(R.id.ffwd);
        next = (ImageView) view.findViewById(R.id.next);
        subtitle_cn = (ImageView) view.findViewById(R.id.subtitle_cn);
        subtitle_en = (ImageView) view.findViewById(R.id.subtitle_en);
        // setProgress and the seek listener convert between this 1000-step scale and milliseconds.
        progress.setMax(1000);
        AutoUtils.auto(view);
        addView(view);
        setListener();
    }

    private void setListener() {
        // Splits touches on the video into taps and vertical drags; returning true on DOWN is what
        // lets this listener receive the following MOVE and UP events.
        playView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //主要是分割点击事件和滑动事件
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressX = (int) event.getX();
                        pressY = (int) event.getY();
                        return true;
                    // The side is chosen by where the finger went down, not where it is now, so a
                    // drag that crosses the middle keeps adjusting the same setting.
                    case MotionEvent.ACTION_MOVE:
                        //      左半边是亮度，右半边是音量
                        if (pressX < getMeasuredWidth() / 2) {
                            // Each 50 px of vertical travel is one step, and pressY is reset after
                            // each step so the next one is measured from there; an upward drag of
                            // 120 px on the left raises brightness two steps, 2/15.
                            if (event.getY() - pressY > 50) {
                                setLightness(-1);
                                pressY = (int) event.getY();
                            } else if (event.getY() - pressY < -50) {
                                setLightness(1);
                                pressY = (int) event.getY();
                            }
                        } else {
                            if (event.getY() - pressY > 50) {
                                setAudio(-1);
                                pressY = (int) event.getY();
                            } else if (event.getY() - pressY < -50) {
                                setAudio(1);
                                pressY = (int) event.getY();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A press that moved less than 20 px in both directions counts as a tap
                        // and toggles the overlay.
                        if (Math.abs(pressX - event.getX()) < 20 && Math.abs(pressY - event.getY()) < 20) {
                            if (isShowing) {
                                hide();
                            } else {
                                show();
                            }
                        }
                        // The external listener checks only horizontal movement under 10 px, so a
                        // vertical drag can also reach it. Control then falls through to default,
                        // so UP returns false.
                        if (Math.abs(pressX - event.getX()) < 10) {
                            if (clickListener != null) {
                                clickListener.onClick(MyExoVideoView.this);
                            }
                        }
                    default:
                        return false;
                }
            }

        });
        // Keeps the overlay up while a finger is on the control bar and restarts the 3 s countdown
        // on release; every event is consumed.
        video_controller.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        show(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        show(3000);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        hide();
                        break;
                }
                return true;
            }
        });
        // Same hold-and-countdown handling for the title bar.
        video_title.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        show(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        show(3000);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        hide();
                        break;
                }
                return true;
            }
        });
        pause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                show(3000);
            }
        });
        rew.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rewind needs more than 10 s played, a fixed threshold independent of
                // controllTime; at 25 s with the default step it seeks to 15 s, at 8 s it does
                // nothing.
                if (getCurrentPosition() > 10 * 1000) {
                    seekTo(getCurrentPosition() - controllTime);
                }
                show(3000);
            }
        });
        ffwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Fast forward needs more than 10 s left: on a 60 s clip at 45 s it seeks to 55 s,
                // at 52 s it does nothing.
                if (getDuration() - getCurrentPosition() > 10 * 1000) {
                    seekTo(getCurrentPosition() + controllTime);
                }

                show(3000);
            }
        });
        progress.setOnSeekBarChangeListener(mSeekListener);
        subtitle_cn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chinese and English display are exclusive: toggling Chinese always switches
                // English off.
                isShowingCn = !isShowingCn;
                isShowingEn = false;
                if (!isShowingCn) {
                    subtitle.setText("");
                    ToastUtils.show(getContext(), "隐藏中文字幕");
                } else {
                    ToastUtils.show(getContext(), "显示中文字幕");
                }
            }
        });
        subtitle_en.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling English switches Chinese off and swaps the button icon to match.
                isShowingCn = false;
                isShowingEn = !isShowingEn;
                show(3000);
                if (!isShowingEn) {
                    subtitle.setText("");
                    subtitle.setVisibility(GONE);
                    ToastUtils.show(getContext(), "隐藏英文字幕");
                    MyBitmapUtils.display(subtitle_en, R.mipmap.subtitle_en1);
                } else {
                    ToastUtils.show(getContext(), "显示英文字幕");
                    MyBitmapUtils.display(subtitle_en, R.mipmap.subtitle_en1_selected);
                }
            }
        });
        pause_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets playWhenReady directly rather than through start(), so resuming here skips
                // the network check. The trailing show() runs showController when the overlay is
                // hidden, which makes this button visible again if canShowPauseButton is set.
                if (player.getPlayWhenReady()) {
                    MyBitmapUtils.display(pause_button, R.mipmap.video_play);
                    player.setPlayWhenReady(false);
                } else {
                    MyBitmapUtils.display(pause_button, R.mipmap.video_pause);
                    player.setPlayWhenReady(true);
                    if (!isShowing) {
                        pause_button.setVisibility(GONE);
                    } else {
                        show();
                    }
                }
                show();
            }
        });
        // Shadow click hides the overlay and forwards to the listener given to setOnClickListener.
        shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (clickListener != null) {
                    clickListener.onClick(MyExoVideoView.this);
                }
            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int getAudioSessionId() {
        // Required by MediaPlayerControl; forwarded to the player.
        return player.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {

        // Range 0 to 100; setProgress multiplies it by 10 for the 1000-step bar.
        return player.getBufferedPercentage();
    }

    /**
     * Returns the first group whose first and last line times enclose the current position,
     * inclusive at both ends; groups with no lines are skipped, and null comes back when nothing
     * matches or the English file has not loaded.
     */
    public ContentSelectBean getCurrentContent(){

        for (int i = 0; contents!=null && i < contents.size(); i++) {
            ContentSelectBean bean=contents.get(i);
            if(bean.getContents()==null || bean.getContents().size()==0){
                continue;
            }
            if(getCurrentPosition()<=bean.getContents().get(bean.getContents().size()-1).getTime() && getCurrentPosition()>=bean.getContents().get(0).getTime()){
                return bean;
            }
        }
        return null;
    }

    @Override
    public int getCurrentPosition() {
        // The player reports a long in ms; the int cast holds for positions up to about 24.8 days.
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
    }

    /**
     * Looks up the platform dimension status_bar_height by name and returns its pixel size, or -1
     * when no such resource id exists; setTitlePadding uses it as top padding.
     */
    protected int getStatusHight() {
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Fixed answers for MediaPlayerControl; the buttons in this view call seekTo without
     * consulting them.
     */
    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    /**
     * 渐隐控制器
     */
    public void hide() {
        // Clears isShowing, so the next show() rebuilds the overlay; a pending fadeOut is left
        // queued.
        hideController();
        hideTitle();
        isShowing = false;
        dubbing.setVisibility(GONE);
    }

    /**
     * 渐隐视频控制栏
     */
    public void hideController() {
        video_controller.setVisibility(GONE);
        // While paused, the centre button stays visible so playback can be resumed without opening
        // the overlay.
        if (isPlaying()) {
            pause_button.setVisibility(GONE);
        }
        isShowing = false;
    }

    /**
     * 不显示英文字幕控制按钮
     */
    public void hideEnSubtitleController() {
        subtitle_en.setVisibility(GONE);
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        progress_ll.setVisibility(GONE);
    }

    /**
     * 设置全屏显示
     */
    public void hideStatuBar() {
        // setSystemUiVisibility replaces the whole flag set, so any other system UI flags on root
        // are dropped.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    /**
     * 移除显示字幕的任务队列
     */
    public void hideSubtitle() {
        // showSubtitle or setOnPreparedListener starts the loop again.
        handler.removeCallbacks(showSubtitle);
    }

    /**
     * 渐隐视频名称标题栏
     */
    public void hideTitle() {

        video_title.setVisibility(GONE);
        // Hiding the title also hides the status bar, and showTitle brings it back, so the status
        // bar follows the overlay.
        hideStatuBar();
        isShowing = false;
        shadow.setVisibility(GONE);
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    public boolean isPlaying() {
        // Reports the play-when-ready request, so it is true while the player is still buffering
        // as well.
        return player.getPlayWhenReady();
    }

    public boolean isShowingEn() {
        return isShowingEn;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The runnables are removed before the player is released, because each of them reads the
        // player when it runs.
        handler.removeCallbacks(fadeOut);
        handler.removeCallbacks(showProgress);
        handler.removeCallbacks(showSubtitle);
        player.setPlayWhenReady(false);
        player.release();
        // Uses getContext(), which must be the same Context the constructor registered on.
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys step STREAM_MUSIC by one and are consumed; unlike setAudio, no range check
        // happens before the call. Other keys go to the default handling.
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // 当前音量
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Same pattern as the bars: shown while pressed, hidden sDefaultTimeout ms after release;
        // every event is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show(0); // show until hide is called
                break;
            case MotionEvent.ACTION_UP:
                show(sDefaultTimeout); // start timeout
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int msec) {
        // Milliseconds; rew and ffwd already keep the target inside the clip with their 10 s
        // checks.
        player.seekTo(msec);
    }

    /**
     * 设置调节亮度和音量时使用的activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Overwritten from AudioManager at the start of each setAudio call.
     */
    int currentVolume;
    /**
     * Touch origin for the video's gestures; pressY moves forward after each brightness or volume
     * step.
     */
    int pressX;
    int pressY;

    /**
     * flag is the step, +1 or -1, from the drag handler. Without an Activity nothing happens, and
     * a step that would leave 0..max is dropped. Example: level 7 of 15 plus one sets 8 and toasts
     * 53 %, since 8/15 = 0.533.
     */
    public void setAudio(int flag) {
        if (activity == null) {
            return;
        }
        AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // 当前音量
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 最大音量
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume += flag;
        if (currentVolume < 0 || currentVolume > maxVolume) {
            return;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
        ToastUtils.show(getContext(), "当前音量:" + (int) (currentVolume * 1.f / maxVolume * 100) + "%");
    }

    /**
     * Gates showController; when false, show() leaves the control bar hidden.
     */
    public void setCanShowController(boolean enable) {
        canShowController = enable;
    }

    /**
     * Gates the centre button in showController and in the pause after a later track change.
     */
    public void setCanShowPauseButton(boolean enable) {
        this.canShowPauseButton = enable;
    }

    /**
     * 控制是否可以显示title
     */
    public void setCanShowTitle(boolean enable) {
        // Gates showTitle, which also brings back the status bar and the dubbing button.
        canShowTitle = enable;
    }

    /**
     * 设置中文字幕资源路径
     */
    public void setCnSubtitle(String uri) {
        // Chinese lines come from the bundled cn.lrc asset; the Chinese button appears only when
        // the asset yields at least one line.
        lrcs_cn = LrcParse.parseAssets(getContext(), "cn.lrc");
        if (lrcs_cn != null && lrcs_cn.size() != 0) {
            subtitle_cn.setVisibility(VISIBLE);
        }
        // The file at uri is also downloaded under an MD5-of-URI .lrc name; the success callback
        // leaves lrcs_cn as loaded from the asset.
        MyHttpUtils.downloadLrcFile(getContext(), uri, MD5Utils.getMD5(uri) + ".lrc", "正在下载字幕", new OnRequestListener<File>() {
            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(getContext(), error, getContext().getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(File file) {
            }
        });
    }

    /**
     * Step in ms for rew and ffwd; default 10000.
     */
    public void setControllTime(int millis) {
        controllTime = millis;
    }

    /**
     * 设置英文字幕资源路径
     */
    public void setEnSubtitle(String uri, String subtitle_name) {
        // Saved under an MD5-of-URI file name; on success the file is parsed on the callback,
        // replacing any earlier English lines.
        MyHttpUtils.downloadLrcFile(getContext(), uri, MD5Utils.getMD5(uri) + ".lrc", "正在下载字幕", new OnRequestListener<File>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                ToastUtils.show(getContext(), "获取英文字幕文件失败!");
            }

            @Override
            public void onSuccess(File file) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    lrcs_en = LrcParse.parse(inputStream);
                    LogUtils.e("显示英文字幕");
                    // Derived from the new lines, so getCurrentContent sees the new groups once
                    // this runs.
                    contents = LrcParse.parseToContent(lrcs_en);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Toggles between landscape filling the display plus 60 px of height and portrait at 16:9 of
     * the current width; the flag flips after either branch.
     */
    public void setFullScreen(Activity activity) {
        if (!isFullScreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
//			播放界面
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = widthPixels;
            params.height = heightPixels + 60;
            setLayoutParams(params);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//			播放界面
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = widthPixels;
            // 16:9 height from width: a 1080 px wide display gives 1080*1080/1920 = 607 px after
            // integer division.
            params.height = 1080 * widthPixels / 1920;
            String heightLog = "height:" + params.height;
            setLayoutParams(params);
        }


        isFullScreen = !isFullScreen;
    }

    /**
     * Sets English display without touching the Chinese flag; turning it off also clears and hides
     * the current line.
     */
    public void setIsShowEn(boolean isShowEn) {
        this.isShowingEn = isShowEn;
        if (isShowEn) {
            MyBitmapUtils.display(subtitle_en, R.mipmap.subtitle_en1_selected);
        } else {
            MyBitmapUtils.display(subtitle_en, R.mipmap.subtitle_en1);
            subtitle.setText("");
            subtitle.setVisibility(GONE);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Copies the new width and height onto the inflated root so it resizes with this view;
        // setFullScreen depends on this.
        super.setLayoutParams(params);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params.width, params.height);
        root.setLayoutParams(layoutParams);
    }

    /**
     * Each step of f moves window brightness by 1/15, clamped to 0..1, on the Activity's window
     * only. A window without an override reports -1, so the first step in either direction lands
     * below 0 and is clamped to 0.
     */
    public void setLightness(float f) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = lp.screenBrightness + f / 15;
        if (lp.screenBrightness > 1.f) {
            lp.screenBrightness = 1.f;
        } else if (lp.screenBrightness < 0) {
            lp.screenBrightness = 0.f;
        }
        ToastUtils.show(getContext(), "当前亮度:" + (int) (lp.screenBrightness * 100) + "%");
        activity.getWindow().setAttributes(lp);
    }

    //是否显示阴影
    private boolean needShadow = true;

    /**
     * Read by showController; when false the shadow stays hidden and its click handler is
     * unreachable.
     */
    public void setNeedShadow(boolean needShadow) {
        this.needShadow = needShadow;
    }

    /**
     * Back icon and video name share one listener.
     */
    public void setOnBackClick(OnClickListener listener) {
        back.setOnClickListener(listener);
        video_name.setOnClickListener(listener);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Stored rather than handed to View, so it fires from video taps and shadow clicks instead
        // of this view's own click handling.
        clickListener = l;
    }

    public void setOnDubbingClick(OnClickListener listener) {
        dubbing.setOnClickListener(listener);
    }

    /**
     * The listener is not attached to the player: this requests playback, starts the subtitle loop
     * and calls it at once with a null MediaPlayer.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        //      进度计时
        player.setPlayWhenReady(true);
        handler.post(showSubtitle);
        l.onPrepared(null);
    }

    /**
     * 设置title视图的padding
     *
     * @param needStatuBar 是否需要状态栏
     */
    public void setTitlePadding(boolean needStatuBar) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) video_title.getLayoutParams();
        if (needStatuBar) {
            // Top padding of the status bar height keeps the title clear of the status bar when
            // that is drawn over it.
            video_title.setPadding(0, getStatusHight(), 0, 0);
        } else {
            video_title.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 设置视频名称
     *
     * @param text
     */
    public void setVideoName(String text) {
        video_name.setText(text);
    }


    /**
     * 设置视频资源路径
     *
     * @param uri
     */
    public void setVideoURI(Uri uri) {
        // Stores the URI for the receiver, prepares the player with a source from ExoUtil and adds
        // a new listener; every call, including each reconnect from the receiver, adds one more
        // listener.
        this.uri = uri;
        player.prepare(ExoUtil.getMediaSource(getContext(), uri));
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // The first track change after construction leaves playback alone; later ones
                // pause and show the play button. isFirst is a field, so all listeners added by
                // setVideoURI share it.
                if(!isFirst) {
                    pause();
                    MyBitmapUtils.display(pause_button, R.mipmap.video_play);
                    if (canShowPauseButton) {
                        pause_button.setVisibility(VISIBLE);
                    }
                }
                isFirst=false;
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    // Only the first idle after being ready records the position, so repeated idle
                    // callbacks keep the original stop point for the receiver.
                    case ExoPlayer.STATE_IDLE://停止状态
                        //未连上
                        if (!STATE_STOPPED) {
                            stopedPosition = getCurrentPosition();
                            LogUtils.e("stopedPosition:" + stopedPosition);
                            STATE_STOPPED = true;
                        }

                        break;
                    case ExoPlayer.STATE_BUFFERING://缓冲
                        // 开始从其他状态转向缓冲
                        break;
                    // Ready clears the stopped flag, so a later network change calls start instead
                    // of preparing again.
                    case ExoPlayer.STATE_READY://连上
                        // 装载完成
                        STATE_STOPPED = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                error.printStackTrace();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }
        });
    }

    /**
     * Shorthand for the default 3 s timeout.
     */
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * 渐显视频控制栏
     */
    public void showController() {
        // isShowing becomes true only when a bar is actually shown; with both title and controller
        // disabled it stays false and each tap calls show again.
        if (canShowController) {
            video_controller.setVisibility(VISIBLE);
            isShowing = true;
            if (canShowPauseButton) {
                pause_button.setVisibility(VISIBLE);
            }
            if (needShadow) {
                shadow.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 显示英文字幕控制按钮
     */
    public void showEnSubtitleController() {
        subtitle_en.setVisibility(VISIBLE);
    }

    /**
     * 显示状态栏
     */
    public void showStatuBar() {
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * 加入显示字幕的任务队列
     */
    public void showSubtitle() {
        // Posting twice still gives one loop, since the runnable removes its own pending copy
        // before reposting.
        handler.post(showSubtitle);
    }

    /**
     * 渐显视频名称标题栏
     */
    public void showTitle() {
        if (canShowTitle) {
            video_title.setVisibility(VISIBLE);
            isShowing = true;
            showStatuBar();
            dubbing.setVisibility(VISIBLE);
        }
    }

    @Override
    public void start() {
        // With no network, only a toast appears and playback is not requested.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.network_error));
        } else {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * When hidden, shows both bars and refreshes progress once; the progress loop is posted on
     * every call. A timeout of 0 schedules no fadeOut but also leaves any pending one in place.
     */
    public void show(int timeout) {
        if (!isShowing) {
            showTitle();
            showController();
            setProgress();
            if (pause != null) {
                pause.requestFocus();
            }
        }
        // First tick goes through View.post; later ticks go through handler.
        post(showProgress);
        if (timeout != 0) {
            handler.removeCallbacks(fadeOut);
            handler.postDelayed(fadeOut, timeout);
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the overlay up for the whole drag; onStopTrackingTouch
            // replaces it with the default.
            show(3600000);
            dragging = true;
            // dragging also makes setProgress return early, so the bar is not moved under the
            // finger.
            removeCallbacks(showProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Maps thousandths back to ms in long arithmetic: position 250 on a 120,000 ms clip
            // gives 30,000 ms. The player seeks on each change during the drag, not only on
            // release.
            long newposition = (long) getDuration() * progress / 1000;
            seekTo((int) newposition);
            if (time_current != null) {
                time_current.setText(stringForTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            setProgress();
            show(sDefaultTimeout);
            post(showProgress);
        }
    };

    private String stringForTime(int timeMs) {
        // Example: 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s, shown as 1:02:05; 65,000 ms
        // shows as 01:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to this buffer, so without clearing it each result would include every
        // earlier one.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }

    }

    /**
     * Returns 0 without touching the bar while dragging, so a seek in progress is not overwritten.
     */
    private int setProgress() {

        if (video_controller == null || dragging) {
            return 0;
        }
        int position = getCurrentPosition();
        int duration = getDuration();
        if (progress != null) {
            // Zero or negative duration skips the main bar, avoiding a division by zero. A 40 min
            // clip is 2,400,000 ms, and times 1000 passes int range, hence the long; 30,000 of
            // 120,000 ms reads 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progress.setProgress((int) pos);
            }
            int percent = getBufferPercentage();
            // Buffered percent times 10 matches the 1000 scale: 40 % gives 400.
            progress.setSecondaryProgress(percent * 10);
        }

        if (time != null) {
            time.setText(stringForTime(duration));
        }
        if (time_current != null) {
            time_current.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * Enables or disables the seek bar, so dragging it is off while disabled.
     */
    public void canTouchProgress(boolean isTouch) {
        if (isTouch) {
            progress.setEnabled(true);
        } else {
            progress.setEnabled(false);
        }
    }

    /**
     * Cleared by the first onTracksChanged from any listener.
     */
    private boolean isFirst = true;

    public VideoView getVideoView() {
        return null;
    }

    /**
     * Handles connectivity broadcasts in three cases: no network records whether playback was
     * requested; a non-Wi-Fi connection with needAlertWifi pauses and asks for confirmation; any
     * other connection resumes directly.
     */
    class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, context.getResources().getString(R.string.network_error));
                    // whenStoppedIsPlaying is only updated here, so both resume paths use the
                    // state at the last drop.
                    whenStoppedIsPlaying = isPlaying();
                } else if (!NetworkUtils.isWifiConnected(context) && needAlertWifi) {
                    //显示不是wifi连接的dialog
                    CustomAlertDialog dialog = new CustomAlertDialog(getContext());
                    dialog.setTitleText(context.getResources().getString(R.string.no_wifi));
                    dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the player went idle, the source is prepared again and sought
                            // to the saved position; otherwise a plain start is enough, unless the
                            // app is in the background.
                            if (STATE_STOPPED) {
                                LogUtils.e("断开网络后重连");
                                setVideoURI(uri);
                                seekTo((int) stopedPosition);
                                /** 状态为停止时pause() 不会有作用，
                                 *用handler延迟处理
                                 *
                                 */
                                pause();
                                //由于setVideoURI 写在handler外面，所以再次播放可以创建对象
                                if (whenStoppedIsPlaying) {
                                    // The 500 ms delay gives the new source time before the pause
                                    // button is clicked, whose listener sets playWhenReady true
                                    // and refreshes its icon; it clicks only if playback is still
                                    // not requested.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isPlaying()) {
                                                pause_button.callOnClick();
                                            }
                                        }
                                    }, 500);
                                }
                                STATE_STOPPED = false;
                            } else if (!MyApplication.isAppIsInBackground(context)) {//否则状态为播放
                                start();
                            }
                            dialog.dismiss();
                        }
                    });
                    // Playback stays paused while the dialog is up; only its confirm listener
                    // resumes it.
                    pause();
                    dialog.show();
                } else {
                    // Wi-Fi, or mobile data with the alert off: the same restore as the confirm
                    // path but without a dialog, pausing when playback was not requested before
                    // the drop.
                    if (STATE_STOPPED) {
                        setVideoURI(uri);
                        seekTo((int) stopedPosition);
                        LogUtils.e("isPlaying():" + whenStoppedIsPlaying);
                        if (whenStoppedIsPlaying) {
                            //由于setVideoURI 写在handler外面，所以再次播放可以创建对象
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPlaying()) {
                                        pause_button.callOnClick();
                                    }
                                }
                            }, 500);
                        } else {
                            pause();
                        }
                        STATE_STOPPED = false;
                    } else if (!MyApplication.isAppIsInBackground(context)) {
                        start();
                    }
                }
            }

        }
    }
}
