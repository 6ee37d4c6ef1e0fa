/*
 * Runs one picture-word pronunciation question: it shows an image with an English word and its
 * Chinese meaning, plays a reference pronunciation, records the student and scores the recording
 * with a speech evaluator. Reference audio comes from a cached wav named by the word's MD5 when
 * that file exists, otherwise from speech synthesis. One media player is shared by reference
 * playback and recording playback, and the recordPlaying flag records which of the two owns it so
 * the right button icon gets reset. Scores arrive in evaluatorListener, which converts them,
 * updates stars and the score text, and appends an Answer to the topic. findView must run before
 * any click or playback, because it creates the player and sets recordPath.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.GuideEarPhoneDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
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

public class WordPronounceFragment extends BaseQuestionFragment implements View.OnClickListener {
    private TryCatchMediaPlayer player;
    private SpeechEvaluator evaluator;
    /**
     * Where each successfully scored recording is copied from the evaluator's temp.wav; it is set
     * in findView and deleted in release.
     */
    private String recordPath;//录音地址

    //评测回调
    private EvaluatorListener evaluatorListener = new EvaluatorListener() {
        // Fires when the evaluator detects speech, starting the wave animation.
        @Override
        public void onBeginOfSpeech() {
            waveView.startAnim();
        }

        // Fires when speech ends, whether the evaluator detected it or the wave view was tapped;
        // the loading text stays until onResult or onError dismisses it.
        @Override
        public void onEndOfSpeech() {
            LoadingDialog.showLoadingWithText(context, "正在打分...");
            waveView.stopAnim();
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Partial results are ignored; the panel is rebuilt only from the final result.
            if (isLast) {
                LoadingDialog.dismissLoading();
                voiceLayout.setVisibility(View.GONE);
                waveView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                Result parseXml = new XmlResultParser().parse(result.getResultString());
                int score = -1;
                int starNum;
                // A total below 0.05 on the five-point scale is treated as wrong content and never
                // scored; only the earlier combined score is shown again, and only if it is at
                // least 1.
                if(parseXml.total_score < 0.05){//得分过低，提示读音内容错误
                    ToastUtils.show(context, context.getString(R.string.record_content_error));
                    int totSc = getTotalScore(); //合起来的分数
                    if (totSc >= 1) { //只有分数是1分以上才显示
                        scoreText.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.VISIBLE);
                        // starNum goes to showStars as 1 for scores of 80 and up, 2 for 60 to 79,
                        // and 3 below 60; for example, 72 gives 2.
                        if (totSc >= 80) {
                            starNum = 1;
                        } else if (totSc >= 60) {
                            starNum = 2;
                        } else {
                            starNum = 3;
                        }
                        showStars(starNum);
                        setOperationEnabled(true);
                    }
                }else {
                    // A non-zero except_info means the evaluator flagged the audio, so no new
                    // score is recorded and only a message picked by the code is shown.
                    if (!parseXml.except_info.equals("0")) {
                        //判断异常，做提示文字处理
                        switch (parseXml.except_info) {
                            case "28673": // 没有说话或者音量太低
                                ToastUtils.show(context, context.getString(R.string.record_no_voice));
                                break;
                            case "28676": // 读音内容错误
                                ToastUtils.show(context, context.getString(R.string.record_content_error));
                                break;
                            case "28680":
                                ToastUtils.show(context, context.getString(R.string.record_noise_oversize));
                                break;
                            case "28690":
                                ToastUtils.show(context, context.getString(R.string.record_error));
                                break;
                            default:
                                ToastUtils.show(context, context.getString(R.string.record_error));
                                break;

                        }
                        //异常时，显示之前的分数和角星
                        int totSc = getTotalScore(); //合起来的分数
                        if (totSc >= 1) { //只有分数是1分以上才显示
                            scoreText.setVisibility(View.VISIBLE);
                            tipText.setVisibility(View.VISIBLE);
                            if (totSc >= 80) {
                                starNum = 1;
                            } else if (totSc >= 60) {
                                starNum = 2;
                            } else {
                                starNum = 3;
                            }
                            showStars(starNum);
                            setOperationEnabled(true);
                        }
                    } else {//正常识别并评分
                        // Converts the five-point total to 100 points; the int cast truncates, so
                        // 4.5 gives 90 and 2.5 gives 50.
                        score = (int) (parseXml.total_score * 20);//总得分是五分制，需要转成100分制
                        updateScore(score);
                        setOperationEnabled(true);
                        // The record button reads "重录" below 60 and "录音" otherwise.
                        if (score < 60) {//不及格时显示重录按钮
                            startRecordImage.setImageResource(R.mipmap.recite_again);
                            startRecordText.setText("重录");
                        } else {
                            startRecordImage.setImageResource(R.mipmap.dubbing_read);
                            startRecordText.setText("录音");
                        }
                        //显示分数和提示
                        scoreText.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.VISIBLE);
                        // Shows the inherited currentScore rather than the local score, coloured
                        // with the 24b8fe colour at 60 or more and the fe4824 colour below.
                        scoreText.setText(currentScore + "");
                        scoreText.setTextColor(getResources().getColor(currentScore >= 60 ? R.color.text_24b8fe : R.color.text_fe4824));

                        //保存录音，显示回放按钮，记录答案
                        File srcFile = new File(Constants.getPcmPath(context) + "/temp.wav");
                        FileUtils.copyFile(srcFile, new File(recordPath));
                        if (srcFile.exists()) {
                            playRecordLayout.setVisibility(View.VISIBLE);
                        }
                        answerPanel.setRightAnswerText(topicContent.getWord());
                        // The answer list is created lazily. Every scored attempt appends a new
                        // Answer marked true whatever its score, so repeated recordings pile up
                        // entries.
                        if (topicContent.getAnswerList() == null) {
                            topicContent.setAnswerList(new ArrayList<Answer>());
                        }
                        List<Answer> answerlist = topicContent.getAnswerList();
                        Answer answer = new Answer();
                        answer.setAnswer(topicContent.getWord());
                        answer.setScore(score);
                        answer.setTrue(true);
                        answerlist.add(answer);

                        if (score >= 80) {
                            starNum = 1;
                        } else if (score >= 60) {
                            starNum = 2;
                        } else {
                            starNum = 3;
                        }
                        showStars(starNum);
                        //语音质量提示
                        HomeworkUtils.showTips(tipText, parseXml, true);
                        //噪音检测
                        HomeworkUtils.showNoisyDialog(new GuideEarPhoneDialog(context), score, 1);
                    }
                }

            }
        }

        // Hides the recorder and shows the error code and description, then restores the previous
        // score and stars the same way stop does.
        @Override
        public void onError(SpeechError error) {
            LoadingDialog.dismissLoading();
            ToastUtils.show(context, "评分出错：" + error.getErrorDescription() + error.getErrorCode());
            waveView.stopAnim();
            voiceLayout.setVisibility(View.GONE);
            waveView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            //显示分数和角星
            int starnum;//几个星
            int score = getTotalScore();
            if (score >= 1) {
                scoreText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                if (score >= 80) {
                    starnum = 1;
                } else if (score >= 60) {
                    starnum = 2;
                } else {
                    starnum = 3;
                }
                showStars(starnum);
                setOperationEnabled(true);
            }
            // Reports the error under a fixed label together with the evaluator's "category"
            // parameter.
            IflytekUtils.uploadError(context, "订正错题-看图学词", evaluator.getParameter("category"), error);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        // Maps the reported volume onto the wave height: 0 gives 30 and 10 gives 60.
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            waveView.setVolume(30 + 3 * i);
        }
    };

    private TextView textEn;
    private TextView textCn;
    private ViewGroup voiceLayout;
    private TextView voiceViewText;
    private WaveLineView waveView;
    private TextView scoreText;
    private ImageView contentImage;
    private TextView tipText;
    private ViewGroup buttonLayout;
    private ViewGroup playRecordLayout;
    private ViewGroup startRecordLayout;
    private ViewGroup playOriginalLayout;
    private ImageView playRecordImage;
    private ImageView startRecordImage;
    private ImageView playOriginalImage;
    private TextView startRecordText;
    private ViewGroup rootLayout;

    /**
     * Toggles the reference pronunciation. A cached wav goes through the shared player; without
     * one, the text-to-speech engine speaks the word.
     */
    private void playWordSpeech(String word) {
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(word) + ".wav")) {
            // If the player is already playing the reference, this tap only stops it and returns.
            // If it is playing the recording, the recording stops, its icon resets, and the
            // reference plays.
            if (player.isPlaying()) {
                player.stop();
                if (!recordPlaying) {
                    MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
                    return;
                } else {
                    MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
                }
            }
            // reset returns the player to its idle state so a new data source can be set after an
            // earlier playback.
            player.reset();
            try {
                player.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(word) + ".wav");
                player.prepare();
                player.start();
                recordPlaying = false;
                // The listener is set after start and only restores the reference icon;
                // recordPlaying is already false here.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playOriginalImage.setImageResource(R.mipmap.dubbing_play_original_sound);
                    }
                });
                MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_stop_original_sound);
            } catch (IOException e) {
                // When the cached file cannot be opened or prepared, the error is only printed and
                // the icon keeps its play state.
                e.printStackTrace();
            }
        } else {
            // Uses the same toggle as the cached branch, but against the speech engine's speaking
            // state instead of the player.
            if (IflytekUtils.isSpeaking()) {
                IflytekUtils.stop();
                if (!recordPlaying) {
                    MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
                    return;
                }
                else {
                    MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
                }
            }

            recordPlaying = false;
            // The synthesis callbacks switch the reference icon to stop while speaking and back to
            // play on pause or completion, including completion with an error.
            IflytekUtils.speech(context, word, new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {
                    playOriginalImage.setImageResource(R.mipmap.dubbing_stop_original_sound);
                }

                @Override
                public void onSpeakPaused() {
                    playOriginalImage.setImageResource(R.mipmap.dubbing_play_original_sound);
                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError error) {
                    playOriginalImage.setImageResource(R.mipmap.dubbing_play_original_sound);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }
            });
        }
    }

    /*******************************************我的回放按钮********************************/
    private boolean recordPlaying = false;

    /**
     * The mirror of playWordSpeech for recordPath. A tap while the recording plays stops it; a tap
     * while the reference plays switches to the recording.
     */
    private void playRecording() {
        if (player.isPlaying()) {
            player.stop();
            if (recordPlaying) {
                MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
                return;
            } else {
                MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
            }
        }
        player.reset();
        try {
            // Fails into the catch below if no recording has been saved yet, leaving the icon
            // unchanged.
            player.setDataSource(recordPath);
            player.prepare();
            player.start();
            recordPlaying = true;
            MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_stop_record);
            // On natural completion the flag is cleared so the next reference tap plays instead of
            // just stopping.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    recordPlaying = false;
                    MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wave view taps stop the evaluation early; see the voiceview case in onClick.
     */
    private void setListener() {
        ViewSetUtils.setOnClick(this, playRecordImage, startRecordImage, playOriginalImage, waveView);
    }

    @Override
    public void stopPlayback() {
        IflytekUtils.stop();
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void findView(View view) {
        // typeNameText, tagText, starLayout and the three star images are inherited fields filled
        // here for the base class.
        rootLayout = (ViewGroup) view.findViewById(R.id.root);
        typeNameText = (TextView) view.findViewById(R.id.type_name);
        tagText = (TextView) view.findViewById(R.id.tag);

        contentImage = (ImageView) view.findViewById(R.id.image);
        textEn = (TextView) view.findViewById(R.id.text_en);
        textCn = (TextView) view.findViewById(R.id.text_cn);

        starLayout = (ViewGroup) view.findViewById(R.id.star_rl);
        star1Image = (ImageView) view.findViewById(R.id.star1);
        star2Image = (ImageView) view.findViewById(R.id.star2);
        star3Image = (ImageView) view.findViewById(R.id.star3);

        scoreText = (TextView) view.findViewById(R.id.score);
        tipText = (TextView) view.findViewById(R.id.tip);
        buttonLayout = (ViewGroup) view.findViewById(R.id.button_ll);
        playRecordLayout = (ViewGroup) view.findViewById(R.id.play_record_ll);
        startRecordLayout = (ViewGroup) view.findViewById(R.id.start_record_ll);
        playOriginalLayout = (ViewGroup) view.findViewById(R.id.play_original_ll);

        playRecordImage = (ImageView) view.findViewById(R.id.play_record);
        startRecordImage = (ImageView) view.findViewById(R.id.start_record);
        playOriginalImage = (ImageView) view.findViewById(R.id.play_original);

        startRecordText = (TextView) view.findViewById(R.id.start_record_text);

        voiceLayout = (ViewGroup) view.findViewById(R.id.ll_voice);
        voiceViewText = (TextView) view.findViewById(R.id.voiceview_text);
        waveView = (WaveLineView) view.findViewById(R.id.voiceview);
        // Bezel-less screens get a different background and larger spacing. Sizes are design-pixel
        // values scaled by AutoUtils, for example a 497 by 355 image instead of 400 by 285.
        if (BaseActivity.isBezelLess(context)){
            rootLayout.setBackgroundResource(R.mipmap.recite_result_bg_bezelless);

            // Each view gets brand-new LinearLayout params, so the width, height and margins set
            // in the layout are replaced.
            LinearLayout.LayoutParams contentImageLayoutParams = new LinearLayout.LayoutParams(
                    AutoUtils.getPercentWidthSize(497), AutoUtils.getPercentHeightSize(355));
            contentImageLayoutParams.topMargin = AutoUtils.getPercentHeightSize(92);
            contentImage.setLayoutParams(contentImageLayoutParams);

            LinearLayout.LayoutParams textEnLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textEnLayoutParams.topMargin = AutoUtils.getPercentHeightSize(120);
            textEn.setLayoutParams(textEnLayoutParams);

            LinearLayout.LayoutParams starLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starLayoutParams.topMargin = AutoUtils.getPercentHeightSize(69);
            starLayout.setLayoutParams(starLayoutParams);
        }else {
            rootLayout.setBackgroundResource(R.mipmap.recite_result_bg);

            LinearLayout.LayoutParams contentImageLayoutParams = new LinearLayout.LayoutParams(
                    AutoUtils.getPercentWidthSize(400), AutoUtils.getPercentHeightSize(285));
            contentImageLayoutParams.topMargin = AutoUtils.getPercentHeightSize(42);
            contentImage.setLayoutParams(contentImageLayoutParams);

            LinearLayout.LayoutParams textEnLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textEnLayoutParams.topMargin = AutoUtils.getPercentHeightSize(70);
            textEn.setLayoutParams(textEnLayoutParams);

            LinearLayout.LayoutParams starLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starLayoutParams.topMargin = AutoUtils.getPercentHeightSize(19);
            starLayout.setLayoutParams(starLayoutParams);
        }
        setListener();
        // Created here, after the views, because the click and playback paths use the player
        // without a null check.
        player = new TryCatchMediaPlayer();
        recordPath = Constants.getPcmPath(context) + "/word_temp.wav";
    }


    @Override
    public void initData() {
        if (topicContent != null) {
            initAnswerPanel(answerPanel);
            if (topicContent.getImgUrl() != null) {
                MyBitmapUtils.display(contentImage, topicContent.getImgUrl());
            }
            textEn.setText(topicContent.getWord());
            textCn.setText(topicContent.getWordCN());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_original://播放原音
                playWordSpeech(topicContent.getWord());
                break;
            case R.id.play_record://播放录音
                playRecording();
                break;
            case R.id.start_record://开始录音
                // Stops here if the audio permission check fails, before any UI changes.
                if (!PermissionUtils.audio(context)) {//判断权限
                    return;
                }
                // Stops any playback so the recording is not mixed with speaker output; both icons
                // reset since either could have been playing.
                if (player.isPlaying()) {//停止播放“播放录音”和“播放原音”
                    player.stop();
                    MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
                    MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
                }
                // Operations stay disabled until a result or error path calls
                // setOperationEnabled(true).
                setOperationEnabled(false);
                // A new evaluator is fetched for every recording; the vad_bos and vad_eos values
                // and the audio path are set on it before evaluation starts.
                evaluator = IflytekUtils.getEvaluator(context,
                        0, 1,
                        3000, 1, "");
                evaluator.setParameter("vad_bos", "2000");
                evaluator.setParameter("vad_eos", "2000");
                evaluator.setParameter("ise_audio_path", Constants.getPcmPath(context) + "/temp.wav");//音频保存路径
                buttonLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.VISIBLE);
                scoreText.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                onStartRecord();
                // The evaluation text is the word under a "[word]" header line, and the callbacks
                // go to evaluatorListener.
                evaluator.startEvaluating("[word]\n" + topicContent.getWord(), null, evaluatorListener);
                break;
            case R.id.voiceview://停止评测
                // A manual stop hides the recorder and shows the loading text; stopEvaluating
                // still leads to onResult or onError, which restore the buttons.
                if (evaluator != null && evaluator.isEvaluating()) {
                    LoadingDialog.showLoadingWithText(context, "正在打分...");
                    waveView.stopAnim();
                    voiceLayout.setVisibility(View.GONE);
                    waveView.setVisibility(View.GONE);
                    evaluator.stopEvaluating();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the word-dictation layout and scales its dimensions with AutoUtils before
        // returning it.
        rootView = inflater.inflate(R.layout.fragment_worddict, container, false);
        AutoUtils.auto(rootView);
        return rootView;
    }

    @Override
    public void playWord() {
        if(topicContent != null) {
            playWordSpeech(topicContent.getWord());
        }
    }

    @Override
    public void stop() {
        if (evaluator != null && evaluator.isEvaluating()) {
            evaluator.cancel();
        }
        IflytekUtils.stop();
        if (player != null && player.isPlaying()) {
            player.stop();
            MyBitmapUtils.display(playRecordImage, R.mipmap.dubbing_play_record);
            MyBitmapUtils.display(playOriginalImage, R.mipmap.dubbing_play_original_sound);
        }
        // Like the failure paths, this shows the earlier combined score and stars only when it is
        // at least 1.
        voiceLayout.setVisibility(View.GONE);
        waveView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);

        int totSc = getTotalScore(); //合起来的分数
        if (totSc >= 1) { //只有分数是1分以上才显示
            scoreText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            int starNum;
            if (totSc >= 80) {
                starNum = 1;
            } else if (totSc >= 60) {
                starNum = 2;
            } else {
                starNum = 3;
            }
            showStars(starNum);
            setOperationEnabled(true);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        FileUtils.deleteFile(recordPath);

    }
}
