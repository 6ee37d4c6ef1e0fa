/*
 * Answering page for a listen-and-choose-word question. onViewCreated builds the options from the
 * question's answers and opens in one of three states: an answered question redisplays its choice,
 * one with needTransition 1 first shows a transition card, and any other goes straight to the
 * options. speech plays a cached wav or falls back to Iflytek synthesis, and both paths end in
 * onSpeechEnd, which chains the English narration into the question audio. A tap on an option
 * writes the choice and score into the question and reports status 1 through answerStatusListener;
 * stop cancels pending posts and audio.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.exam.adapter.ListenChooseWordAdapter;
import com.zendabex.student.ui.TransitionView;
import com.zendabex.student.ui.VoiceImage3;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 听音选词：播放单词，从选项中选出听到的词
 */
public class ListenChooseWordFragment extends ExamFragment {

    TextView tv_narration;
    VoiceImage3 voice;
    AbsListView listview;
    ViewGroup content;
    ViewGroup transiation;
    TransitionView transitionview;
    TextView transition_text;
    /**
     * Runs the delayed steps, redrawing the choice and speaking the question; stop clears every
     * post on it.
     */
    Handler handler = new Handler();
    /**
     * Text passed to the last speech call; onSpeakBegin and onSpeechEnd compare it with
     * narrationEn to tell the narration from the question audio.
     */
    String speechText = "";

    protected int getLayoutId() {
        return R.layout.fragment_listen_choose_word;
    }

    protected void showOptions(ArrayList<String> options) {
        listview.setAdapter(new ListenChooseWordAdapter(context, options, R.layout.item_listen_choose_word));
    }

    /**
     * 标出选中的选项
     */
    protected void showChose(int chose) {
        for (int i = 0; i < listview.getChildCount(); i++) {
            TextView text = listview.getChildAt(i).findViewById(R.id.text);
            // Only on-screen rows are children, so a row's position is firstVisiblePosition + i;
            // chose is 1-based, hence the -1. With chose 0 nothing matches and every row gets the
            // normal look.
            boolean selected = listview.getFirstVisiblePosition() + i == chose - 1;
            text.setTextColor(getResources().getColor(selected ? R.color.text_ffffff : R.color.text_7a7988));
            text.setBackgroundResource(selected ? R.mipmap.item_listen_choose_word_selected : R.mipmap.item_listen_choose_word_normal);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(context, getLayoutId(), null);
        AutoUtils.auto(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        transition_text = view.findViewById(R.id.transition_text);
        tv_narration = view.findViewById(R.id.narration);
        voice = view.findViewById(R.id.voice);
        content = view.findViewById(R.id.content);
        transiation = view.findViewById(R.id.transiation);
        transitionview = view.findViewById(R.id.transitionview);
        listview = view.findViewById(R.id.listview);
        // With no previous type the card only names the type that starts; otherwise it also names
        // the finished preType.
        if (TextUtils.isEmpty(preType)) {
            transition_text.setText("开始做" + typeCn);
        } else {
            transition_text.setText("已完成" + preType + "\n" + "开始做" + typeCn);
        }
        if (!TextUtils.isEmpty(narration)) {
            tv_narration.setVisibility(View.VISIBLE);
            tv_narration.setText(narration);
        } else {
            tv_narration.setVisibility(View.INVISIBLE);
        }
        ArrayList<String> options = new ArrayList<>();
        // Each answer becomes an option through toString in the same order, so list position + 1
        // is the answer index compared with rightAnswerIndex.
        for (int i = 0; i < question.getAnswers().size(); i++) {
            options.add(question.getAnswers().get(i).toString());
        }
        showOptions(options);
        if (question.isFinished()) {
            answerStatusListener.onChanged(1, question);
            transiation.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            // Delayed 100 ms because the list has no child views until it is laid out, and
            // showChose only touches existing children.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showChose(question.getChose());
                }
            }, 100);
        } else if (question.getNeedTransition() == 1) {
            // The card shows only while needTransition is 1; dismissing it sets 2, so the question
            // afterwards opens straight to its options.
            transiation.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            transitionview.setArc(arc);
        } else {
            transiation.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
        transitionview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transiation.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                question.setNeedTransition(2);
                // Status 0 is reported when the card is dismissed, before any answer, and then the
                // narration starts playing.
                answerStatusListener.onChanged(0, question);
                speechNarration();
            }
        });
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speech(question.getQuestion());
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // chose is stored 1-based: tapping the first row, position 0, saves 1. Score is
                // 2.0 when it equals rightAnswerIndex, else 0.0; with right index 3, a tap on
                // position 2 scores 2.0. A later tap overwrites both.
                question.setChose(position + 1);
                question.setCs(question.getChose() == question.getRightAnswerIndex() ? 2.0 : 0.0);
                question.setFinished(true);
                showChose(question.getChose());
                if (answerStatusListener != null) {
                    answerStatusListener.onChanged(1, question);
                }
            }
        });
    }

    @Override
    public void speech(String text) {
        speechText = text;
        // Cached audio lives in the speech directory, named by the MD5 of the text plus .wav, so
        // each distinct text maps to one file.
        String path = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav";
        if (FileUtils.exists(path)) {
            mediaPlayer.prepare(path);
            mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                @Override
                public void onEnd() {
                    onSpeechEnd();
                }
            });
            if (!text.equals(narrationEn)) {
                voice.start();
            }
            mediaPlayer.start();
            // Stops any Iflytek synthesis still running so two sources do not play at once.
            IflytekUtils.stop();
        } else if (!text.equals(narrationEn)) {
            IflytekUtils.speech(context, text, synthesizerListener);
        } else {
            IflytekUtils.speech(context, text, true, synthesizerListener);
        }
    }

    private void onSpeechEnd() {
        voice.stop();
        // After the narration ends the question is spoken 100 ms later; after the question nothing
        // follows.
        if (speechText.equals(narrationEn)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    speechQuestion();
                }
            }, 100);
        }
    }

    SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            if (!speechText.equals(narrationEn)) {
                voice.start();
            }
        }

        @Override
        public void onSpeakPaused() {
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
            // Runs whether or not speechError is set, so the narration-to-question chain continues
            // even after a failed synthesis.
            onSpeechEnd();
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    @Override
    public void stop() {
        super.stop();
        // Drops pending showChose and speechQuestion posts so they do not fire after the page is
        // left.
        handler.removeCallbacksAndMessages(null);
        IflytekUtils.stop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (voice != null) {
            voice.stop();
        }
    }
}
