/*
 * Result page for a listen-and-choose-word question: it shows the question text and options and
 * marks the correct option and, when different, the wrong one that was chosen. Marking runs in the
 * showResult runnable, posted 100 ms after the view is built and re-posted every 200 ms until the
 * list has children. The voice button replays the question from the cached wav or through Iflytek,
 * and stop cancels the handler, audio and animation.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.exam.adapter.ListenChooseWordAdapter;
import com.zendabex.student.ui.VoiceImage3;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 听音选词——考试结果：标出正确答案和所选答案
 */
public class ListenChooseWordResultFragment extends ExamResultFragment {

    TextView tv_narration;
    TextView tv_question;
    VoiceImage3 voice;
    AbsListView listview;
    Handler handler = new Handler();

    protected int getLayoutId() {
        return R.layout.fragment_listen_choose_word_result;
    }

    protected void showOptions(ArrayList<String> options) {
        listview.setAdapter(new ListenChooseWordAdapter(context, options, R.layout.item_listen_choose_word));
    }

    /**
     * 正确答案标绿，选错的标红
     */
    protected void showItem(View item, boolean right) {
        // Only called for rows being marked; the other rows keep the item layout's look.
        TextView text = item.findViewById(R.id.text);
        text.setTextColor(getResources().getColor(R.color.text_ffffff));
        text.setBackgroundResource(right ? R.mipmap.listen_choose_word_selected_right_green : R.mipmap.listen_choose_word_selected_wrong);
    }

    /**
     * Rows are numbered 1-based as firstVisiblePosition + i + 1. With right answer 2, chose 4 and
     * first visible 0, child 1 is marked right and child 3 wrong. When chose equals the right
     * answer only the right mark is drawn, since that branch is checked first.
     */
    private final Runnable showResult = new Runnable() {
        @Override
        public void run() {
            // An empty list means it is not laid out yet; until stop removes it, this retry keeps
            // re-posting every 200 ms.
            if (listview.getChildCount() == 0) {
                handler.postDelayed(this, 200);
                return;
            }
            for (int i = 0; i < listview.getChildCount(); i++) {
                int index = listview.getFirstVisiblePosition() + i + 1;
                if (index == question.getRightAnswerIndex()) {
                    showItem(listview.getChildAt(i), true);
                } else if (index == question.getChose()) {
                    showItem(listview.getChildAt(i), false);
                }
            }
        }
    };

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
        tv_narration = view.findViewById(R.id.narration);
        tv_question = view.findViewById(R.id.question);
        voice = view.findViewById(R.id.voice);
        listview = view.findViewById(R.id.listview);
        if (!TextUtils.isEmpty(narration)) {
            tv_narration.setVisibility(View.VISIBLE);
            tv_narration.setText(narration);
        } else {
            tv_narration.setVisibility(View.INVISIBLE);
        }
        tv_question.setText(question.getQuestion());
        // Options keep answer order, so the 1-based row index matches rightAnswerIndex and chose.
        ArrayList<String> options = new ArrayList<>();
        for (int i = 0; i < question.getAnswers().size(); i++) {
            options.add(question.getAnswers().get(i).toString());
        }
        showOptions(options);
        handler.postDelayed(showResult, 100);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speech(question.getQuestion());
            }
        });
    }

    @Override
    public void speech(String text) {
        // Same cache lookup as when answering: the MD5 of the text names the wav file in the
        // speech directory.
        String path = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav";
        if (FileUtils.exists(path)) {
            mediaPlayer.prepare(path);
            mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                @Override
                public void onEnd() {
                    voice.stop();
                }
            });
            voice.start();
            mediaPlayer.start();
            // Stops any Iflytek synthesis still running so it does not overlap the cached file.
            IflytekUtils.stop();
        } else {
            // With no cached file the text is synthesized, and synthesizerListener drives the
            // voice animation.
            IflytekUtils.speech(context, text, synthesizerListener);
        }
    }

    SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            voice.start();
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
            // Stops the icon whether or not speechError is set.
            voice.stop();
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    @Override
    public void stop() {
        super.stop();
        // Also cancels a pending or retrying showResult.
        handler.removeCallbacksAndMessages(null);
        IflytekUtils.stop();
        // Null checks let stop run before the player or views exist.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (voice != null) {
            voice.stop();
        }
    }
}
