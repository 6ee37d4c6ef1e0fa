/*
 * Binds each Source item of a speaking-contest dubbing list into a row that shows its subtitle,
 * role avatars and letter grade, with buttons for the original video, recording and playback of
 * the saved recording. One DubbingVideo and three TryCatchMediaPlayer instances are shared by all
 * rows, so each click handler checks or stops the others before taking over. Scores come from the
 * results cache or from saved practice history and land in scoreMap, which drives the submit
 * button. stop and release undo the playback state and volume.
 */
package com.zendabex.student.speaking_contest;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.DubbingVideo;
import com.zendabex.student.ui.ReciteTimer;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

public class SpeakingContestDubbingAdapter extends MyBaseAdapter<Source> {
    /**
     * Score beans from KHScoreUtils.fix, keyed by row position as a string such as "0". They are
     * handed out by getKhOptTypes.
     */
    Map<String, KHScoreUtils.KHScoreBean> scoreBeans;
    /**
     * Preference store holding one tag md5 per dubbingId. convert keeps saved history only while
     * the stored value equals tagMd5.
     */
    ConfigFileUtils tagConfig;
    String dubbingId;
    DubbingVideo video;
    Activity activity;
    String tagMd5;
    ReciteTimer timer;
    AudioManager audioManager;
    public ImageView currentRecordButton;
    /**
     * Video volume to restore after recording playback mutes the video. Every restore in this
     * adapter skips 0, so a saved 0 leaves the volume unchanged.
     */
    float originalVolume = 0.5f;//原音量
    /**
     * Written back to the music stream by stop and release, but only when it is nonzero.
     */
    int savedVolume;
    XmlResultParser resultParser = new XmlResultParser();
    SpeechEvaluator evaluator;
    TryCatchMediaPlayer sentencePlayer;
    /**
     * Plays a row's saved wav recording. RecordPreparedListener and RecordCompletionListener also
     * drive it through the adapter.
     */
    public TryCatchMediaPlayer recordPlayer;
    TryCatchMediaPlayer demoPlayer;
    public boolean isOriginalPlaying;
    public boolean isRecording;
    /**
     * Row score stored as total_score times 20, keyed by the position string. Once it holds an
     * entry for every item, convert switches the submit button.
     */
    public Map<String, Float> scoreMap = new HashMap<>();
    TextView submitButton;
    Handler handler = new Handler();
    public ExpandableLayout expandableLayout;
    /**
     * Row whose ready/go overlays, timer and icons are reset by stop. That reset is skipped while
     * this is null.
     */
    public View itemView;
    /**
     * Parsed result per position, sized once from the list given to the constructor. A filled slot
     * lets convert skip the history lookup.
     */
    public Result[] results;
    public boolean isDone;
    String userId;

    /**
     * Creates the three players and the evaluator up front, and reads userId, which scopes the
     * history lookup, from the config preferences.
     */
    public SpeakingContestDubbingAdapter(Activity context, List<Source> datas, int layoutId, DubbingVideo video, String dubbingId, String tagMd5, TextView submitButton) {
        super(context, datas, layoutId);
        this.activity = context;
        this.dubbingId = dubbingId;
        this.tagMd5 = tagMd5;
        this.submitButton = submitButton;
        this.video = video;
        results = new Result[datas.size()];
        scoreBeans = new HashMap<>();
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");
        sentencePlayer = new TryCatchMediaPlayer();
        demoPlayer = new TryCatchMediaPlayer();
        recordPlayer = new TryCatchMediaPlayer();
        userId = ConfigFileUtils.getInstance(context, "config").getString("userId", "");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        tagConfig = ConfigFileUtils.getInstance(context, "speaking_contest_tag_md5");
    }

    /**
     * Stacks the role avatars as overlapping round images with a white border, or adds one default
     * photo when the list is empty.
     */
    private void addLabelAvatar(RelativeLayout relativeLayout, List<String> label_avatar) {
        if (label_avatar.size() == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    AutoUtils.getPercentWidthSize(77), AutoUtils.getPercentWidthSize(77));
            RoundedImageView imageView = new RoundedImageView(activity);
            imageView.setOval(true);
            imageView.setBorderWidth(1.f * AutoUtils.getPercentWidthSize(3));
            imageView.setBorderColor(activity.getResources().getColor(R.color.bgc_ffffff));
            MyBitmapUtils.display(imageView, R.mipmap.photo_normal);
            imageView.setLayoutParams(params);

            relativeLayout.addView(imageView);
        } else {
            // Adds avatars from last to first, so the first avatar is the last child and is drawn
            // on top of the others in the RelativeLayout.
            for (int i = label_avatar.size() - 1; i >= 0; i--) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        AutoUtils.getPercentWidthSize(77), AutoUtils.getPercentWidthSize(77));
                // The offset is 38.5 raw pixels per index and is not passed through AutoUtils. For
                // example, index 2 gets (int)(2 * 38.5) = 77 px.
                params.leftMargin = (int) (i * 38.5f);
                RoundedImageView imageView = new RoundedImageView(activity);
                imageView.setOval(true);
                imageView.setBorderWidth(1.f * AutoUtils.getPercentWidthSize(3));
                imageView.setBorderColor(activity.getResources().getColor(R.color.bgc_ffffff));
                MyBitmapUtils.display(imageView, label_avatar.get(i));
                imageView.setLayoutParams(params);

