/*
 * A floating comment bar is added straight to the activity's window through WindowManager, not
 * into its view tree. It switches between a text mode (EditText plus soft keyboard) and a voice
 * mode (tap to record into a fixed comment.wav, then preview it). Text drafts live in a static map
 * keyed by cacheKey, shared by every instance, loaded from a file by the first constructor and
 * written back only by saveCache. The usual order is construct, set listeners, show or show(key),
 * let the user send through OnSendClick, then hide. setType re-adds the view, so it needs the bar
 * to be showing already.
 */
package com.zendabex.student.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MediaRecordUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.StorageFileManager;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

/**
 * 评论输入框
 */
public class CommentView {
    /**
     * Supplies the window, the system services and the decor view that isSoftShowing measures.
     */
    Activity context;
    View view;
    ViewGroup record_rl, voice_comment_rl;
    VoiceView voiceview;
    VoiceImage voice_comment_voice;
    TextView time, delete_voice, voice_duration;
    EditText content, edittext;
    ImageView voice_comment_image, comment_type;
    OnSendClick onSendClick;
    TextView send_comment;
    /**
     * setType flips this value. show() reads it to pick the window height, and the send click
     * reads it to decide whether empty text is allowed.
     */
    public int type = 0;//0:文本；1：语音
    MediaRecordUtils mediaRecordUtils;
    TryCatchMediaPlayer mediaPlayer;
    /**
     * Milliseconds, as the 1000 ms minimum and the division by 1000 in showVoicePreview treat it.
     * It is preset to the 30 s cap when recording starts and replaced by stopRecord's result when
     * the user stops.
     */
    long voiceDuration = 30 * 1000;
    /**
     * isShow tells whether the view is currently attached to the WindowManager and guards
     * addView/removeView. record becomes true when a recording starts and is reset by show(),
     * hide(), stop() and clear(); the send click uses it to decide whether to pass the wav path.
     */
    boolean isShow, record;
    /**
     * Static, so every CommentView shares the same drafts. Only the first constructor fills it
     * from disk.
     */
    public static HashMap<String, String> cache;
    /**
     * Chooses the draft entry; when empty or null, cache() and setHint skip the draft map.
     */
    private String cacheKey;
    InputMethodManager imm;
    WindowManager windowManager;
    TextView press_talk;
    OnCommentViewShowListener onCommentViewShowListener;
    OnRecordStartListener onRecordStartListener;
    OnBackListener onBackListener;

    /**
     * type is 0 for text and 1 for voice, content is the trimmed text, and pcmfilePath is the wav
     * path or "" when nothing was recorded. duration is in milliseconds.
     */
    public interface OnSendClick {
        void onClick(int type, String content, String pcmfilePath, long duration);
    }

    /**
     * Receives true on every show call, even when already shown, and false 100 ms after hide().
     */
    public interface OnCommentViewShowListener {
        void onCommentViewShow(boolean show);
    }

    public interface OnRecordStartListener {
        void onRecordStart();
    }

    public interface OnBackListener {
        void back();
    }

    //设置输入提示
    public void setHint(String hint) {
        if (content != null) {

            content.setHint(hint);

            if (!TextUtils.isEmpty(cacheKey)) {
                content.setText(cache.get(cacheKey));
            }
        }
    }

    public void setOnCommentViewShowListener(OnCommentViewShowListener listener) {
        this.onCommentViewShowListener = listener;
    }

    public void setOnBackListener(OnBackListener listener) {
        this.onBackListener = listener;
    }

    public void showSoftInputFromWindow() {
        // The keyboard is only requested in text mode.
        if (type == 0) {
            imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
        }
    }

    //提前设置发送监听
    public void setOnSendClick(OnSendClick onSendClick) {
        this.onSendClick = onSendClick;
    }

    //提前设置录音开始监听
    public void setOnRecordStartListener(OnRecordStartListener onRecordStartListener) {
        this.onRecordStartListener = onRecordStartListener;
    }

