/*
 * Runs a sentence read-aloud exercise: the learner plays a model recording, records their own
 * reading, and has the speech evaluator score it against the question's subtitle. A tap on the
 * record button configures the evaluator and swaps the buttons for a wave animation.
 * evaluatorListener then turns the evaluator's XML result into a 0–100 score, highlighted text,
 * tips and a playable copy of the recording. The fields originalPlayer, recordPlayer, evaluator,
 * result and scoreBean carry state between taps and callbacks. buildJson later serializes the last
 * scored result, and release frees both players and deletes the saved recording.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.GuideEarPhoneDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * findView must run before any click, callback or stop call, because it binds every view field and
 * creates both players.
 */
public class RepeatFragment extends BaseQuestionFragment implements View.OnClickListener {

    private ViewGroup buttonLayout;
    private ViewGroup playRecordLayout;
    private ViewGroup startRecordLayout;
    private ViewGroup playOriginalLayout;
    private ImageView playRecordImage;
    private ImageView startRecordImage;
    private ImageView playOriginalImage;
    private TextView startRecordText;
    private WordClickTextView contentView;
    private TextView scoreText;
    private TextView tipText;
    private ViewGroup voiceLayout;
    private TextView voiceText;
    private WaveLineView waveLineView;
    /**
     * Released and nulled in release(), which is why most callers null-check it before use.
     */
    private TryCatchMediaPlayer originalPlayer;//播放原音
    /**
     * Plays back the learner's saved copy at recordPath, never the evaluator's working file.
     */
    private TryCatchMediaPlayer recordPlayer;
    /**
     * Rebuilt on every record tap, so it is null until the first recording starts.
     */
    private SpeechEvaluator evaluator;
    /**
     * Set only on a valid, error-free result in onResult; buildJson reads it.
     */
    private KHScoreUtils.KHScoreBean scoreBean;
    /**
     * Fixed in findView to repeat_temp.wav in the PCM folder; onResult copies each scored
     * recording here and release deletes it.
     */
    private String recordPath;//录音路径
    /**
     * Holds the last parsed evaluation, including ones later rejected as invalid.
     */
    private Result result;

    /**
     * Callbacks from the evaluator started in onClick; they flip the layout between the recording
     * state (wave visible, buttons hidden) and the idle state, and handle scoring.
     */
    private EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onBeginOfSpeech() {
            waveLineView.startAnim();
        }

        @Override
        public void onEndOfSpeech() {
            // Once speech ends the user waits for the score, so a loading dialog covers the gap
            // until onResult or onError dismisses it.
            LoadingDialog.showLoadingWithText(context, "正在打分...");
            waveLineView.stopAnim();
        }

        @Override
        public void onError(SpeechError e) {
            LoadingDialog.dismissLoading();
            ToastUtils.show(context, "评分出错：" + e.getErrorDescription() + e.getErrorCode());
            waveLineView.stopAnim();
            voiceLayout.setVisibility(View.GONE);
            waveLineView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            // If the learner already has an attempt, the previous score, tip and playback button
            // are shown again so a failed retry does not hide earlier results.
            if (getAttemptCount() >= 1) {
                scoreText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                playRecordLayout.setVisibility(View.VISIBLE);
                setControlsVisible(true);
            }
            // Reads the category set in onClick; evaluator is non-null here because this listener
            // is only passed to evaluators created there.
            IflytekUtils.uploadError(context, "订正错题-逐句跟读", evaluator.getParameter("category"), e);
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            // Only the final chunk is handled; earlier partial results are ignored.
            if (isLast) {
                LoadingDialog.dismissLoading();
                voiceLayout.setVisibility(View.GONE);
                waveLineView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                String result = evaluatorResult.getResultString();
                XmlResultParser resultParser = new XmlResultParser();
                RepeatFragment.this.result = resultParser.parse(result);
                // total_score is on a 0–5 scale; anything below 0.05 or above 5.0 is treated as an
                // unusable reading and no score is recorded.
                if (RepeatFragment.this.result.total_score < 0.05 || RepeatFragment.this.result.total_score > 5.0f) {
                    //过滤掉无效结果
                    ToastUtils.show(context, context.getString(R.string.record_content_error));
                    if (getAttemptCount() >= 1) {
                        scoreText.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.VISIBLE);
                        setControlsVisible(true);
                    }
                    return;
                }
                // A nonzero except_info means the evaluator flagged the audio. Each listed code
                // picks a matching message resource, and any other code falls back to the generic
                // record_error message. The attempt is not scored.
                if (!RepeatFragment.this.result.except_info.equals("0")) {
                    switch (RepeatFragment.this.result.except_info) {
                        case "28673":
                            ToastUtils.show(context, context.getString(R.string.record_no_voice));
                            break;
                        case "28676":
                            ToastUtils.show(context, context.getString(R.string.record_content_error));
                            break;
                        case "28680":
                            ToastUtils.show(context, context.getString(R.string.record_noise_oversize));
                            break;
                        case "28690":
                            ToastUtils.show(context, context.getString(R.string.record_error));
                            break;
                        default:
                            ToastUtils.show(context,context.getString(R.string.record_error));
                            break;
                    }
                    if (getAttemptCount() >= 1) {
                        scoreText.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.VISIBLE);
                        setControlsVisible(true);
                    }
                    return;
                }
                // Valid path: scoreBean is built from the parsed result here, and buildJson later
                // reads it.
                scoreBean = KHScoreUtils.fix(context, RepeatFragment.this.result);
                // Converts the 0–5 score to 0–100 with truncation. For example, 3.2 gives 64, and
                // 2.99 gives 59.8, which becomes 59.
                int hundredScore = (int) (RepeatFragment.this.result.total_score * 20);
                showScore(hundredScore);
                setControlsVisible(true);
                // Below 60 the record button turns into a retry button; at 60 or above it shows
                // the normal record label. So 59 offers a retry and 60 does not.
                if (hundredScore < 60) {
                    startRecordImage.setImageResource(R.mipmap.recite_again);
                    startRecordText.setText("重录");
                } else {
                    startRecordImage.setImageResource(R.mipmap.dubbing_read);
                    startRecordText.setText("录音");
                }
                scoreText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                // Text and color come from scoreValue, kept by the base class, rather than the
                // local hundredScore. Blue is used at 60 or above and red below.
                scoreText.setText(scoreValue + "");
                scoreText.setTextColor(getResources().getColor(scoreValue >= 60 ? R.color.text_24b8fe : R.color.text_fe4824));

