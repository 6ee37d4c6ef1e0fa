/*
 * Binds each subtitle line of a dubbing exercise to a list row and drives the row's buttons
 * against one shared video view and one shared recording player. On bind, a row's state is rebuilt
 * from the in-memory results array or, failing that, from saved practice-history XML, which is
 * parsed, graded and cached in results, scores and khOptTypes. The record button's click is
 * handled by a separate object that receives this adapter and the row's views. The isEvaluating
 * flag and the two cue players gate both playback buttons. Playing a recording mutes the video,
 * keeps its old level in the volume field and restarts both from zero; stop() puts it back.
 */
package com.zendabex.student.dubbing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.DubbingVideo;
import com.zendabex.student.ui.ReciteTimer;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

public class SingleDubbingAdapter extends MyBaseAdapter<Source> {
    /**
     * Cleared by stop(); while true, both playback buttons ignore clicks.
     */
    public boolean isEvaluating;
    /**
     * While true, word taps in the subtitle are refused by the listener set in convert().
     */
    public boolean isRecording;
    /**
     * One slot per row, indexed by position and sized to the data list at construction; a null
     * slot means no result is cached yet for that row.
     */
    public Result[] results;
    Activity context;
    String courseId;
    /**
     * Keyed by the row position as a string, filled from KHScoreUtils.fix() when a saved result is
     * reloaded in convert().
     */
    Map<String, KHScoreUtils.KHScoreBean> khOptTypes;
    SpeechEvaluator evaluator;
    TryCatchMediaPlayer readyPlayer;
    TryCatchMediaPlayer goPlayer;
    public TryCatchMediaPlayer recordPlayer;
    /**
     * Last video volume seen before muting for recording playback; 0 is treated as "nothing to
     * restore", so every restore step skips it.
     */
    public boolean needShowDialog;
    DubbingVideo videoview;
    String userId;
    /**
     * Row treated as active; word taps are accepted only on this row.
     */
    public int playingIndex;
    /**
     * Row view that stop() resets: it hides the cues and the timer and swaps the icons back.
     */
    public View currentView;
    /**
     * Play button of the row whose recording was last started from its play button.
     */
    public ImageView currentPlayRecord;
    int page;
    public ExpandableLayout openedView;
    TextView submit;
    /**
     * Keyed by row position as a string, holding total_score scaled by 20; its size is compared
     * with the row count to decide when submitting is possible.
     */
    public Map<String, Float> scores = new HashMap<>();
    ReciteTimer currentReciteTimer;
    AudioManager mAudioManager;
    int currentVolume;
    XmlResultParser xmlResultParser = new XmlResultParser();
    /**
     * Video volume saved before muting for recording playback, restored whenever it is not 0.
     */
    float volume=0.5f;
    public SingleDubbingAdapter(Activity context, List<Source> datas, int itemLayoutId, DubbingVideo videoView, String id, int page, TextView submit) {
        super(context, datas, itemLayoutId);
        this.context = context;
        this.courseId = id;
        this.page = page;
        this.submit = submit;
        this.videoview = videoView;
        // Fixed length: rows are looked up by position, so the data list must not grow after
        // construction.
        results = new Result[datas.size()];
        khOptTypes = new HashMap<>();
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");
        readyPlayer = new TryCatchMediaPlayer();
        goPlayer = new TryCatchMediaPlayer();
        recordPlayer = new TryCatchMediaPlayer();
        // Used with courseId and the page to look up saved evaluation XML; it falls back to an
        // empty id when the config has none.
        userId = ConfigFileUtils.getInstance(context, "config").getString("userId", "");
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    Handler handler = new Handler();

    /**
     * Every view is reset here before being filled, because recycled rows still carry the previous
     * row's cues, score, tip and expansion.
     */
    @Override
    public void convert(final MyBaseViewHolder holder, final Source source, final int position) {
        final TextView current_item = (TextView) holder.getView(R.id.current_item);
        final TextView total_item = (TextView) holder.getView(R.id.total_item);
        final WordClickTextView content = (WordClickTextView) holder.getView(R.id.content);
        final ExpandableLayout openview = (ExpandableLayout) holder.getView(R.id.openview);
        final ImageView play_record = (ImageView) holder.getView(R.id.play_record);
        final TextView play_record_text = (TextView) holder.getView(R.id.play_record_text);

        final ImageView start_record = (ImageView) holder.getView(R.id.start_record);
        final ImageView start_video = (ImageView) holder.getView(R.id.start_video);
        final TextView score = (TextView) holder.getView(R.id.score);
        final ReciteTimer timer = (ReciteTimer) holder.getView(R.id.recitetimer);
        final ImageView readygo = (ImageView) holder.getView(R.id.readygo);
        final ImageView ready = (ImageView) holder.getView(R.id.ready);
        final ImageView go = (ImageView) holder.getView(R.id.go);
        final TextView tip = (TextView) holder.getView(R.id.tip);
        ImageView avatar = (ImageView) holder.getView(R.id.role_avatar);
        ImageView mark = (ImageView) holder.getView(R.id.mark);
        RelativeLayout label_avatar_rl = (RelativeLayout) holder.getView(R.id.label_avatar_rl);

        // Clears the avatars left by a recycled row before the stack is rebuilt.
        label_avatar_rl.removeAllViews();
        addLabelAvatar(label_avatar_rl, source.getRole_avatar());

        // The tag lets other code map the expandable panel back to its row.
        openview.setTag(position);
        timer.setColor(context.getResources().getColor(R.color.bgc_d4f3ff), context.getResources().getColor(R.color.bgc_2bc6ff));
        // Shown as 1-based, so position 0 reads "1" next to the total row count.
        current_item.setText(position + 1 + "");
        total_item.setText(mDatas.size() + "");
        if (source.getRole_avatar().size() == 0) {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatar, source.getRole_avatar().get(0));
        }
        content.setText(source.getSubtitle());
        content.setSource("dubbing");
        ready.setVisibility(View.GONE);
        go.setVisibility(View.GONE);
        readygo.setVisibility(View.GONE);
        // Passing false collapses the panel at once, without animation, so a recycled row never
        // shows another row's open state.
        openview.collapse(false);
        score.setVisibility(View.GONE);
        score.setText("");
        tip.setVisibility(View.GONE);
        tip.setText("");

        content.setOnTextClickListener(new WordClickTextView.OnWordClickListener() {
            @Override
            public boolean onWordClick() {
                // Word taps count only on the active row and only when no recording is running.
                return !isRecording && playingIndex == position;
            }
        });

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the text of a collapsed row is forwarded as an item click of the list,
                // with the position passed as both position and id.
                if (!openview.isExpanded()) {
                    if (parent instanceof ListView) {
                        ((ListView)parent).getOnItemClickListener().onItemClick((AdapterView) parent, holder.getConvertView(), position, position);
                    }
                }

            }
        });

        start_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Ignored while an evaluation runs or a ready/go cue is playing, so the original
                // sound cannot overlap them.
                if (!isEvaluating && !readyPlayer.isPlaying() && !goPlayer.isPlaying()) {
                    // If the recording is playing, it is stopped and the video restarts from 0 at
                    // the saved volume; otherwise this button just toggles the video between play
                    // and pause.
                    if (recordPlayer.isPlaying()) {
                        recordPlayer.stop();

                        MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);

                        videoview.seekTo(0);
                        if (volume!=0) {
                            videoview.setVolume(volume);
                        }

                        videoview.start();
                        videoview.hideBigPlay();
                        MyBitmapUtils.display(start_video, R.mipmap.dubbing_stop_original_sound);

                    } else {
                        if (volume!=0) {
                            videoview.setVolume(volume);
                        }

                        if (videoview.isPlaying()) {
                            videoview.pause();
                            MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);

                        } else {
                            videoview.start();
                            MyBitmapUtils.display(start_video, R.mipmap.dubbing_stop_original_sound);

                            videoview.hideBigPlay();
                        }
                    }

                }
            }
        });
        // A cached result wins; otherwise saved history is tried, and a row with neither hides its
        // playback button and mark.
        if (results[position] != null) {
            setSpan(position,results[position],content,score,false);
            play_record.setVisibility(View.VISIBLE);
            play_record_text.setVisibility(View.VISIBLE);

            HomeworkUtils.showTips(tip, results[position], false);
        } else {
            // 找评测结果
            String xml = PracticeHistoryUtils.queryHistory(context, courseId, userId, "_single_dubbing_" + page, position + "");
            if (!TextUtils.isEmpty(xml)) {
                // The reloaded result is graded and cached in results, scores and khOptTypes, so
                // later binds take the cached branch.
                Result result = xmlResultParser.parse(xml);
                KHScoreUtils.KHScoreBean khScoreBean = KHScoreUtils.fix(context, result);
                khOptTypes.put(position + "", khScoreBean);

                play_record.setVisibility(View.VISIBLE);
                play_record_text.setVisibility(View.VISIBLE);
               setSpan(position,result,content,score,false);
                // Scaled by 20 to match the grading in setSpan, e.g. total_score 3.6 gives 72.
                scores.put(position + "", result.total_score * 20);
                results[position] = result;
                HomeworkUtils.showTips(tip, result, false);

            } else {
                play_record.setVisibility(View.GONE);
                play_record_text.setVisibility(View.GONE);
                mark.setVisibility(View.GONE);
            }
        }

        // The text view receives the result and the path of this row's recording, built exactly as
        // in the playback code.
        if (results[position]!=null) {
            String dataSource = Constants.getDubbingPcmPath(mContext) + "/single_dubbing_" + courseId + "_" + page + "_" + position + ".wav";
            HomeworkUtils.setWordClickInfo(content, results[position], dataSource);
        }

        // Once every row has a score, the submit button shows its active background, e.g. 5
        // entries for 5 rows.
        if (scores.size() >= mDatas.size()) {
            submit.setBackgroundResource(R.mipmap.dubbing_submit);
        }


        play_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same guard as the video button, so recording playback never starts over an
                // evaluation or a cue.
                if (isEvaluating || readyPlayer.isPlaying() || goPlayer.isPlaying()) {
                    return;
                }


                // Toggles playback: a second tap stops the recording, restores the video volume
                // and pauses the video.
                if (recordPlayer.isPlaying()) {
                    recordPlayer.stop();
                    if (volume!=0) {
                        videoview.setVolume(volume);
                    }
                    videoview.pause();
                    MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);

                } else {

                    videoview.pause();
                    MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
                    try {
                        // The volume is read here and again in onPrepared, so the saved level is
                        // taken before the mute.
                        volume = videoview.getVolume();
                        recordPlayer.reset();
                        LogUtils.e(Constants.getDubbingPcmPath(mContext) + "/single_dubbing_" + courseId + "_" + page + "_" + position + ".wav");
                        recordPlayer.setDataSource(Constants.getDubbingPcmPath(mContext) + "/single_dubbing_" + courseId + "_" + page + "_" + position + ".wav");
                        // The listener is set before prepare() so that it is in place when
                        // preparation finishes; it mutes the video, rewinds it and starts it
                        // together with the recording.
                        recordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {

                                volume =videoview.getVolume();
                                videoview.setVolume(0);
                                videoview.seekTo(0);

                                videoview.start();
                                recordPlayer.start();
                                MyBitmapUtils.display(play_record, R.mipmap.dubbing_stop_record);
                                videoview.hideBigPlay();
                            }
                        });

                        recordPlayer.prepare();
                        recordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                                if (volume!=0) {
                                    videoview.setVolume(volume);
                                }
                            }
                        });
                        // Any exception, such as a missing recording file, is only printed, so the
                        // video stays paused and the icon unchanged.
                        currentPlayRecord = play_record;
                        videoview.hideBigPlay();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Recording and its cue, timer, score and tip updates for this row are handled by this
        // listener, which receives this adapter and the row's views.
        start_record.setOnClickListener(new SingleDubbingAdapterClosure5(this,source,timer,readygo,ready,play_record,go,position,content,play_record_text,score,tip));
        // A tap anywhere on the row is forwarded as an item click of the list, just as a tap on
        // the text is.
        if (parent instanceof ListView) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView)parent).getOnItemClickListener().onItemClick((AdapterView) parent, holder.getConvertView(), position, position);

                }
            });
        }

    }

    /**
     * Builds the colored subtitle from the result's sentences and stores it on the row's Source,
     * and writes a letter grade into the score view. The text view is updated only when
     * needShowResult is true; convert() always passes false.
     */
    final void setSpan (int position,Result result,WordClickTextView source,TextView score,boolean needShowResult) {
        SpannableString ss = new SpannableString(mDatas.get(position).getSubtitle());
        HomeworkUtils.setSpan(context, result.sentences, ss);
        if (needShowResult) {
            source.setText(ss);
        }
        mDatas.get(position).setSpan(ss);
        float total_score = result.total_score;
        // The score is scaled by 20 and truncated before the thresholds are compared; for example
        // 4.24 gives 84.8, which truncates to 84 and so earns B, not A.
        if ((int) (total_score * 20) >= 85) {
            score.setText("A");
        } else if ((int) (total_score * 20) >= 70) {
            score.setText("B");
        } else if ((int) (total_score * 20) >= 60) {
            score.setText("C");
        } else {
            score.setText("D");
        }
    }
    /**
     * Shows a one-page guide about the word dictionary, half way down the screen. On dismiss it
     * marks that guide as seen and then plays this row's recording and video.
     */
    final void showWordDictionaryGuide(ImageView view,int position){
        List<GuideBean> list = new ArrayList<>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        list.add(new GuideBean(R.mipmap.guide_word_dictionary, AutoUtils.getPercentWidthSize(200), screenHeight / 2, AutoUtils.getPercentWidthSize(687), AutoUtils.getPercentHeightSize(166)));
        GuideDialog guideDialog = new GuideDialog(context, list);
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GuideUtils.setGuide(context,"word_dictionary");
                playRecordAndVideo(view,position);
            }
        });
        guideDialog.setFullScreen(false);
        guideDialog.show();
    }
    /**
     * Loads this row's recording by position, then starts it with the muted video from 0 once
     * prepared. Any exception is printed and playback simply does not start.
     */
    final void playRecordAndVideo(final ImageView view,int position){
        try {
            recordPlayer.reset();
            recordPlayer.setDataSource(Constants.getDubbingPcmPath(mContext) + "/single_dubbing_" + courseId + "_" + page + "_" + position + ".wav");
            recordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    volume = videoview.getVolume();
                    videoview.setVolume(0);
                    videoview.seekTo(0);

                    videoview.start();
                    recordPlayer.start();
                    videoview.hideBigPlay();
                    MyBitmapUtils.display(view, R.mipmap.dubbing_stop_record);
                    LogUtils.e("录音真实时间:" + recordPlayer.getDuration());

                }
            });
            recordPlayer.prepare();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This completion listener only swaps the icon back.
        recordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MyBitmapUtils.display(view, R.mipmap.dubbing_play_record);

            }
        });
    }
    /**
     * With no avatar URLs, one default round avatar is shown. Otherwise one avatar per URL is
     * stacked, each shifted right by 38.5 px times its index.
     */
    private void addLabelAvatar(RelativeLayout label_avatar_rl, List<String> datas) {


        if (datas.size() == 0) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(77), AutoUtils.getPercentWidthSize(77));
            RoundedImageView iv = new RoundedImageView(context);
            iv.setOval(true);
            iv.setBorderWidth(AutoUtils.getPercentWidthSize(3) * 1f);
            iv.setBorderColor(context.getResources().getColor(R.color.bgc_ffffff));
            MyBitmapUtils.display(iv, R.mipmap.photo_normal);
            iv.setLayoutParams(param);
            label_avatar_rl.addView(iv);
        } else {
            // Added from last to first, so the first avatar is added last and RelativeLayout draws
            // it on top; index 2 is placed at a 77 px left margin.
            for (int i = datas.size() - 1; i >= 0; i--) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(77), AutoUtils.getPercentWidthSize(77));
                param.leftMargin = (int) (38.5f * i);
                RoundedImageView iv = new RoundedImageView(context);
                iv.setOval(true);
                iv.setBorderWidth(AutoUtils.getPercentWidthSize(3) * 1f);
                iv.setBorderColor(context.getResources().getColor(R.color.bgc_ffffff));
                MyBitmapUtils.display(iv, datas.get(i));
                iv.setLayoutParams(param);
                label_avatar_rl.addView(iv);
            }
        }
    }

    public Map<String, KHScoreUtils.KHScoreBean> getKhOptTypes() {
        return khOptTypes;
    }

    /**
     * True when any of the recording, ready or go players is playing.
     */
    public boolean isRecordPlaying() {
        return !(!recordPlayer.isPlaying() && !readyPlayer.isPlaying() && !goPlayer.isPlaying());
    }

    /**
     * Releases all three players, then restores the music stream to currentVolume unless that is
     * 0.
     */
    public void release() {
        if (recordPlayer != null) {
            recordPlayer.release();
        }
        if (readyPlayer != null) {
            readyPlayer.release();
        }
        if (goPlayer != null) {
            goPlayer.release();

        }
        if (currentVolume != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }

    }

    /**
     * Resets all playback and evaluation state. Flags are cleared first, the cue players and
     * recording are stopped, the video volume is restored, the loading dialog is dismissed, any
     * running evaluation is cancelled, then the current row's cues, timer and icons are reset, and
     * finally the video is paused.
     */
    public void stop() {
        if (currentReciteTimer != null) {
            currentReciteTimer.setVisibility(View.GONE);
            currentReciteTimer.init();
        }
        isEvaluating = false;
        isRecording = false;


        if (readyPlayer.isPlaying()) {
            readyPlayer.stop();

        }
        if (goPlayer.isPlaying()) {
            goPlayer.stop();

        }

        recordPlayer.stop();
        if (volume!=0) {
            videoview.setVolume(volume);
        }

        LoadingDialog.dismissLoading();
        // Cancelled only while it reports that it is evaluating.
        if (evaluator.isEvaluating()) {
            evaluator.cancel();
        }
        if (currentView != null) {
            currentView.findViewById(R.id.ready).setVisibility(View.GONE);
            currentView.findViewById(R.id.go).setVisibility(View.GONE);
            currentView.findViewById(R.id.readygo).setVisibility(View.GONE);
            ImageView start_video = (ImageView) currentView.findViewById(R.id.start_video);
            ImageView play_record = (ImageView) currentView.findViewById(R.id.play_record);
            ReciteTimer recitetimer = (ReciteTimer) currentView.findViewById(R.id.recitetimer);
            recitetimer.stop();
            recitetimer.setVisibility(View.GONE);
            recitetimer.init();

            MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
            MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
        }
        // Same stream-volume restore as release(), skipped when currentVolume is 0.
        if (currentVolume != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
        videoview.pause();
    }

}
