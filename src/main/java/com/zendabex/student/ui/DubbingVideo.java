/*
 * Wraps an ExoPlayer-backed PlayerView in a frame with a custom controller bar, seek bar, time
 * labels, a large centre play button and a loop toggle, and exposes MediaController-style playback
 * calls. prepare() loads a URI and records its duration, while start() and pause() drive the
 * player and schedule or cancel a 500 ms progressRunnable on one Handler that refreshes the seek
 * bar and time labels. The controller appears on taps, starts and seeks, and
 * hideControllerRunnable hides it 2 s later. Vertical drags on the video change window brightness
 * on the left half and music volume on the right half; both need setActivity() or an Activity
 * context. onDetachedFromWindow restores brightness and releases the player.
 */
package com.zendabex.student.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;
import com.zendabex.student.R;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * Implements MediaController.MediaPlayerControl by delegating position, duration, buffer and play
 * state to the wrapped MyExoPlayer.
 */
public class DubbingVideo extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * Host used for window brightness and the audio service; setAudio and setLightness return
     * early while it is null, and onDetachedFromWindow fills it from the context if that is an
     * Activity.
     */
    Activity activity;
    PlayerView playerView;
    RelativeLayout video_controller;
    SeekBar progress;
    TextView current_time;
    TextView total_time;
    ImageView big_play;
    ImageView play;
    ImageView video_loop;
    ViewGroup root;
    OnLoopChangedListener onLoopChangedListener;

    /**
     * Gesture anchor set on ACTION_DOWN; py moves to the current Y after each brightness or volume
     * step, so the next step needs another 50 px of travel.
     */
    int px, py;
    int x, y;
    private boolean isShowing;
    MyExoPlayer player;


    private Handler handler = new Handler();
    /**
     * Caller's end callback, forwarded from the player's own end listener only when looping is
     * off.
     */
    MyExoPlayer.OnPlayerEndListener listener;
    /**
     * Duration in ms from the player's duration callback; it is 0 until then, which makes
     * progressRunnable show zero progress instead of dividing by it.
     */
    private long video_duration;
    /**
     * 是否需要在播放完毕时播放大按键，默认true
     */
    private boolean needBigPlayOnEnd = true;
    /**
     * 视频URI
     */
    private Uri currentUri;
    OnStartListener onStartListener;

    /**
     * Last music level computed by setAudio; it can lie outside the stream range when a step is
     * rejected.
     */
    int volume;
    /**
     * System brightness on the 0-255 scale read at construction, or 0 if the setting is missing;
     * used as the gesture starting point and restored on detach.
     */
    private int currentLight;
    /**
     * When true, showController always shows the big play button, even while playing.
     */
    private boolean needBigPlay;

    public DubbingVideo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        player = new MyExoPlayer(context);
        // Keeps the progress loop in step with the player's play-when-ready flag: any pending
        // update is dropped, and one is scheduled 500 ms later only when playback is requested.
        player.setOnSetPlayWhenReadyListener(new MyExoPlayer.OnSetPlayWhenReadyListener() {
            @Override
            public void OnSetPlayWhenReadyListener(boolean playWhenReady) {
                handler.removeCallbacks(progressRunnable);
                if (playWhenReady) {
                    handler.postDelayed(progressRunnable, 500);
                }
            }
        });
        // Read before initView so setLightness has a base value when the window has no brightness
        // override.
        currentLight = getSystemBrightness();
        initView();
        setListener();
    }



    /**
     * Returns the system SCREEN_BRIGHTNESS setting, falling back to 0 when the setting is not
     * found.
     */
    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * The big play button stays visible only when needBigPlayOnEnd is on and playback is paused.
     */
    private void hideController() {
        video_controller.setVisibility(GONE);
        if (!needBigPlayOnEnd || player.isPlaying())
            big_play.setVisibility(GONE);
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.ui_dubbing_video, null);
        playerView = (PlayerView) view.findViewById(R.id.playerView);
        video_controller = (RelativeLayout) view.findViewById(R.id.video_controller);
        progress = (SeekBar) view.findViewById(R.id.progress);
        current_time = (TextView) view.findViewById(R.id.current_time);
        total_time = (TextView) view.findViewById(R.id.total_time);
        big_play = (ImageView) view.findViewById(R.id.big_play);
        play = (ImageView) view.findViewById(R.id.play);
        video_loop = (ImageView) view.findViewById(R.id.video_loop);
        root = (ViewGroup) view.findViewById(R.id.root);
        // The inflated layout is scaled before being added; the player is attached afterwards and
        // the built-in controller disabled, so only this view's controls drive playback.
        AutoUtils.auto(view);
        addView(view);
        playerView.setPlayer(player.getPlayer());
        playerView.setUseController(false);
        // The seek bar works in thousandths of the duration, e.g. progress 250 on a 60,000 ms
        // video maps to 15,000 ms.
        progress.setMax(1000);


        player.setNeedLoop(false);
        playerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Vertical travel in pixels needed for one brightness or volume step.
                int a = 50;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        px = (int) event.getX();
                        py = (int) event.getY();
                        // Returning true on ACTION_DOWN keeps the following MOVE and UP events
                        // coming to this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The side is chosen by the X at ACTION_DOWN, so a drag that crosses the
                        // middle keeps adjusting the same setting. From py 400, an event at y 460
                        // gives one downward step and moves py to 460, so another step needs y
                        // past 510 or above 410.
                        if (px < getMeasuredWidth() / 2) {
                            //屏幕左侧为亮度
                            if (event.getY() - py > a) {
                                //下滑
                                setLightness(-1);
                                py = (int) event.getY();
                            } else if (event.getY() - py < -a) {
                                //上滑
                                setLightness(1);
                                py = (int) event.getY();
                            }
                        } else {
                            //屏幕右侧为音量
                            if (event.getY() - py > a) {
                                setAudio(-1);
                                py = (int) event.getY();
                            } else if (event.getY() - py < -a) {
                                setAudio(1);
                                py = (int) event.getY();
                            }
                        }

                        return true;
                    case MotionEvent.ACTION_UP:
                        // Movement under 20 px on both axes counts as a tap and toggles the
                        // controller; py may have been moved by gesture steps, so it is measured
                        // from the last step rather than from the press point.
                        if (Math.abs(px - event.getX()) < 20 && Math.abs(py - event.getY()) < 20) {
                            if (isShowing) {
                                hideController();
                            } else {
                                showController();
                            }
                        }


                        if (Math.abs(event.getX() - x) < 10 && Math.abs(event.getY() - y) < 10) {
                            if (video_controller.getVisibility() == VISIBLE) {
                                hideController();
                            } else {
                                showController();
                            }
                        }
                        break;
                }
                // DOWN and MOVE return true earlier; UP falls through here and returns false.
                return false;
            }
        });
    }

    @Override
    public boolean canPause() {
        return false;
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
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // These MediaPlayerControl methods delegate to MyExoPlayer; position and duration are cast
        // from long to int milliseconds.
        return player.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    public Uri getCurrentUri() {
        return currentUri;
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
    }

    public float getVolume() {
        return player.getVolume();
    }

    public void hideBigPlay() {
        big_play.setVisibility(GONE);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Brightness is put back from currentLight: -1 clears the override, 0 or below becomes
        // 1/255 so the window is not set fully dark, and e.g. 128 becomes about 0.50.
        if (activity == null) {
            if (getContext() instanceof Activity)
                activity = (Activity) getContext();
        }
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (currentLight == -1) {
                layoutParams.screenBrightness = -1f;
            } else {
                layoutParams.screenBrightness = (currentLight <= 0 ? 1 : currentLight) / 255f;
            }
            window.setAttributes(layoutParams);
        }
        // Pause and release failures are logged and swallowed, so detaching completes either way.
        try {
            player.pause();
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream by one level with the system UI shown and consume
        // the event; other keys go to the default handling.
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 增大音量
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 减小音量
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void pause() {
        // Progress updates stop before pausing so the bar freezes at the paused position; both
        // play icons switch to the play image.
        handler.removeCallbacks(progressRunnable);
        MyBitmapUtils.display(big_play, R.mipmap.video_play);
        MyBitmapUtils.display(play, R.mipmap.video_play);
        player.pause();
        if (needBigPlayOnEnd)
            big_play.setVisibility(VISIBLE);
    }

    public void prepare(Uri uri) {
        this.currentUri = uri;
        // The duration callback is registered before player.prepare so it is in place when the
        // duration arrives. It writes mm:ss to total_time, e.g. 125,400 ms gives minutes 2 and
        // seconds round(5.4) = 5, shown as 02:05; a negative duration leaves the label unchanged.
        player.setOnGetDurationSuccess(new MyExoPlayer.OnGetDurationSuccess() {
            @Override
            public void onGetDurationSuccess(long duration) {
                video_duration = duration;
                if (video_duration >= 0) {
                    int minutes = (int) (duration / 1000 / 60.0f);
                    int seconds = Math.round((duration - (minutes * 1000 * 60)) / 1000f);
                    total_time.setText((minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds));
                }
            }
        });
        player.prepare(uri);
    }

    /**
     * Pauses and releases the player, logging any exception; the same steps run in
     * onDetachedFromWindow.
     */
    public void release() {
        try {
            player.pause();
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    private void needLoop(boolean b) {
        player.setNeedLoop(b);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the current music volume, adds a, and applies the result only if it stays within 0 and
     * the stream maximum, so steps past either limit are ignored. The toast shows a percent placed
     * above the view bottom, e.g. level 7 of 15 shows 46%.
     */
    public void setAudio(int a) {
        if (activity == null) return;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume += a;
        if (volume >= 0 && volume <= streamMaxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
            ToastUtils.showTop(getContext(), "当前音量:" + (int) (volume * 1.0f / streamMaxVolume * 100) + "%", getBottom() - AutoUtils.getPercentHeightSize(100));
        }
    }

    public void setLightness(float step) {
        if (activity == null) return;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // A negative screenBrightness means no window override, so the base comes from the system
        // value.
        if (attributes.screenBrightness < 0) {
            // system brightness is 0-255, window brightness is 0-1
            attributes.screenBrightness = currentLight / 255f;
        }
        // Each step moves brightness by 1/15 and is clamped to 0-1, e.g. from 0.5 one upward step
        // gives about 0.567, shown as 56%.
        attributes.screenBrightness += step / 15;
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.0f) {
            attributes.screenBrightness = 0.0f;
        }
        ToastUtils.showTop(getContext(), "当前亮度:" + (int) (attributes.screenBrightness * 100) + "%", getBottom() - AutoUtils.getPercentHeightSize(300));

        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Sets looping on the player and updates the loop icon; unlike the loop button, it does not
     * notify onLoopChangedListener.
     */
    public void setLoop(boolean loop) {
        player.setNeedLoop(loop);
        if (loop) {
            MyBitmapUtils.display(video_loop, R.mipmap.loop_off);
        } else {
            MyBitmapUtils.display(video_loop, R.mipmap.loop_on);
        }
    }

    /**
     * Also stored so later showController calls keep forcing the big button visible.
     */
    public void setNeedBigPlay(boolean needBigPlay) {
        this.needBigPlay = needBigPlay;
        if (needBigPlay) {
            big_play.setVisibility(VISIBLE);
        } else {
            big_play.setVisibility(GONE);
        }
    }

    public void setNeedBigPlayOnEnd(boolean needBigPlayOnEnd) {
        this.needBigPlayOnEnd = needBigPlayOnEnd;
    }

    public void setOnLoopChangedListener(OnLoopChangedListener onLoopChangedListener) {
        this.onLoopChangedListener = onLoopChangedListener;
    }

    public void setOnPlayerEndListener(MyExoPlayer.OnPlayerEndListener listener) {
        this.listener = listener;
    }

    public void setOnPrepareListener(MyExoPlayer.OnPrepareListener onPrepareListener) {
        player.setOnPrepareListener(onPrepareListener);
    }

    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * Sets the seek bar to position over duration in thousandths (30,000 of 120,000 ms gives 250)
     * and refreshes the times, then reposts itself every 500 ms until a pause, end or seek drag
     * removes it; removing itself first avoids stacked copies.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (video_duration != 0)
                progress.setProgress((int) ((player.getCurrentPosition() * 1.0f / video_duration) * 1000.0f));
            else {
                progress.setProgress(0);
            }
            updateTime();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void start() {
        // The pending update is removed before reposting, so calling start() while already playing
        // does not run two loops.
        handler.removeCallbacks(progressRunnable);
        player.start();
        MyBitmapUtils.display(big_play, R.mipmap.video_pause);
        MyBitmapUtils.display(play, R.mipmap.video_pause);
        handler.postDelayed(progressRunnable, 500);
        // showController also schedules the 2 s auto-hide.
        showController();
        if (onStartListener != null) {
            onStartListener.onStart();
        }
    }

    private void setListener() {
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 当发生改变时执行的方法，参数progress即为当前拖动到进度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek, so setProgress calls from progressRunnable do not
                    // seek; e.g. 500 on a 90,000 ms video seeks to 45,000 ms.
                    player.seekTo((int) (progress / 1000.0f * player.getDuration()));
                    showController();
                }
            }

            /// 当拖动条开始拖动的时候执行的方法
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Updates stop during a drag so the timer does not move the thumb under the
                // finger, and restart at once when the drag ends.
                handler.removeCallbacks(progressRunnable);
            }

            //当拖动条停止拖动的时候执行的方法
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.post(progressRunnable);
            }
        });
        // Hiding the big button right after start() overrides whatever showController inside
        // start() set; the small button below behaves the same.
        big_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                    big_play.setVisibility(GONE);
                }
            }
        });
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                    big_play.setVisibility(GONE);
                }
            }
        });

        // When looping is off, both icons reset to play, the big button follows needBigPlayOnEnd,
        // progress and elapsed time reset, the controller shows, and updates stop before the
        // caller's listener runs; when looping is on, nothing here runs.
        player.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
            @Override
            public void onEnd() {
                if (!player.isNeedLoop()) {
                    MyBitmapUtils.display(big_play, R.mipmap.video_play);
                    MyBitmapUtils.display(play, R.mipmap.video_play);
                    if (needBigPlayOnEnd)
                        big_play.setVisibility(VISIBLE);
                    else
                        big_play.setVisibility(GONE);
                    current_time.setText("00:00");
                    progress.setProgress(0);
                    showController();
                    handler.removeCallbacks(progressRunnable);
                    if (listener != null) {
                        listener.onEnd();
                    }
                }
            }
        });
        // Flips the player's loop flag, swaps the icon and reports the new flag to
        // onLoopChangedListener.
        video_loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("loop:" + player.isNeedLoop());
                if (player.isNeedLoop()) {
                    MyBitmapUtils.display(video_loop, R.mipmap.loop_on);
                    player.setNeedLoop(false);
                } else {
                    MyBitmapUtils.display(video_loop, R.mipmap.loop_off);
                    player.setNeedLoop(true);
                }
                if (onLoopChangedListener != null) {
                    onLoopChangedListener.onChanged(player.isNeedLoop());
                }
            }
        });
    }

    /**
     * Posted by showController 2 s after each show; it is removed first there, so repeated shows
     * restart the delay.
     */
    Runnable hideControllerRunnable = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    /**
     * The big button is shown when paused with needBigPlayOnEnd on, and always when needBigPlay is
     * on.
     */
    private void showController() {
        handler.removeCallbacks(hideControllerRunnable);
        video_controller.setVisibility(VISIBLE);
        if (needBigPlayOnEnd)
            if (!player.isPlaying())
                big_play.setVisibility(VISIBLE);
        if (needBigPlay) {
            big_play.setVisibility(VISIBLE);
        }
        handler.postDelayed(hideControllerRunnable, 2000);

    }

    /**
     * Elapsed minutes come from whole seconds and the rest is rounded, e.g. 75,600 ms gives 01:16.
     * The right label then shows the remaining time, e.g. 120,000 - 75,600 = 44,400 ms as 00:44,
     * replacing the total set in prepare.
     */
    private void updateTime() {
        int minutes = (int) ((player.getCurrentPosition() / 1000) / 60.0f);
        int seconds = Math.round(((player.getCurrentPosition() - (minutes * 1000 * 60)) / 1000f));
        if (minutes >= 0 && seconds >= 0)
            current_time.setText((minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds));
        if (video_duration > 0) {
            int minutes1 = (int) ((video_duration - player.getCurrentPosition()) / 1000 / 60.0f);
            int seconds1 = Math.round(((video_duration - player.getCurrentPosition() - (minutes1 * 1000 * 60)) / 1000f));
            total_time.setText((minutes1 > 9 ? minutes1 : "0" + minutes1) + ":" + (seconds1 > 9 ? seconds1 : "0" + seconds1));
        }
    }

    /**
     * Notified by the loop button with the loop flag after it changes.
     */
    public interface OnLoopChangedListener {
        void onChanged(boolean loop);
    }

    /**
     * Called at the end of every start().
     */
    public interface OnStartListener {
        void onStart();
    }
}
