/*
 * Wraps an ExoPlayer instance in a FrameLayout that inflates one layout holding two sets of
 * controls, one for a small window and one for a full window, and applies each play, pause,
 * progress and label change to both sets. Touches on the video surface either toggle the overlay
 * or, when dragged vertically, change window brightness (left half) or music volume (right half),
 * while touches on the overlay keep it on screen. show(int) schedules the fadeOut runnable and
 * starts the once-a-second showProgress refresh, and the showSubtitle runnable loops to keep the
 * play/pause icons in step with the player. A connectivity receiver, registered in the constructor
 * and unregistered on detach, records playback state when the network drops and resumes or
 * re-prepares on reconnection, asking for confirmation first when the connection is not Wi-Fi.
 * Brightness and volume gestures do nothing until setActivity is called, and media is loaded
 * through setVideoURI.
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
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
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
import com.zendabex.student.utils.ExoUtil;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * Implements MediaPlayerControl by passing each call through to the ExoPlayer, so code written
 * against that interface can drive this view.
 */
public class SimpleVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    ViewGroup small_window;
    ViewGroup full_window;
    private ViewGroup progress_ll;
    ViewGroup video_controller;
    ViewGroup video_title;
    ViewGroup back_wrap;
    SimpleExoPlayer player;
    int controllTime = 10000;


    ViewGroup full_progress_ll;
    ViewGroup full_video_controller;
    ViewGroup full_video_title;

    View shadow;
    View full_shadow;
    ViewGroup root;
    TextView full_subtitle;
    ImageView full_subtitle_en;

    PlayerView playView;

    /**
     * Touch anchor for gestures. px keeps the touch-down x for the whole gesture, while py moves
     * to the current y after each 50 px brightness or volume step, so every further 50 px of drag
     * produces another step.
     */
    int px,py;//x轴，y轴

    ImageView pause_button;
    ImageView full_pause_button;
    ImageView playvideo;

    /**
     * Set by showFullWindow and showSmallWindow and returned by isFullScreen. Only visibility
     * changes go with it.
     */
    boolean isShowFull;
    boolean canShowTitle=true;
    boolean canShowController=true;
    ImageView back;
    ImageView full_back;

    TextView video_name;
    TextView full_video_name;

    TextView time;
    TextView full_time;
    TextView time_current;
    TextView full_time_current;


    /**
     * Both bars are given a max of 1000 in initView, so their progress is per-mille of the
     * duration rather than milliseconds.
     */
    SeekBar progress;
    SeekBar full_progress;

    ImageView fullscreen;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, setProgress
     * returns early and showProgress stops rescheduling itself, so a drag is not overwritten by
     * the timer.
     */
    boolean dragging;
    /**
     * Shared by every stringForTime call. The Formatter appends to this builder, which is why
     * stringForTime clears it first.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;

    View.OnClickListener clickListener;


    Activity activity;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view. fadeOut, showProgress and showSubtitle are all scheduled on it.
     */
    Handler handler=new Handler();

    /**
     * The receiver registered here is unregistered only in onDetachedFromWindow, so each
     * constructed view must eventually be detached to release the registration and the player.
     */
    public SimpleVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        initView();
        IntentFilter filter = new IntentFilter();
        //添加接收网络变化的Action
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        receiver=new NetBroadcastReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * The order matters: every field is bound before setListener attaches handlers to those
     * fields, and the player exists before the listener is added. Both seek bars are scaled to
     * 0..1000, and AutoUtils adjusts the inflated tree before it is added to this FrameLayout.
     */
    private void initView(){
        View view=View.inflate(getContext(), R.layout.ui_simple_video,null);

        //small and full screen
        small_window=view.findViewById(R.id.small_window);
        full_window=view.findViewById(R.id.full_window);


        //play and pause
        playView=view.findViewById(R.id.playerView);

        shadow = view.findViewById(R.id.shadow);
        progress_ll = view.findViewById(R.id.progress_ll);

        root=view.findViewById(R.id.root);
        pause_button =view.findViewById(R.id.pause_button);
        playvideo =view.findViewById(R.id.playvideo);
        video_title = view.findViewById(R.id.video_title);
        back_wrap = view.findViewById(R.id.back_wrap);
        back = view.findViewById(R.id.back);
        video_name = view.findViewById(R.id.video_name);
        video_controller = view.findViewById(R.id.video_controller);
        time_current = view.findViewById(R.id.time_current);
        time = view.findViewById(R.id.time);
        progress = view.findViewById(R.id.progress);
        fullscreen = view.findViewById(R.id.fullscreen);
        progress.setMax(1000);

        // The player is created only here and released in onDetachedFromWindow, so a view instance
        // cannot play again after it has been detached.
        player= ExoUtil.getSimpleExoPlayer(getContext());
        playView.setPlayer(player);

        // Turning off PlayerView's own controls leaves the overlays of this class as the only
        // visible controls.
        playView.setUseController(false);

        full_shadow=view.findViewById(R.id.full_shadow);
        full_progress_ll=view.findViewById(R.id.full_progress_ll);
        full_video_controller=view.findViewById(R.id.full_video_controller);
        full_pause_button=view.findViewById(R.id.full_pause_button);
        full_video_title=view.findViewById(R.id.full_video_title);
        full_back=view.findViewById(R.id.full_back);
        full_video_name=view.findViewById(R.id.full_video_name);
        full_subtitle=view.findViewById(R.id.full_subtitle);
        full_time_current=view.findViewById(R.id.full_time_current);
        full_time=view.findViewById(R.id.full_time);
        full_progress=view.findViewById(R.id.full_progress);
        full_subtitle_en=view.findViewById(R.id.full_subtitle_en);
        full_progress.setMax(1000);

        // Adds the status bar height above the full-window title so that the title is not drawn
        // under the status bar.
        setTitlePadding(true);
        AutoUtils.auto(view);
        addView(view);

        setListener();

        //所有的事件全在这个监听中触发
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // Track selection is treated as "prepared". The listener is a
                // MediaPlayer.OnPreparedListener but receives null as its MediaPlayer, so an
                // implementation must not use that argument.
                if(onPreparedListener!=null){
                    onPreparedListener.onPrepared(null);
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                error.printStackTrace();
                // A connection failure is recognised by the message prefix of the cause. The
                // position is saved and STATE_STOPPED is set so that NetBroadcastReceiver
                // re-prepares the source and seeks back when the network returns.
                if(error!=null&&error.getCause()!=null&&error.getCause().getMessage()!=null&&error.getCause().getMessage().startsWith("Unable to connect to")){//断网是这个
                    stopedPosition=player.getCurrentPosition();
                    STATE_STOPPED=true;
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                LogUtils.e("playWhenReady："+playWhenReady+"        playbackState:"+playbackState);
                switch (playbackState){
                    case ExoPlayer.STATE_IDLE:
                        LogUtils.e("STATE_IDLE");
                        //播放器处于空闲状态。
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        LogUtils.e("STATE_BUFFERING");
                        //播放器正在缓冲更多的数据。
                        break;
                    case ExoPlayer.STATE_READY:
                        LogUtils.e("STATE_READY");
                        //大多数情况下，准备好的播放器立即播放。
                        //拖动进度条 缓冲测试
                    break;
                    case ExoPlayer.STATE_ENDED:
                        LogUtils.e("STATE_ENDED");
                        //播放器结束播放。
                        seekTo(0);
                        pause();
                        break;
                }
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

        });
    }

    private void setListener(){
        /**
         * 手势调节
         */
        playView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 只要只没松手，ACTION_DOWN只进去一次
                        // 保存手指起始位置x,y坐标
                        px = (int) event.getX();
                        py = (int) event.getY();
                        // Returning true on ACTION_DOWN is what makes the MOVE and UP events of
                        // the same gesture arrive here.
                        return true;// 拦截
                    case MotionEvent.ACTION_MOVE:

                        if (px< getMeasuredWidth()/2) {
                            // Screen y grows downward, so dragging down by more than 50 px dims or
                            // lowers by one step and dragging up raises by one step. Example: a
                            // drag of 130 px downward on the left half gives two setLightness(-1)
                            // calls.
                            if (event.getY() - py > 50) {
                                setLightness(-1);
                                py = (int) event.getY();
                            } else if (event.getY() - py < -50) {
                                setLightness(1);
                                py = (int) event.getY();
                            }
                        }else {
                            if (event.getY() - py > 50) {
                                setAudio(-1);
                                py = (int) event.getY();
                            } else if (event.getY() - py < -50) {
                                setAudio(1);
                                py = (int) event.getY();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A movement under 20 px on both axes counts as a tap and toggles the
                        // overlay. Because py is reset at each 50 px step, the y check compares
                        // against the last step point, not against the touch-down point.
                        if (Math.abs(px-event.getX())<20&&Math.abs(py-event.getY())<20) {
                            if(isShowing)
                                hide();
                            else
                                SimpleVideoView.this.show();
                        }
                        // A tighter 10 px horizontal limit decides whether the tap is also
                        // forwarded to the listener stored by setOnClickListener.
                        if (Math.abs(px-event.getX())<10) {
                            if (clickListener != null) {
                                clickListener.onClick(SimpleVideoView.this);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        //不要让底下的可以被点击
        video_controller.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        SimpleVideoView.this.show(0); // show until hide is called
                        break;
                    case MotionEvent.ACTION_UP :
                        SimpleVideoView.this.show(sDefaultTimeout); // start timeout
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        SimpleVideoView.this.hide();
                        break;
                    default :
                        break;
                }
                return true;
            }
        });

        full_video_controller.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        SimpleVideoView.this.show(0); // show until hide is called
                        break;
                    case MotionEvent.ACTION_UP :
                        SimpleVideoView.this.show(sDefaultTimeout); // start timeout
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        SimpleVideoView.this.hide();
                        break;
                    default :
                        break;
                }
                return true;
            }
        });

        video_title.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        SimpleVideoView.this.show(0); // show until hide is called
                        break;
                    case MotionEvent.ACTION_UP :
                        SimpleVideoView.this.show(sDefaultTimeout); // start timeout
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        SimpleVideoView.this.hide();
                        break;
                    default :
                        break;
                }
                return true;
            }
        });

        // The same listener serves both bars, so dragging either bar seeks the one player and
        // updates both time labels.
        progress.setOnSeekBarChangeListener(mSeekListener);
        full_progress.setOnSeekBarChangeListener(mSeekListener);
        //SeekBar进度变化监听

        pause_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player.getPlayWhenReady()){
                    pause();
                }
                else{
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

        full_pause_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-window button and playvideo notify onFullPauseClick before toggling, so
                // that listener sees the state from before the press.
                if(onFullPauseClick!=null){
                    onFullPauseClick.onClick(v);
                }
                if(player.getPlayWhenReady()){
                    pause();
                }
                else{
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

        playvideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFullPauseClick!=null){
                    onFullPauseClick.onClick(v);
                }
                if(player.getPlayWhenReady()){
                    pause();
                }
                else{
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

        // A tap on the shadow layer hides the overlay and is also reported as a click on this
        // view.
        shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (clickListener != null) {
                    clickListener.onClick(SimpleVideoView.this);
                }
            }
        });
        full_shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (clickListener != null) {
                    clickListener.onClick(SimpleVideoView.this);
                }
            }
        });
    }

    public void setControllTime(int controllTime) {
        this.controllTime = controllTime;
    }

    /**
     * SeekBar拖动事件
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // 3600000 ms is one hour, which keeps the overlay up for the whole drag.
            // onStopTrackingTouch then restarts the normal 3000 ms timeout.
            show(3600000);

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

            // Converts per-mille to milliseconds. Example: duration 120000 ms and progress 250
            // give a seek to 30000 ms. The long arithmetic keeps duration × 1000 from overflowing
            // int for long videos.
            long newposition = ((long) getDuration() * progress) / 1000L;
            // Seeking happens on every change during the drag, not only when the thumb is
            // released.
            seekTo((int) newposition);
            if (time_current != null)
                time_current.setText(stringForTime((int) newposition));
            if (full_time_current != null)
                full_time_current.setText(stringForTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            // dragging is cleared first because setProgress returns without doing anything while
            // it is true.
            setProgress();
            show(sDefaultTimeout);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            post(showProgress);
        }
    };

    /**
     * Tears down in this order: pending runnables, playback, player, receiver. The player is not
     * recreated afterwards, so this view cannot be reused once it has been detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(fadeOut);
        handler.removeCallbacks(showProgress);
        handler.removeCallbacks(showSubtitle);
        player.setPlayWhenReady(false);
        player.release();
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /**
     * 音量键调节媒体音量
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Moves the music stream by one step per key press, and FLAG_SHOW_UI displays the system
        // volume panel. Other keys go to the default handling.
        AudioManager am= (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int current=am.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.setStreamVolume(AudioManager.STREAM_MUSIC, current+1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.setStreamVolume(AudioManager.STREAM_MUSIC, current-1, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Uses the same show/hide pattern as the overlay handlers. Returning true means this view
     * consumes every touch that reaches it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                show(0); // show until hide is called
                break;
            case MotionEvent.ACTION_UP :
                show(sDefaultTimeout); // start timeout
                break;
            case MotionEvent.ACTION_CANCEL :
                hide();
                break;
            default :
                break;
        }
        return true;
    }


    /**
     * Formats milliseconds as H:MM:SS when there is at least one hour and as MM:SS otherwise.
     * Example: 3725000 ms gives 3725 s, which prints as 1:02:05. 65000 ms prints as 01:05.
     * Sub-second remainders are truncated.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so without this reset each call would
        // return every earlier result followed by the new one.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * When true, connecting over a network other than Wi-Fi pauses playback and shows the
     * confirmation dialog in NetBroadcastReceiver.
     */
    public boolean needAlertWifi=true;
    @Override
    public void start() {
        // With no network, only a toast is shown: playWhenReady, the icons and the listener all
        // stay unchanged.
        if(!NetworkUtils.isNetworkAvailable(getContext())){

            ToastUtils.show(getContext(),getContext().getResources().getString(R.string.network_error));
        }else {
            player.setPlayWhenReady(true);
            MyBitmapUtils.display(pause_button,R.mipmap.video_pause);
            MyBitmapUtils.display(full_pause_button,R.mipmap.video_pause);
            MyBitmapUtils.display(playvideo,R.mipmap.chapter_video_pause);
            if (onPlayerStartAndPauseListener != null) {
                onPlayerStartAndPauseListener.onStageChange(true);
            }
        }
    }


    @Override
    public void pause() {
        // Unlike start, pause has no network check, so it always sets the paused icons and
        // notifies the listener with false.
        player.setPlayWhenReady(false);
        MyBitmapUtils.display(pause_button,R.mipmap.video_play);
        MyBitmapUtils.display(full_pause_button,R.mipmap.video_play);
        MyBitmapUtils.display(playvideo,R.mipmap.chapter_video_play);
        if (onPlayerStartAndPauseListener != null) {
            onPlayerStartAndPauseListener.onStageChange(false);
        }
    }

    @Override
    public int getDuration() {
        // The player reports duration as a long in milliseconds. It is narrowed to int here for
        // the MediaPlayerControl signature.
        return (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public boolean isPlaying() {

        // Reports playWhenReady, so this is also true while the player is buffering or not yet
        // ready.
        return player.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        // A value from 0 to 100. setProgress multiplies it by 10 to match the 0..1000 range of the
        // seek bar.
        return player.getBufferedPercentage();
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
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * 隐藏进度界面
     */
    public void hideProgress(){
        progress_ll.setVisibility(GONE);
        full_progress_ll.setVisibility(GONE);
    }

    /**
     * 显示nav的控制界面
     */
    public void showController(){
        // When canShowController is false, nothing happens and isShowing is not set. The small
        // shadow also depends on needShadow, while the full shadow is always shown.
        if (canShowController) {
            video_controller.setVisibility(VISIBLE);
            full_video_controller.setVisibility(VISIBLE);
            isShowing=true;
            if(canShowPauseButton){
                pause_button.setVisibility(VISIBLE);
                full_pause_button.setVisibility(VISIBLE);
            }
            if(needShadow)
                shadow.setVisibility(VISIBLE);
            full_shadow.setVisibility(VISIBLE);
            if(onProgressStatusChange!=null){
                onProgressStatusChange.statusChange(true);
            }
        }
    }

    /**
     * 隐藏nav的控制界面
     */
    public void hideController(){
        // The pause buttons are hidden only while playing, so a paused video keeps its play button
        // on screen after the overlay hides.
        video_controller.setVisibility(GONE);
        full_video_controller.setVisibility(GONE);
        if(isPlaying()){
            pause_button.setVisibility(GONE);
            full_pause_button.setVisibility(GONE);
        }
        isShowing=false;
        if(onProgressStatusChange!=null){
            onProgressStatusChange.statusChange(false);
        }
    }

    /**
     * 显示nav的title
     */
    public void showTitle() {
        // When titles are disabled, only the full-window title is made visible, and isShowing and
        // the status bar are left unchanged.
        if (canShowTitle) {
            video_title.setVisibility(VISIBLE);
            isShowing = true;
            showStatuBar();
        }else
            full_video_title.setVisibility(VISIBLE);

    }

    /**
     * 隐藏nav的title
     */
    public void hideTitle() {
        // Also hides both shadows and the status bar, which is why hide() needs to call only
        // hideController and this method.
        video_title.setVisibility(GONE);
        full_video_title.setVisibility(GONE);
        isShowing = false;
        shadow.setVisibility(GONE);
        full_shadow.setVisibility(GONE);
        hideStatuBar();
    }

    /**
     * 显示全屏界面
     */
    public void showFullWindow(){
        full_window.setVisibility(VISIBLE);
        small_window.setVisibility(GONE);
        isShowFull=true;
    }


    /**
     * 显示小窗口界面
     */
    public void showSmallWindow(){
        small_window.setVisibility(VISIBLE);
        full_window.setVisibility(GONE);
        isShowFull=false;
    }

    public boolean isFullScreen(){
        return isShowFull;
    }

    /**
     * 是否可以拖动progress
     */
    public void canTouchProgress(boolean can){
        // Only the small-window bar is enabled or disabled. full_progress stays draggable either
        // way.
        if(can){
            progress.setEnabled(true);
        }else{
            progress.setEnabled(false);
        }
    }

    /**
     * Scheduled by show(timeout) with a non-zero timeout. It is removed and re-posted on each such
     * call, so only the latest timeout applies.
     */
    Runnable fadeOut=new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };


    /**
     * Query the application for the height of the status bar
     */
    protected int getStatusHight() {

        // Looks up the platform dimension "status_bar_height" by name and returns -1 when the
        // resource is not found.
        int statusHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    public void hide(){
        hideController();
        hideTitle();
        isShowing=false;
    }


    public void setVideoName(String t ){
        video_name.setText(t);
        full_video_name.setText(t);
    }

    /**
     * 显示全屏界面进入时是否添加状态栏高度
     */
    public void setTitlePadding(boolean ifAdd){
        // Only the top padding of the full-window title changes. The small title's layout params
        // are read but left unchanged.
        RelativeLayout.LayoutParams ps= (RelativeLayout.LayoutParams) video_title.getLayoutParams();

        if(ifAdd){
            full_video_title.setPadding(0,getStatusHight(),0,0);
        }else{
            full_video_title.setPadding(0,0,0,0);
        }
    }

    /**
     * 显示statusBar 只在statu_bar不显示时用
     */
    public void showStatuBar(){
        // setSystemUiVisibility replaces the whole flag set, so each of these two methods clears
        // whatever flag the other one set.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * hide statusBar
     */
    public void hideStatuBar(){
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    int volume;

    /**
     * 设置音量
     */
    public void setAudio(int type){
        // Has no effect until setActivity has been called. A step that would leave 0..max is
        // ignored. Example: volume 7 of max 15 becomes 8 on an upward step, and the toast shows
        // 53%, that is (int)(8/15·100).
        if(activity==null){
            return;
        }
        AudioManager am= (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume=volume+type;

        if(volume>=0&&volume<=max){
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume , AudioManager.FLAG_PLAY_SOUND);
            ToastUtils.show(getContext(),"当前音量:"+(int)(volume*1.0f/max*100)+"%");
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 调节屏幕亮度
     */
    public void setLightness(float type){
        if(activity==null){
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // A negative screenBrightness means the window follows the system setting, so the first
        // step starts from the system value (0..255, with 255 assumed if it is unreadable) scaled
        // to 0..1.
        if(lp.screenBrightness<0){
            lp.screenBrightness=Settings.System.getInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,255)/255f;
        }
        // Each step changes brightness by 1/15 of full scale. Example: a system value of 128 gives
        // 0.502, and one upward step makes it 0.569, shown in the toast as 56%. The result is
        // clamped to 0..1 before the window is updated.
        lp.screenBrightness+=type/15;
        //值越大越亮
        if(lp.screenBrightness>1){
            lp.screenBrightness=1;
        }else if(lp.screenBrightness<0){
            lp.screenBrightness=0;
        }
        ToastUtils.show(getContext(),"当前亮度:"+(int)(lp.screenBrightness*100)+"%");
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 定时刷新进度条
     */
    Runnable showProgress=new Runnable() {
        @Override
        public void run() {
            int pos=setProgress();
            // Clearing pending copies first means at most one refresh is queued on the handler at
            // any time.
            handler.removeCallbacks(showProgress);
            if(!dragging&&isShowing&&isPlaying()){
                handler.postDelayed(showProgress,1000-(pos%1000));
            }
        }
    };

    /**
     * 设置进度条跳到指定位置
     */
    private int setProgress(){
        if(video_controller==null||dragging){
            return 0;
        }
        int position=getCurrentPosition();
        int duration=getDuration();
        if(progress!=null){
            if(duration>0){
                long pos =1000L*position/duration;
                progress.setProgress((int)pos);
                full_progress.setProgress((int)pos);
            }
            int percent=getBufferPercentage();
            full_progress.setSecondaryProgress(percent*10);
        }

        if(time!=null){
            time.setText(stringForTime(duration));
        }
        full_time.setText(stringForTime(duration));

        if (time_current!=null)
            time_current.setText(stringForTime(position));
        if (full_time_current!=null)
            full_time_current.setText(stringForTime(position));
        return position;
    }
    /**
     * Milliseconds the overlay stays up after a plain show() or after a touch ends.
     */
    public final int sDefaultTimeout = 3000;
    /**
     * True while the overlay is considered on screen. It is read by the tap toggle, the play
     * buttons and showProgress.
     */
    public  boolean isShowing;
    public  void show() {
        show(sDefaultTimeout);
    }
    /**
     * The title, controller and progress are rebuilt only when the overlay was hidden, while the
     * refresh and the timeout restart on every call. A timeout of 0 schedules no fadeOut, so the
     * overlay stays until hide() is called.
     */
    public  void show(int timeout) {
        if(!isShowing){
            showTitle();
            showController();
            setProgress();
        }
        post(showProgress);
        if(timeout!= 0){
            handler.removeCallbacks(fadeOut);
            handler.postDelayed(fadeOut,timeout);
        }
    }

    public interface OnProgressStatusChange{
        /**
         * @param isShow show is  true ,disappear is false
         */
        void statusChange(boolean isShow);
    }

    OnProgressStatusChange onProgressStatusChange;
    public void setOnProgressStatusChange(OnProgressStatusChange onProgressStatusChange) {
        this.onProgressStatusChange = onProgressStatusChange;
    }

    /**
     * Overrides View's setOnClickListener to only store the listener. Clicks reach it from the
     * surface-tap check and the shadow layers, not from the normal click dispatch of this view.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener=l;
    }

    NetBroadcastReceiver receiver;
    CustomAlertDialog dialog;
    /**
     * Kept so that NetBroadcastReceiver can re-prepare the same source after a connection failure.
     */
    private Uri uri;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    /**
     * Stores the URI, prepares the source, then after 100 ms writes the duration labels, seeks to
     * 10 ms, leaves playback paused, starts the showSubtitle icon loop and shows both pause
     * buttons.
     */
    public void setVideoURI(Uri uri) {
        this.uri=uri;
        player.prepare(ExoUtil.getMediaSource(getContext(),uri,false));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                time.setText(stringForTime((int) player.getDuration()));
                full_time.setText(stringForTime((int) player.getDuration()));
                player.seekTo(10);
                SimpleVideoView.this.player.setPlayWhenReady(false);
                // showSubtitle removes its pending copies before re-posting, so calling
                // setVideoURI again does not start a second loop.
                SimpleVideoView.this.handler.post(showSubtitle);
                pause_button.setVisibility(VISIBLE);
                full_pause_button.setVisibility(VISIBLE);
            }
        },100);
    }


    /**
     * 网络变化时恢复播放
     */
    class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            //如果相等的话就说明网络状态发生了变化
            //判断网络是否有效
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                //网络不可用，记录断网时的播放状态
                if(!NetworkUtils.isNetworkAvailable(context)){
                    ToastUtils.show(context,context.getResources().getString(R.string.network_error));
                    // Remembers whether playback was active when the network dropped, so a later
                    // branch knows whether to resume.
                    whenStoppedIsPlaying =isPlaying();
                    LogUtils.e("断网了"+ whenStoppedIsPlaying);
                    //非wifi网络，弹窗提示
                }else if(!NetworkUtils.isWifiConnected(context)&&needAlertWifi){
                    // The dialog is built once and reused. Its confirm action runs the same resume
                    // logic as the automatic branch below.
                    if(dialog==null) {
                        dialog = new CustomAlertDialog(getContext());
                        dialog.setTitleText(context.getResources().getString(R.string.no_wifi));
                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After a connection error, the source is re-prepared and, if it
                                // had been playing, after 500 ms it seeks to the saved position
                                // and starts. Both flags are then cleared so this recovery runs
                                // only once.
                                if(STATE_STOPPED){
                                    LogUtils.e("断开网络后重连");
                                    setVideoURI(uri);
                                    pause();
                                    if(whenStoppedIsPlaying){
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                seekTo((int) stopedPosition);
                                                if(!isPlaying()) {
                                                    start();
                                                }
                                            }
                                        }, 500);
                                    }
                                    STATE_STOPPED=false;
                                    whenStoppedIsPlaying=false;
                                }else{
                                    // Without a connection error, playback resumes only when
                                    // MyApplication.isAppIsInBackground returns false and playback
                                    // was active before the drop.
                                    if(!MyApplication.isAppIsInBackground(context)){
                                        if(whenStoppedIsPlaying){
                                            start();
                                            whenStoppedIsPlaying=false;
                                        }
                                    }
                                }

                                dialog.dismiss();
                            }
                        });
                    }
                    // Playback is paused before the dialog appears, so nothing plays on this
                    // network until the user confirms.
                    pause();
                        if(!dialog.isShowing())
                            dialog.show();

                }else{
                    // Reached on Wi-Fi, or on any connection when needAlertWifi is false. It uses
                    // the same recovery as the dialog, except that a video that was not playing is
                    // explicitly paused after re-preparing.
                    if(STATE_STOPPED){
                        setVideoURI(uri);
                        LogUtils.e("isPlaying():"+ whenStoppedIsPlaying);
                        if(whenStoppedIsPlaying){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    seekTo((int) stopedPosition);
                                    if(!isPlaying()) {
                                        start();
                                    }
                                }
                            }, 500);
                        }else{
                            pause();
                        }
                        STATE_STOPPED=false;
                        whenStoppedIsPlaying=false;
                    }else{
                        if(!MyApplication.isAppIsInBackground(context)){
                            if(whenStoppedIsPlaying){
                                start();
                                whenStoppedIsPlaying=false;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * State shared by the player's error callback and the receiver: whether playback was active,
     * the position at failure in ms, and whether a connection error stopped the source.
     */
    boolean whenStoppedIsPlaying;
    long stopedPosition;
    boolean STATE_STOPPED;

    /**
     * Every second, sets the three play/pause icons to match playWhenReady, so the icons follow
     * changes made outside start() and pause(). The loop ends only when onDetachedFromWindow
     * removes it.
     */
    Runnable showSubtitle=new Runnable() {
        @Override
        public void run() {
            if(player.getPlayWhenReady()){
                MyBitmapUtils.display(pause_button,R.mipmap.video_pause);
                MyBitmapUtils.display(full_pause_button,R.mipmap.video_pause);
                MyBitmapUtils.display(playvideo,R.mipmap.chapter_video_pause);
            }
            else{
                MyBitmapUtils.display(pause_button,R.mipmap.video_play);
                MyBitmapUtils.display(full_pause_button,R.mipmap.video_play);
                MyBitmapUtils.display(playvideo,R.mipmap.chapter_video_play);
            }
            SimpleVideoView.this.handler.removeCallbacks(showSubtitle);
            SimpleVideoView.this.handler.postDelayed(showSubtitle,1000);
        }
    };
    private OnPlayerStartAndPauseListener onPlayerStartAndPauseListener;
    /**
     * Called from start() with true and from pause() with false. start() does not call it when
     * there is no network.
     */
    public interface OnPlayerStartAndPauseListener{
        void onStageChange(boolean isPlaying);
    }

    public void setOnPlayerStartAndPauseListener(OnPlayerStartAndPauseListener onPlayerStartAndPauseListener) {
        this.onPlayerStartAndPauseListener = onPlayerStartAndPauseListener;
    }


    /**
     * Only attaches the listener. Switching between the small and full windows is left to
     * showFullWindow and showSmallWindow.
     */
    public void setFullscreenOnClick(OnClickListener onClickListener){
        fullscreen.setOnClickListener(onClickListener);
    }

    /**
     * Applies to the small-window shadow right away and is also checked by showController whenever
     * the overlay is shown.
     */
    public void setNeedShadow(boolean needShadow) {
        this.needShadow = needShadow;
        if(needShadow){
            shadow.setVisibility(VISIBLE);
        }else{
            shadow.setVisibility(GONE);
        }
    }

    boolean canShowPauseButton=true;
    /**
     * Read only by showController. When false, the buttons are not made visible when the overlay
     * appears.
     */
    public void setCanShowPauseButton(boolean can){
        canShowPauseButton=can;
    }

    /**
     * The same listener goes on five views in both windows, including the title text, so tapping
     * the video name also acts as "back".
     */
    public void setOnBackClick(OnClickListener onBackClick) {
        back_wrap.setOnClickListener(onBackClick);
        back.setOnClickListener(onBackClick);
        full_back.setOnClickListener(onBackClick);
        video_name.setOnClickListener(onBackClick);
        full_video_name.setOnClickListener(onBackClick);
    }

    public void setOnFullPauseClick(OnClickListener onFullPauseClick) {
        this.onFullPauseClick = onFullPauseClick;
    }

    private OnClickListener onFullPauseClick;

    private boolean needShadow=true;

    private boolean isFirst=true;

    /**
     * Shows or hides the small title immediately and changes what showTitle does from then on.
     */
    public void setCanShowTitle(boolean canShowTitle) {
        this.canShowTitle = canShowTitle;
        video_title.setVisibility(canShowTitle?VISIBLE:GONE);
    }

    /**
     * When false, showController does nothing, so show() displays titles without the controls.
     */
    public void setCanShowController(boolean canShowController) {
        this.canShowController = canShowController;
    }

    /**
     * Copies only width and height onto the inner root as FrameLayout params, so the inflated
     * content resizes along with this view. Margins and other fields are not copied.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        FrameLayout.LayoutParams pss=new FrameLayout.LayoutParams(params.width, params.height);
        root.setLayoutParams(pss);
    }

}
