/*
 * Pages through picture-word questions, one page per QuestionBean, each showing an image, the
 * English and Chinese text, a record button, a replay button for the learner's own recording and a
 * three-star score area. One TryCatchMediaPlayer is shared by word playback and recording
 * playback, and the shared SpeechEvaluator blocks both while it is evaluating. Word audio comes
 * from a cached wav file when one exists, otherwise from IflytekUtils synthesis, while the
 * changeVolume runnable animates a speaker icon until stopChangeVolume is set. setPrimaryItem
 * tracks the visible page so setStar and showTip can default to it, and release() tears the player
 * down.
 */
package com.zendabex.student.task.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.GuideExercisePictureDialog;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExercisePictureAdapter extends PagerAdapter {
    Activity context;
    /**
     * Speaker icon the changeVolume animation draws into; set by a page's click listener and again
     * by speech() to the primary page's icon.
     */
    public ImageView currentVoice;
    View currentItemView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter, and the volume animation runs there.
     */
    Handler handler = new Handler();
    //音量图片集
    int[] volumes = {
            R.mipmap.volume_1,
            R.mipmap.volume_2,
            R.mipmap.volume_3
    };
    //是否停止切换音量图片
    boolean stopChangeVolume;
    //切换音量图片的Runnable
    Runnable changeVolume = new Runnable() {
        //当前切换到的图片的角标
        int index = 0;

        @Override
        public void run() {
            // Dropping any queued copy of itself first keeps at most one frame pending, so posting
            // the runnable twice does not double the animation speed.
            handler.removeCallbacks(this);
            if (currentVoice != null) {
                // Once the flag is set, the next run shows the last frame and does not repost,
                // which ends the animation on the full-volume icon.
                if (stopChangeVolume) {
                    MyBitmapUtils.display(currentVoice, R.mipmap.volume_3);
                } else {
                    MyBitmapUtils.display(currentVoice, volumes[index]);
                    // The index cycles 0, 1, 2, 0: after volume_3 it reaches 3, equals the array
                    // length and wraps. It is not reset between animations, so a new one resumes
                    // where the last stopped.
                    index++;
                    if (index == volumes.length)
                        index = 0;
                    handler.postDelayed(this, 300);
                }
            }
        }
    };
    boolean isHomework;
    List<QuestionBean> datas;
    //结果集,以页面位置的字符串为key
    Map<String, Result> results;
    SpeechEvaluator evaluator;
    /**
     * One player serves both word audio and the learner's recording, so each path stops whatever
     * the other is playing; release() sets it to null.
     */
    TryCatchMediaPlayer mediaPlayer;
    OnAfterSetPrimaryItemListener onAfterSetPrimaryItemListener;
    View.OnClickListener onStartRecordClickListener;
    String taskId;
    private GuideExercisePictureDialog guideExercisePictureDialog;

    /**
     * results starts empty and fills only through setResult; the player created here lives until
     * release().
     */
    public ExercisePictureAdapter(Activity context, List<QuestionBean> datas, SpeechEvaluator evaluator, View.OnClickListener onStartRecordClickListener, boolean isHomework, String taskId) {
        this.context = context;
        this.datas = datas;
        this.results = new HashMap<>();
        this.onStartRecordClickListener = onStartRecordClickListener;
        this.mediaPlayer = new TryCatchMediaPlayer();
        this.isHomework = isHomework;
        this.evaluator = evaluator;
        this.taskId = taskId;
    }

    /**
     * Builds the guide dialog on first use and reuses it after that; it is not shown again while
     * already visible, nor once the activity is finishing.
     */
    private void showGuideDialog() {
        if (null == guideExercisePictureDialog) {
            guideExercisePictureDialog = new GuideExercisePictureDialog(context);
        }
        if (!guideExercisePictureDialog.isShowing()) {
            if (!context.isFinishing()) {
                guideExercisePictureDialog.show();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pairs with instantiateItem, which returns the inflated page view itself as the key, so
        // the key can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Null until the pager first calls setPrimaryItem; setStar and showTip fall back to it when
     * passed a null view.
     */
    public View getCurrentItemView() {
        return currentItemView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final QuestionBean dataBean = datas.get(position);
        // Inflated with a null parent; the view is attached to the pager container only at the end
        // of this method.
        View inflate = View.inflate(context, R.layout.item_exercise_picture, null);
        ImageView image = inflate.findViewById(R.id.image);
        TextView text_en = inflate.findViewById(R.id.text_en);
        TextView text_cn = inflate.findViewById(R.id.text_cn);
        ImageView play_record = inflate.findViewById(R.id.play_record);
        ImageView start_record = inflate.findViewById(R.id.start_record);
        ImageView star2 = inflate.findViewById(R.id.star2);
        ImageView star3 = inflate.findViewById(R.id.star3);
        ImageView voice = inflate.findViewById(R.id.voice);
        ViewGroup ll = inflate.findViewById(R.id.ll);
        ViewGroup scoreRl = inflate.findViewById(R.id.score_rl);
        // On bezel-less screens the card gets new fixed-size params of 826 by 1247 scaled units,
        // centred, replacing those from the layout file, plus its own background; the score area
        // gets a top margin of 115 scaled units.
        if (BaseActivity.isBezelLess(context)) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    AutoUtils.getPercentWidthSize(826),
                    AutoUtils.getPercentHeightSize(1247));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ll.setLayoutParams(layoutParams);
            ll.setBackgroundResource(R.mipmap.recite_result_bg_bezelless);
            LinearLayout.LayoutParams scoreRlLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            scoreRlLayoutParams.setMargins(0, AutoUtils.getPercentHeightSize(115), 0, 0);
            scoreRl.setLayoutParams(scoreRlLayoutParams);
        } else {
            ll.setBackgroundResource(R.mipmap.recite_result_bg);
        }
        text_cn.setText(dataBean.getWordCN());
        text_en.setText(dataBean.getWord());
        MyBitmapUtils.display(image, datas.get(position).getImgUrl());
        // Tilts the two side stars outwards, while star1 stays upright.
        star2.setRotation(-45);
        star3.setRotation(45);

        //点击图片、文字或喇叭播放单词读音
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any queued animation frame and points the animation at this page's
                // speaker before speaking the English word shown.
                handler.removeCallbacks(changeVolume);
                currentVoice = voice;
                speech(text_en.getText().toString());
            }
        };
        image.setOnClickListener(onClickListener);
        text_en.setOnClickListener(onClickListener);
        voice.setOnClickListener(onClickListener);

        // An answered question shows its saved score at once. Otherwise the replay button and
        // score area stay hidden until setStar reveals them.
        if (dataBean.isAnswered()) {
            setStar(dataBean.getScore(), inflate);
        } else {
            MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
            play_record.setVisibility(View.GONE);
            inflate.findViewById(R.id.score_rl).setVisibility(View.GONE);
        }
        // Keys are the position as a string, e.g. "3". A stored result is applied again here
        // because a page the pager destroyed and rebuilds starts without its tip text.
        if (results.get("" + position) != null) {
            showTip(results.get("" + position), inflate);
        }
        //开始录音
        start_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("点击了录音");
                // Recording is left entirely to the listener given to the constructor.
                onStartRecordClickListener.onClick(v);
            }
        });
        //播放自己的录音
        play_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay is ignored while the evaluator is running, so nothing plays during an
                // evaluation.
                if (evaluator.isEvaluating()) {
                    return;
                }
                // Acts as a toggle: a press while the shared player is busy only stops it, whether
                // it was playing this recording or word audio.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                } else {
                    mediaPlayer.reset();
                    try {
                        // Homework recordings are named from the task id and the page, e.g. task
                        // "t1" at position 2 gives "t1_2.wav" in the homework folder. Practice
                        // recordings use "picture_2.wav" in the pcm folder. The position is the
                        // one captured when the page was built.
                        if (ExercisePictureAdapter.this.isHomework)
                            mediaPlayer.setDataSource(Constants.getHomeworkPcmPath(ExercisePictureAdapter.this.context) + "/" + taskId + "_" + position + ".wav");
                        else
                            mediaPlayer.setDataSource(Constants.getPcmPath(ExercisePictureAdapter.this.context, true) + "/picture_" + position + ".wav");
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // The stop icon is set only after start succeeds; if prepare throws, the
                        // button keeps its play icon.
                        MyBitmapUtils.display(play_record, R.mipmap.dubbing_stop_record);
                        // Restores the play icon when the recording ends on its own.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                            }
                        });
                        //停止正在进行的语音合成
                        IflytekUtils.stop();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Applies the auto-layout library's scaling to the inflated views before the page is
        // attached.
        AutoUtils.auto(inflate);
        container.addView(inflate);
        // This same view object is the page key compared in isViewFromObject and removed in
        // destroyItem.
        return inflate;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * stop() runs before the player is released, so the animation, replay icon and synthesis are
     * reset. The null check makes a second call only stop synthesis.
     */
    public void release() {
        if (mediaPlayer != null) {
            stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        IflytekUtils.stop();
    }

    public void setOnAfterSetPrimaryItemListener(OnAfterSetPrimaryItemListener onAfterSetPrimaryItemListener) {
        this.onAfterSetPrimaryItemListener = onAfterSetPrimaryItemListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager may call this repeatedly for the same page, so the listener can fire more than
        // once for a position.
        currentItemView = (View) object;
        if (onAfterSetPrimaryItemListener != null) onAfterSetPrimaryItemListener.onListener((View) object, position);
    }

    //保存结果
    public void setResult(int index, Result result) {
        // Overwrites any earlier result for that index. It reaches the screen only through showTip
        // or when the page is next built.
        results.put("" + index, result);
    }

    //显示结果
    public void setStar(final int score, View view) {
        // With no view given, the primary page is used; if none is known yet, the call does
        // nothing.
        if (view == null) view = getCurrentItemView();
        if (view != null) {
            final ViewGroup scoreRl = view.findViewById(R.id.score_rl);
            TextView score_view = view.findViewById(R.id.score);
            final ImageView play_record = view.findViewById(R.id.play_record);
            final ImageView start_record = view.findViewById(R.id.start_record);
            ImageView btnBadEvaluatorHint = view.findViewById(R.id.btnBadEvaluatorHint);
            // The record button is made visible whatever the score.
            start_record.setVisibility(View.VISIBLE);
            // A positive score shows the number and the replay button. Zero or less instead shows
            // a hint button that opens the guide dialog, and hides replay.
            if (score > 0) {
                score_view.setText("" + score);
                score_view.setVisibility(View.VISIBLE);
                btnBadEvaluatorHint.setVisibility(View.GONE);
                play_record.setVisibility(View.VISIBLE);
            } else {
                score_view.setVisibility(View.GONE);
                btnBadEvaluatorHint.setVisibility(View.VISIBLE);
                btnBadEvaluatorHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGuideDialog();
                    }
                });
                play_record.setVisibility(View.GONE);
            }
            scoreRl.setVisibility(View.VISIBLE);
            ImageView star2 = view.findViewById(R.id.star2);
            ImageView star1 = view.findViewById(R.id.star1);
            ImageView star3 = view.findViewById(R.id.star3);

            // All stars are cleared first, then lit by threshold: star2 above 0, star1 from 60,
            // star3 from 80. For example, 70 lights star2 and star1 only.
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star_blank);
            MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star_blank);
            MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star_blank);
            if (score >= 80) {
                MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star);
            }
            if (score >= 60) {
                MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star);
            }
            if (score > 0) {
                MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star);
            }
        }
    }

    //显示评语
    public void showTip(Result result, View view) {
        // Same null fallback as setStar; the formatting of the comment is left to
        // HomeworkUtils.showTips.
        if (view == null) view = getCurrentItemView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.tip);
            HomeworkUtils.showTips(textView, result, true);
        }
    }

    //播放单词读音(有缓存文件则直接播放,否则语音合成),同时切换话筒图标
    public void speech(String content) {
        // Setting the flag, then posting and at once removing the runnable, leaves no animation
        // frame queued before the playback state is checked.
        stopChangeVolume = true;
        handler.post(changeVolume);
        handler.removeCallbacks(changeVolume);
        // While the evaluator runs, nothing is played and the stop flag stays set.
        if (evaluator.isEvaluating()) {
            return;
        }
        // Stops any synthesis and any player audio so only one sound plays.
        IflytekUtils.stop();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Clears the flag and, when a primary page is known, moves the animation to that page's
        // speaker before starting it.
        stopChangeVolume = false;
        if (getCurrentItemView() != null)
            currentVoice = getCurrentItemView().findViewById(R.id.voice);
        handler.post(changeVolume);
        // Cached audio sits in the speech folder, named by the MD5Utils digest of the text plus
        // ".wav". If that file exists it is played locally instead of synthesized.
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(content) + ".wav")) {
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(content) + ".wav");
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Setting the flag lets the next animation tick show the full-volume icon
                        // and stop.
                        stopChangeVolume = true;
                    }
                });
                mediaPlayer.start();
                IflytekUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // Without a cached file the text is synthesized. Only pause and completion end the
            // icon animation; the other callbacks do nothing.
            IflytekUtils.speech(context, content, new SynthesizerListener() {
                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }

                @Override
                public void onSpeakBegin() {

                }

                @Override
                public void onSpeakPaused() {
                    stopChangeVolume = true;
                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    stopChangeVolume = true;
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }
            });
        }
    }

    //停止播放,停止改变话筒状态,停止语音合成
    public void stop() {
        // Posting after setting the flag makes the runnable draw the final icon once and not
        // repost.
        stopChangeVolume = true;
        handler.post(changeVolume);
        if (currentItemView != null) {
            // Only the primary page's replay icon is reset; other built pages keep theirs.
            ImageView imageView = currentItemView.findViewById(R.id.play_record);
            MyBitmapUtils.display(imageView, R.mipmap.dubbing_play_record);
        }
        // The null check lets stop() be called after release().
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
        IflytekUtils.stop();
    }

    /**
     * Fired from setPrimaryItem with the primary page view and its position.
     */
    public interface OnAfterSetPrimaryItemListener {
        void onListener(View itemView, int position);
    }
}
