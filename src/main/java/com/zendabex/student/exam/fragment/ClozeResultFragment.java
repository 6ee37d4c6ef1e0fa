/*
 * Shows the graded result of a cloze question: the passage with every blank filled by its correct
 * answer, a verdict for the highlighted blank, a recording score, and playback of both a
 * synthesized reading and the student's recording. onViewCreated splits the question's answer list
 * into per-blank sub-questions, fills the passage and highlights the first blank. After that,
 * next, prev and initFirstIndex move currentIndex and call setScore to refresh the verdict. Both
 * play buttons share the inherited mediaPlayer, and currentPlayUrl records which source it was
 * last given, so a tap can tell whether to stop its own audio or switch to it. The spoken passage
 * is cached as a wav file named by the MD5 of the filled-in text and is synthesized on first use.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.ClozeResultTextView;
import com.zendabex.student.ui.SpeechImageView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ClozeResultFragment extends ExamResultFragment {
    /**
     * Per-blank sub-questions, set in onViewCreated; initFirstIndex skips its work while this is
     * still null.
     */
    List<Exam.Question> questions;
    SpeechImageView question_voice_play;
    TextView tv_narration;
    ClozeResultTextView sentence;
    TextView answer_index;
    TextView es;
    TextView cs;
    TextView full_score;
    SpeechImageView record_play;
    ViewGroup record_ll;
    ScrollView scorllview;
    /**
     * The passage with all blanks filled by their correct answers, captured before sentence spans
     * are applied; it is the text sent to speech and the source of the cache file name.
     */
    String string;
    /**
     * Zero-based index of the blank currently highlighted and scored.
     */
    int currentIndex = 0;

    private void findView(View view) {
        tv_narration = view.findViewById(R.id.narration);
        sentence = view.findViewById(R.id.sentence);
        answer_index = view.findViewById(R.id.answer_index);
        es = view.findViewById(R.id.es);
        cs = view.findViewById(R.id.cs);
        full_score = view.findViewById(R.id.full_score);
        question_voice_play = view.findViewById(R.id.question_voice_play);
        record_play = view.findViewById(R.id.record_play);
        record_ll = view.findViewById(R.id.record_ll);
        scorllview = view.findViewById(R.id.scorllview);
        record_play.setIdString("record_image");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player the base class created in onAttach.
        mediaPlayer.release();
    }

    @Override
    public void initFirstIndex() {
        super.initFirstIndex();
        // Jumps to the first blank whose cs is 0, the case setScore shows as lost points. If every
        // blank has a nonzero cs, currentIndex and the view stay as they were. Example: cs values
        // 1,0,0 select index 1.
        if(questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).getCs() == 0) {
                    currentIndex = i;
                    // getRightAnswerIndex is one-based, so a value of 2 selects answers.get(1).
                    sentence.replace(i, questions.get(i).getAnswers().get(questions.get(i).getRightAnswerIndex() - 1).toString());
                    setScore();
                    return;
                }
            }
        }
    }

    private void setScore() {
        // Reports the position one-based, so blank 0 is reported as 1.
        setIndexInType(currentIndex+1);
        // getChose is one-based, with 0 meaning unanswered: a choice of 3 displays answers.get(2).
        // A nonzero cs shows the choice in blue with the full-score mark; a cs of 0 shows it in
        // red with a 1.5-point deduction.
        if (questions.get(currentIndex).getChose() > 0) {
            if (questions.get(currentIndex).getCs() != 0) {
                cs.setText(questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getChose() - 1).toString());
                cs.setTextColor(getResources().getColor(R.color.text_2dc9ff));
                full_score.setVisibility(View.VISIBLE);
            } else {
                cs.setText(questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getChose() - 1).toString() + "（-1.5分）");
                cs.setTextColor(getResources().getColor(R.color.text_fe4824));
                full_score.setVisibility(View.GONE);
            }
        } else {
            // An unanswered blank is shown as a 1.5-point deduction whatever cs holds.
            cs.setText("你没有作答，-1.5分");
            cs.setTextColor(getResources().getColor(R.color.text_fe4824));
            full_score.setVisibility(View.GONE);
        }
        answer_index.setText(currentIndex + 1 + ".你的答案：");
    }

    public boolean next() {
        // Returns false without changes on the last blank. Otherwise it advances, highlights the
        // new blank with the four-argument replace used for the active blank, and scrolls so the
        // blank's text bottom becomes the scroll offset.
        if (currentIndex < questions.size() - 1) {
            currentIndex += 1;
            sentence.replace(currentIndex,questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getRightAnswerIndex() - 1).toString(),true,true);
            setScore();
            scorllview.scrollTo(0,sentence.getTextBottom(currentIndex));
            return true;
        } else {
            return false;
        }
    }

    public boolean prev() {
        // Mirrors next but does not scroll, so the ScrollView keeps its offset when moving back;
        // returns false at blank 0.
        if (currentIndex != 0) {
            currentIndex -= 1;
            sentence.replace(currentIndex,questions.get(currentIndex).getAnswers().get(questions.get(currentIndex).getRightAnswerIndex() - 1).toString(),true,true);
            setScore();
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, then AutoUtils rescales the layout's sizes for the screen.
        View view = View.inflate(context, R.layout.fragment_cloze_result, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        tv_narration.setText(narration);
        sentence.setText(question.getParagraph(), false);
        // The size is a pixel value that AutoUtils derives from the design width size 52, so the
        // text scales with screen width.
        sentence.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        // Recording verdict: with no audio, the playback row is hidden and a 5-point deduction is
        // shown. Otherwise an es of 5 is full marks, 3 is a 2-point deduction, and any other value
        // is a 5-point deduction.
        if (TextUtils.isEmpty(question.getAudio())) {
            record_ll.setVisibility(View.GONE);
            es.setText("你没有录音，-5分");
            es.setTextColor(getResources().getColor(R.color.text_fe4824));
        } else {
            record_ll.setVisibility(View.VISIBLE);
            if (question.getEs() == 5) {
                es.setText("满分");
                es.setTextColor(getResources().getColor(R.color.text_2dc9ff));
            } else if (question.getEs() == 3) {
                es.setText("-2分");
                es.setTextColor(getResources().getColor(R.color.text_fe4824));
            } else {
                es.setText("-5分");
                es.setTextColor(getResources().getColor(R.color.text_fe4824));
            }
        }

        // Round-trips the question's answers through Gson so each entry becomes an Exam.Question
        // with its own answers, choice and cs. There is one entry per blank, and the count becomes
        // the type's total.
        questions = GsonUtils.fromJsonArray(GsonUtils.gson.toJson(question.getAnswers()), Exam.Question.class);
        setSumByType(questions.size());
        // Fills every blank with its correct answer without the active-blank flags, so the text
        // captured below is the complete passage.
        for (int i = 0; i < questions.size(); i++) {
            sentence.replace(i,questions.get(i).getAnswers().get(questions.get(i).getRightAnswerIndex() - 1).toString(),false,false);
        }
        string = sentence.getText().toString();
        sentence.setCurrentString(string);
        // When sentence data exists, only its first group is used; its spans are built against the
        // filled text and replace the view's text.
        if (question.getSentences() != null && question.getSentences().size() != 0) {
            sentence.setSentences(question.getSentences().get(0).getSentences());
            sentence.setText(HomeworkUtils.getSpan(context,question.getSentences().get(0).getSentences(), string),false);
        }
        // Highlights blank 0 as the starting position; index 0 is read unconditionally, so the
        // answer list must have at least one entry.
        sentence.replace(0,questions.get(0).getAnswers().get(questions.get(0).getRightAnswerIndex() - 1).toString(),true,true);
        setScore();
        setListener();
    }

    private void setListener() {
        // Original-sound button: first resets the record button. It stops playback only if the
        // player is currently playing this passage's cached wav; in any other state, including
        // while the recording plays, it starts speech of the passage.
        question_voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                record_play.stopLoading();
                if (mediaPlayer.isPlaying() && currentPlayUrl.equals(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(string) + ".wav")) {
                    mediaPlayer.stop();
                    question_voice_play.stopLoading();
                    // Dropping the prepare listener keeps a late prepare callback from switching
                    // the icon back to the stop image.
                    mediaPlayer.setOnPrepareListener(null);
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                } else {
                    speech(string);
                }
            }
        });
        record_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question_voice_play.stopLoading();
                // The recording button does nothing when there is no recording URL. A tap while
                // that URL is playing stops it and resets both icons; otherwise it stops any
                // speech synthesis and plays the recording.
                if (!TextUtils.isEmpty(question.getAudio())) {
                    if (mediaPlayer.isPlaying() && currentPlayUrl.equals(question.getAudio())) {
                        mediaPlayer.stop();
                        record_play.stopLoading();
                        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                    } else {
                        IflytekUtils.stop();
                        try {
                            // Set before prepare so the next tap on either button compares against
                            // this source.
                            currentPlayUrl = question.getAudio();
                            mediaPlayer.prepare(question.getAudio());
                            LogUtils.e("getAudio:" + question.getAudio());
                            mediaPlayer.start();
                            record_play.startLoading();
                            // The loading indicator started above is cleared once the player
                            // reports it is prepared.
                            mediaPlayer.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                                @Override
                                public void onPrepare() {
                                    record_play.stopLoading();
                                    MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                                }
                            });
                            mediaPlayer.isFirst = false;
                            mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                                @Override
                                public void onEnd() {
                                    MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                                }
                            });
                            MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                        } catch (Exception e) {
                            // Failures to prepare or start are only logged; the icons keep
                            // whatever state was set before the exception.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void stop() {
        // Also reached from the base onDetach; resets both buttons to their idle icons and halts
        // speech synthesis and the player.
        super.stop();
        record_play.stopLoading();
        question_voice_play.stopLoading();
        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
        MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
        IflytekUtils.stop();
        mediaPlayer.stop();
    }

    /**
     * Path or URL last handed to mediaPlayer, empty until the first playback; both buttons compare
     * it with their own source.
     */
    String currentPlayUrl = "";

    @Override
    public void speech(final String string) {
        // The cached path is the speech directory plus the MD5 of the text plus .wav, so the same
        // text always maps to the same file. Example: text whose digest is d plays
        // speechPath/d.wav.
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(string) + ".wav")) {
            try {
                IflytekUtils.stop();
                // A second call while that same file is playing stops it, so the method acts as a
                // toggle.
                if (mediaPlayer.isPlaying() && currentPlayUrl.equals(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(string) + ".wav")) {
                    mediaPlayer.stop();
                } else {
                    currentPlayUrl = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(string) + ".wav";
                    mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(string) + ".wav");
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
                    mediaPlayer.isFirst = false;
                    MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no cached file, the icons return to idle, synthesis is requested, and the
            // button shows loading until the request ends.
            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
            MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
            IflytekUtils.getSpeechFile(context, string, new OnRequestListener() {
                @Override
                public void onFail(ErrorResult result) {
                    // On failure the button only returns to its idle icon; nothing is played.
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_play_original_sound);
                }

                @Override
                public void onSuccess(Object o) {
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.exam_stop_original_sound);
                    // After a successful request the method calls itself, now finds the cached
                    // file, and plays it.
                    speech(string);
                }
            });
            question_voice_play.startLoading();
        }
    }
}