                // The evaluator wrote the audio to temp.wav, the ise_audio_path set in onClick. It
                // is copied to recordPath so that playback and word clicks keep working after a
                // new recording overwrites temp.wav.
                File file = new File(Constants.getPcmPath(context) + "/temp.wav");
                FileUtils.copyFile(file, new File(recordPath));
                if (file.exists()) {
                    playRecordLayout.setVisibility(View.VISIBLE);
                    // Word clicks are given recordPath, the kept copy, so tapping a word can refer
                    // to the learner's own audio.
                    HomeworkUtils.setWordClickInfo(contentView, RepeatFragment.this.result, recordPath);
                }
                showResultText(RepeatFragment.this.result, contentView);
                HomeworkUtils.showTips(tipText, RepeatFragment.this.result, false);
                // The word-dictionary guide appears only when some word was mispronounced and the
                // guide has not yet been marked as seen.
                if (HomeworkUtils.hasBadWordPronunciation(RepeatFragment.this.result)) {
                    if (GuideUtils.needGuide(context, "word_dictionary")) {
                        showGuideDialog();
                    }
                }
                // Passes the 0–100 score so the helper can decide whether to suggest earphones.
                HomeworkUtils.showNoisyDialog(new GuideEarPhoneDialog(context), hundredScore, 1);
            }
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Maps the evaluator volume to the wave height with a floor of 20. A volume of 10
            // gives 20 + 30 = 50.
            waveLineView.setVolume(20 + i * 3);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    private void setListener() {
        // Registers this fragment as click handler for the three buttons and the wave view.
        // Tapping the wave view ends recording early.
        ViewSetUtils.setOnClick(this, playRecordImage, startRecordImage, playOriginalImage, waveLineView);
    }

    /**
     * Toggles model audio playback. Recording playback is stopped first so only one player sounds
     * at a time. A second tap while playing stops it and restores the play icon.
     */
    private void playOriginal(String playPath) {
        if (recordPlayer != null && recordPlayer.isPlaying()) {
            recordPlayer.stop();
            MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
        }
        if (originalPlayer.isPlaying()) {
            originalPlayer.stop();
            MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
        } else {
            // reset() returns the player to its idle state so setDataSource is allowed after an
            // earlier playback.
            originalPlayer.reset();
            try {
                originalPlayer.setDataSource(playPath);
                // Preparation is asynchronous, so playback and the stop icon only start in
                // onPrepared.
                originalPlayer.prepareAsync();
                originalPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        originalPlayer.start();
                        MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_stop_original_sound);
                    }
                });
                originalPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles playback of the saved recording, mirroring playOriginal but preparing synchronously
     * from the local file before starting.
     */
    private void playRecord() {
        if (originalPlayer != null && originalPlayer.isPlaying()) {
            originalPlayer.stop();
            MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
        }
        if (recordPlayer.isPlaying()) {
            recordPlayer.stop();
            MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
        } else {
            recordPlayer.reset();
            try {
                // recordPath exists only after a scored attempt; before that the play button stays
                // hidden, since it is only shown in onResult or after an earlier attempt.
                recordPlayer.setDataSource(recordPath);
                recordPlayer.prepare();
                recordPlayer.start();
                MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_stop_record);
                recordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the subtitle as a spannable and lets HomeworkUtils mark each word span from the
     * parsed sentences, so word coloring matches the scores.
     */
    private void showResultText(Result result, WordClickTextView contentView) {
        SpannableString spannableString = new SpannableString(question.getSubtitle());
        HomeworkUtils.setSpan(context, result.sentences, spannableString);
        contentView.setText(spannableString);
    }


    /**
     * Builds a one-item guide overlay anchored at mid-screen height. Dismissing it records the
     * word_dictionary guide as seen, so needGuide stops triggering it.
     */
    private void showGuideDialog() {
        List<GuideBean> guideBeanList = new ArrayList<>();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        // Position and size use AutoUtils percentage scaling for width and height, while the
        // vertical anchor is half the raw screen height in pixels.
        GuideBean testBean = new GuideBean(R.mipmap.guide_word_dictionary, AutoUtils.getPercentWidthSize(200), height / 2, AutoUtils.getPercentWidthSize(687), AutoUtils.getPercentHeightSize(166));
        guideBeanList.add(testBean);
        GuideDialog guideDialog = new GuideDialog(context, guideBeanList);
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                GuideUtils.setGuide(context, "word_dictionary");
            }
        });
        guideDialog.setFullScreen(false);
        guideDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_original:
                playOriginal(question.getDubbing_info_url());
                break;
            case R.id.start_record:
                // Without audio permission the tap does nothing, and no evaluator is created.
                if (!PermissionUtils.audio(context)) {
                    return;
                }
                // Any model playback is stopped and reset before recording, so the microphone does
                // not pick up the model audio. Both icons return to their idle state.
                if (originalPlayer != null) {
                    if (originalPlayer.isPlaying()) {
                        originalPlayer.stop();
                    }
                    originalPlayer.reset();
                    MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
                    MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
                }
                setControlsVisible(false);
                evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");
                evaluator.setParameter("category", "read_sentence");
                // The timeout scales with the question's duration, for example 4 becomes "6.0".
                // The value is sent as a string.
                evaluator.setParameter("speech_timeout", (question.getDuration() * 1.5) + "");
                // Leading and trailing silence limits, passed as string parameters.
                evaluator.setParameter("vad_bos", "2000");
                evaluator.setParameter("vad_eos", "2000");
                // The evaluator saves the captured audio here; onResult copies it to recordPath.
                evaluator.setParameter("ise_audio_path", Constants.getPcmPath(context) + "/temp.wav");
                buttonLayout.setVisibility(View.INVISIBLE);
                voiceLayout.setVisibility(View.VISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                scoreText.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                waveLineView.setMoveSpeed(180);
                // Evaluates against the subtitle text, so the score reflects how closely the
                // reading matches that sentence.
                evaluator.startEvaluating(question.getSubtitle(), null, evaluatorListener);
                break;
            case R.id.play_record:
                playRecord();
                break;
            case R.id.voiceview:
                // A manual stop is only honored while evaluating. stopEvaluating asks for a score
                // on what was captured, so the loading dialog stays up until onResult or onError.
                if (evaluator != null && evaluator.isEvaluating()) {
                    LoadingDialog.showLoadingWithText(context, "正在打分...");
                    waveLineView.stopAnim();
                    voiceLayout.setVisibility(View.GONE);
                    waveLineView.setVisibility(View.GONE);
                    evaluator.stopEvaluating();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_repeat, container, false);
        // Scales the inflated layout's sizes for the screen through AutoUtils.
        AutoUtils.auto(rootView);
        return rootView;
    }

    @Override
    public void findView(View v) {
        typeNameText = (TextView) v.findViewById(R.id.type_name);
        tagText = (TextView) v.findViewById(R.id.tag);
        contentView = (WordClickTextView) v.findViewById(R.id.content);
        scoreText = (TextView) v.findViewById(R.id.score);
        tipText = (TextView) v.findViewById(R.id.tip);
        buttonLayout = (ViewGroup) v.findViewById(R.id.button_ll);
        playRecordLayout = (ViewGroup) v.findViewById(R.id.play_record_ll);
        startRecordLayout = (ViewGroup) v.findViewById(R.id.start_record_ll);
        playOriginalLayout = (ViewGroup) v.findViewById(R.id.play_original_ll);
        playRecordImage = (ImageView) v.findViewById(R.id.play_record);
        startRecordImage = (ImageView) v.findViewById(R.id.start_record);
        playOriginalImage = (ImageView) v.findViewById(R.id.play_original);
        startRecordText = (TextView) v.findViewById(R.id.start_record_text);
        voiceLayout = (ViewGroup) v.findViewById(R.id.ll_voice);
        voiceText = (TextView) v.findViewById(R.id.voiceview_text);
        waveLineView = (WaveLineView) v.findViewById(R.id.voiceview);
        // Sets the saved-recording path once per view creation.
        recordPath = Constants.getPcmPath(context) + "/repeat_temp.wav";
        setListener();
        // Players are created here, after the views, because playOriginal and playRecord update
        // icons on those views.
        originalPlayer = new TryCatchMediaPlayer();
        recordPlayer = new TryCatchMediaPlayer();
        contentView.setSource("flaw_sweeper");
    }

    @Override
    public void initData() {
        // Without a question there is nothing to show, so binding is skipped.
        if (question != null) {
            bindTopic(topic);
            contentView.setText(question.getSubtitle(), false);
        }
    }

    /**
     * Auto-plays the model audio after 500 ms. The runnable rechecks originalPlayer because
     * release may have nulled it in the meantime.
     */
    @Override
    public void playOriginalDelayed() {
        //延迟播放原音
        if (question != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (originalPlayer != null) {
                        playOriginal(question.getDubbing_info_url());
                    }
                }
            }, 500);
        }
    }

    /**
     * Interrupts the current activity when the fragment loses focus. It cancels the evaluation
     * without scoring, stops the model audio and returns the layout to its idle state, showing the
     * previous score if one exists.
     */
    @Override
    public void stop() {
        if (evaluator != null && evaluator.isEvaluating()) {
            evaluator.cancel();
        }
        if (originalPlayer != null && originalPlayer.isPlaying()) {
            originalPlayer.stop();
            MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
            MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
        }
        voiceLayout.setVisibility(View.GONE);
        waveLineView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        if (getAttemptCount() >= 1) {
            scoreText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            setControlsVisible(true);
        }
    }

    /**
     * Frees both players and nulls them, so the null checks elsewhere skip them. It also deletes
     * the saved recording, after which playRecord has nothing to play.
     */
    @Override
    public void release() {
        if (originalPlayer != null) {
            originalPlayer.release();
            originalPlayer = null;
        }
        if (recordPlayer != null) {
            recordPlayer.release();
            recordPlayer = null;
        }
        FileUtils.deleteFile(recordPath);
    }

    @Override
    public void stopAll() {
        // Stops speech work through the shared helper rather than this fragment's evaluator. The
        // player stop is wrapped in a try/catch so that a player in a bad state cannot abort the
        // shutdown.
        IflytekUtils.stop();
        try {
            if (originalPlayer != null && originalPlayer.isPlaying()) {
                originalPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the answer payload with the topic id and type, scoreValue and one sub-entry holding
     * the subtitle, the evaluator score, optType and per-word scores. It reads scoreBean and
     * result, so a scored attempt must exist first.
     */
    @Override
    public JSONObject buildJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("topicType", topic.getTopicType());
            object.put("topicId", topic.getTopicId());
            object.put("score", scoreValue);

            JSONObject contentObject = new JSONObject();
            JSONArray types = new JSONArray();

            JSONObject subType = new JSONObject();
            subType.put("content", question.getSubtitle());
            subType.put("score", scoreValue);
            subType.put("iFlyScore", scoreBean.getiFlyScore());
            subType.put("optType", scoreBean.getOptType());
            subType.put("topicId", topic.getTopicId());

            JSONArray sentenceList = new JSONArray();
            //sentences
            for (int i = 0; i < result.sentences.size(); i++) {
                JSONArray words = new JSONArray();
                Sentence sentence = result.sentences.get(i);
                for (int j = 0; j < sentence.words.size(); j++) {
                    JSONObject word = new JSONObject();
                    String content = sentence.words.get(j).content;
                    content = content.toLowerCase();
                    // Skips evaluator filler tokens (sil, silv, fil), compared in lower case, so
                    // only real words are reported.
                    if (content.equals("sil") || content.equals("silv") || content.equals("fil")) {
                        continue;
                    }
                    word.put("content", content);
                    // Word scores use the same ×20 scaling as the total. A word scored 4.5 is
                    // reported as 90.0, a double without truncation.
                    word.put("score", sentence.words.get(j).total_score * 20);
                    words.put(word);
                }
                sentenceList.put(words);
            }
            subType.put("sentences", sentenceList);
            types.put(subType);
            contentObject.put("sentences", types);
            object.put("content", contentObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


}
