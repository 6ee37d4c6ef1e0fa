/*
 * Shows one dictionary word passed in the launching intent, with its pronunciation, paraphrases,
 * examples and optional synonym and antonym lists, and lets the learner hear, record and score it.
 * onCreate reads the word, then initViews fills the views, then bindListeners wires them; each
 * step depends on the one before. The reference sound goes through playWord, which plays a cached
 * wav file or falls back to synthesis. Recording goes through a lazily created speech evaluator,
 * whose last result is parsed into a score shown as up to three stars. A single
 * TryCatchMediaPlayer plays both the reference sound and the learner's own recording.
 */
package com.zendabex.student.task;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dubbing.adapter.ParaphraseAdapter;
import com.zendabex.student.hybridsdk.utils.FileCopyUtils;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.task.adapter.ExampleAdapter;
import com.zendabex.student.task.adapter.SynonymAdapter;
import com.zendabex.student.ui.VoiceView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.DictionaryUtils;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;

import java.io.File;
import java.io.IOException;

public class DictionaryActivity extends BaseActivity{

    ImageView backButton;
    ImageView anVoiceButton;
    TextView wordText;
    TextView anText;
    ListView paraphraseList;
    DictionaryUtils.Word word;

    ViewGroup voiceLayout;
    VoiceView voiceView;
    ViewGroup playRecordLayout;
    ImageView playRecordImage;
    ViewGroup startRecordLayout;
    ViewGroup playVoiceLayout;
    ImageView playVoiceImage;

    ExampleAdapter exampleAdapter;
    ListView exampleList;
    ViewGroup exampleLayout;

    SynonymAdapter synonymAdapter;
    ListView synonymList;
    ViewGroup synonymLayout;

