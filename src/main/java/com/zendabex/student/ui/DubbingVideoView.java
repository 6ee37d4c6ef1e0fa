/*
 * A video player view that puts a MyExoPlayer inside an inflated layout with its own title bar,
 * control bar, seek bar and subtitle line, and answers MediaController.MediaPlayerControl by
 * forwarding to that player. Taps toggle the bars through show and hide, which set isShowing and
 * schedule fadeOut on the shared handler. While the bars are visible and the video plays,
 * showProgress refreshes the seek bar about once a second, and showSubtitle repaints the pause
 * icon and the current LRC line every second. Subtitles come from a bundled Chinese LRC asset and
 * a downloaded English LRC file; the English lines also feed getCurrentContent. A connectivity
 * receiver registered in the constructor saves the position when the network drops and reloads and
 * seeks when it returns, asking first on a non-Wi-Fi network. onDetachedFromWindow cancels the
 * runnables, releases the player and unregisters the receiver.
 */
package com.zendabex.student.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.ui.PlayerView;
import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.LrcParse;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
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
 * Dubbing专用播放器
 * 支持网络变化
 * 支持LRC特殊功能
 */

public class DubbingVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * True once showTitle or showController has made a bar visible; hideTitle and hideController
     * each reset it. show skips re-showing while it is set, a tap on the video picks show or hide
     * from it, and showProgress stops rescheduling once it is false. If both canShowTitle and
     * canShowController are false, it never becomes true.
     */
    public boolean isShowing;
    /**
     * Needed by setLightness and setAudio, which both return without doing anything while it is
     * null; it is set through setActivity.
     */
    Activity activity;
    // 点击监听
    OnClickListener clickListener;
    /**
     * Created on the thread that builds the view. fadeOut, showSubtitle and the rescheduled copies
     * of showProgress all run through it. show and onStopTrackingTouch post showProgress through
     * the view's own queue instead.
     */
    Handler handler = new Handler();
    PlayerView playView;
    ImageView back;
    TextView video_name;
    TextView subtitle;
    ViewGroup root;
    SeekBar progress;
    TextView time, time_current;
    ImageView pause_button;
    ViewGroup video_title, video_controller;
    ImageView prev, rew, pause, ffwd, next;
    ImageView subtitle_cn, subtitle_en;

    /**
     * 快进、快退控制时间,默认10s
     */
    int controllTime = 10000;

    ImageView dubbing;
    boolean canShowTitle = true;
    boolean canShowController = true;
    /**
     * 默认显示时间
     */
    public final int sDefaultTimeout = 3000;
    /**
     * Touch-down point. After each 50-pixel brightness or volume step, py moves to the current
     * finger position, so every further step needs another 50 pixels of drag.
     */
    int px, py;
    /**
     * Created in setListener, which the constructor reaches through initView, so it exists before
     * any public method can be called.
     */
    MyExoPlayer player;
    /**
     * Groups built from the English LRC lines after a successful download. It stays null until
     * then, and getCurrentContent returns null while it is.
     */
    private ArrayList<ContentSelectBean> contents;
    /**
     * Parsed subtitle lines. showSubtitle scans each list from the end for the latest line already
     * reached, so the lines are expected in ascending time order.
     */
    private List<LRC> lrcs_cn, lrcs_en;
    /**
     * The two subtitle toggles clear each other, so at most one language is marked as shown after
     * a tap. showSubtitle also clears a flag when its list is empty or missing.
     */
    private boolean isShowingEn;
    private boolean isShowingCn;
    /**
     * The last source passed to setVideoURI. The network receiver records a stop position only
     * while this is set and reloads it on reconnection.
     */
    private Uri uri;
    private int errorPosition;
    /**
     * When true, a switch to a connected network that is not Wi-Fi pauses playback and asks for
     * confirmation before playback resumes.
     */
    public boolean needAlertWifi = true;
    private ViewGroup progress_ll;

    /**
     * Registers the connectivity receiver on the given context. Only onDetachedFromWindow
     * unregisters it.
     */
    public DubbingVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetBroadcastReceiver();
        context.registerReceiver(receiver, filter);

    }

    /**
     * Inflates the layout and looks up every child before calling setListener, because the
     * listeners and the player binding use these fields. AutoUtils.auto scales the tree before it
     * is added to this frame.
     */
    private void initView() {
        View view = View.inflate(getContext(), R.layout.ui_dubbingvideo, null);
        playView = (PlayerView) view.findViewById(R.id.playerView);
        shadow =  view.findViewById(R.id.shadow);
        progress_ll = (ViewGroup) view.findViewById(R.id.progress_ll);
        dubbing = (ImageView) view.findViewById(R.id.dubbing);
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
        // The seek bar works in thousandths of the duration: setProgress maps the position into
        // 0..1000 and onProgressChanged maps it back. For example, 45,000 ms of a 180,000 ms video
        // is 250.
        progress.setMax(1000);
        AutoUtils.auto(view);
        addView(view);
        setListener();
    }

    /**
     * Binds a new player to the PlayerView with its built-in controller turned off, so the bars in
     * this layout are the only on-screen controls.
     */
    private void setListener() {
        player = new MyExoPlayer(getContext());
        playView.setPlayer(player.getPlayer());
        playView.setUseController(false);
        playView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down records the start point. Up decides whether the gesture was a tap. Move
                // adjusts brightness on the left half and volume on the right half. Dragging down
                // more than 50 pixels lowers the value and dragging up raises it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        px = (int) event.getX();
                        py = (int) event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap needs less than 20 pixels of movement on both axes. For example,
                        // down at (100, 200) and up at (112, 215) toggles the bars, but the
                        // 12-pixel horizontal shift is not under 10, so clickListener is not
                        // called.
                        if (Math.abs(px - event.getX()) < 20 && Math.abs(py - event.getY()) < 20) {
                            //点击事件
                            if (isShowing) {
                                hide();
                            } else {
                                show();
                            }
                        }
                        // Only horizontal distance is checked here. A mostly vertical swipe, even
                        // one that changed brightness or volume, still reports a click.
                        if (Math.abs(px - event.getX()) < 10) {
                            if (clickListener != null) {
                                clickListener.onClick(DubbingVideoView.this);
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // px is the down position, so the side is fixed by where the gesture
                        // began. For example, in a view 1080 pixels wide, a drag starting at x =
                        // 300 always changes brightness.
                        if (px < getMeasuredWidth() / 2) {
                            if (event.getY() - py > 50) {
                                setLightness(-1);
                                py = (int) event.getY();
                            } else if (event.getY() - py < -50) {
                                setLightness(1);
                                py = (int) event.getY();
                            }
                        } else {
                            if (event.getY() - py > 50) {
                                setAudio(-1);
                                py = (int) event.getY();
                            } else if (event.getY() - py < -50) {
                                setAudio(1);
                                py = (int) event.getY();
                            }
                        }
                        //移动事件
                        return true;
                }
                return false;
            }
        });
        // Touches on the control bar keep the bars up. show(0) neither adds nor removes a pending
        // fadeOut; on release, show(sDefaultTimeout) replaces any pending fadeOut with a fresh
        // 3-second one. Returning true keeps these touches from reaching the video underneath.
        video_controller.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        show(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        show(sDefaultTimeout);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        hide();
                        break;
                }
                return true;
            }
        });
        // Same timing rules as the control bar, applied to the title bar.
        video_title.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        show(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        show(sDefaultTimeout);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        hide();
                        break;
                }
                return true;
            }
        });


        // Goes through start(), so resuming is refused with a toast while offline. The 3-second
        // fade timer restarts after either action.
        pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                show(sDefaultTimeout);
            }
        });

        rew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard is a fixed 10,000 ms even when controllTime has been changed. With the
                // defaults, at 8,000 ms nothing happens, and at 25,000 ms it seeks to 15,000 ms.
                if (getCurrentPosition() > 10000) {
                    seekTo(getCurrentPosition() - controllTime);
                }
                show(sDefaultTimeout);
            }
        });

        ffwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs more than 10,000 ms left. With a 60,000 ms video, 45,000 ms jumps to
                // 55,000 ms, while 52,000 ms does nothing.
                if (getDuration() - getCurrentPosition() > 10000) {
                    seekTo(getCurrentPosition() + controllTime);
                }
                show(sDefaultTimeout);
            }
        });

        progress.setOnSeekBarChangeListener(mSeekListener);

        subtitle_cn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only flips the flags and clears the text when hiding. The line itself is
                // drawn by the showSubtitle loop, which runs only after start() or showSubtitle().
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
                // Unlike the Chinese toggle, this one also restarts the bar timer and swaps the
                // button icon to match the new state.
                isShowingCn = false;
                isShowingEn = !isShowingEn;
                show(sDefaultTimeout);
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
                // Drives the player directly, so there is no network check here, unlike start().
                // The network receiver calls this button with callOnClick to resume after
                // reconnecting, so this toggle also serves that path.
                if (player.isPlaying()) {
                    MyBitmapUtils.display(pause_button, R.mipmap.video_play);
                    player.pause();

                } else {
                    MyBitmapUtils.display(pause_button, R.mipmap.video_pause);
                    player.start();
                    if (!isShowing)
                        pause_button.setVisibility(View.GONE);
                    else
                        DubbingVideoView.this.show();
                }
                // Runs after either branch, bringing the bars up and starting the 3-second fade.
                show();
            }
        });

        // Tapping the dimmed overlay closes the bars and also fires the external click listener.
        shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (clickListener != null) {
                    clickListener.onClick(DubbingVideoView.this);
                }
            }
        });
    }

    public void canTouchProgress(boolean flag){
        if (flag)
            progress.setEnabled(true);
        else
            progress.setEnabled(false);
    }

    @Override
    public void start() {
        // Each run of showSubtitle removes any other pending copy before reposting itself, so
        // calling start repeatedly leaves only one one-second loop.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.network_error));
        } else {
            player.start();
            handler.post(showSubtitle);
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        // Narrowed from long to int, which holds durations up to about 24.8 days. setProgress uses
        // the value only when it is positive.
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
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * These are answers to MediaPlayerControl callers only. The view's own rewind, fast-forward
     * and seek-bar controls do not consult them.
     */
    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Builds the bars only when they are not already showing, then always posts a progress
     * refresh. A non-zero timeout replaces any pending fadeOut, while zero leaves one that is
     * already pending. onStartTrackingTouch passes 3,600,000, one hour, to keep the bars up while
     * dragging.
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
        post(showProgress);
        if (timeout != 0) {
            handler.removeCallbacks(fadeOut);
            handler.postDelayed(fadeOut, timeout);
        }
    }

    Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Does not cancel a pending fadeOut; if one fires later, it only hides again.
     */
    public void hide() {
        hideController();
        hideTitle();
        isShowing = false;
        dubbing.setVisibility(GONE);
    }

    public void showController() {
        // The pause button and the shadow follow their own flags, and neither appears at all when
        // canShowController is false.
        if (canShowController) {
            video_controller.setVisibility(View.VISIBLE);
            isShowing = true;
            if (canShowPauseButton)
                pause_button.setVisibility(VISIBLE);
            if (needShadow)
                shadow.setVisibility(VISIBLE);
        }

    }

    public void hideController() {
        video_controller.setVisibility(View.GONE);
        // While paused, the centre pause button stays visible after the bars close, so playback
        // can be resumed without opening them.
        if (isPlaying())
            pause_button.setVisibility(GONE);
        isShowing = false;
    }

    public void hideProgress() {
        progress_ll.setVisibility(GONE);
    }

    public void showEnSubtitleController() {
        subtitle_en.setVisibility(VISIBLE);
    }

    public void hideEnSubtitleController() {
        subtitle_en.setVisibility(GONE);
    }

    private int setProgress() {
        // Skipped while the seek bar is being dragged, so the user's thumb position is not
        // overwritten. The return value feeds showProgress's alignment to the next second.
        if (video_controller == null || dragging) {
            return 0;
        }
        int position = getCurrentPosition();
        int duration = getDuration();
        if (progress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                // Computed as an int, 1000 × position would overflow beyond 2,147,483 ms, about
                // 35.8 minutes.
                progress.setProgress((int) pos);
            }
            int percent = getBufferPercentage();
            // Buffer percentage is 0..100; multiplying by 10 puts it on the same 0..1000 scale as
            // the primary progress.
            progress.setSecondaryProgress(percent * 10);
        }

        if (time != null)
            time.setText(stringForTime(duration));
        if (time_current != null)
            time_current.setText(stringForTime(position));
        return position;
    }

    public void hideStatuBar() {
        // Hides the status bar. showStatuBar replaces this flag with a layout-only one, so the
        // status bar comes back while the content still extends under it.
        root.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void showStatuBar() {
        root.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void hideTitle() {
        // Hiding the title also hides the status bar and the shadow, so the video is left
        // uncovered.
        video_title.setVisibility(View.GONE);
        hideStatuBar();
        isShowing = false;
        shadow.setVisibility(GONE);
    }

    public void showTitle() {
        if (canShowTitle) {
            video_title.setVisibility(View.VISIBLE);
            isShowing = true;
            showStatuBar();
            // The dubbing button appears only together with the title bar; hide removes it again.
            dubbing.setVisibility(View.VISIBLE);
        }
    }

    public void setCanShowPauseButton(boolean canShowPauseButton) {
        this.canShowPauseButton = canShowPauseButton;
    }

    /**
     * Read by showController each time the bars open.
     */
    boolean canShowPauseButton = true;

    public void setOnDubbingClick(final OnClickListener listener) {
        dubbing.setOnClickListener(listener);
    }

    public void setOnBackClick(OnClickListener listener) {
        // The title text shares the back action, so tapping the video name also goes back.
        back.setOnClickListener(listener);
        video_name.setOnClickListener(listener);
    }

    public void setCanShowTitle(boolean canShowTitle) {
        this.canShowTitle = canShowTitle;
    }

    public void setCanShowController(boolean canShowController) {
        this.canShowController = canShowController;
    }

    /**
     * 设置快进时间
     *
     * @param controllTime
     */
    public void setControllTime(int controllTime) {
        this.controllTime = controllTime;
    }

    Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            // Reschedules to land near the next whole second of playback. For example, at 12,340
            // ms the delay is 1000 − 340 = 660 ms. The loop ends when dragging, hidden or paused,
            // and show or onStopTrackingTouch restarts it.
            int pos = setProgress();
            handler.removeCallbacks(showProgress);
            if (!dragging && isShowing && isPlaying()) {
                handler.postDelayed(showProgress, 1000 - (pos % 1000));
            }
        }
    };



    Runnable showSubtitle = new Runnable() {
        @Override
        public void run() {
            // Besides subtitles, this loop keeps the centre button's icon in step with the real
            // player state every second.
            if (player.isPlaying()) {
                MyBitmapUtils.display(pause_button, R.mipmap.video_pause);
            } else {
                MyBitmapUtils.display(pause_button, R.mipmap.video_play);
            }
            handler.removeCallbacks(showSubtitle);
            if (isShowingCn && lrcs_cn != null) {
                if (lrcs_cn.size() == 0) {
                    // The empty-list message stays on screen after the flag is cleared, because
                    // later ticks skip the Chinese branch.
                    subtitle.setText("无中文字幕");
                    isShowingCn = false;
                }
                for (int i = lrcs_cn.size() - 1; i >= 0; i--) {
                    LRC lrc = lrcs_cn.get(i);
                    // Chinese lines need a time strictly before the position, while English ones
                    // below allow equality. For example, with lines at 0, 4,000 and 9,000 ms,
                    // position 5,200 ms shows the 4,000 ms line.
                    if (lrc.getTime() < getCurrentPosition()) {
                        String content = lrc.getContent();
                        subtitle.setText(content);
                        subtitle.setVisibility(VISIBLE);
                        break;
                    }
                }
            }
            if (isShowingEn) {
                // lrcs_en stays null until the download in setEnSubtitle succeeds, so turning
                // English on before that shows this toast and clears the flag; the user has to
                // toggle again.
                if (lrcs_en == null) {
                    ToastUtils.show(getContext(), "下载字幕文件失败!");
                    isShowingEn = false;
                } else {
                    if (lrcs_en.size() == 0) {
                        subtitle.setText("无英文字幕");
                        isShowingEn = false;
                    }

                    // Each line not yet reached hides the text, then the first reached line shows
                    // it, or hides it if blank. Before the first cue, the text stays hidden.
                    for (int i = lrcs_en.size() - 1; i >= 0; i--) {
                        LRC lrc = lrcs_en.get(i);
                        if (lrc.getTime() <= getCurrentPosition()) {
                            String content = lrc.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                subtitle.setText(content);
                                subtitle.setVisibility(VISIBLE);
                            } else {
                                subtitle.setVisibility(GONE);
                            }
                            break;
                        } else {
                            subtitle.setVisibility(GONE);
                        }
                    }
                }
            }
            // Fixed one-second interval, so a line can appear up to a second after its cue time.
            handler.postDelayed(showSubtitle, 1000);
        }
    };

    /**
     * Starts the subtitle loop without start()'s network check.
     */
    public void showSubtitle() {
        handler.post(showSubtitle);
    }

    /**
     * Stops the loop but leaves whatever text is currently shown.
     */
    public void hideSubtitle() {
        handler.removeCallbacks(showSubtitle);
    }


    /**
     * 视频长度
     *
     * @param ms
     * @return
     */
    private String stringForTime(int ms) {
        // Drops sub-second parts. For example, 3,725,000 ms is 3,725 s, shown as 1:02:05; 65,000
        // ms is shown as 01:05.
        int totalSeconds = ms / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to the shared builder, so it must be emptied before each call;
        // otherwise earlier results would be prefixed. This shared state also means it should be
        // called only from the view's thread.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. setProgress and showProgress
     * check it to leave the seek bar alone.
     */
    boolean dragging;
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show(3600000);
            dragging = true;
            // This removes the view-queue copy. A copy already rescheduled on handler still runs,
            // but setProgress returns early and dragging stops it from rescheduling.
            removeCallbacks(showProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Seeks on every movement, not only on release. For example, with a 180,000 ms video,
            // progress 250 seeks to 45,000 ms.
            long newposition = (long) getDuration() * progress / 1000L;
            seekTo((int) newposition);
            if (time_current != null)
                time_current.setText(stringForTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clears the flag before setProgress so the refresh is not skipped, then restarts the
            // bar fade and the progress loop.
            dragging = false;
            setProgress();
            show(sDefaultTimeout);
            post(showProgress);
        }
    };

    /**
     * Read by showController to decide whether the dimmed overlay appears with the controls.
     */
    private boolean needShadow = true;
    private boolean isFirst = true;

    public void setNeedShadow(boolean needShadow) {
        this.needShadow = needShadow;
    }

    View shadow;

    public void setCnSubtitle(String url) {
        //先摘取本地的lrc
        lrcs_cn = LrcParse.parseAssets(getContext(), "cn.lrc");
        if (lrcs_cn != null && lrcs_cn.size() != 0)
            subtitle_cn.setVisibility(VISIBLE);
        //后摘取网络的lrc
        String name = MD5Utils.getMD5(url) + ".lrc";
        MyHttpUtils.downloadLrcFile(getContext(), url, name, "正在下载字幕", new OnRequestListener<File>() {
            @Override
            public void onSuccess(File file) {
            }

            @Override
            public void onFail(ErrorResult e) {
                ToastUtils.show(getContext(), "获取字幕文件失败!");
                LogUtils.e("获取字幕文件失败!");
            }
        });

    }

    public void setEnSubtitle(final String url, final String name) {
        // On success, the file is parsed into lrcs_en and regrouped into contents for
        // getCurrentContent. If opening the file fails, both keep their earlier values.
        String file_name = MD5Utils.getMD5(url) + ".lrc";
        //解析
        MyHttpUtils.downloadLrcFile(getContext(), url, file_name, "正在下载字幕", new OnRequestListener<File>() {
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

            @Override
            public void onFail(ErrorResult e) {
                ToastUtils.show(getContext(), "获取英文字幕文件失败!");
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        // After this, the player is released and the receiver unregistered, and nothing in this
        // class recreates them on a later attach.
        handler.removeCallbacks(fadeOut);
        handler.removeCallbacks(showProgress);
        handler.removeCallbacks(showSubtitle);
        player.stop();
        player.release();
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    protected int getStatusHight() {
        Resources resources = getResources();
        // Looks up the platform's status bar height resource by name. The result is -1 when no
        // such resource exists.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        int hight = -1;
        if (id > 0) {
            hight = resources.getDimensionPixelSize(id); //获取状态栏的高
        }
        return hight;
    }

    public void setVideoURI(Uri uri) {
        // Stores the source for the network receiver, then prepares it; playback does not start
        // here.
        this.uri = uri;
        player.prepare(uri);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
            @Override
            public void onEnd() {
                // The player end event has no MediaPlayer, so the listener receives null and must
                // not rely on its argument.
                listener.onCompletion(null);
            }
        });
    }


    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener is kept rather than registered with the base View. It fires only from the
        // tap path on the video and from the shadow, not from ordinary clicks on this frame.
        this.clickListener = l;
    }

    /**
     * 音量键调节媒体音量
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached only while this view holds key focus. Each key press moves music volume by one
        // step and shows the system volume UI.
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this frame, using the same show and
        // hide timing as the bars.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show(0);
                break;
            case MotionEvent.ACTION_UP:
                show(sDefaultTimeout);
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
        }
        return true;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 亮度
     *
     * @param i
     */
    public void setLightness(float i) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        float current = lp.screenBrightness;
        // A negative window brightness means the window follows the system setting. The system
        // value, 0..255 with 255 as the fallback, becomes the starting point.
        if (current < 0) {
            current = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        // Each step is 1/15 and is clamped to 0..1. For example, a system value of 128 gives
        // 0.502; one step up gives 0.569, shown as 56%. Only this activity's window is affected.
        lp.screenBrightness = current + i / 15f;
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.0f) {
            lp.screenBrightness = 0.0f;
        }
        int light = (int) (lp.screenBrightness * 100);
        ToastUtils.show(getContext(), "当前亮度:" + light + "%");
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 音量
     */
    int k = 0;

    public void setAudio(int i) {
        if (activity == null) return;
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Re-reads the current volume on every call, so k carries nothing between calls.
        k = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        k = k + i;
        // Out-of-range steps are ignored without a toast. For example, with a maximum of 15 and a
        // current level of 7, +1 sets 8 and shows 53%.
        if (k >= 0 && k <= maxVolume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, k, AudioManager.FLAG_PLAY_SOUND);
            int i1 = (int) (k * 1.0f / maxVolume * 100.0f);
            ToastUtils.show(getContext(), "当前音量:" + i1 + "%");
        }
    }

    boolean isFullScreen;

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Toggles between the two sizes and flips isFullScreen at the end. getLayoutParams must be
     * non-null, so the view must already be in a parent.
     */
    public void setFullScreen(Activity activity) {
        if (!isFullScreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int heightPixels = dm.widthPixels;
            int widthPixels = dm.heightPixels;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Width takes the display width read right after the orientation request, and height
            // takes the display height plus 60 pixels.
            layoutParams.width = heightPixels;
            layoutParams.height = widthPixels + 60;
            setLayoutParams(layoutParams);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int heightPixels = dm.widthPixels;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = heightPixels;
            // Back in portrait, the height is a 16:9 fraction of the display width. For example, a
            // width of 1080 gives 1080 × 1080 / 1920 = 607.
            layoutParams.height = heightPixels * 1080 / 1920;
            setLayoutParams(layoutParams);
        }
        isFullScreen = !isFullScreen;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Copies the new size onto the inflated root, which initView set in the constructor before
        // any caller can reach this.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params.width, params.height);
        root.setLayoutParams(layoutParams);
    }

    public void setTitlePadding(boolean needPadding) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) video_title.getLayoutParams();
        if (needPadding) {
            // Pushes the title below the status bar, whose height comes from getStatusHight.
            video_title.setPadding(0, getStatusHight(), 0, 0);
        } else {
            video_title.setPadding(0, 0, 0, 0);
        }
    }

    public void setVideoName(String name) {
        video_name.setText(name);
    }

    public ContentSelectBean getCurrentContent() {
        // Returns the first group whose first and last line times enclose the current position,
        // inclusive; empty groups are skipped. For example, a group spanning 10,000 to 18,000 ms
        // matches at 12,500 ms. The result is null when nothing matches or no groups exist yet.
        for (int i = 0; contents != null && i < contents.size(); i++) {
            ContentSelectBean content = contents.get(i);
            if (content.getContents() == null || content.getContents().size() == 0) {
                continue;
            }
            long t1 = content.getContents().get(content.getContents().size() - 1).getTime();
            long t2 = content.getContents().get(0).getTime();
            if (getCurrentPosition() <= t1
                    && getCurrentPosition() >= t2) {
                return content;
            }
        }
        return null;
    }

    /**
     * 监听网络状态变化
     */
    class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action was registered in the filter, so this check always passes for
            // broadcasts from that registration.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, context.getResources().getString(R.string.network_error));
                    // Records whether the video was playing at the moment the network dropped; the
                    // position is saved only when a source has been set.
                    whenStoppedIsPlaying = isPlaying();
                    if (uri != null) {
                        stopedPosition = getCurrentPosition();
                        STATE_STOPPED = true;
                    }
                } else if (!NetworkUtils.isWifiConnected(context) && needAlertWifi) {
                    // A dialog is created and the video paused on every such broadcast while
                    // needAlertWifi is true. Confirming either restores the saved position or
                    // simply resumes.
                    final CustomAlertDialog dialog = new CustomAlertDialog(getContext());
                    dialog.setTitleText(context.getResources().getString(R.string.no_wifi));
                    dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (STATE_STOPPED) {
                                LogUtils.e("断开网络后重连");
                                setVideoURI(uri);
                                seekTo((int) stopedPosition);
                                pause();
                                if (whenStoppedIsPlaying) {
                                    // Checked 500 ms after reloading, it clicks the pause button
                                    // only if playback has not already resumed, which starts the
                                    // player and updates the icon.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isPlaying())
                                                pause_button.callOnClick();
                                        }
                                    }, 500);
                                }
                                STATE_STOPPED = false;
                            } else if (!MyApplication.isAppIsInBackground(context)) {
                                start();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    pause();
                    dialog.show();
                } else if (STATE_STOPPED) {
                    // Without the Wi-Fi prompt, the same reload and seek happen at once, and the
                    // saved playing state decides whether to resume.
                    setVideoURI(uri);
                    seekTo((int) stopedPosition);
                    LogUtils.e("isPlaying():" + whenStoppedIsPlaying);
                    if (whenStoppedIsPlaying) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isPlaying())
                                    pause_button.callOnClick();
                            }
                        }, 500);
                    } else {
                        pause();
                    }
                    STATE_STOPPED = false;
                } else {
                    if (!MyApplication.isAppIsInBackground(context)) {
                        start();
                    }
                }
            }
        }
    }

    NetBroadcastReceiver receiver;
    /**
     * Playing state captured at the last disconnect and read when the network returns.
     */
    boolean whenStoppedIsPlaying;
    long stopedPosition;
    /**
     * Set only by a disconnect while a source exists; cleared once the reconnect path has reloaded
     * that source.
     */
    boolean STATE_STOPPED;

    StringBuilder mFormatBuilder = new StringBuilder();
    /**
     * Uses the device's default locale, so the digits in time labels follow that locale.
     */
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
}