                relativeLayout.addView(imageView);
            }
        }
    }

    /**
     * Colours the subtitle from the result's sentences via HomeworkUtils.setSpan and stores the
     * span on the item so it survives rebinding. It also sets a letter grade. The text view shows
     * the span only when forceShowSubtitle is true.
     */
    final void bindResult(int position, Result result, TextView contentTextView, TextView scoreTextView, boolean forceShowSubtitle) {
        SpannableString span = new SpannableString(mDatas.get(position).getSubtitle());
        HomeworkUtils.setSpan(activity, result.sentences, span);
        if (forceShowSubtitle) {
            contentTextView.setText(span);
        }
        mDatas.get(position).setSpan(span);

        float total_score = result.total_score;
        // total_score is scaled by 20 and truncated before comparing. For example, 4.3 gives 86,
        // an A, while 4.24 gives 84.8, cut to 84, a B. Anything below 60 is a D.
        if ((int) (total_score * 20) >= 85) {
            scoreTextView.setText("A");
        } else if ((int) (total_score * 20) >= 70) {
            scoreTextView.setText("B");
        } else if ((int) (total_score * 20) >= 60) {
            scoreTextView.setText("C");
        } else {
            scoreTextView.setText("D");
        }
    }

    public Map<String, KHScoreUtils.KHScoreBean> getKhOptTypes() {
        return scoreBeans;
    }

    public boolean isRecordPlaying() {
        return recordPlayer.isPlaying() || sentencePlayer.isPlaying() || demoPlayer.isPlaying();
    }


    public void release() {
        if (recordPlayer != null) {
            recordPlayer.release();
        }
        if (sentencePlayer != null) {
            sentencePlayer.release();
        }

        if (demoPlayer != null) {
            demoPlayer.release();
        }

        if (savedVolume != 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }


    /**
     * Brings playback and recording back to idle. It clears the flags, stops the players, restores
     * the video volume, cancels evaluation, resets the tracked row's overlays and icons, and
     * pauses the video.
     */
    public void stop() {
        // This is the timer field, which may be null. The row's own timer is reset separately
        // below.
        if (timer != null) {
            timer.setVisibility(View.GONE);
            timer.init();
        }
        isOriginalPlaying = false;
        isRecording = false;
        if (sentencePlayer.isPlaying()) {
            sentencePlayer.stop();
        }

        if (demoPlayer.isPlaying()) {
            demoPlayer.stop();
        }

        recordPlayer.stop();

        if (originalVolume != 0) {
            video.setVolume(originalVolume);
        }
        LoadingDialog.dismissLoading();
        if (evaluator.isEvaluating()) {
            evaluator.cancel();
        }
        if (itemView != null) {
            itemView.findViewById(R.id.ready).setVisibility(View.GONE);
            itemView.findViewById(R.id.go).setVisibility(View.GONE);
            itemView.findViewById(R.id.readygo).setVisibility(View.GONE);
            ImageView start_video = (ImageView) itemView.findViewById(R.id.start_video);
            ImageView play_record = (ImageView) itemView.findViewById(R.id.play_record);
            // This local timer shadows the field and comes from itemView, so it is reset even when
            // the field is null.
            ReciteTimer timer = (ReciteTimer) itemView.findViewById(R.id.recitetimer);
            timer.stop();
            timer.setVisibility(View.GONE);
            timer.init();

            MyBitmapUtils.display(start_video, R.mipmap.dubbing_play_original_sound);
            MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
        }
        if (savedVolume != 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }

        // Pausing last leaves the video at its current position; stop does not rewind it.
        video.pause();
    }

    /**
     * Binds one row. It resets views reused from another position, wires the original-video,
     * playback and record buttons, and fills the score from the cache or from saved history.
     */
    @Override
    public void convert(MyBaseViewHolder holder, final Source data, final int position) {
        final TextView current_item = (TextView) holder.getView(R.id.current_item);
        final TextView total_item = (TextView) holder.getView(R.id.total_item);
        final TextView content_textview = (TextView) holder.getView(R.id.content);
        final ExpandableLayout openview = (ExpandableLayout) holder.getView(R.id.openview);
        ImageView play_record = (ImageView) holder.getView(R.id.play_record);
        TextView play_record_text = (TextView) holder.getView(R.id.play_record_text);
        final ImageView start_record = (ImageView) holder.getView(R.id.start_record);
        final ImageView start_video = (ImageView) holder.getView(R.id.start_video);
        final TextView score_textview = (TextView) holder.getView(R.id.score);
        final ReciteTimer timer = (ReciteTimer) holder.getView(R.id.recitetimer);
        final ImageView readygo = (ImageView) holder.getView(R.id.readygo);
        final ImageView ready = (ImageView) holder.getView(R.id.ready);
        final ImageView go = (ImageView) holder.getView(R.id.go);
        final TextView tip = (TextView) holder.getView(R.id.tip);
        final ImageView role_avatar = (ImageView) holder.getView(R.id.role_avatar);
        final ImageView play_record_image = play_record;
        final ImageView mark = (ImageView) holder.getView(R.id.mark);

        RelativeLayout label_avatar_rl = (RelativeLayout) holder.getView(R.id.label_avatar_rl);
        // Cleared first because addLabelAvatar only adds views, so rebinding would otherwise pile
        // up avatars from earlier binds.
        label_avatar_rl.removeAllViews();
        addLabelAvatar(label_avatar_rl, data.getRole_avatar());

        openview.setTag(position);
        timer.setColor(activity.getResources().getColor(R.color.bgc_d4f3ff), activity.getResources().getColor(R.color.bgc_2bc6ff));
        current_item.setText((position + 1) + "");
        total_item.setText(mDatas.size() + "");
        if (data.getRole_avatar().size() == 0) {
            MyBitmapUtils.display(role_avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(role_avatar, data.getRole_avatar().get(0));
        }
        content_textview.setText(data.getSubtitle());
        // Overlays, score and tip are hidden on every bind, so a reused row shows none of another
        // position's state until a result is bound.
        ready.setVisibility(View.GONE);
        go.setVisibility(View.GONE);
        readygo.setVisibility(View.GONE);
        openview.collapse(false);
        score_textview.setVisibility(View.GONE);
        score_textview.setText("");
        tip.setVisibility(View.GONE);
        tip.setText("");

        final ImageView startVideoButton;
        (startVideoButton = start_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOriginalPlaying || sentencePlayer.isPlaying() || demoPlayer.isPlaying()) {
                    return;
                }
                // A playing recording is replaced by the original. The video rewinds to 0 and
                // restarts at the saved volume, because recording playback muted it.
                if (recordPlayer.isPlaying()) {
                    recordPlayer.stop();
                    MyBitmapUtils.display(play_record_image, R.mipmap.dubbing_play_record);
                    video.seekTo(0);
                    if (originalVolume != 0) {
                        video.setVolume(originalVolume);
                    }
                    video.start();
                    video.hideBigPlay();
                    MyBitmapUtils.display(startVideoButton, R.mipmap.dubbing_stop_original_sound);
                } else {
                    // The volume is restored before toggling in case an earlier recording playback
                    // left the video muted.
                    if (originalVolume != 0) {
                        video.setVolume(originalVolume);
                    }
                    if (video.isPlaying()) {
                        video.pause();
                        MyBitmapUtils.display(startVideoButton, R.mipmap.dubbing_play_original_sound);
                    } else {
                        video.start();
                        MyBitmapUtils.display(startVideoButton, R.mipmap.dubbing_stop_original_sound);
                        video.hideBigPlay();
                    }
                }
            }
        });

        // Results already parsed for this position are reused, so rebinding does not read saved
        // history again.
        if (results[position] != null) {
            bindResult(position, results[position], content_textview, score_textview, false);
            play_record_image.setVisibility(View.VISIBLE);
            play_record_text.setVisibility(View.VISIBLE);
            HomeworkUtils.showTips(tip, results[position], false);
        } else {
            String historyResult = PracticeHistoryUtils.queryHistory(activity, dubbingId, userId, "speaking_contest_dubbing", position + "");
            if (!TextUtils.isEmpty(historyResult)) {
                // A stored md5 that differs from tagMd5 marks the history as stale. The history
                // entry and its wav recording are deleted, and the playback controls are hidden.
                if (!tagConfig.getString(dubbingId, "").equals(tagMd5)) {
                    play_record_image.setVisibility(View.GONE);
                    play_record_text.setVisibility(View.GONE);
                    mark.setVisibility(View.GONE);
                    PracticeHistoryUtils.removeHistory(activity, dubbingId, "speaking_contest_dubbing", position + "");
                    // This path must match the one the playback button reads: the dubbing PCM
                    // folder plus speaking_contest_dubbing_<dubbingId>_<position>.wav.
                    FileUtils.deleteFile(Constants.getDubbingPcmPath(activity) + "/speaking_contest_dubbing_" + dubbingId + "_" + position + ".wav");
                } else {
                    // Matching history is parsed, scored and cached in scoreBeans, scoreMap and
                    // results, so later binds take the first branch.
                    final Result result = resultParser.parse(historyResult);
                    KHScoreUtils.KHScoreBean khScoreBean = KHScoreUtils.fix(activity, result);
                    scoreBeans.put((position) + "", khScoreBean);
                    play_record_image.setVisibility(View.VISIBLE);
                    play_record_text.setVisibility(View.VISIBLE);
                    bindResult(position, result, content_textview, score_textview, false);
                    // Scaled the same way as bindResult's grade, so a total_score of 4.3 is stored
                    // as 86.
                    scoreMap.put((position) + "", result.total_score * 20);
                    results[position] = result;
                    HomeworkUtils.showTips(tip, result, false);
                }
            } else {
                play_record_image.setVisibility(View.GONE);
                play_record_text.setVisibility(View.GONE);
                mark.setVisibility(View.GONE);
            }
        }

        // Switches the submit button once every item has a score. Nothing here switches it back.
        if (scoreMap.size() >= mDatas.size()) {
            submitButton.setBackgroundResource(R.mipmap.dubbing_submit);
        }

        // Toggles playback of this row's saved recording over the muted video. It uses the same
        // busy check as the original-video button.
        play_record_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOriginalPlaying || sentencePlayer.isPlaying() || demoPlayer.isPlaying()) {
                    return;
                }
                if (recordPlayer.isPlaying()) {
                    recordPlayer.stop();
                    if (originalVolume != 0) {
                        video.setVolume(originalVolume);
                    }
                    video.pause();
                    MyBitmapUtils.display(play_record_image, R.mipmap.dubbing_play_record);
                } else {
                    // Pauses the original and resets its icon before loading, since both buttons
                    // share the one video.
                    video.pause();
                    MyBitmapUtils.display(startVideoButton, R.mipmap.dubbing_play_original_sound);

                    try {
                        originalVolume = video.getVolume();
                        recordPlayer.reset();
                        LogUtils.e(Constants.getDubbingPcmPath(mContext) + "/speaking_contest_dubbing_" + dubbingId + "_" + position + ".wav");
                        recordPlayer.setDataSource(Constants.getDubbingPcmPath(mContext) + "/speaking_contest_dubbing_" + dubbingId + "_" + position + ".wav");
                        // Registered before prepare so it is in place when preparation completes.
                        // It saves and mutes the video volume, rewinds the video, and starts video
                        // and recording together.
                        recordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                originalVolume = video.getVolume();
                                video.setVolume(0);
                                video.seekTo(0);
                                video.start();
                                recordPlayer.start();
                                MyBitmapUtils.display(play_record_image, R.mipmap.dubbing_stop_record);
                                video.hideBigPlay();
                            }
                        });
                        recordPlayer.prepare();
                        // On completion the icon reverts and the saved volume is restored unless
                        // it is 0. The video is left playing.
                        recordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                MyBitmapUtils.display(play_record_image, R.mipmap.dubbing_play_record);
                                if (originalVolume != 0) {
                                    video.setVolume(originalVolume);
                                }
                            }
                        });
                        currentRecordButton = play_record_image;
                        video.hideBigPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Recording for this row is handled by RecordClickListener, which receives the adapter and
        // the row views it updates.
        start_record.setOnClickListener(new RecordClickListener(this, data, timer, readygo, ready, play_record_image, go, position, play_record_text, content_textview, score_textview, tip));
        // Row clicks are forwarded to the ListView's item click listener, with the position also
        // passed as the id.
        if (parent instanceof ListView) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListView listView = (ListView) parent;
                    listView.getOnItemClickListener().onItemClick(listView, holder.getConvertView(), position, position);
                }
            });
        }
    }
}