    ListView antonymList;
    SynonymAdapter antonymAdapter;
    ViewGroup antonymLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);

        // Must run before initViews, which dereferences word. A missing extra leaves it null and
        // fails there, while an extra of another type fails on this cast.
        word = (DictionaryUtils.Word) getIntent().getSerializableExtra("word");
        initViews();
        bindListeners();
    }

    /**
     * Every handler assumes initViews has already assigned the view fields it touches.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        anVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 selects the cached sound keyed with the _an suffix; see playWord.
                playWord(0,word.getWord());
            }
        });
        playVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the stop icon on the reference button and resets the record button, since
                // the shared player is about to switch to the reference sound.
                MyBitmapUtils.display(playVoiceImage, R.mipmap.dictionary_stop_voice);
                MyBitmapUtils.display(playRecordImage,R.mipmap.dictionary_play_record);
                playWord(0,word.getWord());
            }
        });
        playRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is shared with playWord and the recording handler, so whatever it is
                // playing is stopped before reloading.
                if(mediaPlayer == null){
                    mediaPlayer = new TryCatchMediaPlayer();
                }
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                IflytekUtils.stop();
                mediaPlayer.reset();
                try {
                    // Plays the last successfully scored recording, because word.wav is written
                    // only after a result with except_info "0". Any failure to open or prepare it
                    // is only printed.
                    mediaPlayer.setDataSource(Constants.getPcmPath(context)+"/word.wav");
                    mediaPlayer.prepare();
                    // The listener is set on each play and restores the play icon when the
                    // recording ends.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            MyBitmapUtils.display(playRecordImage,R.mipmap.dictionary_play_record);
                        }
                    });
                    mediaPlayer.start();
                    MyBitmapUtils.display(playRecordImage,R.mipmap.dictionary_pause_record);
                    MyBitmapUtils.display(playVoiceImage,R.mipmap.dictionary_play_voice);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the volume meter ends recording early. The loading dialog stays up until
                // onResult or onError dismisses it.
                LoadingDialog.showLoadingWithText(context,"正在打分...");
                evaluator.stopEvaluating();
            }
        });
        startRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player, evaluator and parser are each created on first use and kept for
                // later attempts.
                if(mediaPlayer == null){
                    mediaPlayer = new TryCatchMediaPlayer();
                }
                if(evaluator == null){
                    evaluator = IflytekUtils.getEvaluator(context, 0, 1, 3000, 1, "word");
                }
                if(resultParser == null){
                    resultParser = new XmlResultParser();
                }
                // Playback is stopped and IflytekUtils.stop is called before a new recording
                // begins.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                IflytekUtils.stop();
                // Each attempt writes to temp.wav, which is copied to word.wav only when scoring
                // succeeds, so a failed attempt leaves the last good recording intact.
                evaluator.setParameter("ise_audio_path", Constants.getPcmPath(context)+"/temp.wav");
                // The reference text is the word under a [word] header; the same category string
                // "word" was passed to getEvaluator.
                evaluator.startEvaluating("[word]\n"+word.getWord(), "", new EvaluatorListener() {
                    @Override
                    public void onVolumeChanged(int volume, byte[] data) {
                        voiceView.setVoice(volume);
                    }

                    @Override
                    public void onBeginOfSpeech() {
                        // While speech is captured, the volume meter replaces the record controls.
                        // onResult and onError swap them back.
                        voiceView.setVisibility(View.VISIBLE);
                        voiceLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onEndOfSpeech() {
                        LoadingDialog.showLoadingWithText(context,"正在打分...");
                    }

                    @Override
                    public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
                        // The dialog is dismissed on every result, but only the last one is
                        // parsed.
                        LoadingDialog.dismissLoading();
                        if(isLast){
                            voiceView.setVisibility(View.GONE);
                            voiceLayout.setVisibility(View.VISIBLE);
                            Result result = resultParser.parse(evaluatorResult.getResultString());
                            // Any except_info other than "0" is treated as a failure and shows a
                            // toast. Codes not listed below get the same message as 28690.
                            if(!result.except_info.equals("0")){
                                switch (result.except_info){
                                    case "28673":
                                        ToastUtils.show(context,"无声音或声音太小");
                                        break;
                                    case "28676":
                                        ToastUtils.show(context,"请按照内容正确录音");
                                        break;
                                    case "28680":
                                        ToastUtils.show(context,"噪音过大！请重试");
                                        break;
                                    case "28690":
                                        ToastUtils.show(context,"音频识别失败");
                                        break;
                                    default:
                                        ToastUtils.show(context,"音频识别失败");
                                        break;
                                }
                            }else{
                                // keep the scored recording so it can be played back
                                FileCopyUtils.copyFile(new File(Constants.getPcmPath(context)+"/temp.wav"),
                                        new File(Constants.getPcmPath(context)+"/word.wav"));
                                // The playback button and the star row are revealed only after a
                                // successful score.
                                playRecordLayout.setVisibility(View.VISIBLE);
                                starLayout.setVisibility(View.VISIBLE);
                                // total_score is scaled by 20 and truncated toward zero, e.g. 4.5
                                // gives 90 and 3.5 gives 70.
                                int score = (int) (result.total_score*20.0F);
                                LogUtils.e("score:"+score);
                                // Thresholds are checked independently, so stars fill
                                // cumulatively: 90 lights all three, 70 lights star2 and star3, 5
                                // lights only star3, and 0 lights none.
                                if(score >= 90){
                                    MyBitmapUtils.display(star1Image,R.mipmap.dictionary_star1);
                                }
                                if(score >= 60){
                                    MyBitmapUtils.display(star2Image,R.mipmap.dictionary_star1);
                                }
                                if(score > 0){
                                    MyBitmapUtils.display(star3Image,R.mipmap.dictionary_star1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(SpeechError speechError) {
                        // On any evaluator error, the record controls come back and the dialog
                        // closes, with no message shown.
                        voiceView.setVisibility(View.GONE);
                        voiceLayout.setVisibility(View.VISIBLE);
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                    }
                });
            }
        });


    }

    /**
     * These are assigned in initViews, alongside the other view fields.
     */
    ViewGroup starLayout;
    ImageView star1Image;
    ImageView star2Image;
    ImageView star3Image;
    /**
     * The player and parser are created lazily by whichever handler runs first. evaluator stays
     * null until the first recording, and playWord's guard allows for that.
     */
    TryCatchMediaPlayer mediaPlayer;
    SpeechEvaluator evaluator;
    XmlResultParser resultParser;

    /**
     * type 0 appends _an to the cache key, and the cached file is named by the MD5 of that key
     * under the speech path. Both callers pass 0.
     */
    private void playWord(int type,String word) {
        // Refuses to play while an evaluation is running, so the reference sound cannot cut into a
        // recording. Before the first recording, evaluator is null and play proceeds.
        if(evaluator != null && evaluator.isEvaluating()){
            return;
        }

        if(mediaPlayer == null){
            mediaPlayer = new TryCatchMediaPlayer();
        }

        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        IflytekUtils.stop();
        // Resets the record icon because the shared player is about to switch away from the
        // learner's recording.
        MyBitmapUtils.display(playRecordImage,R.mipmap.dictionary_play_record);
        String speech = word+(type==0?"_an":"");
        // Example: for the word "apple" with type 0, the file looked up is the MD5 of "apple_an"
        // plus .wav. If that file is absent, synthesis gets the plain word without the suffix.
        if(FileUtils.exists(Constants.getSpeechPath(context)+"/"+ MD5Utils.getMD5(speech)+".wav")){
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(Constants.getSpeechPath(context)+"/"+MD5Utils.getMD5(speech)+".wav");
                mediaPlayer.prepare();
                // Restores the play icon when the cached file finishes. Load failures are only
                // printed, so an icon set by the caller is not restored.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        MyBitmapUtils.display(playVoiceImage,R.mipmap.dictionary_play_voice);
                    }
                });
                mediaPlayer.start();
                IflytekUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            IflytekUtils.speech(context, word, new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {

                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }

                @Override
                public void onSpeakPaused() {

                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    // The play icon is restored whatever speechError holds.
                    MyBitmapUtils.display(playVoiceImage,R.mipmap.dictionary_play_voice);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }
            });
        }
    }

    /**
     * Requires a word with at least one pronunciation, because the first entry is read unchecked.
     * Paraphrases and examples always get adapters, while the synonym and antonym sections are
     * hidden when their list is null or empty.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        anVoiceButton = (ImageView) findViewById(R.id.an_voice);
        wordText = (TextView) findViewById(R.id.word);
        anText = (TextView) findViewById(R.id.an);
        paraphraseList = (ListView) findViewById(R.id.listview);

        voiceLayout = (ViewGroup) findViewById(R.id.voice_ll);
        voiceView = (VoiceView) findViewById(R.id.voiceview);
        playRecordLayout = (ViewGroup) findViewById(R.id.play_record);
        playRecordImage = (ImageView) findViewById(R.id.play_record_image);
        startRecordLayout = (ViewGroup) findViewById(R.id.start_record);
        playVoiceLayout = (ViewGroup) findViewById(R.id.play_voice);
        playVoiceImage = (ImageView) findViewById(R.id.play_voice_image);

        exampleLayout = (ViewGroup) findViewById(R.id.example_ll);
        exampleList = (ListView) findViewById(R.id.example_listview);

        synonymLayout = (ViewGroup) findViewById(R.id.synonym_ll);
        synonymList = (ListView) findViewById(R.id.synonym_listview);
        antonymLayout = (ViewGroup) findViewById(R.id.antonym_ll);
        antonymList = (ListView) findViewById(R.id.antonym_listview);

        starLayout = (ViewGroup) findViewById(R.id.star_ll);
        star1Image = (ImageView) findViewById(R.id.star1);
        star2Image = (ImageView) findViewById(R.id.star2);
        star3Image = (ImageView) findViewById(R.id.star3);

        wordText.setText(word.getWord());
        anText.setText(word.getPronounce().get(0));

        voiceView.setColor(255, 255, 255, 255, 255, 255);

        paraphraseList.setAdapter(new ParaphraseAdapter(context, word.getParaphrase(), R.layout.item_paraphrase));

        exampleAdapter = new ExampleAdapter(context, word.getExample(), R.layout.item_example);
        exampleList.setAdapter(exampleAdapter);

        if(word.getSynonym() == null || word.getSynonym().size() == 0){
            synonymLayout.setVisibility(View.GONE);
        }else{
            // Synonyms and antonyms both use SynonymAdapter with the example row layout.
            synonymAdapter = new SynonymAdapter(context, word.getSynonym(), R.layout.item_example);
            synonymList.setAdapter(synonymAdapter);
        }

        if(word.getAntonym() == null || word.getAntonym().size() == 0){
            antonymLayout.setVisibility(View.GONE);
        }else{
            antonymAdapter = new SynonymAdapter(context, word.getAntonym(), R.layout.item_example);
            antonymList.setAdapter(antonymAdapter);
        }

    }
}
