/*
 * Shows the graded result of one listening question where the student picks a sentence from a
 * list. It binds the layout, writes the correct sentence with a score label chosen from the
 * evaluation fields, and fills a ListView with the answer options. A retrying runnable then
 * colours the chosen and correct rows. Audio plays through the inherited mediaPlayer when a cached
 * .wav named by the MD5 of the text exists; otherwise IflytekUtils downloads or synthesizes it.
 * currentPlayUrl and speechText record what is playing so the click handlers can toggle it, and
 * stop() cancels the pending highlight and resets every icon.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.exam.adapter.ListenChooseWordAdapter;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.SpeechImageView;
import com.zendabex.student.ui.VoiceImage3;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 听录音选句子——考试结果
 */
public class ListenChooseSentenceResultFragment extends ExamResultFragment {
    /**
     * Built in onViewCreated from the answers converted to strings, in the same order as the
     * 1-based answer indexes.
     */
    ListenChooseWordAdapter adapter;
    TextView tv_narration;
    VoiceImage3 voice;
    ListView listview;
    TextView tv_question;

    ViewGroup record_ll;
    SpeechImageView record_play, question_voice_play;

    ViewGroup ev_ll;
    TextView text;

    ViewGroup rl_button;
    /**
     * Posts both the row-highlight retries and the delayed question playback that follows
     * narration.
     */
    Handler handler = new Handler();
    /**
     * Answer indexes are 1-based and map to ListView child index - 1. A chose value of 0 or less
     * means unanswered. For example, with right answer 2 and chose 3, child 1 is painted green and
     * child 2 is painted with the wrong background. When getChildAt returns null because the row
     * is not laid out yet, the runnable reposts itself after 200 ms.
     */
    private Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            // The wrong-answer branch can post this runnable twice in one run, so any other queued
            // copy is cleared first; at most one retry is then pending.
            handler.removeCallbacks(this);
            if (question.getChose() > 0) {
                if (question.getChose() == question.getRightAnswerIndex()) {
                    View currentChosedItemView = listview.getChildAt(question.getChose() - 1);
                    if (currentChosedItemView != null) {
                        TextView tv = (TextView) currentChosedItemView.findViewById(R.id.text);
                        tv.setTextColor(getResources().getColor(R.color.text_ffffff));
                        tv.setBackgroundResource(R.mipmap.listen_choose_word_selected_right_green);
                    } else {
                        // The row does not exist yet, so another attempt is made 200 ms later.
                        handler.postDelayed(this, 200);
                    }
                } else {
                    View view = listview.getChildAt(question.getRightAnswerIndex() - 1);
                    if (view != null) {
                        TextView tv = (TextView) view.findViewById(R.id.text);
                        tv.setTextColor(getResources().getColor(R.color.text_ffffff));
                        tv.setBackgroundResource(R.mipmap.listen_choose_word_selected_right_green);
                    } else {
                        handler.postDelayed(this, 200);
                    }
                    // For a wrong choice, the correct row is painted green and the chosen row gets
                    // the wrong background, each retried on its own if missing.
                    View currentChosedItemView = listview.getChildAt(question.getChose() - 1);
                    if (currentChosedItemView != null) {
                        TextView tv = (TextView) currentChosedItemView.findViewById(R.id.text);
                        tv.setTextColor(getResources().getColor(R.color.text_ffffff));
                        tv.setBackgroundResource(R.mipmap.listen_choose_word_selected_wrong);
                    } else {
                        handler.postDelayed(this, 200);
                    }
                }
            } else {
                // When nothing was chosen, only the correct row is highlighted.
                View view = listview.getChildAt(question.getRightAnswerIndex() - 1);
                if (view != null) {
                    TextView tv = (TextView) view.findViewById(R.id.text);
                    tv.setTextColor(getResources().getColor(R.color.text_ffffff));
                    tv.setBackgroundResource(R.mipmap.listen_choose_word_selected_right_green);
                } else {
                    handler.postDelayed(this, 200);
                }
            }
        }
    };

    /**
     * Caches the child views; it must run before setListener and the rest of onViewCreated, which
     * dereference these fields.
     */
    private void findView(View convertView) {
        tv_narration = (TextView) convertView.findViewById(R.id.narration);
        voice = (VoiceImage3) convertView.findViewById(R.id.voice);
        listview = (ListView) convertView.findViewById(R.id.listview);
        rl_button = (ViewGroup) convertView.findViewById(R.id.rl_button);
        ev_ll = (ViewGroup) convertView.findViewById(R.id.ev_ll);
        tv_question = (TextView) convertView.findViewById(R.id.question);
        text = (TextView) convertView.findViewById(R.id.text);

        record_ll = (ViewGroup) convertView.findViewById(R.id.record_ll);
        record_play = (SpeechImageView) convertView.findViewById(R.id.record_play);
        record_play.setIdString("record_image");
        question_voice_play = (SpeechImageView) convertView.findViewById(R.id.question_voice_play);
    }

    /**
     * Wires three toggles: replay the question text, play or stop the recorded answer audio, and
     * play or stop the correct sentence.
     */
    private void setListener() {
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through speech(), so a cached file plays through mediaPlayer and anything
                // else is synthesized live.
                speech(question.getQuestion());
            }
        });

        record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing beyond stopping the voice animation when the question has no
                // recorded audio. If that same URL is already playing, it stops it and resets both
                // icons; otherwise it starts it.
                voice.stop();
                if (!TextUtils.isEmpty(question.getAudio())) {
                    IflytekUtils.stop();
                    // currentPlayUrl starts as "", so this equals call never sees a null receiver.
                    if (mediaPlayer.isPlaying() && currentPlayUrl.equals(question.getAudio())) {
                        mediaPlayer.stop();

                        record_play.stopLoading();
                        MyBitmapUtils.display(record_play, R.mipmap.dubbing_play_record);
                        MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
                    } else {
                        try {
                            // Recorded before prepare so that a second click recognizes this
                            // source as the one playing.
                            currentPlayUrl = question.getAudio();
                            mediaPlayer.prepare(question.getAudio());
                            mediaPlayer.start();
                            // The spinner runs until the onPrepare callback below swaps it for the
                            // stop icon.
                            record_play.startLoading();
                            mediaPlayer.setOnPrepareListener(new MyExoPlayer.OnPrepareListener() {
                                @Override
                                public void onPrepare() {
                                    record_play.stopLoading();
                                    MyBitmapUtils.display(record_play, R.mipmap.dubbing_stop_record);
                                }
                            });
                            mediaPlayer.isFirst = false;
                            mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                                @Override
                                public void onEnd() {
                                    MyBitmapUtils.display(record_play, R.mipmap.dubbing_play_record);
                                    MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
                                }
                            });
                            // The stop icon is set at once as well, not only after prepare
                            // completes.
                            MyBitmapUtils.display(record_play, R.mipmap.dubbing_stop_record);
                            MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        question_voice_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voice.stop();
                MyBitmapUtils.display(record_play, R.mipmap.dubbing_play_record);
                // Builds the cache path the same way speech() does, speech dir + "/" + MD5(text) +
                // ".wav", so the toggle only matches when the correct sentence's cached file is
                // playing.
                if (mediaPlayer.isPlaying() && currentPlayUrl.equals(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(question.getAnswers().get(question.getRightAnswerIndex() - 1).toString()) + ".wav")) {
                    mediaPlayer.stop();
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
                } else {
                    // If the file is not cached yet, speech() downloads it first and then plays
                    // it.
                    speech(question.getAnswers().get(question.getRightAnswerIndex() - 1).toString());
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent and ignores the supplied inflater and container;
        // AutoUtils.auto then rescales the tree.
        View convertView = View.inflate(context, R.layout.fragment_listen_choose_sentence_result, null);
        AutoUtils.auto(convertView);
        return convertView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The player is stopped through stop() before it is released, so the icons and pending
        // callbacks are reset while the player is still usable.
        stop();
        mediaPlayer.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(view);
        setListener();

        if (savedInstanceState != null) {
            // The lookup key is whatever typeCn holds at this moment, with "" as the fallback.
            typeCn = savedInstanceState.getString(typeCn, "");
            setIndexInType(savedInstanceState.getInt("indexInType", 1));
            setSumByType(savedInstanceState.getInt("sumByType", 1));
        }

        // INVISIBLE rather than GONE keeps the narration's space in the layout.
        if (!TextUtils.isEmpty(narration)) {
            tv_narration.setVisibility(View.VISIBLE);
            tv_narration.setText(narration);
        } else tv_narration.setVisibility(View.INVISIBLE);
        tv_question.setText(question.getAnswers().get(question.getRightAnswerIndex() - 1).toString());
        // With an evaluation text, a non-null first sentence list and cs nonzero, the correct
        // sentence is span-highlighted and labelled by es. With only cs nonzero, it shows plain
        // with the "（-1分）" label and no record row. Otherwise the evaluation block is hidden.
        if (!TextUtils.isEmpty(question.getEvaluation()) && question.getSentences() != null && question.getSentences().size() > 0 && question.getSentences().get(0).getSentences() != null && question.getCs() != 0) {
            ev_ll.setVisibility(View.VISIBLE);

            tv_question.setText(
                    HomeworkUtils.getSpan(context, question.getSentences().get(0).getSentences(), question.getAnswers().get(question.getRightAnswerIndex() - 1)
                            .toString()));
            // es == 0 selects the "（-1分）" label in text_fe4824; any other value selects "（满分）" in
            // text_2dc9ff.
            if (question.getEs() == 0) {
                SpannableString spannableString = new SpannableString("（-1分）");
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_fe4824));
                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_question.append(spannableString);
            } else {
                SpannableString spannableString = new SpannableString("（满分）");
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_2dc9ff));
                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_question.append(spannableString);
            }

            // The recorded-audio row appears only when there is audio to play.
            if (!TextUtils.isEmpty(question.getAudio())) {
                record_ll.setVisibility(View.VISIBLE);
            } else record_ll.setVisibility(View.GONE);
        } else if (question.getCs() != 0) {
            ev_ll.setVisibility(View.VISIBLE);

            tv_question.setText(question.getAnswers().get(question.getRightAnswerIndex() - 1).toString());
            SpannableString spannableString = new SpannableString("（-1分）");
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_fe4824));
            spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv_question.append(spannableString);

            record_ll.setVisibility(View.GONE);
        } else ev_ll.setVisibility(View.GONE);

        // Runs after the branches above and overrides them: an unanswered question always shows
        // the message in text_fe4824 with the extra text view and the record row hidden.
        if (question.getChose() <= 0) {
            ev_ll.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            tv_question.setText("您没有作答，不得分");
            tv_question.setTextColor(context.getResources().getColor(R.color.text_fe4824));
            record_ll.setVisibility(View.GONE);
        }

        List<String> answers = new ArrayList<>();
        for (int i = 0; i < question.getAnswers().size(); i++) {
            answers.add(question.getAnswers().get(i).toString());
        }

        adapter = new ListenChooseWordAdapter(context, answers, R.layout.item_listen_choose_sentence);
        // The row gap is 40 scaled by AutoUtils to the screen height.
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(40));
        listview.setAdapter(adapter);
        // Rows are not laid out right after setAdapter, so the first highlight attempt is delayed
        // 200 ms and retries from there.
        handler.postDelayed(delayedRunnable, 200);
    }

    boolean isStoped;

    /**
     * Each time the page is shown again, the question text is replayed from the start.
     */
    @Override
    public void resume() {
        super.resume();
        isStoped = false;
        speech(question.getQuestion());
    }

    /**
     * Holds the path or URL last given to mediaPlayer; the toggles compare against it to decide
     * between stop and play.
     */
    String currentPlayUrl = "";
    /**
     * The last text passed to speech(); synthesizerListener reads it to tell narration from other
     * text.
     */
    String speechText = "";

    /**
     * A cached file plays through mediaPlayer. Uncached correct-answer text is downloaded, and on
     * success speech is called again to play the new file. Any other uncached text, such as the
     * question, is synthesized live with synthesizerListener.
     */
    @Override
    public void speech(final String text) {
        speechText = text;
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
            try {
                mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
                mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                    @Override
                    public void onEnd() {
                        voice.stop();
                        MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
                        MyBitmapUtils.display(record_play, R.mipmap.dubbing_play_record);
                    }
                });
                currentPlayUrl = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav";

                // Clears the prepare listener left by the record handler, so its onPrepare cannot
                // swap icons during this playback.
                mediaPlayer.setOnPrepareListener(null);
                // The question text animates the voice icon; the answer sentence instead shows the
                // stop icon on its own button.
                if (text.equals(question.getQuestion())) {
                    voice.start();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
                    MyBitmapUtils.display(record_play, R.mipmap.dubbing_play_record);
                } else {
                    MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_stop_original_sound);
                }
                mediaPlayer.start();
                // Halts any live synthesis so two sources never sound together.
                IflytekUtils.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (text.equals(question.getAnswers().get(question.getRightAnswerIndex() - 1).toString())) {
            MyBitmapUtils.display(record_play, R.mipmap.dubbing_play_record);
            MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
            IflytekUtils.getSpeechFile(context, text, new OnRequestListener() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
                }

                @Override
                public void onSuccess(Object object) {
                    question_voice_play.stopLoading();
                    MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_stop_original_sound);
                    // Re-enters speech with the same text, which now finds the downloaded file and
                    // takes the playback branch.
                    speech(text);
                }
            });
            // The spinner runs until either the fail or the success callback stops it.
            question_voice_play.startLoading();
        } else IflytekUtils.speech(context, text, synthesizerListener);
    }

    SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // Narration plays without the voice animation.
            if (!speechText.equals(narration))
                voice.start();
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
            voice.stop();
            MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
            MyBitmapUtils.display(record_play, R.mipmap.dubbing_play_record);
            LogUtils.e("");
            // After narration finishes, the question text is queued 200 ms later, so narration and
            // question play in sequence.
            if (speechText.equals(narration))
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speech(question.getQuestion());
                    }
                }, 200);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    @Override
    public void stop() {
        super.stop();
        isStoped = true;
        // Cancels any pending row-highlight retry so it cannot touch views after stopping.
        handler.removeCallbacks(delayedRunnable);
        MyBitmapUtils.display(record_play, R.mipmap.dubbing_play_record);
        MyBitmapUtils.display(question_voice_play, R.mipmap.dubbing_play_original_sound);
        mediaPlayer.stop();
        voice.stop();
        // The button area is made visible whenever playback is stopped.
        rl_button.setVisibility(View.VISIBLE);
        IflytekUtils.stop();
    }
}
