/*
 * Wraps an ExoPlayer in a video widget with two inflated layouts, a small window and a full-screen
 * window, whose title, controller, seek bar, pause button and subtitle views mirror each other and
 * are mostly updated together. show and hide toggle the chrome of both layouts and queue the
 * fadeOut runnable on the shared handler. The showProgress runnable refreshes the bars and time
 * labels once per second, and showSubtitle polls the parsed English LRC lines against the playback
 * position. Drags on the video area change brightness or volume, and a tap toggles the chrome. A
 * connectivity receiver is registered in the constructor and unregistered on detach; it pauses
 * playback, warns about mobile data, and after a connection error prepares the source again and
 * seeks back.
 */
package com.zendabex.student.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.google.android.exoplayer2.source.MediaSource;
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
import com.zendabex.student.utils.Constants;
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
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Implements MediaController.MediaPlayerControl by passing each call to the ExoPlayer. isPlaying
 * reports the play-when-ready flag rather than whether frames are rendering, so it is also true
 * while buffering.
 */
public class ChapterVideoView extends FrameLayout implements MediaController.MediaPlayerControl{
    ViewGroup root;
    /**
     * Each small-window view below has a full_ twin in the full-screen layout, and most show and
     * hide calls set both, so switching windows keeps them in step.
     */
    ViewGroup small_window,full_window;
    PlayerView playView;
    View shadow,full_shadow;
    ViewGroup full_progress_ll;
    ViewGroup video_controller,full_video_controller;
    ImageView pause_button,full_pause_button;
    ImageView playvideo;
    ViewGroup video_title,full_video_title;
    ViewGroup back_wrap;
    ImageView back,full_back;
    TextView video_name,full_video_name;
    TextView subtitle,full_subtitle;
    TextView time_current,full_time_current;
    TextView time,full_time;
    SeekBar progress,full_progress;
    ImageView fullscreen;
    ImageView subtitle_en,full_subtitle_en;
    ImageView dubbing;
    Handler handler = new Handler();
    /**
     * True while the title or controller chrome is visible. show only rebuilds the chrome when
     * this is false, and hideController, hideTitle and hide clear it.
     */
    public boolean isShowing;
    int controllTime = 10000;
    boolean canShowTitle = true;
    boolean canShowController = true;
    public final int sDefaultTimeout = 3000;
    /**
     * Set while the user drags a seek bar. While it is set, setProgress returns early and
     * showProgress stops rescheduling, so the thumb is not pulled back under the finger.
     */
    boolean dragging;
    /**
     * Created once in initView and released in onDetachedFromWindow; every playback control in
     * this view goes through it.
     */
    SimpleExoPlayer player;
    private boolean needShadow = true;
    boolean canShowPauseButton = true;
    OnProgressStatusChange onProgressStatusChange;
    Activity activity;
    /**
     * English subtitle lines parsed from an LRC file. It stays null until setEnSubtitle has parsed
     * one, and showSubtitle treats null as a failed download.
     */
    private List<LRC> lrcs_en;
    /**
     * Line groups built from lrcs_en by LrcParse.parseToContent; getCurrentContent searches them
     * by time range.
     */
    private ArrayList<ContentSelectBean> contents;
    private boolean isShowingCn;
    /**
     * Whether English subtitles are switched on. Both subtitle buttons and setIsShowEn toggle it,
     * and showSubtitle clears it when no lines are available.
     */
    private boolean isShowingEn;
    /**
     * Which layout is visible; showSubtitle uses it to pick which subtitle TextView to write.
     */
    boolean isShowFull;
    private OnPlayerStartAndPauseListener onPlayerStartAndPauseListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private View.OnClickListener onFullPauseClick;
    CustomAlertDialog dialog;
    /**
     * Makes the prepared callback fire only on the first onTracksChanged after construction. It is
     * never reset, so a later setVideoURI does not fire the callback again.
     */
    private boolean isFirst=true;
    private int errorPosition;
    /**
     * Buffer shared with mFormatter by stringForTime; it is cleared before each format so the
     * result holds only the new text.
     */
    StringBuilder mFormatBuilder=new StringBuilder();
    Formatter mFormatter=new Formatter(mFormatBuilder, Locale.getDefault());
    private ViewGroup progress_ll;
    /**
     * Set when the player reports an error whose cause message starts with "Unable to connect to".
     * The network receiver then prepares the source again instead of only resuming.
     */
    boolean STATE_STOPPED;
    /**
     * Last source passed to setVideoURI, kept so the network receiver can prepare it again after a
     * connection error.
     */
    private Uri uri;
    /**
     * Stored by the overridden setOnClickListener instead of being handed to FrameLayout. The tap
     * path of the player touch listener and both shadow clicks invoke it.
     */
    View.OnClickListener clickListener;
    int currentVolume;
    NetBroadcastReceiver receiver;
    /**
     * When true, regaining a connection that is not Wi-Fi pauses playback and asks for
     * confirmation before resuming.
     */
    public boolean needAlertWifi=true;
    /**
     * Playback position captured when the connection error was reported, used to seek back after
     * the source is prepared again.
     */
    long stopedPosition;

