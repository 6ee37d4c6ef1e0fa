/*
 * Runs a full-screen guidance dialog for one word: it replays how the student said it, plays the
 * correct pronunciation, then lets the student repeat it and get a score. The show method starts a
 * chain of callbacks, passing through playPronunciationPrompt, playSegmentRunnable, speakText,
 * speakWordRunnable and playWord, which ends by showing the record buttons. The start_record click
 * starts a speech evaluator whose listener parses the XML result, shows a 0–100 score and saves
 * the attempt as word.wav for playback. Three media players, speech synthesis through
 * IflytekUtils, a shared Handler and the saved music volume are the shared state, and the dismiss
 * listener releases all of them.
 */
package com.zendabex.student.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.dictionary.bean.Word;
import com.zendabex.student.dictionary.bean.WordGuideBean;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.LoadingTextView;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 单词指导弹窗
 */
public class WordGuideDialog extends Dialog implements View.OnClickListener {

    private ViewGroup backLayout;
    private TextView wordView;
    private TextView pronunciationView;
    private ViewGroup scoreLayout;
    private TextView scoreView;
    private TextView scoreUnitView;
    private TextView evaluatorHintView;
    private ViewGroup buttonLayout;
    private ImageView playRecordButton;
    private TextView playRecordTextView;
    private ImageView startRecordButton;
    private ImageView playOriginalButton;
    private ViewGroup voiceLayout;
    private WaveLineView voiceWaveView;
    private LoadingTextView initTitleView;

    private XmlResultParser resultParser;

    private TryCatchMediaPlayer guidePlayer;
    private TryCatchMediaPlayer recordPlayer;
    private TryCatchMediaPlayer originalPlayer;
    private Context context;
    private SpeechEvaluator evaluator;
    private Word word;
    private WordGuideBean guideBean;
    private DictionaryDialog dictionaryDialog;
    /**
     * Created on the constructing (UI) thread; the chained steps post through it so releasePlayers
     * can remove playSegmentRunnable and speakWordRunnable if the dialog closes mid-sequence.
     */
    private Handler handler = new Handler();
    /**
     * Tracks the guidance stage for analytics: "prepare_repeat" while the pronunciation prompt
     * speaks, "prepared_repeat" once the word has played, "repeating" during recording,
     * "repeat_done" after a result, and back to empty on evaluator error.
     */
    private String evaluationState = "";

