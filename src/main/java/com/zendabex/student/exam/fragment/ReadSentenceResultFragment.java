/*
 * Shows the result screen for one read-aloud sentence question and lets the student replay both a
 * synthesized reference reading and their own recording. After the views are bound, the sentence
 * is rendered either plain or with per-word highlighting plus a coloured score suffix, depending
 * on whether the question is finished and on its getEs() value. Both play buttons share one
 * mediaPlayer, and currentPlayUrl records which source was last loaded, so tapping the same button
 * again stops playback instead of restarting it. Reference audio is read from a cached .wav named
 * by the MD5 of the sentence, and is requested through IflytekUtils when that file is absent.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.SpeechImageView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;

/**
 * 朗读句子
 */

public class ReadSentenceResultFragment extends ExamResultFragment {

    TextView tv_narration;
    SpeechImageView question_voice_play;
    SpeechImageView record_play;
    TextView sentence;
    TextView zore_score;
    ViewGroup record_ll;
    /**
     * Holds either the cached reference .wav path or the raw getAudio() string, whichever was
     * prepared last. It starts empty, so before the first playback the same-source checks in
     * speech() and the click handlers fail and a tap always starts playback.
     */
    private String currentPlayUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, and no views are looked up here; every widget reference is
        // bound in onViewCreated, which runs afterwards.
        return View.inflate(context, R.layout.fragment_read_sentence_result, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // stop() must run before release() because it calls mediaPlayer.stop() and resets the
        // loading spinners and icons on the still-valid views and player.
        stop();
        mediaPlayer.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_narration = view.findViewById(R.id.narration);
        question_voice_play = view.findViewById(R.id.question_voice_play);
        record_play = view.findViewById(R.id.record_play);
        sentence = view.findViewById(R.id.sentence);
        zore_score = view.findViewById(R.id.zore_score);
        record_ll = view.findViewById(R.id.record_ll);
        record_play.setIdString("record_image");
        tv_narration.setText(narration);
        sentence.setText(question.getQuestion());
        // An unfinished question shows the plain sentence, makes the zero-score label visible and
        // hides the recording row, so record_play cannot be tapped.
        if (question.isFinished()) {
            zore_score.setVisibility(View.GONE);
            // For es 2 the suffix is blue full marks, for es 1 it is red minus one, and for any
            // other value it is red minus two. A null sentence list also drops to the last branch,
            // so es 2 with no sentences shows the plain text followed by "（-2分）".
            if (question.getEs() == 2 && question.getSentences() != null) {//全对
                // Only the first entry of getSentences() is used, so the list must hold at least
                // one element here.
                sentence.setText(HomeworkUtils.getSpan(
                        context,
                        question.getSentences().get(0).getSentences(),
                        question.getQuestion()));
                SpannableString span =
                        new SpannableString("（满分）");
                // The colour span runs from 0 to span.length(), covering the whole bracketed
                // suffix, which is then appended after the highlighted sentence.
                span.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.text_28b2fe)), 0,
                        span.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sentence.append(span);
            } else if (question.getEs() == 1 && question.getSentences() != null) {
                sentence.setText(HomeworkUtils.getSpan(
                        context,
                        question.getSentences().get(0).getSentences(),
                        question.getQuestion()));
                SpannableString span =
                        new SpannableString("（-1分）");
                span.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.text_fe4824)), 0,
                        span.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sentence.append(span);
            } else {
                if (question.getSentences() != null) {
                    sentence.setText(HomeworkUtils.getSpan(
                            context,
                            question.getSentences().get(0).getSentences(),
                            question.getQuestion()));
                }
                SpannableString span =
                        new SpannableString("（-2分）");
                span.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.text_fe4824)), 0,
                        span.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sentence.append(span);
            }
        } else {
            sentence.setText(question.getQuestion());
            zore_score.setVisibility(View.VISIBLE);
            record_ll.setVisibility(View.GONE);
        }
        setListener();
    }

    @Override
    public void speech(String text) {
        // The cache path is rebuilt from the text each time with the same formula used by the
        // question button's click handler, so both sides compare against the same string.
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
            try {
                // Any running synthesis is stopped before the player is touched, so two audio
                // sources never play at once.
                IflytekUtils.stop();
                // When the same cached file is already playing, the player is stopped and nothing
                // else changes here; the click handler is the one that resets the icon in that
                // case.
                if (mediaPlayer.isPlaying()
                        &&
                        currentPlayUrl.equals(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
                    mediaPlayer.stop();
                } else {
                    currentPlayUrl = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav";
                    mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
                    mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                        @Override
                        public void onEnd() {
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                        }
                    });
                    mediaPlayer.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                        @Override
                        public void onPrepare() {
                            question_voice_play.stopLoading();
                            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                        }
                    });
                    // The end listener turns both buttons back to play icons. The prepare listener
                    // clears the spinner and shows the stop icon on the question button.
                    mediaPlayer.isFirst = false;
                    MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                    // The stop icon is set right away as well as in the prepare callback, so the
                    // button shows the playing state even before preparation finishes.
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no cached file, both icons are reset and the question button spins until the
            // request reports back.
            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
            IflytekUtils.getSpeechFile(context, text, new OnRequestListener() {
                @Override
                public void onSuccess(Object o) {
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                    // On success, speech runs again with the same text, which plays the file if it
                    // now exists at the cache path or requests it once more if not.
                    speech(text);
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                }
            });
            question_voice_play.startLoading();
        }
    }

    /**
     * Only onCompleted acts: when synthesis finishes it puts both buttons back to their play
     * icons.
     */
    SynthesizerListener synthesizerListener = new SynthesizerListener() {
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
            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }
    };

    private void setListener() {
        question_voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the reference button always cancels the recording button's spinner and
                // icon first, because the two share one player.
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                record_play.stopLoading();
                    // The path is rebuilt from question.getQuestion(), the same text setListener
                    // passes to speech(), so it matches currentPlayUrl when the reference audio is
                    // the current source.
                    if (mediaPlayer.isPlaying()
                            &&
                            currentPlayUrl.equals(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(question.getQuestion()) + ".wav")) {
                        mediaPlayer.stop();
                        question_voice_play.stopLoading();
                        // The prepare listener is cleared so a prepare callback arriving after the
                        // stop cannot swap the icon back to the stop image.
                        mediaPlayer.setOnPrepareListener(null);
                        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                    } else {
                        speech(question.getQuestion());
                    }
            }
        });
        record_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question_voice_play.stopLoading();
                    // With an empty audio value the tap only cancels the question button's spinner
                    // and plays nothing.
                    if (!TextUtils.isEmpty(question.getAudio())) {
                        if (mediaPlayer.isPlaying()
                                &&
                                currentPlayUrl.equals(question.getAudio())) {
                            mediaPlayer.stop();
                            record_play.stopLoading();
                            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                        } else {
                            IflytekUtils.stop();
                            try {
                                // currentPlayUrl is updated before prepare(), so if prepare()
                                // throws, the field already names the recording even though it is
                                // not playing.
                                currentPlayUrl = question.getAudio();
                                mediaPlayer.prepare(question.getAudio());
                                LogUtils.e("getAudio:"+question.getAudio());
                                mediaPlayer.start();
                                // The spinner stays on the record button until the prepare
                                // callback below stops it and shows the stop icon.
                                record_play.startLoading();
                                mediaPlayer.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                                    @Override
                                    public void onPrepare() {
                                        record_play.stopLoading();
                                        MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);

                                    }
                                });
                                mediaPlayer.isFirst = false;
                                // When playback ends, both buttons return to their play icons
                                // whichever source was playing.
                                mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                                    @Override
                                    public void onEnd() {
                                        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                                        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                                    }
                                });
                                // Icons are set immediately after the listeners are attached: stop
                                // on the record button and play on the reference button.
                                MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                                MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            }
        });
    }

    @Override
    public void stop() {
        // Halts both the player and any synthesis, cancels both spinners and restores both play
        // icons, leaving the screen idle whatever was playing.
        super.stop();
        mediaPlayer.stop();
        IflytekUtils.stop();
        record_play.stopLoading();
        question_voice_play.stopLoading();
        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
    }
}