    /**
     * Builds the view without attaching it; show() does the attaching. The recorder is created
     * later, on the first talk tap.
     */
    public CommentView(Activity context) {
        this.context = context;
        mediaPlayer = new TryCatchMediaPlayer();
        if (cache == null) {
            cache = initCache();
        }
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent so it can be added to the WindowManager as its own top-level
        // window.
        view = View.inflate(context, R.layout.comment, null);
        record_rl = (ViewGroup) view.findViewById(R.id.record_rl);
        voice_comment_voice = (VoiceImage) view.findViewById(R.id.voice_comment_voice);
        time = (TextView) view.findViewById(R.id.time);
        delete_voice = (TextView) view.findViewById(R.id.delete_voice);
        voice_duration = (TextView) view.findViewById(R.id.voice_duration);
        content = (EditText) view.findViewById(R.id.content);
        edittext = (EditText) view.findViewById(R.id.edittext);
        comment_type = (ImageView) view.findViewById(R.id.comment_type);
        voice_comment_rl = (ViewGroup) view.findViewById(R.id.voice_comment_rl);
        voice_comment_image = (ImageView) view.findViewById(R.id.voice_comment_image);
        press_talk = (TextView) view.findViewById(R.id.press_talk);
        send_comment = (TextView) view.findViewById(R.id.send_comment);
        voiceview = (VoiceView) view.findViewById(R.id.voiceview);
        AutoUtils.auto(view);
        // Returning false leaves every key event unhandled, so this listener changes nothing.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });


        comment_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current type, which setType turns into the opposite mode, so each tap
                // toggles text and voice.
                setType(type);
            }
        });

        press_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first tap. Every recording targets the same comment.wav, so each
                // new take replaces the last.
                if (mediaRecordUtils == null) {
                    mediaRecordUtils = new MediaRecordUtils(new File(Constants.getPcmPath(context) + "/comment.wav"), context);
                    mediaRecordUtils.setOnTimeOutListener(new MediaRecordUtils.OnTimeOutListener() {
                        @Override
                        public void onTimeout(long duration) {
                            press_talk.setText("点击说话");
                            ToastUtils.show(context, "最多录音30秒");
                            voiceview.setVoice(0);
                            showVoicePreview(duration);
                            time.setVisibility(View.GONE);
                        }
                    });

                    mediaRecordUtils.setOnTimeCountListener(new MediaRecordUtils.OnTimeCountListener() {
                        @Override
                        public void onTimeCount(int time) {
                            CommentView.this.time.setVisibility(View.VISIBLE);
                            CommentView.this.time.setText(time + "s");
                        }
                    });

                    mediaRecordUtils.setListener(new MediaRecordUtils.OnVolumeChangeListener() {
                        @Override
                        public void volumeChange(int volume) {

                            voiceview.setVoice1(volume);
                        }
                    });
                }

                // The second tap stops. A take under 1000 ms gets a toast and no preview, but
                // record stays true, so send checks the length again and refuses it.
                if (mediaRecordUtils.isRecording()) {
                    press_talk.setText("点击说话");
                    voiceDuration = mediaRecordUtils.stopRecord();
                    if (voiceDuration < 1000) {
                        ToastUtils.show(context, "说话时间太短");
                    } else {
                        time.setVisibility(View.GONE);
                        showVoicePreview(voiceDuration);
                        voiceview.setVoice(0);
                    }
                } else {
                    // The first tap starts. The listener is notified before recording begins.
                    press_talk.setText("点击停止");
                    if (onRecordStartListener != null) {
                        onRecordStartListener.onRecordStart();
                    }
                    mediaRecordUtils.startRecord();
                    // Preset to the cap; see the timeout callback above.
                    voiceDuration = 30 * 1000;
                    record = true;
                }
            }
        });
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.e("keyCode1:" + keyCode);
                // Back only closes the bar when isSoftShowing reports no keyboard, so while the
                // keyboard is up this listener does nothing. The event is never consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!isSoftShowing()) {

                        if (onBackListener != null) {
                            onBackListener.back();
                        } else {
                            hide();
                        }
                    }
                }

                return false;
            }
        });

        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //键盘动作键触发发送
                send_comment.callOnClick();
                return true;
            }
        });

        // This field is visible only in voice mode, and here Back closes the bar whatever the
        // keyboard state.
        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (onBackListener != null) {
                        onBackListener.back();
                    } else {
                        hide();
                    }
                }

                return false;
            }
        });

        send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a send listener. If a recorder exists, it is stopped
                // first; only a recording still in progress updates voiceDuration.
                if (onSendClick != null) {
                    if (mediaRecordUtils != null) {
                        if (mediaRecordUtils.isRecording()) {
                            voiceDuration = mediaRecordUtils.stopRecord();
                        } else {
                            mediaRecordUtils.stopRecord();
                        }
                        time.setVisibility(View.GONE);
                    }
                    // Empty text blocks sending only in text mode; a voice comment may have no
                    // text.
                    if (TextUtils.isEmpty(content.getText().toString().trim()) && type == 0) {
                        ToastUtils.show(context, "评论内容不能为空");
                        return;
                    }

                    // Example: a 12400 ms take passes the 1000 ms check and sends (1, text,
                    // ".../comment.wav", 12400). A 600 ms take only shows a toast, and the button
                    // stays clickable.
                    if (record) {

                        if (voiceDuration < 1000) {
                            ToastUtils.show(context, "说话时间太短");
                            voiceview.setVoice(0);
                        } else {

                            // Disabled after dispatch to block repeat sends. clear() and setType
                            // make it clickable again.
                            send_comment.setClickable(false);
                            onSendClick.onClick(type, content.getText().toString().trim(), Constants.getPcmPath(context) + "/comment.wav", voiceDuration);

                        }
                    } else {
                        // With nothing recorded since the last reset, the path is "" and
                        // voiceDuration is whatever value it holds.
                        send_comment.setClickable(false);
                        onSendClick.onClick(type, content.getText().toString().trim(), "", voiceDuration);

                    }
                }
            }
        });
        delete_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop() clears record, so a later send carries no wav path. The file on disk is
                // left in place.
                voiceview.clear();
                stop();
                hideVoicePreview();
            }
        });

        record_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview toggles playback of comment.wav.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    voice_comment_voice.stop();
                } else {
                    try {
                        // The player is reused between plays, so it is reset before it gets a new
                        // data source. If preparing throws, the animation never starts because
                        // start comes after prepare.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(Constants.getPcmPath(context) + "/comment.wav");
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        voice_comment_voice.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                voice_comment_voice.stop();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides the preview and halts any playback together with its animation.
     */
    private void hideVoicePreview() {
        record_rl.setVisibility(View.GONE);
        mediaPlayer.stop();
        voice_comment_voice.stop();
    }

    private void showVoicePreview(long voiceDuration) {
        record_rl.setVisibility(View.VISIBLE);
        // Rounds to whole seconds; for example 4499 ms gives 4 and 4500 ms gives 5.
        long duration = Math.round(voiceDuration / 1000.0f);
        voice_duration.setText(duration + "\"");
        int width;
        // The preview grows in four steps, 5, 10 and 20 seconds and above. For example 12400 ms
        // rounds to 12, which falls in the 20-second step: width 402 and image
        // comment_record_voice20.
        if (duration <= 5) {
            width = AutoUtils.getPercentWidthSize(214);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_record_voice5);
        } else if (duration <= 10) {
            width = AutoUtils.getPercentWidthSize(318);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_record_voice10);
        } else if (duration <= 20) {
            width = AutoUtils.getPercentWidthSize(402);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_record_voice20);
        } else {
            width = AutoUtils.getPercentWidthSize(486);
            MyBitmapUtils.display(voice_comment_image, R.mipmap.comment_record_voice30);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, AutoUtils.getPercentHeightSize(98));
        voice_comment_image.setLayoutParams(lp);
    }

    //切换输入键盘类型，传入当前类型：0切换为语音，其它切换为文本
    public void setType(int type) {
        setType(type, true);
    }

    //切换输入键盘类型，传入当前类型：0切换为语音，其它切换为文本
    public void setType(int type, boolean keyboard) {
        // The argument is the current mode and the result is the other one. The view's layout
        // params must already be WindowManager params, so the bar must be showing.
        send_comment.setClickable(true);
        if (type == 0) {
            MyBitmapUtils.display(comment_type, R.mipmap.comment_text);
            this.type = 1;
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
            voice_comment_rl.setVisibility(View.VISIBLE);
            press_talk.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            edittext.setVisibility(View.VISIBLE);
            // The window height can only change by removing the view and adding it again: 865 for
            // voice, 160 for text.
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            lp.width = AutoUtils.getPercentWidthSize(1080);
            lp.height = AutoUtils.getPercentHeightSize(865);
            windowManager.removeView(view);
            windowManager.addView(view, lp);
        } else {
            MyBitmapUtils.display(comment_type, R.mipmap.comment_voice);
            this.type = 0;
            voice_comment_rl.setVisibility(View.GONE);
            press_talk.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            edittext.setVisibility(View.GONE);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            lp.width = AutoUtils.getPercentWidthSize(1080);
            lp.height = AutoUtils.getPercentHeightSize(160);
            windowManager.removeView(view);
            windowManager.addView(view, lp);
            if (keyboard) {

                // The keyboard request waits 200 ms, until the re-added view is attached.
                content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
                    }
                }, 200);
            }
            // Leaving voice mode stops any ongoing recording and playback. The record flag is left
            // as it is.
            if (mediaRecordUtils != null) {
                if (mediaRecordUtils.isRecording()) {
                    mediaRecordUtils.stopRecord();
                    time.setVisibility(View.GONE);
                }
            }
            mediaPlayer.stop();
            voice_comment_voice.stop();

        }
    }

    //保存缓存
    public void cache() {
        // Writes only when the text differs from the stored draft. The map lives in memory;
        // saveCache puts it on disk.
        if (!TextUtils.isEmpty(cacheKey)) {
            if (!content.getText().toString().equals(cache.get(cacheKey))) {
                LogUtils.e(cacheKey + ":" + content.getText().toString());
                cache.put(cacheKey, content.getText().toString());
            }
        }
    }

    //显示输入框
    public void show(String commentCacheKey) {

        cacheKey = commentCacheKey;
        // Restores the draft only when it is non-empty, so switching to a key without a draft
        // keeps the current text.
        if (!TextUtils.isEmpty(cache.get(commentCacheKey))) {
            content.setText(cache.get(commentCacheKey));
        }
        show();
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    //显示输入框
    public void show() {
        if (onCommentViewShowListener != null) {
            onCommentViewShowListener.onCommentViewShow(true);
        }
        // A fresh show forgets any earlier recording for sending purposes.
        record = false;
        if (!isShow) {

            WindowManager.LayoutParams lp = null;
            // The height follows the current mode, matching the heights setType uses.
            if (type == 1) {
                // FLAG_NOT_TOUCH_MODAL lets touches outside the bar reach the windows behind it.
                lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(865), WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            } else {
                lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(160), WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            }
            // ADJUST_NOTHING keeps the window from resizing when the keyboard opens; BOTTOM pins
            // it to the screen bottom.
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            lp.gravity = Gravity.BOTTOM;
            windowManager.addView(view, lp);
            isShow = true;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
                }
            }, 200);
        }
    }

    /**
     * Unlike show(), this variant wraps the content height, leaves record untouched and makes the
     * keyboard optional.
     */
    public void show(boolean keyboard) {
        if (onCommentViewShowListener != null) {
            onCommentViewShowListener.onCommentViewShow(true);
        }
        if (!isShow) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            lp.gravity = Gravity.BOTTOM;
            windowManager.addView(view, lp);
            isShow = true;
            if (keyboard) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
                    }
                }, 200);
            }
        }
    }

    //隐藏输入框
    public void hide() {
        // The draft is saved and any recording stopped before the view is removed.
        cache();
        stop();
        press_talk.setText("点击说话");
        record = false;
        if (isShow) {
            mediaPlayer.stop();
            voice_comment_voice.stop();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            windowManager.removeView(view);
            isShow = false;
        }
        // Posted even when the bar was not showing, so the listener still hears false.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onCommentViewShowListener != null) {
                    onCommentViewShowListener.onCommentViewShow(false);
                }
            }
        }, 100);
    }

    //清空内容
    public void clear() {
        // Also clears the voice preview and the record flag through the delete button's handler.
        send_comment.setClickable(true);
        content.setText("");
        record = false;
        delete_voice.callOnClick();
    }

    //停止
    public void stop() {

        if (mediaRecordUtils != null) {
            // stopRecord is called whether or not a recording is running.
            mediaRecordUtils.stopRecord();
        }
        time.setVisibility(View.GONE);
        voiceview.setVoice(0);
        record = false;
    }

    //释放资源
    public void release() {
        if (mediaRecordUtils != null) {
            mediaRecordUtils.stopRecord();
            time.setVisibility(View.GONE);
        }
        // Once released, the shared player cannot play previews from this instance again.
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    //初始化缓存
    public HashMap<String, String> initCache() {
        File file = new File(StorageFileManager.getInstance().getExternalCacheDir(context, "pcms"), "commentCache.obj");
        if (file.exists()) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        // Only HashMap and String may be resolved, so any other class name in the
                        // stream aborts the read.
                        if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name, "Unexpected class in comment cache");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in comment cache");
                    }
                };
                HashMap<String, String> object = (HashMap<String, String>) ois.readObject();
                ois.close();
                return object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new HashMap<>();
    }

    //保存缓存
    public void saveCache() {
        // Replaces the whole file with the current map. Write failures are only printed, and
        // drafts survive only if this is called.
        File file = new File(StorageFileManager.getInstance().getExternalCacheDir(context, "pcms"), "commentCache.obj");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(cache);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        if (content != null) {
            return content.getText().toString();
        }
        return "";
    }

    public void toggleSoftInput() {
        // Toggles the keyboard based on its current state instead of tying it to a particular
        // field.
        imm.toggleSoftInput(0, 0);
    }

    public boolean isShowing() {
        return isShow;
    }

    public void hideSoftInputFromWindow() {
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
    }

    /**
     * The keyboard counts as shown when the visible frame ends above the decor view's bottom. For
     * example, a height of 1920 and a visible bottom of 1200 leave a gap of 720, so the result is
     * true.
     */
    public boolean isSoftShowing() {
        //获取当前屏幕的大小
        int screenHeight = context.getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        return screenHeight - rect.bottom != 0;
    }
}
