/*
 * Wraps a VideoView in a FrameLayout with an inflated overlay: a per-mille seek bar, elapsed and
 * remaining time labels, two play/pause buttons, a cover image and a loop toggle. Callers call
 * prepare(uri), which records the duration and fills the total time, then start(), which hides the
 * cover, plays and re-runs progressRunnable every 500 ms; pause, completion, detach and release
 * cancel that runnable. Touches on the video toggle the controller, which hides itself 2000 ms
 * after each show. Vertical drags step the Activity window brightness on the left half and the
 * music stream volume on the right half. On completion the view either restarts from 0 when
 * looping, or resets its labels and notifies the end listener.
 */
package com.zendabex.student.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

public class SingleDubbingVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    ViewGroup root;
    SeekBar progress;
    TextView current_time;
    TextView total_time;
    ImageView big_play;
    ImageView play;
    ImageView first_picture;
    ImageView video_loop;

    Activity activity;
    VideoView playerView;
    RelativeLayout video_controller;

    /**
     * When true, completion seeks to 0 and plays again instead of resetting the UI and calling the
     * end listener; flipped by the loop button and setLoop.
     */
    boolean isNeedLoop;

    MyExoPlayer.OnPlayerEndListener listener;

    /**
     * Target music volume last computed by setAudio, kept even when it falls outside 0..max and is
     * not applied.
     */
    int k;
    /**
     * When true, showController and pause make the big play button visible whether or not the
     * video is playing.
     */
    private boolean needBigPlay;
    /**
     * System brightness on the 0-255 scale read at construction; seeds the window brightness in
     * setLightness and is written back to the window on detach.
     */
    private int currentLight;

    private boolean isShowing;
    /**
     * Stays 0 until preparation; while it is 0 the progress runnable keeps the seek bar at 0
     * instead of dividing by it.
     */
    private long video_duration;//视频总时长   ms
    private Handler handler = new Handler();

    int x, y;

    /**
     * py is moved to the current y after each brightness or volume step, so every further 50 px of
     * drag gives one more step.
     */
    int px, py;//move到达的坐标 用于检测音量或亮度

    private Uri currentUri;

    public SingleDubbingVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Read before initView so the value is available as soon as gestures can arrive; it is 0
        // when the setting cannot be read.
        currentLight = getSystemBrightness();
        initView();
        setListener();
    }

    /**
     * Returns 0 if the setting is missing; onDetachedFromWindow then writes 1/255 rather than 0.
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
     * When true, the big play button is shown on completion, on pause, and in showController while
     * playback is stopped.
     */
    private boolean needBigPlayOnEnd = true;

    /**
     * Hides both the bottom controller and the big play button; also run by hideControllerRunnable
     * 2000 ms after each showController.
     */
    private void hideController() {
        video_controller.setVisibility(GONE);
        big_play.setVisibility(GONE);
    }

    /**
     * The layout is inflated without a parent, scaled by AutoUtils, then added as the only child
     * of this FrameLayout.
     */
    private void initView() {
        View inflate = View.inflate(getContext(), R.layout.ui_dubbing_videoview, null);
        playerView = inflate.findViewById(R.id.playerView);
        video_controller = inflate.findViewById(R.id.video_controller);
        progress = inflate.findViewById(R.id.progress);
        current_time = inflate.findViewById(R.id.current_time);
        total_time = inflate.findViewById(R.id.total_time);
        big_play = inflate.findViewById(R.id.big_play);
        play = inflate.findViewById(R.id.play);
        first_picture = inflate.findViewById(R.id.first_picture);
        video_loop = inflate.findViewById(R.id.video_loop);
        root = inflate.findViewById(R.id.root);
        AutoUtils.auto(inflate);
        addView(inflate);
        // The seek bar works in thousandths of the duration, e.g. 30000 ms of a 120000 ms video is
        // 250.
        progress.setMax(1000);

        playerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        px = (int) motionEvent.getX();
                        py = (int) motionEvent.getY();
                        // Consuming ACTION_DOWN is what lets this listener receive the following
                        // MOVE and UP events.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release within 20 px of the down point on both axes counts as a tap
                        // and toggles the controller; larger moves were drags handled in
                        // ACTION_MOVE.
                        if (Math.abs(px - motionEvent.getX()) < 20 && Math.abs(py - motionEvent.getY()) < 20) {
                            if (isShowing) {
                                hideController();
                            } else {
                                showController();
                            }
                        }
                        if (Math.abs(motionEvent.getX() - x) < 10 && Math.abs(motionEvent.getY() - y) < 10) {
                            if (video_controller.getVisibility() == VISIBLE) {
                                hideController();
                            } else {
                                showController();
                            }
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The side is chosen from the down x, so a drag that crosses the middle
                        // keeps adjusting what it started with.
                        if (px < getMeasuredWidth() / 2) {
                            // A drag of more than 50 px downward (y grows) lowers the value by one
                            // step and more than 50 px upward raises it; smaller moves do nothing
                            // yet.
                            if (motionEvent.getY() - py > 50) {
                                setLightness(-1);
                                py = (int) motionEvent.getY();
                            } else if (motionEvent.getY() - py < -50) {
                                setLightness(1);
                                py = (int) motionEvent.getY();
                            }
                        }
                        else {
                            if (motionEvent.getY() - py > 50) {
                                setAudio(-1);
                                py = (int) motionEvent.getY();
                            } else if (motionEvent.getY() - py < -50) {
                                setAudio(1);
                                py = (int) motionEvent.getY();
                            }
                        }
                        return true;

                    default:
                        break;
                }

                // Other actions, such as cancel, are left unconsumed.
                return false;
            }
        });

    }

    private void setListener() {
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                //改变播放时间
                if (b) {
                    // Only user drags seek, e.g. i = 250 on a 120000 ms video seeks to 30000 ms;
                    // programmatic setProgress calls pass b = false and do not seek.
                    playerView.seekTo((int) (i / 1000f * playerView.getDuration()));
                    showController();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic update while the thumb is held so it does not pull the thumb
                // back to the playing position.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts periodic updates once the user lets go; the runnable clears any other
                // pending copy before rescheduling.
                handler.post(progressRunnable);
            }
        });
        big_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Without looping, both buttons get the play icon, the labels and bar reset,
                // updates stop and the end listener is called.
                if (!isNeedLoop) {
                    MyBitmapUtils.display(big_play, R.mipmap.video_play);
                    MyBitmapUtils.display(play, R.mipmap.video_play);
                    if (needBigPlayOnEnd) {
                        big_play.setVisibility(VISIBLE);
                    } else {
                        big_play.setVisibility(GONE);
                    }
                    // Only the elapsed label and bar are reset; the remaining-time label keeps its
                    // last value.
                    current_time.setText("00:00");
                    progress.setProgress(0);
                    showController();
                    handler.removeCallbacks(progressRunnable);
                    if (listener != null) {
                        listener.onEnd();
                    }
                } else {
                    // Looping restarts from 0 through playerView.start() directly, so the cover,
                    // icons and start listener are not touched.
                    seekTo(0);
                    playerView.start();
                }
            }
        });
        // Flips isNeedLoop, swaps the icon and reports the new state to onLoopChangedListener if
        // one is set.
        video_loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("loop:" + isNeedLoop);
                if (isNeedLoop) {
                    MyBitmapUtils.display(video_loop, R.mipmap.loop_on);
                    isNeedLoop = false;
                } else {
                    MyBitmapUtils.display(video_loop, R.mipmap.loop_off);
                    isNeedLoop = true;
                }
                if (onLoopChangedListener != null) {
                    onLoopChangedListener.onChanged(isNeedLoop);
                }
            }
        });
    }

    private void needLoop(boolean isNeedLoop) {

    }

    /**
     * Removing the pending hide first means the 2000 ms timer always counts from the latest show,
     * so repeated taps or seeks keep the controller up.
     */
    private void showController() {
        handler.removeCallbacks(hideControllerRunnable);
        video_controller.setVisibility(VISIBLE);

        if (needBigPlayOnEnd) {
            if (!playerView.isPlaying()) {
                big_play.setVisibility(VISIBLE);
            }
        }
        if (needBigPlay) {
            big_play.setVisibility(VISIBLE);
        }

        handler.postDelayed(hideControllerRunnable, 2000);
    }

    /**
     * Removes itself before rescheduling so at most one copy is ever pending; it repeats every 500
     * ms until a caller removes it.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (video_duration != 0) {
                // Position over duration in thousandths, e.g. 45000 ms of 180000 ms gives 250.
                progress.setProgress((int) (playerView.getCurrentPosition() * 1f / video_duration * 1000));
            } else {
                progress.setProgress(0);
            }
            updateTime();
            handler.postDelayed(this, 500);
        }
    };

    Runnable hideControllerRunnable = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    /**
     * 更新当前时间和剩余时长
     */
    private void updateTime() {
        // Minutes are truncated and seconds rounded, so rounding can reach 60 and is carried:
        // 119700 ms gives 1 minute and round(59.7) = 60 seconds, shown as "02:00".
        int current_minutes = (int) (playerView.getCurrentPosition() / 1000 / 60f);
        int current_second = Math.round((playerView.getCurrentPosition() - current_minutes * 1000 * 60) / 1000f);
        if (current_second >= 60) {
            current_minutes++;
            current_second -= 60;
        }
        // Skips the label when a negative position would give negative parts.
        if (current_minutes >= 0 && current_second >= 0) {
            // Values under 10 get a leading zero; minutes above 99 print with three digits.
            current_time.setText((current_minutes > 9 ? current_minutes : ("0" + current_minutes)) + ":" + (current_second > 9 ? current_second : ("0" + current_second)));
        }
        if (video_duration > 0) {
            // Remaining time is duration minus position, split with the same truncate, round and
            // carry steps as the elapsed time.
            int total_m = (int) ((video_duration - playerView.getCurrentPosition()) / 1000 / 60f);
            int total_s = Math.round((video_duration - playerView.getCurrentPosition() - total_m * 1000 * 60) / 1000f);
            if (total_s >= 60) {
                total_m++;
                total_s -= 60;
            }
            total_time.setText((total_m > 9 ? total_m : ("0" + total_m)) + ":" + (total_s > 9 ? total_s : ("0" + total_s)));
        }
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

    public Uri getCurrentUri() {
        return currentUri;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return playerView.getBufferPercentage();
    }

    public float getVolume(){
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return playerView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return playerView.getDuration();
    }

    public void hideBigPlay() {
        big_play.setVisibility(GONE);
    }

    @Override
    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    /**
     * Before stopping playback, writes the captured system brightness back to the window: -1
     * restores system control, values of 0 or less become 1/255, others are divided by 255, e.g.
     * 128 gives about 0.502.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Falls back to the view's context when setActivity was not called and that context is an
        // Activity.
        if (activity == null && (getContext() instanceof Activity)) {
            activity = (Activity) getContext();
        }
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            if (currentLight == -1) {
                lp.screenBrightness = -1;
            } else {
                lp.screenBrightness = (currentLight <= 0 ? 1 : currentLight) / 255.f;
            }
            window.setAttributes(lp);
        }
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideControllerRunnable);
        // Exceptions from pausing or stopping the player are printed rather than passed up from
        // detach.
        try {
            playerView.pause();
            playerView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume keys move the music stream by one step with the system volume UI shown; other keys go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops progress updates, sets both buttons to the play icon and pauses; the big button is
     * shown if either of the two flags asks for it.
     */
    @Override
    public void pause() {
        handler.removeCallbacks(progressRunnable);
        MyBitmapUtils.display(big_play, R.mipmap.video_play);
        MyBitmapUtils.display(play, R.mipmap.video_play);
        playerView.pause();
        if (needBigPlayOnEnd) {
            big_play.setVisibility(VISIBLE);
        }
        if (needBigPlay) {
            big_play.setVisibility(VISIBLE);
        }
    }

    /**
     * Caller's prepared listener, called after durationPreparedListener has stored the duration.
     */
    private MediaPlayer.OnPreparedListener onPrepareListener;

    private final MediaPlayer.OnPreparedListener durationPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Example: 95400 ms gives m = 1 and s = round(35.4) = 35, shown as "01:35"; a negative
            // duration leaves the label unchanged.
            video_duration = mediaPlayer.getDuration();
            if (video_duration >= 0) {
                int m = (int) (video_duration / 1000 / 60f);
                int s = Math.round((video_duration - m * 1000 * 60) / 1000f);
                if (s >= 60) {
                    m++;
                    s -= 60;
                }
                total_time.setText((m > 9 ? m : ("0" + m)) + ":" + (s > 9 ? s : ("0" + s)));
            }
            if (onPrepareListener != null) {
                onPrepareListener.onPrepared(mediaPlayer);
            }
        }
    };

    public void prepare(Uri uri) {
        this.currentUri = uri;
        // The wrapper is installed before the URI is set so the duration is recorded once
        // preparation finishes.
        playerView.setOnPreparedListener(durationPreparedListener);
        playerView.setVideoURI(uri);
    }

    /**
     * Same teardown as detach but without restoring brightness; the view stays attached and
     * prepare can be called again.
     */
    public void release() {
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideControllerRunnable);
        try {
            playerView.pause();
            playerView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int i) {
        playerView.seekTo(i);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing until an Activity is available through setActivity. The new level is applied
     * only within 0..max, e.g. 7 of 15 shows "46%" in a toast placed above the view's bottom.
     */
    public void setAudio(int dy) {
        if (activity == null) return;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        k = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        k+=dy;
        if (k >= 0 && k <= max) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, k, AudioManager.FLAG_PLAY_SOUND);
            ToastUtils.showTop(getContext(), "当前音量:" + (int) (k * 1f / max * 100) + "%", getBottom()-AutoUtils.getPercentHeightSize(100));
        }
    }

    public void setFirstPicture(String picturePath) {
        MyBitmapUtils.display(first_picture, picturePath);
    }

    public void setFirstPicture(Bitmap bitmap){
        MyBitmapUtils.display(first_picture, bitmap);
    }


    /**
     * Needs setActivity. A negative window brightness means the system value is in use, so it is
     * seeded from currentLight/255; each step adds dy/15 and the result is clamped to 0..1, e.g.
     * 128/255 ≈ 0.502 plus one step ≈ 0.569, shown as "56%".
     */
    public void setLightness(float dy) {
        if (activity == null) return;
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp.screenBrightness < 0) {
            // 系统亮度范围为0-255，窗口亮度为0-1
            lp.screenBrightness = currentLight / 255f;
        }
        lp.screenBrightness += dy / 15f;
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0) {
            lp.screenBrightness = 0;
        }
        ToastUtils.showTop(getContext(), "当前亮度:" + (int) (lp.screenBrightness * 100) + "%", getBottom()-AutoUtils.getPercentHeightSize(300));
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Sets the flag and the matching icon without calling onLoopChangedListener, unlike the loop
     * button.
     */
    public void setLoop(boolean hasLoop) {
        isNeedLoop = hasLoop;
        if (hasLoop) {
            MyBitmapUtils.display(video_loop, R.mipmap.loop_off);
        } else {
            MyBitmapUtils.display(video_loop, R.mipmap.loop_on);
        }
    }

    /**
     * Also shows or hides the big play button right away.
     */
    public void setNeedBigPlay(boolean b) {
        this.needBigPlay = b;
        if (b) {
            big_play.setVisibility(VISIBLE);
        } else {
            big_play.setVisibility(GONE);
        }
    }

    /**
     * Read on completion, in showController and in pause; it changes no visibility by itself.
     */
    public void setNeedBigPlayOnEnd(boolean b) {
        this.needBigPlayOnEnd = b;
    }

    OnLoopChangedListener onLoopChangedListener;

    public void setOnLoopChangedListener(OnLoopChangedListener onLoopChangedListener) {
        this.onLoopChangedListener = onLoopChangedListener;
    }

    public void setOnPlayerEndListener(MyExoPlayer.OnPlayerEndListener listener) {
        this.listener = listener;
    }

    public void setOnPrepareListener(MediaPlayer.OnPreparedListener listener) {
        this.onPrepareListener = listener;
        // Re-installs the wrapper so the caller's listener still runs after the duration is
        // recorded.
        playerView.setOnPreparedListener(durationPreparedListener);
    }

    public void setVolume(float volume){

    }

    OnStartListener onStartListener;

    public void setOnStartListener(OnStartListener l){
        this.onStartListener = l;
    }

    /**
     * Hides the cover, replaces any pending progress update with one 500 ms later, shows the
     * controller, and calls the start listener last.
     */
    @Override
    public void start() {
        first_picture.setVisibility(GONE);
        handler.removeCallbacks(progressRunnable);
        playerView.start();
        MyBitmapUtils.display(big_play, R.mipmap.video_pause);
        MyBitmapUtils.display(play, R.mipmap.video_pause);
        handler.postDelayed(progressRunnable, 500);
        showController();
        if(onStartListener!=null){
            onStartListener.onStart();
        }
    }

    public void setCurrentUri(Uri currentUri) {
        this.currentUri = currentUri;
    }

    public interface OnLoopChangedListener {
        void onChanged(boolean isLoop);
    }

    public interface OnStartListener{
        void onStart();
    }
}