    /**
     * Called with true from showController and false from hideController. Nothing is called when
     * canShowController blocks showController.
     */
    public interface OnProgressStatusChange{
        void statusChange(boolean isShow);
    }

    public void setOnProgressStatusChange(OnProgressStatusChange onProgressStatusChange) {
        this.onProgressStatusChange = onProgressStatusChange;
    }

    /**
     * Called with true only after start has actually set play-when-ready, and with false after
     * every pause. A start refused for lack of network calls nothing.
     */
    public interface OnPlayerStartAndPauseListener{
        void onStageChange(boolean isStart);
    }



    /**
     * Puts one listener on the back icons, the small back wrapper and both video name labels, so
     * tapping any of them in either layout triggers it.
     */
    public void setOnBackClick(OnClickListener onBackClick) {
        back_wrap.setOnClickListener(onBackClick);
        back.setOnClickListener(onBackClick);
        full_back.setOnClickListener(onBackClick);
        video_name.setOnClickListener(onBackClick);
        full_video_name.setOnClickListener(onBackClick);
    }



    /**
     * Only the small layout has a fullscreen button; switching layouts is done separately through
     * showFullWindow and showSmallWindow.
     */
    public void setFullscreenOnClick(OnClickListener fullscreenOnClick) {
        fullscreen.setOnClickListener(fullscreenOnClick);
    }



    /**
     * Applies at once to the small shadow and is checked again in showController; the full-screen
     * shadow ignores this flag.
     */
    public void setNeedShadow(boolean needShadow) {
        this.needShadow = needShadow;
        if (needShadow)
            shadow.setVisibility(VISIBLE);
        else
            shadow.setVisibility(GONE);
    }

    /**
     * Read only in showController, where false keeps the pause buttons from being made visible.
     * Other paths, such as the runnable in setVideoURI, still show them.
     */
    public void setCanShowPauseButton(boolean canShowPauseButton) {
        this.canShowPauseButton = canShowPauseButton;
    }

    /**
     * When false, showController returns at once, so show() brings up only the title and the
     * progress listener is never called.
     */
    public void setCanShowController(boolean canShowController) {
        this.canShowController = canShowController;
    }

    public void setControllTime(int controllTime) {
        this.controllTime = controllTime;
    }

    /**
     * When false, showTitle does nothing, so the title bar, the status bar and the dubbing button
     * are not shown by show().
     */
    public void setCanShowTitle(boolean canShowTitle) {
        this.canShowTitle = canShowTitle;
    }