    public WordGuideDialog(Context context, Word word, WordGuideBean guideBean) {
        super(context, R.style.mydialog);
        this.context = context;
        this.word = word;
        this.guideBean = guideBean;
        initView();
        // One player per audio source (guide segment, student's saved attempt, word audio), so
        // stopping one never disturbs the prepared state of another; the null checks always pass
        // here because the fields start null.
        if (guidePlayer == null) {
            guidePlayer = new TryCatchMediaPlayer();
        }
        if (recordPlayer == null) {
            recordPlayer = new TryCatchMediaPlayer();
        }
        if (originalPlayer == null) {
            originalPlayer = new TryCatchMediaPlayer();
        }

        // The music stream volume is read before anything changes it, so later restores return it
        // to the user's own level.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void initView() {
        View view = View.inflate(context, R.layout.dialog_word_guide, null);
        backLayout = (ViewGroup) view.findViewById(R.id.back);
        wordView = (TextView) view.findViewById(R.id.word);
        pronunciationView = (TextView) view.findViewById(R.id.pronunciation);
        scoreLayout = (ViewGroup) view.findViewById(R.id.score_ll);
        scoreView = (TextView) view.findViewById(R.id.score);
        scoreUnitView = (TextView) view.findViewById(R.id.score_unit);
        evaluatorHintView = (TextView) view.findViewById(R.id.evaluator_hint);
        buttonLayout = (ViewGroup) view.findViewById(R.id.button_rl);
        playRecordButton = (ImageView) view.findViewById(R.id.play_record);
        playRecordTextView = (TextView) view.findViewById(R.id.play_record_text);
        startRecordButton = (ImageView) view.findViewById(R.id.start_record);
        playOriginalButton = (ImageView) view.findViewById(R.id.play_original);
        voiceLayout = (ViewGroup) view.findViewById(R.id.ll_voice);
        voiceWaveView = (WaveLineView) view.findViewById(R.id.voiceview);
        initTitleView = (LoadingTextView) view.findViewById(R.id.init_title);

        // The dialog shows the word text and its pronunciation string as given by the Word bean;
        // no formatting is applied.
        wordView.setText(word.getW());
        pronunciationView.setText(word.getP());

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit event is only sent once some stage has been reached; if evaluationState
                // is still empty the map stays empty and no event fires.
                Map<String, Object> map = new HashMap<>();
                if (!TextUtils.isEmpty(evaluationState)) {
                    map.put("type", evaluationState);
                }
                if (map.size() > 0) {
                    CollectorUtils.OnEvent(context, "exit_guidance", map);
                }
                dismiss();
            }
        });

        // An empty click handler on the content root absorbs taps inside the card, so they do not
        // reach the outer view's handler that closes this dialog and the dictionary dialog.
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the card closes the underlying dictionary dialog too, as
                // onBackPressed does, while the back button inside the card closes only this
                // dialog.
                if (dictionaryDialog != null) {
                    dictionaryDialog.dismiss();
                }
                dismiss();
            }
        });

        ViewSetUtils.setOnClick(this, playRecordButton, startRecordButton, playOriginalButton, voiceWaveView);

        // Every way of closing goes through dismiss, so all players, pending steps and the volume
        // change are cleaned up in one place.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releasePlayers();
            }
        });

        AutoUtils.auto(view);
        setContentView(view);
    }

    /**
     * Final step of the intro chain: it plays the word either by synthesizing its text, when the
     * word has no audio URL, or by streaming the URL. Both completion paths stop the loading
     * title, show the button row, set the state to "prepared_repeat" and speak a Chinese prompt
     * asking the student to read after.
     */
    private void playWord() {
        if (TextUtils.isEmpty(word.getUrl())) {
            IflytekUtils.speech(context, word.getW(), new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {

                }

                @Override
                public void onSpeakPaused() {

                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int percent, int beginPos, int endPos) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    initTitleView.setVisibility(View.GONE);
                    initTitleView.stop();
                    buttonLayout.setVisibility(View.VISIBLE);
                    evaluationState = "prepared_repeat";
                    IflytekUtils.speechCN(context, "请跟读", null);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }
            });
        } else {
            if (originalPlayer == null) {
                originalPlayer = new TryCatchMediaPlayer();
            }
            try {
                // reset is needed before setDataSource because the same player may already hold a
                // source from an earlier playOriginal call.
                originalPlayer.reset();
                originalPlayer.setDataSource(word.getUrl());
                originalPlayer.prepareAsync();
                originalPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                originalPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        initTitleView.setVisibility(View.GONE);
                        initTitleView.stop();
                        buttonLayout.setVisibility(View.VISIBLE);
                        evaluationState = "prepared_repeat";
                        IflytekUtils.speechCN(context, "请跟读", null);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the word's reference audio from the play_original button, with TTS of text as the
     * fallback when path is empty. It first stops the student's recording and any ongoing speech
     * so only one source is audible, and swaps the button icon between play and stop images as
     * playback starts and ends.
     */
    private void playOriginal(String path, String text) {
        if (originalPlayer == null) {
            originalPlayer = new TryCatchMediaPlayer();
        }
        if (recordPlayer != null && recordPlayer.isPlaying()) {
            recordPlayer.stop();
            MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
        }
        IflytekUtils.stop();
        if (TextUtils.isEmpty(path)) {
            try {
                // Stopping is wrapped in its own catch so a player in a bad state cannot keep the
                // new playback from starting.
                if (originalPlayer.isPlaying()) {
                    originalPlayer.stop();
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            IflytekUtils.speech(context, text, new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_stop_original_sound);
                }

                @Override
                public void onSpeakPaused() {
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int percent, int beginPos, int endPos) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }
            });
        } else {
            try {
                if (originalPlayer.isPlaying()) {
                    originalPlayer.stop();
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                originalPlayer.reset();
                originalPlayer.setDataSource(path);
                originalPlayer.prepareAsync();
                originalPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_stop_original_sound);
                    }
                });
                originalPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the student's last successfully scored attempt from word.wav. That file is written
     * only by the evaluator's onResult, and the play_record button becomes visible there too.
     * prepare is synchronous here, so start follows right away on the calling thread.
     */
    private void playRecording() {
        if (recordPlayer == null) {
            recordPlayer = new TryCatchMediaPlayer();
        }
        if (originalPlayer != null && originalPlayer.isPlaying()) {
            originalPlayer.stop();
            MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
        }
        if (recordPlayer.isPlaying()) {
            recordPlayer.stop();
            MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
        }
        IflytekUtils.stop();
        try {
            recordPlayer.reset();
            // A fixed file name means each successful attempt replaces the previous one; a failed
            // attempt never reaches the copy step, so the last good recording stays playable.
            recordPlayer.setDataSource(Constants.getPcmPath(context) + "/word.wav");
            recordPlayer.prepare();
            recordPlayer.start();
            MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_stop_record);
            recordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the guide data flags a poor earlier attempt: it speaks a Chinese lead-in saying
     * "listen carefully, your pronunciation is", then after a 700 ms pause plays the student's own
     * earlier audio segment.
     */
    private void playPronunciationPrompt() {
        IflytekUtils.speechCN(context, "请仔细听，你的发音是", new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                evaluationState = "prepare_repeat";
            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                handler.postDelayed(playSegmentRunnable, 700);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }
        });
    }

    /**
     * Set in the constructor; playSegmentRunnable raises the music stream to maximum, and both its
     * stop step and releasePlayers write originalVolume back. releasePlayers skips the restore
     * when originalVolume was 0.
     */
    AudioManager audioManager;
    int originalVolume;
    /**
     * Plays only the slice of the earlier recording that holds this word. The guide word's beg_pos
     * and end_pos are multiplied by 10 to get milliseconds, the unit the log line in show labels
     * them with. For example, beg_pos 50 and end_pos 120 seek to 500 ms and schedule a stop 700 ms
     * later.
     */
    private Runnable playSegmentRunnable = new Runnable() {
        @Override
        public void run() {
            if (guidePlayer == null) {
                guidePlayer = new TryCatchMediaPlayer();
            } else {
                // A player reused from an earlier run must be reset before a new data source can
                // be set.
                guidePlayer.reset();
            }

            // Maximum volume is forced so the quiet slice of the student's recording is audible;
            // it is only undone by the delayed stop step or by dismiss.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

            try {
                guidePlayer.setDataSource(guideBean.filePath);
                guidePlayer.prepare();
                guidePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        guidePlayer.seekTo(guideBean.word.beg_pos * 10);
                        guidePlayer.start();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (guidePlayer.isPlaying()) {
                                    guidePlayer.stop();
                                }
                                // Volume is restored before the next spoken prompt so the
                                // synthesized voice does not play at the forced maximum.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

                                speakText("正确的发音是");
                            }
                        }, (guideBean.word.end_pos - guideBean.word.beg_pos) * 10);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Speaks a Chinese lead-in and, 700 ms after it completes, runs speakWordRunnable, so every
     * intro path ends in playWord whether or not the segment replay happened.
     */
    private void speakText(String text) {
        IflytekUtils.speechCN(context, text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                handler.postDelayed(speakWordRunnable, 700);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }
        });
    }

    private Runnable speakWordRunnable = new Runnable() {
        @Override
        public void run() {
            playWord();
        }
    };

    /**
     * Receives the evaluator's callbacks for one recording attempt, started from the start_record
     * click, and drives the wave view, loading dialog, score display and analytics.
     */
    private EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // Maps the evaluator's volume level onto the wave height with an offset so silence
            // still shows a line: volume 0 gives 30, volume 10 gives 60.
            voiceWaveView.setVolume(volume * 3 + 30);
        }

        @Override
        public void onBeginOfSpeech() {
            voiceWaveView.startAnim();
            evaluationState = "repeating";
        }

        @Override
        public void onEndOfSpeech() {
            // Once the evaluator detects the end of speech, a loading dialog covers the wait for
            // scoring; onResult or onError dismisses it.
            LoadingDialog.showLoadingWithText(context, "正在打分...");
            voiceWaveView.stopAnim();
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean b) {
            LoadingDialog.dismissLoading();
            evaluationState = "repeat_done";
            // Only the final result (b true) is handled; partial results only dismiss the loading
            // dialog and set the state.
            if (b) {
                voiceLayout.setVisibility(View.GONE);
                voiceWaveView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                Result result = resultParser.parse(evaluatorResult.getResultString());
                // A non-"0" except_info means the evaluator rejected the audio. Each listed code
                // maps to its own toast string and any other code to a generic one; returning here
                // leaves the score hidden and skips the copy to word.wav.
                if (!result.except_info.equals("0")) {

                    switch (result.except_info) {
                        case "28673"://无录音
                            ToastUtils.show(context, context.getString(R.string.record_no_voice));
                            break;
                        case "28680"://噪音过大
                            ToastUtils.show(context, context.getString(R.string.record_noise_oversize));
                            break;
                        case "28676"://内容错误
                            ToastUtils.show(context, context.getString(R.string.record_content_error));
                            break;
                        default://其他
                            ToastUtils.show(context, context.getString(R.string.record_error));
                            break;
                    }
                    return;
                }

                // The evaluator writes every attempt to temp.wav, set by ise_audio_path in
                // onClick; only an accepted attempt is copied to word.wav for the play_record
                // button.
                FileUtils.copyFile(new File(Constants.getPcmPath(context) + "/temp.wav"), new File(Constants.getPcmPath(context) + "/word.wav"));
                playRecordButton.setVisibility(View.VISIBLE);
                playRecordTextView.setVisibility(View.VISIBLE);
                // total_score is multiplied by 20 and truncated, so a score of 4.23 shows as 84, a
                // top-color result with the first hint, while 3.1 shows as 62 and 2.9 as 58, the
                // red color and third hint.
                int score = (int) (result.total_score * 20);
                scoreLayout.setVisibility(View.VISIBLE);
                scoreView.setText(score + "");
                evaluatorHintView.setVisibility(View.VISIBLE);
                if (score >= 80) {
                    scoreView.setTextColor(context.getResources().getColor(R.color.text_24b8fe));
                    scoreUnitView.setTextColor(context.getResources().getColor(R.color.text_24b8fe));
                    evaluatorHintView.setText(context.getString(R.string.word_car_evaluator_hint_1));
                } else if (score >= 60) {
                    scoreView.setTextColor(context.getResources().getColor(R.color.text_24b8fe));
                    scoreUnitView.setTextColor(context.getResources().getColor(R.color.text_24b8fe));
                    evaluatorHintView.setText(context.getString(R.string.word_car_evaluator_hint_2));
                } else {
                    scoreView.setTextColor(context.getResources().getColor(R.color.text_fe4824));
                    scoreUnitView.setTextColor(context.getResources().getColor(R.color.text_fe4824));
                    evaluatorHintView.setText(context.getString(R.string.word_car_evaluator_hint_3));
                }

                Map<String, Object> map = new HashMap<>();
                // originalScore comes from show and stays 0 when no guide file was supplied, so
                // the event then reports 0 as the earlier score.
                map.put("original_score", originalScore);
                map.put("guidance_score", score);
                CollectorUtils.OnEvent(context, "guidance_result", map);
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onError(SpeechError speechError) {
            voiceWaveView.stopAnim();
            voiceLayout.setVisibility(View.GONE);
            voiceWaveView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            LoadingDialog.dismissLoading();
            evaluationState = "";
        }
    };

    //释放播放器
    private void releasePlayers() {
        // Speech is stopped first so no synthesizer callback can start the next step of the intro
        // chain after the players are released.
        IflytekUtils.stop();
        if (guidePlayer != null) {
            if (guidePlayer.isPlaying()) {
                guidePlayer.stop();
            }
            guidePlayer.release();
        }

        if (recordPlayer != null) {
            if (recordPlayer.isPlaying()) {
                recordPlayer.stop();
            }
            recordPlayer.release();
        }

        if (originalPlayer != null) {
            if (originalPlayer.isPlaying()) {
                originalPlayer.stop();
            }
            originalPlayer.release();
        }

        if (handler != null) {
            // Removing the pending runnables stops a chain step from running on released players
            // after dismissal.
            handler.removeCallbacks(playSegmentRunnable);
            handler.removeCallbacks(speakWordRunnable);
        }

        if (originalVolume != 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

        }
    }

    @Override
    public void onBackPressed() {
        if (dictionaryDialog != null) {
            dictionaryDialog.dismiss();
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.start_record:
                map.put("type", "start_record");
                // If the audio permission is not yet granted, the click returns before the
                // analytics event at the end is sent.
                if (!PermissionUtils.audio((Activity) context)) {
                    return;
                }
                if (evaluator == null) {
                    // The evaluator and parser are created lazily on the first recording and
                    // reused for later attempts in this dialog.
                    evaluator = IflytekUtils.getEvaluator(context, 0, 1, 3000, 1, "word");
                }
                if (resultParser == null) {
                    resultParser = new XmlResultParser();
                }
                if (originalPlayer != null && originalPlayer.isPlaying()) {
                    originalPlayer.stop();
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                }
                if (recordPlayer != null && recordPlayer.isPlaying()) {
                    recordPlayer.stop();
                    MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
                }
                IflytekUtils.stop();
                // Each attempt records to temp.wav; onResult copies it to word.wav only when the
                // result is accepted.
                evaluator.setParameter("ise_audio_path", Constants.getPcmPath(context) + "/temp.wav");
                // INVISIBLE rather than GONE keeps the button row's space so the layout does not
                // shift while the wave view shows.
                buttonLayout.setVisibility(View.INVISIBLE);
                voiceLayout.setVisibility(View.VISIBLE);
                voiceWaveView.setVisibility(View.VISIBLE);
                // The text is prefixed with a "[word]" header line and a newline before the word
                // itself, as the evaluator's input for a single-word test.
                evaluator.startEvaluating("[word]" + "\n" + word.getW(), null, evaluatorListener);
                break;
            // Tapping the wave ends recording early; with no evaluation running the tap is
            // ignored, and it adds nothing to the analytics map, so no event fires.
            case R.id.voiceview:
                if (evaluator == null || !evaluator.isEvaluating()) {
                    break;
                }
                LoadingDialog.showLoadingWithText(context, "正在打分...");
                voiceWaveView.stopAnim();
                voiceLayout.setVisibility(View.GONE);
                voiceWaveView.setVisibility(View.GONE);
                evaluator.stopEvaluating();
                break;
            case R.id.play_original:
                map.put("type", "play_original");
                playOriginal(word.getUrl(), word.getW());
                break;
            case R.id.play_record:
                map.put("type", "play_record");
                playRecording();
                break;
        }

        // Only start_record, play_original and play_record put a type in the map, so other clicks
        // send no guidance_card_envent.
        if (map.size() > 0) {
            CollectorUtils.OnEvent(context, "guidance_card_envent", map);
        }
    }

    /**
     * Earlier score of this word on the 0–100 scale, set in show from the guide bean and reported
     * alongside the new score in onResult.
     */
    int originalScore;

    @Override
    public void show() {

        // The window is made full-screen with a slide animation before super.show so the
        // attributes apply when it first appears.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        getWindow().setWindowAnimations(R.style.anim_slide_right_to_left);
        super.show();

        // The 500 ms delay lets the show animation run before the loading title starts and the
        // first prompt speaks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTitleView.setText("正在播放发音分析");
                initTitleView.start();
                if (guideBean != null && !TextUtils.isEmpty(guideBean.filePath)) {
                    int dp_message = guideBean.word.dp_message;

                    originalScore = (int) (guideBean.word.total_score * 20);
                    LogUtils.e(MessageFormat.format("单词得分：{0}，开始毫秒：{1}，结束毫秒：{2}，时长：{3}", originalScore, (guideBean.word.beg_pos * 10), (guideBean.word.end_pos * 10), ((guideBean.word.end_pos - guideBean.word.beg_pos) * 10)));
                    // The student's own segment is replayed only when the guide data has
                    // dp_message 0 and a score below 60, e.g. total_score 2.5 gives 50. Any other
                    // case, or a missing guide file, skips straight to the correct-pronunciation
                    // prompt.
                    if (dp_message == 0 && originalScore < 60) {
                        playPronunciationPrompt();
                    } else {
                        speakText("请仔细听，单词正确的发音是");
                    }
                } else {
                    speakText("请仔细听，单词正确的发音是");
                }

            }
        }, 500);
    }

    /**
     * Stores the dictionary dialog that opened this one so the back button and an outside tap can
     * close both together.
     */
    public void setDictionaryDialog(DictionaryDialog dictionaryDialog) {
        this.dictionaryDialog = dictionaryDialog;
    }
}
