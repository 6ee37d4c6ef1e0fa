/*
 * Shows one dictionary word passed in the launching Intent and lets the learner hear it, record
 * themselves saying it and get a score. findView fills the header, the meaning list and the
 * optional example, synonym and antonym sections from the Word. onClick sends taps to
 * playOriginalSound, playRecord or the speech evaluator, and evaluatorListener drives the wave
 * animation and, on a finished result, shows the score and keeps the recording. Three audio
 * sources share the screen: the original-sound player, the recording player and text-to-speech for
 * the word or an example sentence. Each entry point stops the others and resets their button icons
 * before starting its own, and onPause and onDestroy stop or release them all.
 */
package com.zendabex.student.dictionary;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dictionary.bean.Word;
import com.zendabex.student.dubbing.adapter.ParaphraseAdapter;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.task.adapter.ExampleAdapter;
import com.zendabex.student.task.adapter.SynonymAdapter;
import com.zendabex.student.ui.VoiceImage4;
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Example-sentence voice icon whose text-to-speech is playing. It is set when speech begins
     * and cleared on pause or completion, so a non-null value marks active sentence speech.
     */
    VoiceImage4 speakingImage;
    /**
     * Plays the word's audio from its URL. It is created on first use in playOriginalSound and
     * released in onDestroy.
     */
    TryCatchMediaPlayer originalPlayer;
    /**
     * Plays the learner's last accepted recording, word.wav. It is created on first use in
     * playRecord.
     */
    TryCatchMediaPlayer recordPlayer;
    /**
     * Created on the first record tap and reused after that. onPause cancels a running evaluation.
     */
    SpeechEvaluator evaluator;
    /**
     * Turns the evaluator's XML result string into a Result that carries except_info and
     * total_score.
     */
    XmlResultParser resultParser;

    /**
     * Word read from the Intent extra "word". findView and onClick dereference it, so the screen
     * expects that extra to be present.
     */
    Word currentWord;

    ImageView backButton;
    TextView wordText;
    TextView pronunciationText;
    ListView interpretationList;
    ViewGroup scoreLayout;
    TextView scoreText;
    TextView scoreUnitText;

    /**
     * The button row (play recording, record, play original) and the voice area with the wave line
     * swap visibility. Recording shows the voice area and hides the row, and every end of
     * recording brings the row back.
     */
    ViewGroup buttonLayout;
    ViewGroup voiceLayout;
    WaveLineView waveLineView;
    ImageView playRecordButton;
    private TextView playRecordText;
    ImageView startRecordButton;
    ImageView playOriginalButton;

    ViewGroup exampleLayout;
    ListView exampleList;
    /**
     * Only created when the word has example sentences; otherwise the example section is hidden.
     */
    ExampleAdapter exampleAdapter;
    ViewGroup synonymLayout;
    ListView synonymList;
    SynonymAdapter synonymAdapter;
    ViewGroup antonymLayout;
    ListView antonymList;
    SynonymAdapter antonymAdapter;
    /**
     * Visible only when there is a synonym or antonym section below it.
     */
    View bottomDivider;

    /**
     * The Word has to be read before findView, which fills the views from it, and setContentView
     * has to come before findView. If the "clickSource" extra is missing, the analytics event gets
     * a null source.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);

        currentWord = (Word) getIntent().getSerializableExtra("word");
        findView();
        setListener();

        //统计来源
        String clickSource = getIntent().getStringExtra("clickSource");
        Map<String, Object> eventParmas = new HashMap<String, Object>();
        eventParmas.put("source", clickSource);
        CollectorUtils.OnEvent(context, "word_detail", eventParmas);
    }

    /**
     * Releases both players and sets them to null, so any later path that needs one creates a new
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != recordPlayer) {
            recordPlayer.release();
            recordPlayer = null;
        }
        if(null != originalPlayer) {
            originalPlayer.release();
            originalPlayer = null;
        }
    }

    /**
     * Stops every audio source and any running evaluation, puts both play icons back to their idle
     * image and restores the button row, so the screen is idle when the user comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        IflytekUtils.stop();
        if(null != recordPlayer && recordPlayer.isPlaying()) {
            recordPlayer.stop();
        }
        if(null != originalPlayer && originalPlayer.isPlaying()) {
            originalPlayer.stop();
        }
        if(null != evaluator && evaluator.isEvaluating()) {
            evaluator.cancel();
        }
        if(null != speakingImage && speakingImage.isPlaying()) {
            speakingImage.stop();
        }
        MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
        MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
        voiceLayout.setVisibility(View.GONE);
        waveLineView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views and fills them from currentWord. The meaning list always gets an adapter,
     * while each optional section is hidden when its list is null or empty.
     */
    private void findView() {
        backButton = (ImageView) findViewById(R.id.back);
        wordText = (TextView) findViewById(R.id.word);
        pronunciationText = (TextView) findViewById(R.id.pronunciation);
        interpretationList = (ListView) findViewById(R.id.interpretation_list);
        scoreLayout = (ViewGroup) findViewById(R.id.score_ll);
        scoreText = (TextView) findViewById(R.id.score);
        scoreUnitText = (TextView) findViewById(R.id.score_unit);

        buttonLayout = (ViewGroup) findViewById(R.id.button_rl);
        playRecordButton = (ImageView) findViewById(R.id.play_record);
        playRecordText = (TextView) findViewById(R.id.play_record_text);
        startRecordButton = (ImageView) findViewById(R.id.start_record);
        playOriginalButton = (ImageView) findViewById(R.id.play_original);
        voiceLayout = (ViewGroup) findViewById(R.id.ll_voice);
        waveLineView = (WaveLineView) findViewById(R.id.voiceview);

        exampleLayout = (ViewGroup) findViewById(R.id.example_ll);
        exampleList = (ListView) findViewById(R.id.example_list);
        synonymLayout = (ViewGroup) findViewById(R.id.synonym_ll);
        synonymList = (ListView) findViewById(R.id.synonym_list);
        antonymLayout = (ViewGroup) findViewById(R.id.antonym_ll);
        antonymList = (ListView) findViewById(R.id.antonym_list);
        bottomDivider = findViewById(R.id.divider_bottom);

        wordText.setText(currentWord.getW());
        pronunciationText.setText(currentWord.getP());

        waveLineView.setMoveSpeed(180);
        interpretationList.setAdapter(new ParaphraseAdapter(context, currentWord.getI(), R.layout.item_paraphrase));
        if(null != currentWord.getE() && currentWord.getE().size() != 0) {
            exampleAdapter = new ExampleAdapter(context, currentWord.getE(), R.layout.item_example);
            // Each example's play icon goes to playSpeech with that icon and its sentence text.
            exampleAdapter.setOnVoicePlayListener(new ExampleAdapter.OnVoicePlayListener() {
                @Override
                public void onPlayClick(VoiceImage4 image, String content, int position) {
                    playSpeech(image, content);
                }
            });
            exampleList.setAdapter(exampleAdapter);
        } else {
            exampleLayout.setVisibility(View.GONE);
        }
        // For example, with no synonyms and two antonyms the divider stays visible, the synonym
        // section is hidden and the antonym section is shown.
        if((null == currentWord.getS() || currentWord.getS().size() == 0)
                && (null == currentWord.getA() || currentWord.getA().size() == 0)) {
            bottomDivider.setVisibility(View.GONE);
        } else {
            bottomDivider.setVisibility(View.VISIBLE);
        }
        if(null != currentWord.getS() && currentWord.getS().size() != 0) {
            synonymAdapter = new SynonymAdapter(context, currentWord.getS(), R.layout.item_synonym);
            synonymList.setAdapter(synonymAdapter);
        } else {
            synonymLayout.setVisibility(View.GONE);
        }
        if(null != currentWord.getA() && currentWord.getA().size() != 0) {
            antonymAdapter = new SynonymAdapter(context, currentWord.getA(), R.layout.item_synonym);
            antonymList.setAdapter(antonymAdapter);
        } else {
            antonymLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recording, playback and wave-view taps share this activity's onClick. Back closes the
     * screen.
     */
    private void setListener() {
        ViewSetUtils.setOnClick(this, playRecordButton, startRecordButton, playOriginalButton, waveLineView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sends taps to playback or recording. The record case sets up the evaluator, and the
     * wave-view case ends a running recording.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_original:
                playOriginalSound(currentWord.getUrl(), currentWord.getW());
                break;
            case R.id.play_record:
                playRecord();
                break;
            case R.id.start_record:
                // If the audio permission check fails, the tap does nothing more. The permission
                // outcome comes back through onRequestPermissionsResult.
                if(!PermissionUtils.audio(context)) {
                    return;
                }
                // The evaluator and parser are built on the first record tap and kept for later
                // attempts.
                if(null == evaluator) {
                    evaluator = IflytekUtils.getEvaluator(context,0,1,3000,1,"word");
                }
                if(null == resultParser) {
                    resultParser = new XmlResultParser();
                }
                // Stops sentence speech and both players, resetting their icons, before recording
                // starts.
                if(null != speakingImage && speakingImage.isPlaying()) {
                    IflytekUtils.stop();
                    speakingImage.stop();
                }
                if(null != originalPlayer && originalPlayer.isPlaying()) {
                    originalPlayer.stop();
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                }
                if(null != recordPlayer && recordPlayer.isPlaying()) {
                    recordPlayer.stop();
                    MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
                }
                // The evaluator writes each attempt to temp.wav. Only a successful result copies
                // it to word.wav in onResult, so a failed attempt leaves the previously accepted
                // recording playable.
                evaluator.setParameter("ise_audio_path", Constants.getPcmPath(context)+"/temp.wav");
                // INVISIBLE rather than GONE keeps the row's space while the wave view is shown.
                buttonLayout.setVisibility(View.INVISIBLE);
                voiceLayout.setVisibility(View.VISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                // Volume, speech start and end, results and errors come back through
                // evaluatorListener.
                evaluator.startEvaluating("[word]\n" + currentWord.getW(), null, evaluatorListener);
                break;
            case R.id.voiceview:
                // Tapping the wave view ends recording early. The score arrives later in onResult,
                // which dismisses this loading dialog.
                if(null != evaluator && evaluator.isEvaluating()) {
                    LoadingDialog.showLoadingWithText(context, "正在打分...");
                    waveLineView.stopAnim();
                    voiceLayout.setVisibility(View.GONE);
                    waveLineView.setVisibility(View.GONE);
                    evaluator.stopEvaluating();
                }
                break;
        }
    }
    /**
     * Evaluator callbacks. Both end paths, a finished result and an error, hide the wave view and
     * bring back the button row.
     */
    private EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Maps the reported volume to wave height: i = 0 gives 30 and i = 10 gives 60.
            waveLineView.setVolume(30 + i * 3);
        }

        @Override
        public void onBeginOfSpeech() {
            waveLineView.startAnim();
        }

        // Shows the same scoring dialog as a wave-view tap, which covers speech that ends without
        // that tap.
        @Override
        public void onEndOfSpeech() {
            LoadingDialog.showLoadingWithText(context, "正在打分...");
            waveLineView.stopAnim();
        }

        // The dialog is dismissed on every callback, but the UI and the score change only when
        // finish is true.
        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean finish) {
            LoadingDialog.dismissLoading();
            if(finish) {
                //录音完成时，voiceview和startRecord转换一下控制
                voiceLayout.setVisibility(View.GONE);
                waveLineView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                Result result = resultParser.parse(evaluatorResult.getResultString());
                // Any except_info other than "0" shows a toast and returns before the copy and the
                // scoring, so the shown score and the kept recording stay as they were.
                if(!result.except_info.equals("0")) {
                    switch (result.except_info) {
                        //无声音（输入音频长度过短或全是静音）
                        case "28673":
                            ToastUtils.show(context, context.getString(R.string.record_no_voice));
                            break;
                        //输入内容与评测内容不符
                        case "28676":
                            ToastUtils.show(context, context.getString(R.string.record_content_error));
                            break;
                        //静音率或噪音超过阈值
                        case "28680":
                            ToastUtils.show(context, context.getString(R.string.record_noise_oversize));
                            break;
                        default:
                            ToastUtils.show(context, context.getString(R.string.record_error));
                            break;
                    }
                    return;
                }
                FileUtils.copyFile(new File(Constants.getPcmPath(context)+"/temp.wav"), new File(Constants.getPcmPath(context)+"/word.wav"));
                // The play-recording controls are revealed only after an accepted attempt, right
                // after word.wav is written above.
                playRecordButton.setVisibility(View.VISIBLE);
                playRecordText.setVisibility(View.VISIBLE);

                // total_score is multiplied by 20 and truncated. For example, 3.47 gives 69 (from
                // 69.4), shown in text_24b8fe because it is at least 60. A score of 2.9 gives 58,
                // shown in text_fe4824.
                int score = (int)(result.total_score * 20);
                LogUtils.e("score:"+score);
                scoreLayout.setVisibility(View.VISIBLE);
                scoreText.setText(score+"");
                if(score >= 60) {
                    scoreText.setTextColor(context.getResources().getColor(R.color.text_24b8fe));
                    scoreUnitText.setTextColor(context.getResources().getColor(R.color.text_24b8fe));
                } else {
                    scoreText.setTextColor(context.getResources().getColor(R.color.text_fe4824));
                    scoreUnitText.setTextColor(context.getResources().getColor(R.color.text_fe4824));
                }
            }
        }

        // Restores the idle layout and closes the dialog without a message and without changing
        // the shown score.
        @Override
        public void onError(SpeechError speechError) {
            waveLineView.stopAnim();
            voiceLayout.setVisibility(View.GONE);
            waveLineView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            LoadingDialog.dismissLoading();
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Replays word.wav from the start after stopping sentence speech and the original sound. A tap
     * during playback stops and then restarts it rather than turning it off.
     */
    private void playRecord() {
        if(null == recordPlayer) {
            recordPlayer = new TryCatchMediaPlayer();
        }
        if(null != speakingImage && speakingImage.isPlaying()) {
            IflytekUtils.stop();
            speakingImage.stop();
        }
        if(null != originalPlayer && originalPlayer.isPlaying()) {
            originalPlayer.stop();
            MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
        }
        if(recordPlayer.isPlaying()) {
            recordPlayer.stop();
            MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
        }
        // reset puts the player back into the idle state that setDataSource needs, whatever state
        // the last playback left it in.
        recordPlayer.reset();// 恢复到未初始化的状态
        try {
            recordPlayer.setDataSource(Constants.getPcmPath(context)+"/word.wav");
            // The synchronous prepare blocks until the local file is ready, then playback starts
            // at once. On an IOException the stack trace is printed and the icon stays on play.
            recordPlayer.prepare();// 缓冲
            recordPlayer.start();// 开始播音
            MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_stop_record);
            recordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    //录音播放完成时修改图片为播放状态
                    MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty url, text-to-speech reads content and its callbacks drive the icon. Otherwise
     * the URL is loaded into the player. Sentence speech and recording playback are stopped first,
     * and a tap while the original is playing restarts it rather than stopping it.
     */
    private void playOriginalSound(String url, String content) {
        if(null == originalPlayer) {
            originalPlayer = new TryCatchMediaPlayer();
        }
        if(null != speakingImage && speakingImage.isPlaying()) {
            IflytekUtils.stop();
            speakingImage.stop();
        }
        if(null != recordPlayer && recordPlayer.isPlaying()) {
            recordPlayer.stop();
            MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
        }
        if(TextUtils.isEmpty(url)) {
            //如果url为空，直接讯飞朗读
            IflytekUtils.stop();
            //如果正在播放，先停掉
            try {
                if (originalPlayer.isPlaying()) {
                    originalPlayer.stop();
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The player is reset in the speech branch too, so it holds no old source.
            originalPlayer.reset();// 把播放器恢复到初始化的状态
            IflytekUtils.speech(context, content, new SynthesizerListener() {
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
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    // The icon goes back to play whether or not speechError is set.
                    MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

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
            originalPlayer.reset();// 把播放器恢复到初始化的状态
            try {
                originalPlayer.setDataSource(url);
                // prepareAsync returns at once, so playback and the stop icon wait for onPrepared.
                originalPlayer.prepareAsync();

                originalPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();// 开始播音
                        MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_stop_original_sound);
                    }
                });
                originalPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speaks one example sentence and animates its icon, and does nothing while an evaluation
     * runs. Tapping the icon that is already speaking stops it and returns, so that icon toggles.
     * Tapping a different icon stops the first one and starts the new one.
     */
    private void playSpeech(VoiceImage4 image, String content) {
        if(null != evaluator && evaluator.isEvaluating()) {
            return;
        }
        if(null != originalPlayer && originalPlayer.isPlaying()) {
            originalPlayer.stop();
            MyBitmapUtils.display(playOriginalButton, R.mipmap.dubbing_play_original_sound);
        }
        if(null != recordPlayer && recordPlayer.isPlaying()) {
            recordPlayer.stop();
            MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
        }
        if(null != speakingImage && speakingImage.isPlaying()) {
            speakingImage.stop();
            IflytekUtils.stop();
            if(speakingImage == image) {
                return;
            }
        }
        IflytekUtils.speech(context, content, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                // speakingImage is set here rather than at the call, so it points at an icon only
                // once speech has begun.
                image.start();
                speakingImage = image;
            }

            @Override
            public void onSpeakPaused() {
                image.stop();
                speakingImage = null;
            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // Clearing it here lets the next tap on the same icon start speech again instead
                // of only stopping it.
                image.stop();
                speakingImage = null;
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }

    /**
     * Hands the result to PermissionUtils before the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
