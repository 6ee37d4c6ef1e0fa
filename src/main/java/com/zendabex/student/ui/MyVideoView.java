/*
 * Wraps a VideoView in a custom player overlay with a title bar, a control bar, a large pause
 * button, a seek bar and a subtitle line, and exposes the player through
 * MediaController.MediaPlayerControl. Taps on the video toggle the overlays through show and hide,
 * and vertical drags change brightness or volume. A shared Handler runs three repeating tasks:
 * fadeOut hides the overlay, showProgress refreshes the seek bar and times, and showSubtitle draws
 * the current subtitle line. setOnPreparedListener starts the subtitle loop, and setVideoURI
 * stores the address so an I/O error can reload it and resume at the same position.
 */
package com.zendabex.student.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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

import com.zendabex.student.R;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.LrcParse;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.video.bean.LRC;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class MyVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
	/**
	 * Jump size in milliseconds for the rewind and fast-forward buttons; callers can change it
	 * with setControllTime.
	 */
	int controllTime = 10000;
	VideoView videoView;
	ImageView pause;
	ImageView ffwd;
	ImageView rew;
	TextView video_name;
	ImageView pause_button;
	ImageView next;
	ImageView prev;
	ImageView back;
	TextView time_current;
	TextView time;
	TextView subtitle;
	ViewGroup root;
	ViewGroup video_controller;
	ViewGroup video_title;
	SeekBar progress;
	ImageView subtitle_cn, subtitle_en;

	/**
	 * Tells setFullScreen which branch to take; it flips only at the end of that method.
	 */
	boolean isFullScreen;

	/**
	 * Shared buffer for stringForTime, emptied at the start of each call; mFormatter writes into
	 * it.
	 */
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	/**
	 * True while the user holds the seek bar, so setProgress and showProgress do not overwrite the
	 * thumb position.
	 */
	boolean dragging;
	/**
	 * Whether the title and controller overlays count as visible; a tap on the video shows them
	 * when this is false and hides them when it is true.
	 */
	boolean isShowing;
	/**
	 * Position where the finger went down; touchY moves forward after each brightness or volume
	 * step, so each further 50 px of drag gives one more step.
	 */
	int touchX, touchY;
	/**
	 * Carries the fadeOut, showProgress and showSubtitle tasks; onDetachedFromWindow removes all
	 * three from it.
	 */
	Handler handler = new Handler();
	int currentVolume;

	boolean canShowTitle = true;
	boolean canShowController = true;

	Activity activity;

	/**
	 * Parsed subtitle lines, null until setEnSubtitle or setCnSubtitle loads them.
	 */
	private List<LRC> lrcs_en;
	private List<LRC> lrcs_cn;
	/**
	 * The two subtitle buttons clear each other's flag, so clicks never leave both on.
	 */
	private boolean isShowingEn, isShowingCn;
	/**
	 * Kept so the error listener can reload the same source.
	 */
	private Uri uri;

	public MyVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		initView();
	}


	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// Keeps the overlay up for an hour while dragging; onStopTrackingTouch brings back the
			// normal timeout.
			show(3600000);

			dragging = true;

			// Stop progress updates while the user adjusts the seekbar.
			removeCallbacks(showProgress);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			// Maps the bar's 0–1000 scale onto the duration, e.g. duration 120000 ms and progress
			// 250 give 120000*250/1000 = 30000 ms; the long cast keeps the product from
			// overflowing.
			long newposition = (long) getDuration() * progress / 1000L;
			int p = (int) newposition;
			seekTo(p);
			if (time_current != null) time_current.setText(stringForTime(p));
		}

		public void onStopTrackingTouch(SeekBar bar) {
			dragging = false;
			setProgress();
			show(sDefaultTimeout);

			// Ensure that progress is properly updated in the future.
			post(showProgress);
		}
	};
	/**
	 * Inflates the layout, collects its child views, adds the tree as this frame's only child,
	 * then attaches listeners. The constructor runs this, so every view field is set before any
	 * public method is called.
	 */
	private void initView() {
		View root = View.inflate(getContext(), R.layout.ui_myvideo, null);
		videoView = root.findViewById(R.id.videoview);
		this.root = root.findViewById(R.id.root);
		pause_button = root.findViewById(R.id.pause_button);
		video_title = root.findViewById(R.id.video_title);
		back = root.findViewById(R.id.back);
		video_name = root.findViewById(R.id.video_name);
		subtitle = root.findViewById(R.id.subtitle);
		video_controller = root.findViewById(R.id.video_controller);
		time_current = root.findViewById(R.id.time_current);
		time = root.findViewById(R.id.time);
		progress = root.findViewById(R.id.progress);
		prev = root.findViewById(R.id.prev);
		rew = root.findViewById(R.id.rew);
		pause = root.findViewById(R.id.pause);
		ffwd = root.findViewById(R.id.ffwd);
		next = root.findViewById(R.id.next);
		subtitle_cn = root.findViewById(R.id.subtitle_cn);
		subtitle_en = root.findViewById(R.id.subtitle_en);

		// The seek bar works in tenths of a percent; onProgressChanged and setProgress both rely
		// on this 1000 scale.
		progress.setMax(1000);

		// AutoUtils rescales the inflated tree before it is added.
		AutoUtils.auto(root);
		this.addView(root);
		setListener();
	}

	private void setListener() {
		videoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchX = (int) event.getX();
						touchY = (int) event.getY();
						return true;
					case MotionEvent.ACTION_UP:
						// Counts as a tap only if the finger moved less than 20 px on both axes
						// since ACTION_DOWN; a longer drag does not toggle the overlay.
						if (Math.abs(touchX - event.getX()) < 20 && Math.abs(touchY - event.getY()) < 20) {
							if (isShowing) {
								hide();
							} else {
								show();
							}
						}
						// Returns false for ACTION_UP but true for DOWN and MOVE, which keeps the
						// gesture stream coming to this listener.
						return false;
					case MotionEvent.ACTION_MOVE:
						// Drags that start on the right half change brightness and drags on the
						// left half change volume. Moving down more than 50 px lowers the value
						// and moving up more than 50 px raises it.
						if (touchX > getMeasuredWidth() / 2) {
							if (event.getY() - touchY > 50) {
								setLightness(-1);
								touchY = (int) event.getY();
							} else if (event.getY() - touchY < -50) {
								setLightness(1);
								touchY = (int) event.getY();
							}
						} else {
							if (event.getY() - touchY > 50) {
								setAudio(-1);
								touchY = (int) event.getY();
							} else if (event.getY() - touchY < -50) {
								setAudio(1);
								touchY = (int) event.getY();
							}
						}
						return true;
				}
				return false;
			}
		});
		// Consumes every touch on the control bar. Holding a finger down keeps the overlay up,
		// lifting it starts the default countdown, and a cancel hides it.
		video_controller.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		});
		video_title.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		});
		pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles playback, then restarts the hide countdown so the overlay stays up after
				// the click.
				if (MyVideoView.this.isPlaying()) {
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
				int currentPosition = getCurrentPosition();
				// Rewinds by controllTime only when more than 10 s have played; nearer the start
				// the click just refreshes the timeout.
				if (currentPosition > 10000) {
					seekTo(getCurrentPosition() - controllTime);
				}
				show(sDefaultTimeout);
			}
		});
		ffwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int duration = getDuration();
				int currentPosition = getCurrentPosition();
				// Skips ahead by controllTime only when more than 10 s remain before the end.
				if (duration - currentPosition > 10000) {
					seekTo(getCurrentPosition() + controllTime);
				}
				show(sDefaultTimeout);
			}
		});
		progress.setOnSeekBarChangeListener(mSeekListener);
		subtitle_cn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning Chinese on switches English off. Turning it off clears the text now,
				// because showSubtitle only writes text while a flag is set.
				isShowingCn = !isShowingCn;
				isShowingEn = false;
				if (!isShowingCn) {
					subtitle.setText("");
					ToastUtils.show("隐藏中文字幕");
				} else {
					ToastUtils.show("显示中文字幕");
				}
			}
		});
		subtitle_en.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowingCn = false;
				isShowingEn = !isShowingEn;
				if (!isShowingEn) {
					subtitle.setText("");
					ToastUtils.show("隐藏英文字幕");
				} else {
					ToastUtils.show("显示英文字幕");
				}
			}
		});
		//网络异常，重新播放
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Playback position at the moment of the error, used after the reload to resume there.
			private int position;

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				position = mp.getCurrentPosition();
				//网络异常
				if (extra == -1004) {
					videoView.setVideoURI(uri);
					// Replaces the prepared listener set through setOnPreparedListener, so the
					// caller's listener does not run for this reload. Playback resumes once the
					// seek to the saved position completes.
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
								@Override
								public void onSeekComplete(MediaPlayer mp) {
									videoView.start();
								}
							});
							videoView.seekTo(position);
							time_current.setText(stringForTime(position));
						}
					});
				}
				// Returning true marks the error as handled, so VideoView shows no error dialog
				// and does not call its completion listener.
				return true;
			}
		});
		pause_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the icon before changing state. When playback resumes while the overlay is
				// hidden, the big button disappears; otherwise the overlay countdown restarts.
				if (videoView.isPlaying()) {
					MyBitmapUtils.display(pause_button, R.mipmap.video_play);
					videoView.pause();
				} else {
					MyBitmapUtils.display(pause_button, R.mipmap.video_pause);
					videoView.start();
					if (!isShowing) {
						pause_button.setVisibility(View.GONE);
					} else {
						show();
					}
				}
			}
		});
	}

	public void canTouchProgress(boolean canTouch) {
		if (canTouch) {
			progress.setEnabled(true);
		} else {
			progress.setEnabled(false);
		}
	}

	public void setVideoName(String str) {
		video_name.setText(str);
	}

	/**
	 * Stores the address before handing it to the VideoView, because the error listener reloads
	 * from this field.
	 */
	public void setVideoURI(Uri uri) {
		this.uri = uri;
		videoView.setVideoURI(uri);
	}

	public void setOnBackClick(OnClickListener onClickListener) {
		this.back.setOnClickListener(onClickListener);
		this.video_name.setOnClickListener(onClickListener);
	}

	/**
	 * Wraps the caller's listener. After every prepare, each completed seek restarts playback, and
	 * the subtitle loop is posted.
	 */
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(mp);
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						videoView.start();
					}
				});
				handler.post(showSubtitle);
			}
		});
	}

	/**
	 * The first call forces landscape and sizes the view to the screen plus 60 px of height. The
	 * next call goes back to portrait with a 16:9 box. Sizes come from the display metrics read at
	 * call time.
	 */
	public void setFullScreen(Activity activity) {
		if (!isFullScreen) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = dm.widthPixels;
			int h = dm.heightPixels;
			ViewGroup.LayoutParams params = this.getLayoutParams();
			params.width = w;
			params.height = h + 60;
			//设置该布局的layoutParams（一样参照使用FrameLayout.LayoutParams）
			this.setLayoutParams(params);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = dm.widthPixels;
			ViewGroup.LayoutParams params = this.getLayoutParams();
			params.width = w;
			// Gives a 16:9 height from the width, e.g. w = 1080 gives 1080*1080/1920 = 607 px
			// after integer division.
			params.height = w * 1080 / 1920;
			String height = "height:" + params.height;
			//设置该布局的layoutParams（一样参照使用FrameLayout.LayoutParams）
			this.setLayoutParams(params);
		}
		isFullScreen = !isFullScreen;
	}

	//设置rootview的layoutparams
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(params.width, params.height);

		root.setLayoutParams(params1);
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void showStatuBar() {
		// Lays the content out behind the status bar while leaving the bar visible.
		root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public void hideStatuBar() {
		// Hides the status bar while the overlay is hidden.
		root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops all three repeating tasks so none of them runs after the view leaves the window.
		handler.removeCallbacks(showProgress);
		handler.removeCallbacks(fadeOut);
		handler.removeCallbacks(showSubtitle);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Does nothing until setActivity is called. Changes the music stream by i steps and does
	 * nothing when the result would go out of range. For example, 7 of 15 steps shows 7/15*100 =
	 * 46%.
	 */
	public void setAudio(int i) {
		if (activity == null) return;
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume += i;
		if (currentVolume < 0 || currentVolume > maxVolume) return;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
		ToastUtils.show("当前音量:" + (int) (currentVolume * 1.0f / maxVolume * 100) + "%");
	}

	/**
	 * A negative screenBrightness means the window follows the system value, so the system's 0–255
	 * setting is read and scaled to 0–1 first. Each step moves brightness by 1/15, clamped to 0–1,
	 * e.g. 128/255 = 0.502 rises to about 0.569.
	 */
	public void setLightness(float i) {
		if (activity == null) return;
		Window window = activity.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();

		if (attributes.screenBrightness < 0) {
			attributes.screenBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
		}
		attributes.screenBrightness += i / 15f;
		if (attributes.screenBrightness > 1) {
			attributes.screenBrightness = 1f;
		} else if (attributes.screenBrightness < 0) {
			attributes.screenBrightness = 0f;
		}
		ToastUtils.show("当前亮度:" + (int) (attributes.screenBrightness * 100) + "%");
		activity.getWindow().setAttributes(attributes);
	}


	/**
	 * These MediaPlayerControl methods pass straight through to the inner VideoView.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int getAudioSessionId() {
		return videoView.getAudioSessionId();
	}

	@Override
	public int getBufferPercentage() {
		return videoView.getBufferPercentage();
	}

	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public void seekTo(int pos) {
		videoView.seekTo(pos);
	}

	@Override
	public boolean canPause() {
		return videoView.canPause();
	}

	@Override
	public boolean canSeekBackward() {
		return videoView.canSeekBackward();
	}

	@Override
	public boolean canSeekForward() {
		return videoView.canSeekForward();
	}

	@Override
	public void start() {
		videoView.start();
	}

	public VideoView getVideoView() {
		return videoView;
	}

	/**
	 * Updates the bar and both time labels and returns the current position, which showProgress
	 * uses to line up its next tick. It returns 0 without touching anything while the user is
	 * dragging.
	 */
	private int setProgress() {
		if (video_controller == null || dragging) {
			return 0;
		}
		int position = getCurrentPosition();
		int duration = getDuration();
		if (progress != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				progress.setProgress((int) pos);
			}
			int percent = getBufferPercentage();
			// The buffer percentage is 0–100, so times 10 fits the bar's 0–1000 scale.
			progress.setSecondaryProgress(percent * 10);
		}

		if (time != null) time.setText(stringForTime(duration));
		if (time_current != null) time_current.setText(stringForTime(position));

		return position;
	}

	Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * Refreshes progress, then schedules itself again only while the overlay is visible, playback
	 * runs and no drag is in progress. Otherwise the loop stops until show posts it again.
	 */
	Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			int pos = setProgress();
			handler.removeCallbacks(showProgress);

			if (!dragging && isShowing && isPlaying()) {
				// Waits until the next whole second of playback, e.g. position 12345 ms gives 1000
				// - 345 = 655 ms.
				handler.postDelayed(showProgress, 1000 - (pos % 1000));
			}
		}
	};

	/**
	 * Runs once a second for as long as it is posted, also syncing the pause button icon with the
	 * playback state. Only hideSubtitle or detaching from the window stops it.
	 */
	Runnable showSubtitle = new Runnable() {
		@Override
		public void run() {
			if (videoView.isPlaying()) {
				MyBitmapUtils.display(pause_button, R.mipmap.video_pause);
			} else {
				MyBitmapUtils.display(pause_button, R.mipmap.video_play);
			}
			handler.removeCallbacks(showSubtitle);
			if (isShowingCn && lrcs_cn != null) {
				// An empty list shows a notice once and turns the language off, so the message is
				// not repeated each second.
				if (lrcs_cn.size() == 0) {
					subtitle.setText("无中文字幕");
					isShowingCn = false;
				}
				// Walks backwards and shows the first entry whose time is before the current
				// position, which is the latest line already reached. If nothing matches, the
				// previous text stays.
				for (int i = lrcs_cn.size() - 1; i > 0; i--) {
					LRC lrc = lrcs_cn.get(i);
					if (lrc.getTime() < getCurrentPosition()) {
						String content = lrc.getContent();
						subtitle.setText(content);
						break;
					}
				}
			}
			if (isShowingEn && lrcs_en != null) {
				if (lrcs_en.size() == 0) {
					subtitle.setText("无英文字幕");
					isShowingEn = false;
				}
				for (int i = lrcs_en.size() - 1; i > 0; i--) {
					LRC lrc = lrcs_en.get(i);
					if (lrc.getTime() < getCurrentPosition()) {
						String content = lrc.getContent();
						subtitle.setText(content);
						break;
					}
				}
			}
			handler.postDelayed(showSubtitle, 1000);
		}
	};

	/**
	 * Formats milliseconds as m:s or h:m:s, e.g. 65000 gives "01:05" and 3725000 gives 3725 s,
	 * which is 1 h, 2 min and 5 s, so "1:02:05". The returned string is copied out of the shared
	 * buffer, which the next call empties.
	 */
	private String stringForTime(int timeMs) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys move the music stream one step and show the system volume panel; other
		// keys go to the default handling.
		AudioManager audiomanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that reach this frame but not a child follow the same show and hide rules as the
		// control bar, and are always consumed.
		switch (ev.getAction()) {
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

	public void showTitle() {
		// Does nothing when setCanShowTitle(false) was called, and then isShowing is not set by
		// this method.
		if (canShowTitle) {
			video_title.setVisibility(View.VISIBLE);
			isShowing = true;
			showStatuBar();
		}
	}

	/**
	 * Show the controller on screen. It will go away
	 * automatically after 3 seconds of inactivity.
	 */
	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Default time in milliseconds before the overlay hides itself.
	 */
	public final int sDefaultTimeout = 3000;

	/**
	 * Show the controller on screen. It will go away
	 * automatically after 'timeout' milliseconds of inactivity.
	 *
	 * @param timeout The timeout in milliseconds. Use 0 to show
	 *                the controller until hide() is called.
	 */
	public void show(int timeout) {
		// Only the first show after a hide changes what is visible. Later calls just restart
		// progress updates and the countdown.
		if (!isShowing) {
			showTitle();
			showController();
			setProgress();
			if (pause != null) {
				pause.requestFocus();
			}
		}

		post(showProgress);

		// A timeout of 0 schedules no new fadeOut and leaves any pending one untouched.
		if (timeout != 0) {
			handler.removeCallbacks(fadeOut);
			handler.postDelayed(fadeOut, timeout);
		}
	}


	/**
	 * Remove the controller from the screen.
	 */
	public void hide() {
		hideController();
		hideTitle();
		isShowing = false;
	}

	public void showController() {
		if (canShowController) {
			video_controller.setVisibility(View.VISIBLE);
			isShowing = true;
			pause_button.setVisibility(View.VISIBLE);
		}
	}

	public void hideController() {
		video_controller.setVisibility(View.GONE);
		// The big button stays visible while paused, so the user can still resume with the overlay
		// hidden.
		if (isPlaying()) pause_button.setVisibility(View.GONE);
		isShowing = false;
	}

	public void hideTitle() {
		video_title.setVisibility(View.GONE);
		hideStatuBar();
		isShowing = false;
	}

	public void setCanShowTitle(boolean canShowTitle) {
		this.canShowTitle = canShowTitle;
	}

	public void setCanShowController(boolean canShowController) {
		this.canShowController = canShowController;
	}

	/**
	 * Reads the platform's status_bar_height dimension and returns -1 when that resource is not
	 * found.
	 */
	protected int getStatusHight() {
		int result = -1;
		//        获取status_bar_height资源的ID
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			//根据资源ID获取响应的尺寸值
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void setTitlePadding(boolean isFullScreen) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) video_title.getLayoutParams();
		if (isFullScreen) {
			// In full screen, pads the title bar down by the status bar height so its content sits
			// below the bar.
			video_title.setPadding(0, getStatusHight(), 0, 0);
		} else {
			video_title.setPadding(0, 0, 0, 0);
		}
	}

	public void setControllTime(int controllTime) {
		this.controllTime = controllTime;
	}

	public void setEnSubtitle(String en_url, String en_lrc) {
		// Caches the file under the MD5 of its URL plus ".lrc". A successful parse switches
		// English subtitles on at once; a missing file only prints a stack trace.
		MyHttpUtils.downloadLrcFile(getContext(), en_url, MD5Utils.getMD5(en_url) + ".lrc", "正在下载字幕", new OnRequestListener<File>() {
			@Override
			public void onSuccess(File file) {
				try {
					lrcs_en = LrcParse.parse(new FileInputStream(file));
					isShowingEn = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ErrorResult errorResult) {
				ToastUtils.show("获取英文字幕文件失败!");
			}
		});
	}

	public void setCnSubtitle(String cn_url) {
		// Reads the Chinese lines from the bundled asset cn.lrc, and shows the Chinese button only
		// if that gives at least one line.
		lrcs_cn = LrcParse.parseAssets(getContext(), "cn.lrc");
		if (lrcs_cn != null && lrcs_cn.size() != 0) {
			subtitle_cn.setVisibility(View.VISIBLE);
		}
		MyHttpUtils.downloadLrcFile(getContext(), cn_url, MD5Utils.getMD5(cn_url) + ".lrc", "正在下载字幕", new OnRequestListener<File>() {
			@Override
			public void onSuccess(File file) {

			}

			@Override
			public void onFail(ErrorResult errorResult) {
				// Shows a toast and writes a log entry when the download fails.
				ToastUtils.show("获取字幕文件失败!");
				LogUtils.e("获取字幕文件失败!");
			}
		});
	}

	public void showEnSubtitleController() {
		subtitle_en.setVisibility(View.VISIBLE);
	}

	public void hideEnSubtitleController() {
		subtitle_en.setVisibility(View.GONE);
	}

	public void showSubtitle() {
		// Starts the once-a-second subtitle loop; hideSubtitle below stops it.
		handler.post(showSubtitle);
	}

	public void hideSubtitle() {
		handler.removeCallbacks(showSubtitle);
	}
}