    /**
     * Builds the view tree before registering, so the receiver's callbacks find initialized views.
     * The receiver is registered on the given context; onDetachedFromWindow unregisters it through
     * getContext(), which returns that same context.
     */
    public ChapterVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetBroadcastReceiver();
        context.registerReceiver(receiver, filter);
    }




    /**
     * Inflates ui_chapter_video without a parent and looks up the views of both layouts. It then
     * creates the player, attaches it to the PlayerView, and adds the inflated tree as this view's
     * child.
     */
    private void initView() {
        View inflate = View.inflate(getContext(), R.layout.ui_chapter_video, null);
        small_window = inflate.findViewById(R.id.small_window);
        full_window = inflate.findViewById(R.id.full_window);
        playView = inflate.findViewById(R.id.playerView);
        shadow = inflate.findViewById(R.id.shadow);
        progress_ll = inflate.findViewById(R.id.progress_ll);
        root = inflate.findViewById(R.id.root);
        pause_button = inflate.findViewById(R.id.pause_button);
        playvideo = inflate.findViewById(R.id.playvideo);
        video_title = inflate.findViewById(R.id.video_title);
        back_wrap = inflate.findViewById(R.id.back_wrap);
        back = inflate.findViewById(R.id.back);
        video_name = inflate.findViewById(R.id.video_name);
        subtitle = inflate.findViewById(R.id.subtitle);
        video_controller = inflate.findViewById(R.id.video_controller);
        time_current = inflate.findViewById(R.id.time_current);
        time = inflate.findViewById(R.id.time);
        progress = inflate.findViewById(R.id.progress);
        fullscreen = inflate.findViewById(R.id.fullscreen);
        subtitle_en = inflate.findViewById(R.id.subtitle_en);
        // A range of 1000 lets setProgress and onProgressChanged work in thousandths of the
        // duration; for example, 250 on a 120000 ms clip means 30000 ms.
        progress.setMax(1000);
        player = ExoUtil.getSimpleExoPlayer(getContext());
        playView.setPlayer(player);

        //关掉出控制器上面的一些按钮如play.stop等  这都需要自己去实现
        playView.setUseController(false);
        full_shadow = inflate.findViewById(R.id.full_shadow);

        full_progress_ll = inflate.findViewById(R.id.full_progress_ll);
        full_video_controller = inflate.findViewById(R.id.full_video_controller);
        full_pause_button = inflate.findViewById(R.id.full_pause_button);
        full_video_title = inflate.findViewById(R.id.full_video_title);
        full_back = inflate.findViewById(R.id.full_back);
        full_video_name = inflate.findViewById(R.id.full_video_name);
        full_subtitle = inflate.findViewById(R.id.full_subtitle);
        full_time_current = inflate.findViewById(R.id.full_time_current);
        full_time = inflate.findViewById(R.id.full_time);
        full_progress = inflate.findViewById(R.id.full_progress);
        full_subtitle_en = inflate.findViewById(R.id.full_subtitle_en);
        dubbing = inflate.findViewById(R.id.dubbing);
        full_progress.setMax(1000);
        // Pads the full-screen title down by the status bar height from the start.
        setTitlePadding(true);
        // Scales the inflated views with the autolayout library before they are added.
        AutoUtils.auto(inflate);
        addView(inflate);
        // Listeners are attached only after every view has been looked up, because they reference
        // both layouts.
        setListener();
        // The player's state callbacks drive the prepared notification, the rewind at the end of
        // playback, and the recording of connection errors.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                //如果是第一次准备，也就是仅仅准备了，并未真正开始播放。
                if(isFirst){
                    // The first track change is reported as the prepared event. The MediaPlayer
                    // argument is null because no MediaPlayer exists here.
                    isFirst=false;
                    if(onPreparedListener!=null)
                        onPreparedListener.onPrepared(null);
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                LogUtils.e("playWhenReady："+playWhenReady+"        playbackState:"+playbackState);
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        LogUtils.e("STATE_IDLE");
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        LogUtils.e("STATE_BUFFERING");
                        break;
                    case ExoPlayer.STATE_READY:
                        LogUtils.e("STATE_READY");
                        break;
                    case ExoPlayer.STATE_ENDED:
                        LogUtils.e("STATE_ENDED");
                        // At the end of playback the position is rewound to 0 and paused. Playback
                        // therefore does not loop, and pause swaps the icons to play, ready to
                        // replay from the start.
                        seekTo(0);
                        pause();
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                error.printStackTrace();
                // Only connection failures are remembered; the saved position and STATE_STOPPED
                // let the network receiver rebuild the source and continue. Other errors are only
                // printed.
                if (error!=null && error.getCause()!=null && error.getCause().getMessage()!=null) {
                    if (error.getCause().getMessage().startsWith("Unable to connect to")) {
                        stopedPosition=player.getCurrentPosition();
                        STATE_STOPPED = true;
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    //设置一些监听器 父类的显示和隐藏ui
    private void setListener() {
        // Follows one gesture from its down point. Vertical drags on the left half change window
        // brightness and on the right half change volume. A release near the down point toggles
        // the chrome.
        playView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        px = (int) event.getX();
                        py = (int) event.getY();
                        // Returning true on down is needed to receive the later move and up events
                        // of the gesture.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The side is chosen by the down x, not the current x, so a drag that
                        // crosses the middle keeps adjusting the same setting.
                        if(px<getMeasuredWidth()/2){
                            // Each 50 px of vertical travel gives one step and resets py. For
                            // example, dragging down 120 px on the left gives two brightness steps
                            // of -1/15 and leaves about 20 px pending.
                            if(event.getY()-py>50){
                                py=(int) event.getY();
                                setLightness(-1);
                            }else if(event.getY()-py<-50){
                                py=(int) event.getY();
                                setLightness(1);
                            }
                        }else{
                            if(event.getY()-py>50){
                                py=(int) event.getY();
                                setAudio(-1);
                            }else if(event.getY()-py<-50){
                                py=(int) event.getY();
                                setAudio(1);
                            }
                        }

                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap is a release within 20 px of the down point on both axes. Because
                        // py moves with each step, after a drag the y test compares against the
                        // last step, not the original press.
                        if(Math.abs(px-event.getX())<20 && Math.abs(py-event.getY())<20){
                            if (isShowing) {
                                hide();
                            } else {
                                show();
                            }
                        }
                        // Separately, a release within 10 px horizontally forwards a click to the
                        // stored listener. Only x is checked, so this also happens after a purely
                        // vertical drag.
                        if(Math.abs(px-event.getX())<10){
                            if(clickListener!=null)
                                clickListener.onClick(ChapterVideoView.this);
                        }
                        break;

                }
                // Up and any other events end here; returning false lets them continue to other
                // handlers.
                return false;
            }
        });
        // Touches on the controller bar keep the chrome up while held, restart the 3 s timeout on
        // release and hide it on cancel. Returning true keeps the touch from falling through to
        // the views below.
        video_controller.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        show(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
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
        // Full-screen counterpart of the controller listener. The full-screen title bar gets no
        // such listener.
        full_video_controller.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        show(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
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
        video_title.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        show(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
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
        // Both seek bars share one listener, so the dragging flag and the seek logic apply to
        // whichever bar is touched.
        progress.setOnSeekBarChangeListener(mSeekListener);
        full_progress.setOnSeekBarChangeListener(mSeekListener);
        // Toggles English subtitles. Turning them off clears and hides both subtitle views and
        // swaps both buttons to the off icon. Turning them on only swaps the icons; text appears
        // on the next showSubtitle tick, which keeps running once setVideoURI has started it.
        subtitle_en.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowingCn=false;
                isShowingEn=!isShowingEn;
                show(3000);
                if(!isShowingEn){
                    full_subtitle.setText("");
                    full_subtitle.setVisibility(GONE);
                    subtitle.setText("");
                    subtitle.setVisibility(GONE);
                    ToastUtils.show(getContext(), "隐藏英文字幕");
                    MyBitmapUtils.display(subtitle_en, R.mipmap.chapter_subtitle);
                    MyBitmapUtils.display(full_subtitle_en, R.mipmap.subtitle_en1);
                }else{
                    ToastUtils.show(getContext(), "显示英文字幕");
                    MyBitmapUtils.display(subtitle_en, R.mipmap.chapter_subtitle_1);
                    MyBitmapUtils.display(full_subtitle_en, R.mipmap.subtitle_en1_selected);
                }
            }
        });
        // Full-screen button with the same effect, so both buttons stay in sync through the shared
        // flag and icons.
        full_subtitle_en.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowingCn=false;
                isShowingEn=!isShowingEn;
                show(3000);
                if(!isShowingEn){
                    full_subtitle.setText("");
                    full_subtitle.setVisibility(GONE);
                    subtitle.setText("");
                    subtitle.setVisibility(GONE);
                    ToastUtils.show(getContext(), "隐藏英文字幕");
                    MyBitmapUtils.display(subtitle_en, R.mipmap.chapter_subtitle);
                    MyBitmapUtils.display(full_subtitle_en, R.mipmap.subtitle_en1);
                }else{
                    ToastUtils.show(getContext(), "显示英文字幕");
                    MyBitmapUtils.display(subtitle_en, R.mipmap.chapter_subtitle_1);
                    MyBitmapUtils.display(full_subtitle_en, R.mipmap.subtitle_en1_selected);
                }
            }
        });
        // Toggles by play-when-ready. On start the pause buttons are hidden if the chrome is down,
        // but the final show() rebuilds the chrome and makes them visible again unless
        // canShowController is false.
        pause_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.getPlayWhenReady()) {
                    pause();
                } else {
                    start();
                    if(!isShowing){
                        pause_button.setVisibility(GONE);
                        full_pause_button.setVisibility(GONE);
                    }else{
                        show();
                    }
                    // Restarts the subtitle poll when resuming with English on, since hideSubtitle
                    // may have stopped it.
                    if(isShowingEn)
                        showSubtitle();
                }
                show();
            }
        });
        // Works like the small pause button, but notifies onFullPauseClick first and does not
        // restart the subtitle poll.
        full_pause_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFullPauseClick!=null)
                    onFullPauseClick.onClick(v);
                if (player.getPlayWhenReady()) {
                    pause();
                } else {
                    start();
                    if(!isShowing){
                        pause_button.setVisibility(GONE);
                        full_pause_button.setVisibility(GONE);
                    }else{
                        show();
                    }
                }
                show();
            }
        });
        // Large play icon: notifies onFullPauseClick like the full-screen button and restarts the
        // subtitle poll like the small one.
        playvideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFullPauseClick!=null)
                    onFullPauseClick.onClick(v);
                if (player.getPlayWhenReady()) {
                    pause();
                } else {
                    start();
                    if(!isShowing){
                        pause_button.setVisibility(GONE);
                        full_pause_button.setVisibility(GONE);
                    }else{
                        show();
                    }
                    if(isShowingEn)
                        showSubtitle();
                }
                show();
            }
        });
        // Tapping the dimming overlay hides the chrome and forwards a click to the stored
        // listener.
        shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if(clickListener!=null)
                    clickListener.onClick(ChapterVideoView.this);
            }
        });
        full_shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if(clickListener!=null)
                    clickListener.onClick(ChapterVideoView.this);
            }
        });

    }

    public VideoView getVideoView(){
        return null;
    }


    /**
     * Copies only the width and height onto the inner root so it resizes with this view; margins
     * and gravity are not carried over. root is always set here because initView runs in the
     * constructor.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        LayoutParams layoutParams = new LayoutParams(params.width, params.height);
        root.setLayoutParams(layoutParams);
    }
    /**
     * Only switches which layout is visible. The chrome state is unchanged, while the subtitle
     * target follows isShowFull.
     */
    public void showSmallWindow() {
        small_window.setVisibility(VISIBLE);
        full_window.setVisibility(GONE);
        isShowFull = false;
    }

    public void showFullWindow() {
        full_window.setVisibility(VISIBLE);
        small_window.setVisibility(GONE);
        isShowFull = true;
    }

    public boolean isFullScreen() {
        return isShowFull;
    }

    /**
     * Hides both controllers and titles together with the dubbing button; fadeOut runs this.
     */
    public void hide() {
        hideController();
        hideTitle();
        isShowing = false;
        dubbing.setVisibility(GONE);
    }

    public void showController() {
        if (canShowController == false)
            return;
        video_controller.setVisibility(VISIBLE);
        full_video_controller.setVisibility(VISIBLE);
        isShowing = true;
        if (canShowPauseButton) {
            pause_button.setVisibility(VISIBLE);
            full_pause_button.setVisibility(VISIBLE);
        }
        // The small shadow respects needShadow, but the full-screen shadow on the next line is
        // shown regardless.
        if (needShadow)
            shadow.setVisibility(VISIBLE);
        full_shadow.setVisibility(VISIBLE);
        if (onProgressStatusChange != null)
            onProgressStatusChange.statusChange(true);

    }

    public void hideController() {
        video_controller.setVisibility(GONE);
        full_video_controller.setVisibility(GONE);
        // Pause buttons stay visible while paused so the user can resume; they are hidden only
        // when play-when-ready is set.
        if (isPlaying()) {
            pause_button.setVisibility(GONE);
            full_pause_button.setVisibility(GONE);
        }
        isShowing = false;
        if (onProgressStatusChange != null)
            onProgressStatusChange.statusChange(false);
    }
    /**
     * Affects only the small-window subtitle button; the full-screen one is left as is.
     */
    public void showEnSubtitleController() {
        subtitle_en.setVisibility(VISIBLE);
    }
    public void hideEnSubtitleController() {
        subtitle_en.setVisibility(GONE);
    }

    /**
     * Hides both progress rows. Neither show nor showController makes them visible again.
     */
    public void hideProgress() {
        progress_ll.setVisibility(GONE);
        full_progress_ll.setVisibility(GONE);
    }


    /**
     * Also brings the status bar back and shows the dubbing button. isShowing is set here too, so
     * a title alone counts as showing.
     */
    public void showTitle() {
        if (canShowTitle == false)
            return;
        video_title.setVisibility(VISIBLE);
        full_video_title.setVisibility(VISIBLE);
        isShowing = true;
        showStatuBar();
        dubbing.setVisibility(VISIBLE);
    }

    /**
     * Also clears both shadows, so hide() removes the dim overlay even though hideController does
     * not.
     */
    public void hideTitle() {
        video_title.setVisibility(GONE);
        full_video_title.setVisibility(GONE);
        hideStatuBar();
        isShowing = false;
        shadow.setVisibility(GONE);
        full_shadow.setVisibility(GONE);
    }

    public void setVideoName(String name) {
        video_name.setText(name);
        full_video_name.setText(name);
    }

    /**
     * Last touch coordinates for the player gesture. px stays at the down point while py moves
     * with each brightness or volume step.
     */
    int py;
    int px;



    //显示控制ui 包括播放暂停按钮 快进时间 标题栏 并且在几秒后隐藏他们 参数为0代表不隐藏
    public void show() {
        show(3000);
    }

    /**
     * Builds the chrome only when it is hidden, but always posts a progress refresh so the bars
     * update at once. A nonzero timeout replaces any pending fadeOut; for example, show() at 0 s
     * and again at 2 s hides at 5 s.
     */
    public void show(final int timeout) {
        if (!isShowing) {
            showTitle();
            showController();
            setProgress();
        }
        post(showProgress);
        if (timeout != 0) {
            handler.removeCallbacks(fadeOut);
            handler.postDelayed(fadeOut, timeout);
        }
    }
    /**
     * Replaces root's system UI flags with FULLSCREEN, hiding the status bar. showStatuBar
     * replaces them with LAYOUT_FULLSCREEN, which shows it again while content stays laid out
     * beneath it.
     */
    public void hideStatuBar(){
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    public void showStatuBar(){
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    //获取顶部状态栏的高度
    protected int getStatusHight(){
        // Stays -1 if the system status_bar_height dimension is not found.
        int result = -1;
        //获取状态栏高度的资源id
        int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }
    /**
     * Only the full-screen title is padded: true sets a top padding equal to the status bar
     * height, and false removes it.
     */
    public void setTitlePadding(boolean isScreenFull) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) video_title.getLayoutParams();
        if (isScreenFull) {
            full_video_title.setPadding(0, getStatusHight(), 0, 0);
        } else {
            full_video_title.setPadding(0, 0, 0, 0);
        }
    }


    //处理进度条更新和播放时间画面变化的Runnable
    Runnable showProgress = new Runnable() {
        // Reschedules itself only while the chrome is visible, playing and not being dragged. It
        // stops on its own when any of these ends, and show or onStopTrackingTouch start it again.
        public void run() {
            int pos = setProgress();
            handler.removeCallbacks(showProgress);
            if (!dragging && isShowing && isPlaying()) {
                // The delay lands the next tick on the next whole second of position; at 4300 ms
                // it waits 700 ms, so the seconds label changes right at the boundary.
                handler.postDelayed(showProgress, 1000 - (pos % 1000));
            }
        }
    };
    //将时间和进度条填入
    private int setProgress() {
        // Returns 0 while dragging, so the user's thumb is not overwritten and showProgress still
        // gets a usable value.
        if (video_controller == null || dragging) {
            return 0;
        }
        // We want to update exactly at 1000ms boundaries so simulated scrubbing
        // updates happen correctly.
        int position = getCurrentPosition();
        int duration = getDuration();
        if (this.progress != null) {
            // When the duration is not positive the bar is left alone, but the time labels below
            // are still written.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progress.setProgress((int) pos);
                full_progress.setProgress((int) pos);
            }
            // The buffered percentage, 0 to 100, is scaled by 10 to the 0 to 1000 range; only the
            // full-screen bar shows it.
            int percent = getBufferPercentage();
            full_progress.setSecondaryProgress(percent * 10);
        }

        if (time != null)
            time.setText(stringForTime(duration));
        full_time.setText(stringForTime(duration));
        if (time_current != null)
            time_current.setText(stringForTime(position));
        if (full_time_current != null)
            full_time_current.setText(stringForTime(position));

        return position;
    }
    //将时间转化为00:00
    private String stringForTime(int timeMs) {
        // Truncates to whole seconds, and hours appear only from 3600 s: 3725000 ms gives 1:02:05,
        // and 65000 ms gives 01:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the chrome up for the whole drag; onStopTrackingTouch
            // replaces it with 3 s.
            show(60 * 60 * 1000);

            dragging = true;

            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            removeCallbacks(showProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Seeks on every user move, not only on release; progress 500 on a 90000 ms clip seeks
            // to 45000 ms. The labels are set here because setProgress is suppressed while
            // dragging.
            long duration = getDuration();
            long newposition = (duration * progress) / 1000L;
            seekTo((int) newposition);
            if (time_current != null)
                time_current.setText(stringForTime((int) newposition));
            if (full_time_current != null)
                full_time_current.setText(stringForTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clears dragging before setProgress so the bars and labels are filled from the
            // player's real position.
            dragging = false;
            setProgress();
            show(3000);



            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            post(showProgress);
        }
    };

    //隐藏控制ui
    Runnable fadeOut = new Runnable() {
        public void run() {
            hide();
        }
    };
    // Mediacontroller implement
    @Override
    public void seekTo(int pos) {
        // Positions are in milliseconds, matching getCurrentPosition and getDuration.
        player.seekTo(pos);
    }


    @Override
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    @Override
    public void pause() {
        // Swaps all three play and pause icons to the play image, then notifies the listener. It
        // does not touch the chrome or the subtitle poll.
        player.setPlayWhenReady(false);
        MyBitmapUtils.display(pause_button,R.mipmap.video_play);
        MyBitmapUtils.display(full_pause_button,R.mipmap.video_play);
        MyBitmapUtils.display(playvideo,R.mipmap.chapter_video_play);
        if(onPlayerStartAndPauseListener!=null)
            onPlayerStartAndPauseListener.onStageChange(false);

    }


    @Override
    public void start() {
        // Starting is refused when NetworkUtils reports no network; then only a toast is shown and
        // play-when-ready stays unchanged.
        if(NetworkUtils.isNetworkAvailable(getContext())){
            player.setPlayWhenReady(true);
            MyBitmapUtils.display(pause_button,R.mipmap.video_pause);
            MyBitmapUtils.display(full_pause_button,R.mipmap.video_pause);
            MyBitmapUtils.display(playvideo,R.mipmap.chapter_video_pause);
            if(onPlayerStartAndPauseListener!=null)
                onPlayerStartAndPauseListener.onStageChange(true);
        }else{
            ToastUtils.show(getContext(),getContext().getResources().getString(R.string.network_error));
        }
    }

    @Override
    public int getDuration() {
        // Narrowed from the player's long milliseconds to int.
        return (int) player.getDuration();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    @RequiresApi(api = 18)
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }
    /**
     * Touches that reach this view itself, outside children that consume them, hold the chrome
     * while pressed, start the 3 s timeout on release and hide on cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show(0); // show until hide is called
                break;
            case MotionEvent.ACTION_UP:
                show(3000); // start timeout
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys step the music stream by one and show the system volume UI; returning true
        // stops the default handling. Only key events delivered to this view reach here.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes all three runnables before the player is released, since each of them calls into
        // the player. Unregistering the receiver pairs the registration in the constructor.
        handler.removeCallbacks(fadeOut);
        handler.removeCallbacks(showProgress);
        handler.removeCallbacks(showSubtitle);
        player.setPlayWhenReady(false);
        player.release();
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /**
     * Parses a cached file named from lrcName when it exists, otherwise downloads from url and
     * parses in the success callback. Until parsing finishes, lrcs_en keeps its earlier value, so
     * a showSubtitle tick before then may report a failed download.
     */
    public void setEnSubtitle(String url,String lrcName) {


        final File file = new File(Constants.getLrcCacheDirPath(getContext()), lrcName + "_en.lrc");
        if (file.exists()) {
            try {
                lrcs_en = LrcParse.parse(new FileInputStream(file));
                LogUtils.e("显示英文字幕");

                contents = LrcParse.parseToContent(lrcs_en);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {

            // The downloaded file is named from the MD5 of the url; the parsed lines and groups
            // replace lrcs_en and contents.
            MyHttpUtils.downloadLrcFile(getContext(), url, MD5Utils.getMD5(url)+".lrc", "正在下载字幕", new OnRequestListener<File>() {
                @Override
                public void onFail(ErrorResult error) {
                    ToastUtils.show(getContext(), "获取英文字幕文件失败!");
                }

                @Override
                public void onSuccess(File file) {
                    try {
                        lrcs_en = LrcParse.parse(new FileInputStream(file));
                        LogUtils.e("显示英文字幕");
                        contents = LrcParse.parseToContent(lrcs_en);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public boolean isShowingEn() {
        return isShowingEn;
    }

    /**
     * Updates only the small-window button and subtitle; the full-screen icon and subtitle are
     * left as they are.
     */
    public void setIsShowEn(boolean isShowEn){
        isShowingEn=isShowEn;
        if(isShowEn){
            MyBitmapUtils.display(subtitle_en, R.mipmap.chapter_subtitle_1);
        }else{
            MyBitmapUtils.display(subtitle_en, R.mipmap.chapter_subtitle);
            subtitle.setText("");
            subtitle.setVisibility(GONE);
        }
    }

    public void setOnDubbingClick(OnClickListener dubbingClick) {
        dubbing.setOnClickListener(dubbingClick);
    }

    /**
     * Stops the subtitle poll but leaves any text already shown; showSubtitle or a play button
     * starts it again.
     */
    public void hideSubtitle(){
        handler.removeCallbacks(showSubtitle);
    }

    /**
     * Runs once a second after it is started. It refreshes the play and pause icons from
     * play-when-ready, then, if English is on, shows the latest line whose time the position has
     * reached.
     */
    Runnable showSubtitle = new Runnable() {
        public void run() {
            if (player.getPlayWhenReady()) {
                MyBitmapUtils.display(pause_button, R.mipmap.video_pause);
                MyBitmapUtils.display(full_pause_button, R.mipmap.video_pause);
                MyBitmapUtils.display(playvideo, R.mipmap.chapter_video_pause);
            } else {
                MyBitmapUtils.display(pause_button, R.mipmap.video_play);
                MyBitmapUtils.display(full_pause_button, R.mipmap.video_play);
                MyBitmapUtils.display(playvideo, R.mipmap.chapter_video_play);
            }
            // Removing first keeps a single copy queued, since this runnable is posted from
            // several places.
            handler.removeCallbacks(showSubtitle);
            if (isShowingEn) {
                // Null means no file has been parsed. English is turned off and polling stops
                // completely, because the return skips the reschedule at the end.
                if (lrcs_en == null) {

                    ToastUtils.show(getContext(), "下载字幕文件失败!");
                    isShowingEn = false;
                    return;
                }

                // An empty list writes a notice and turns English off, but polling continues.
                if (lrcs_en.size() == 0) {
                    subtitle.setText("无英文字幕");
                    isShowingEn = false;
                }

                // Scans backwards so the first match is the latest line already reached; with
                // lines at 0, 5000 and 9000 ms and position 7000 ms, the 5000 ms line is shown.
                // Each line still in the future hides both views as the loop passes it.
                for (int i = lrcs_en.size() - 1; i >= 0; i--) {
                    if (lrcs_en.get(i).getTime() <= getCurrentPosition()) {
                        String content =lrcs_en.get(i).getContent();
                        // An empty line clears the display until a later line is reached.
                        if(TextUtils.isEmpty(content)){
                            subtitle.setVisibility(GONE);
                            full_subtitle.setVisibility(GONE);
                            break;
                        }
                        // Writes only the subtitle view of the visible layout.
                        if(isShowFull){
                            full_subtitle.setText(content);
                            full_subtitle.setVisibility(VISIBLE);
                        }else{
                            subtitle.setText(content);
                            subtitle.setVisibility(VISIBLE);
                        }
                        break;
                    }
                    subtitle.setVisibility(GONE);
                    full_subtitle.setVisibility(GONE);
                }
            }
            // Reschedules unconditionally, so the poll continues until hideSubtitle, the null-list
            // return or detach stops it.
            handler.postDelayed(showSubtitle, 1000);
        }
    };


    /**
     * Returns the first group whose first and last line times bracket the current position,
     * inclusive. Groups without lines are skipped, and null is returned before loading or in gaps
     * between groups.
     */
    public ContentSelectBean getCurrentContent() {
        for (int i = 0; contents != null && i < contents.size(); i++) {
            ContentSelectBean contentSelectBean = contents.get(i);
            if (contentSelectBean.getContents() == null || contentSelectBean.getContents().size() == 0)
                continue;
            if (getCurrentPosition() <= contentSelectBean.getContents().get(contentSelectBean.getContents().size() - 1).getTime()
                    && getCurrentPosition() >= contentSelectBean.getContents().get(0).getTime()) {
                return contentSelectBean;
            }
        }
        return null;
    }


    /**
     * Posts immediately; the runnable then keeps rescheduling itself.
     */
    public void showSubtitle() {
        handler.post(showSubtitle);
    }


    /**
     * Prepares the new source, then after 100 ms writes the duration labels, seeks to 10 ms,
     * leaves playback paused and starts the subtitle poll with both pause buttons visible. Callers
     * that want playback must start it after that runnable; the reconnect path does so with a 500
     * ms delay.
     */
    public void setVideoURI(Uri videoURI) {
        this.uri = videoURI;
        final MediaSource mediaSource = ExoUtil.getMediaSource(getContext(), this.uri, false);
        player.prepare(mediaSource);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                time.setText(stringForTime((int)player.getDuration()));
                full_time.setText(stringForTime((int)player.getDuration()));
                player.seekTo(10);
                player.setPlayWhenReady(false);
                handler.post(showSubtitle);
                pause_button.setVisibility(VISIBLE);
                full_pause_button.setVisibility(VISIBLE);
            }
        }, 100);
    }

    /**
     * Called once, on the first track change, with a null MediaPlayer argument.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnPlayerStartAndPauseListener(OnPlayerStartAndPauseListener onPlayerStartAndPauseListener) {
        this.onPlayerStartAndPauseListener = onPlayerStartAndPauseListener;
    }

    /**
     * Needed for the brightness and gesture volume changes; without it both gestures do nothing.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Handles connectivity changes in three cases. A lost network records whether playback was on.
     * A network other than Wi-Fi, while needAlertWifi is true, pauses and asks for confirmation.
     * Otherwise playback is restored directly.
     */
    class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    //没有网络连接
                    ToastUtils.show(context,context.getResources().getString(R.string.network_error));
                    // Recorded at the moment of loss; nothing pauses the player here, so it may
                    // still report play-when-ready.
                    whenStoppedIsPlaying=isPlaying();
                    LogUtils.e("断网了"+whenStoppedIsPlaying);
                } else {
                    //有网络连接
                    if(!NetworkUtils.isWifiConnected(context)&&needAlertWifi==true) {
                        // The dialog and its confirm listener are created once and reused, so
                        // every later alert runs the same resume logic.
                        if (dialog == null) {
                            dialog = new CustomAlertDialog(getContext());
                            dialog.setTitleText(context.getResources().getString(R.string.no_wifi));
                            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After a connection error the source is prepared again. The
                                    // 500 ms delay lets setVideoURI's own 100 ms runnable, which
                                    // pauses and seeks to 10 ms, run before the saved position is
                                    // restored.
                                    if (STATE_STOPPED) {
                                        LogUtils.e("断开网络后重连" );
                                        setVideoURI(uri);
                                        pause();
                                        if(whenStoppedIsPlaying) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    seekTo((int) stopedPosition);
                                                    if (!isPlaying()) {
                                                        start();
                                                    }
                                                }
                                            }, 500);
                                        }
                                        STATE_STOPPED = false;
                                        whenStoppedIsPlaying = false;
                                    } else {
                                        // Without an error, playback resumes only if it was on
                                        // when the network dropped and the app is in the
                                        // foreground.
                                        if(!MyApplication.isAppIsInBackground(context)) {
                                            if (whenStoppedIsPlaying) {
                                                start();
                                                whenStoppedIsPlaying = false;
                                            }

                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }

                        // Pauses before showing the dialog. Whether confirming resumes depends on
                        // whenStoppedIsPlaying from the earlier loss, so a switch from Wi-Fi to
                        // mobile data with no loss in between stays paused.
                        pause();


                        if(!dialog.isShowing())
                            dialog.show();
                    }else{
                        // Same recovery as the dialog's confirm path, minus the extra pause before
                        // re-preparing; when playback was off it is paused explicitly instead.
                        if (STATE_STOPPED) {

                            setVideoURI(uri);
                            LogUtils.e("isPlaying():" +whenStoppedIsPlaying);
                            if(whenStoppedIsPlaying) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        seekTo((int) stopedPosition);
                                        if (!isPlaying()) {
                                            start();
                                        }
                                    }
                                }, 500);
                            }else{
                                pause();
                            }
                            STATE_STOPPED = false;
                            whenStoppedIsPlaying = false;
                        } else {
                            if(!MyApplication.isAppIsInBackground(context)) {
                                if (whenStoppedIsPlaying) {
                                    start();
                                    whenStoppedIsPlaying = false;
                                }

                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Whether playback was on when the connection was last lost; cleared once a reconnect path has
     * acted on it.
     */
    boolean whenStoppedIsPlaying;


    public void setOnFullPauseClick(OnClickListener onFullPauseClick) {
        this.onFullPauseClick = onFullPauseClick;
    }







    /**
     * Only the small seek bar is enabled or disabled; the full-screen bar stays touchable.
     */
    public void canTouchProgress(boolean canTouch){
        if(canTouch)
            progress.setEnabled(true);
        else
            progress.setEnabled(false);
    }


    /**
     * Changes this window's brightness override, not the system setting. A negative value means no
     * override yet, so it starts from the system brightness scaled from 0 to 255. Each step is
     * 1/15: 0.5 plus one step is about 0.567, shown as 56%.
     */
    public void setLightness(float offset) {
        if(activity==null)
            return;
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes.screenBrightness < 0f)
            attributes.screenBrightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        attributes.screenBrightness = attributes.screenBrightness + offset / 15f;
        if (attributes.screenBrightness > 1f)
            attributes.screenBrightness = 1f;
        else if (attributes.screenBrightness < 0f)
            attributes.screenBrightness = 0f;
        ToastUtils.show(getContext(), "当前亮度:" + (int)(attributes.screenBrightness*100) + "%");
        activity.getWindow().setAttributes(attributes);

    }

    /**
     * Steps that would go below 0 or above the stream maximum are ignored. At 7 of 15, a step of
     * +1 sets 8 and shows 53%.
     */
    public void setAudio(int offset) {
        if(activity==null)
            return;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume += offset;
        if (currentVolume < 0 || currentVolume > maxVolume)
            return;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                currentVolume, AudioManager.FLAG_PLAY_SOUND);

        ToastUtils.show(getContext(), "当前音量:" + (int)(currentVolume*1f/maxVolume*100) + "%");

    }

    /**
     * Not passed to FrameLayout, so this view never fires it on its own; the gesture handler and
     * the shadows call it instead.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener=l;
    }
}
