/*
 * Runs a sentence-spelling exam question in which the student taps shuffled words from a pool to
 * build the sentence, then records themselves reading it for speech evaluation. `onViewCreated`
 * splits the question into the correct word order and a shuffled pool, restores any saved answer
 * and sets up the listeners. The two click listeners move words between the pool and the answer
 * row, then redraw both with `addText`. Once every word is placed, `start_record_ll` starts the
 * evaluator. `evaluatorListener` copies the temporary recording to a per-question file, scores it
 * and reports status through `answerStatusListener`. `stop` sets `isStoped` so that late evaluator
 * callbacks show no toasts.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.ReWriteViewGroup;
import com.zendabex.student.ui.TransitionView;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.StringUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 拼写句子
 */
public class SpellSentenceFragment extends ExamFragment {
    View                view;
    TextView            transition_text;
    TextView            tv_narration;
    ViewGroup           ll1;
    ReWriteViewGroup    selectedwords;
    ReWriteViewGroup    selectionwords;
    ViewGroup           rl_button;
    ViewGroup           start_record_ll;
    ViewGroup           record_ll;
    ViewGroup           wave_ll;
    WaveLineView        voiceview;
    TextView            record_text;
    ViewGroup           transiation;
    ViewGroup           content;
    TransitionView      transitionview;
    ImageView           record_play;

    /**
     * Words the student has placed so far, in tap order; joined with single spaces, they form the
     * stored answer and the text that is evaluated.
     */
    List<String>        selectedStrings  = new ArrayList<>();
    /**
     * Words still in the pool. A tap moves one string between this list and `selectedStrings`, so
     * together they always hold the same multiset of words as `rightStrings`.
     */
    List<String>        selectionStrings = new ArrayList<>();
    /**
     * Words in the correct order. Comparing sizes with this list is how every handler decides
     * whether the spelling is complete.
     */
    List<String>        rightStrings     = new ArrayList<>();
    SpeechEvaluator     evaluator;
    Handler             handler          = new Handler();
    /**
     * Top margin of the single underline computed in `init`; `addText` reuses it when the answer
     * row is empty.
     */
    int                 marginTop;
    /**
     * Height of a measured placeholder word. It stays 0 until the first layout pass, so
     * `getTextView` sizes one-letter words by content until then.
     */
    int                 textHeight;
    String              fileName;
    TextView            changed;
    /**
     * The answer that was in place at the last successful evaluation. It is compared with the
     * current answer to warn that an existing recording no longer matches.
     */
    String              selectedAllString = "";//拼写完成后的答案
    /**
     * Set by `stop` and cleared by `resume`; evaluator callbacks that arrive while it is true
     * return before showing toasts, and a near-silent result is then also not saved.
     */
    boolean             isStoped;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.fragment_spell_sentence, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // `mediaPlayer` is the player inherited from the parent class; it is released here because
        // this fragment uses it to play back recordings and cached speech.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        // One recording per user, exam and question position, for example `<pcm
        // dir>/u1_e9_SpellSentence_3.wav`; its existence is what marks the question as recorded
        // across all handlers below.
        fileName = Constants.getExamPcmPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_SpellSentence_" + getIndexInType() + ".wav";
        if (!TextUtils.isEmpty(narration)) {
            tv_narration.setVisibility(View.VISIBLE);
        } else {
            tv_narration.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(preType)) {
            transition_text.setText("开始做" + typeCn);
        } else {
            transition_text.setText("已完成" + preType + "\n开始做" + typeCn);
        }
        tv_narration.setText(narration);
        // Creates the evaluator once per view; every recording in this fragment reuses this
        // instance, and `stop` and `selectedListener` cancel it.
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");
        rightStrings = StringUtils.sentenceSplit(question.getQuestion());
        // `shuffle` reorders the list it is given in place, so the pool is built from its own
        // split rather than from `rightStrings`, which must keep the correct order.
        selectionStrings = shuffle(StringUtils.sentenceSplit(question.getQuestion()));
        addText(selectionStrings, selectionwords, selectionListener);
        init();
        setListener();
        // A finished question skips the transition screen and shows the record button at once;
        // otherwise the transition screen appears only when `getNeedTransition()` is 1.
        if (question.isFinished()) {
            transiation.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            start_record_ll.setVisibility(View.VISIBLE);
        } else if (question.getNeedTransition() == 1) {
            transiation.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            transitionview.setArc(arc);
        } else {
            transiation.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
        // An existing recording makes the playback button visible. The record button is dimmed to
        // 0.5 unless the question is already finished, which signals that a re-recording is due.
        if (FileUtils.exists(fileName)) {
            record_ll.setVisibility(View.VISIBLE);
            start_record_ll.setVisibility(View.VISIBLE);
            if (question.isFinished())
                start_record_ll.setAlpha(1);
            else
                start_record_ll.setAlpha(0.5f);
            record_text.setText("重新录音");
        } else {
            record_ll.setVisibility(View.INVISIBLE);
        }
        // Restores a saved answer after a short delay, by which time `init` has normally measured
        // `textHeight` and single-letter words can get their fixed size.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(question.getAnswer())) {
                    String[] answers = question.getAnswer().split(" ");
                    if (answers.length != 0) {
                        selectedStrings.clear();
                        selectedStrings.addAll(Arrays.asList(answers));
                        selectionwords.removeAllViews();
                        for (String s : selectedStrings) {
                            // `List.remove(Object)` drops only the first match, so a word that
                            // occurs twice in the sentence is taken from the pool once per saved
                            // occurrence.
                            selectionStrings.remove(s);
                        }
                        addText(selectedStrings, selectedwords, selectedListener);
                        addText(selectionStrings, selectionwords, selectionListener);
                        // The spelling is complete only if the saved answer has as many words as
                        // the correct sentence; only then is the record button shown and the
                        // evaluated answer restored.
                        if (answers.length == rightStrings.size()) {
                            start_record_ll.setVisibility(View.VISIBLE);
                            String ans = "";
                            for (int i = 0; i < selectedStrings.size(); i++) {
                                ans += selectedStrings.get(i) + " ";
                            }
                            selectedAllString = ans.trim();
                        }
                        if (rightStrings.size() == selectedStrings.size()) {
                            start_record_ll.setAlpha(1);
                        }
                    }
                }
            }
        }, 200);
    }

    @Override
    public void resume() {
        super.resume();
        isStoped = false;
    }

    private void findView(View view) {
        transition_text = (TextView) view.findViewById(R.id.transition_text);
        tv_narration = (TextView) view.findViewById(R.id.narration);
        ll1 = (ViewGroup) view.findViewById(R.id.ll1);
        selectedwords = (ReWriteViewGroup) view.findViewById(R.id.selectedwords);
        selectionwords = (ReWriteViewGroup) view.findViewById(R.id.selectionwords);
        rl_button = (ViewGroup) view.findViewById(R.id.rl_button);
        start_record_ll = (ViewGroup) view.findViewById(R.id.start_record_ll);
        record_ll = (ViewGroup) view.findViewById(R.id.record_ll);
        wave_ll = (ViewGroup) view.findViewById(R.id.wave_ll);
        voiceview = (WaveLineView) view.findViewById(R.id.voiceview);
        record_text = (TextView) view.findViewById(R.id.record_text);
        transiation = (ViewGroup) view.findViewById(R.id.transiation);
        content = (ViewGroup) view.findViewById(R.id.content);
        transitionview = (TransitionView) view.findViewById(R.id.transitionview);
        record_play = (ImageView) view.findViewById(R.id.record_play);
        changed = (TextView) view.findViewById(R.id.changed);
    }

    /**
     * Measures a hidden "..." word so that the answer row and its underline get a fixed height
     * even while the row is empty.
     */
    private void init() {
        selectedwords.removeAllViews();
        selectedStrings.clear();
        final TextView textView = getTextView("...", true);
        textView.setVisibility(View.INVISIBLE);
        selectedwords.addView(textView);
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout, so the measurement, the
                // underline and the pool rebuild each happen once.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                textHeight = textView.getHeight();
                selectedwords.removeView(textView);
                View view = new View(context);
                view.setBackgroundResource(R.color.bgc_2dc9ff);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(2));
                // The underline sits one word's full height below the top, margins included,
                // raised by 10 scaled units. For example, a height of 100 plus top and bottom
                // margins of 15 each gives 130 minus 10 scaled units.
                layoutParams.topMargin = textView.getHeight() + ((ReWriteViewGroup.LayoutParams) textView.getLayoutParams()).bottomMargin
                        + ((ReWriteViewGroup.LayoutParams) textView.getLayoutParams()).topMargin - AutoUtils.getPercentHeightSize(10);
                marginTop = layoutParams.topMargin;
                view.setLayoutParams(layoutParams);
                ll1.addView(view);
                // The pool is rebuilt now that `textHeight` is known, so any one-letter word in it
                // switches to the fixed width and height.
                addText(selectionStrings, selectionwords, selectionListener);
                selectedwords.setMinimumHeight(textHeight);
            }
        });
    }

    /**
     * Builds one word tile. The `isSelected` flag picks the answer-row style (white text) or the
     * pool style (grey text).
     */
    private TextView getTextView(String string, boolean isSelected) {
        TextView textView = new TextView(context);
        ReWriteViewGroup.LayoutParams layoutParams;
        // A one-letter word such as "I" or "a" would make a very narrow tile, so once `textHeight`
        // is measured it gets a fixed width of 179 scaled units and the measured height.
        if (string.length() == 1 && textHeight != 0) {
            layoutParams = new ReWriteViewGroup.LayoutParams(AutoUtils.getPercentWidthSize(179), textHeight);
        } else {
            layoutParams = new ReWriteViewGroup.LayoutParams(ReWriteViewGroup.LayoutParams.WRAP_CONTENT, ReWriteViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.rightMargin = layoutParams.leftMargin =
                AutoUtils.getPercentWidthSize(12);
        layoutParams.topMargin = layoutParams.bottomMargin =
                AutoUtils.getPercentWidthSize(15);
        textView.setPadding(AutoUtils.getPercentWidthSize(20), AutoUtils.getPercentWidthSize(18), AutoUtils.getPercentWidthSize(20), AutoUtils.getPercentWidthSize(18));
        textView.setLayoutParams(layoutParams);
        textView.setText(string);
        textView.setGravity(Gravity.CENTER);
        if (isSelected) {
            textView.setBackgroundResource(R.mipmap.spell_sentence_selected_bg);
            textView.setTextColor(context.getResources().getColor(R.color.text_ffffff));
        } else {
            textView.setBackgroundResource(R.mipmap.spell_sentence_selection_bg);
            textView.setTextColor(context.getResources().getColor(R.color.text_7a7988));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        return textView;
    }

    /**
     * Reorders the list in place and returns the same list, so callers must not pass a list they
     * need in its original order.
     */
    private List<String> shuffle(List<String> strings) {
        Collections.shuffle(strings);
        return strings;
    }

    /**
     * Moves a tapped pool word to the end of the answer. Because the word is found by its text, a
     * repeated word removes the first matching entry from the pool.
     */
    View.OnClickListener selectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedStrings.add(((TextView) v).getText().toString());
            selectionStrings.remove(((TextView) v).getText().toString());
            addText(selectedStrings, selectedwords, selectedListener);
            addText(selectionStrings, selectionwords, selectionListener);
            // When the answer is complete, the words are compared position by position with the
            // correct order. Any mismatch sets the content score to 0.0 and the evaluation score
            // to 0, and a full match sets the content score to 2.0.
            if (rightStrings.size() == selectedStrings.size()) {
                boolean isSame = true;
                String string = "";
                for (int i = 0; i < rightStrings.size(); i++) {
                    string += selectedStrings.get(i) + " ";
                    if (!rightStrings.get(i).equals(selectedStrings.get(i))) {
                        isSame = false;
                        break;
                    }
                }
                if (isSame) {
                    question.setCs(2.0);
                } else {
                    question.setCs(0.0);
                    question.setEs(0);
                }
                start_record_ll.setAlpha(1);
                start_record_ll.setVisibility(View.VISIBLE);
                String ans = "";
                for (int i = 0; i < selectedStrings.size(); i++) {
                    ans += selectedStrings.get(i) + " ";
                }
                ans = ans.trim();
                // The warning shows only if there was an earlier evaluated answer, the new answer
                // differs from it and a recording file exists, for example after reordering two
                // words after recording.
                if (!TextUtils.isEmpty(selectedAllString) && !ans.trim().equals(selectedAllString) && FileUtils.exists(fileName)) {
                    changed.setText("答案有改动，建议重新录音。");
                    changed.setVisibility(View.VISIBLE);
                } else {
                    changed.setVisibility(View.GONE);
                }
                question.setAnswer(ans);
                if (answerStatusListener != null) {
                    // A complete answer counts as finished only when a recording already exists;
                    // otherwise status 0 is reported until the student records.
                    if (FileUtils.exists(fileName)) {
                        question.setFinished(true);
                        answerStatusListener.onChanged(1, question);
                    } else {
                        question.setFinished(false);
                        answerStatusListener.onChanged(0, question);
                    }
                }
            } else {
                // For an incomplete answer, the partial text is saved. A visible record button is
                // dimmed when a recording exists and hidden when there is none.
                saveSelected();
                if (start_record_ll.getVisibility() == View.VISIBLE && FileUtils.exists(fileName)) {
                    start_record_ll.setAlpha(0.5f);
                } else if (start_record_ll.getVisibility() == View.VISIBLE && !FileUtils.exists(fileName)) {
                    start_record_ll.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    /**
     * Moves a tapped answer word back to the end of the pool, which always makes the answer
     * incomplete. The question is therefore marked unfinished, and any evaluation in progress is
     * cancelled with its recording UI reset.
     */
    View.OnClickListener selectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectionStrings.add(((TextView) v).getText().toString());
            selectedStrings.remove(((TextView) v).getText().toString());
            addText(selectedStrings, selectedwords, selectedListener);
            addText(selectionStrings, selectionwords, selectionListener);

            if (start_record_ll.getVisibility() == View.VISIBLE && FileUtils.exists(fileName)) {
                start_record_ll.setAlpha(0.5f);
            } else if (start_record_ll.getVisibility() == View.VISIBLE && !FileUtils.exists(fileName)) {
                start_record_ll.setVisibility(View.INVISIBLE);
            }
            question.setFinished(false);
            if (answerStatusListener != null) {
                answerStatusListener.onChanged(0, question);
            }
            saveSelected();
            evaluator.cancel();
            voiceview.stopAnim();
            LoadingDialog.dismissLoading();
            rl_button.setVisibility(View.VISIBLE);
            wave_ll.setVisibility(View.GONE);
            voiceview.setVisibility(View.GONE);
        }
    };

    /**
     * Saves the selected words, joined by single spaces and trimmed, as the answer. It then
     * reports status 1 or 0 to `answerStatusListener` from the question's current finished flag.
     */
    private void saveSelected() {
        String ans = "";
        for (int i = 0; i < selectedStrings.size(); i++) {
            ans += selectedStrings.get(i) + " ";
        }
        question.setAnswer(ans.trim());
        if (question.isFinished())
            answerStatusListener.onChanged(1, question);
        else
            answerStatusListener.onChanged(0, question);
    }


    /**
     * Rebuilds a whole group from a list on each call, so tile order always follows list order.
     * Tiles get the answer style only when the group is `selectedwords`.
     */
    private void addText(List<String> strings, final ViewGroup group, View.OnClickListener listener) {
        group.removeAllViews();
        for (int i = 0; i < strings.size(); i++) {
            TextView textView = getTextView(strings.get(i), group == selectedwords);
            if (listener != null)
                textView.setOnClickListener(listener);
            group.addView(textView);
        }
        if (group != selectedwords) {
            return;
        }
        // draw one underline per text line once the selected words are laid out
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Integer> lineHeights = ((ReWriteViewGroup) group).getmLineHeight();
                ll1.removeAllViews();
                for (int i = 0; i < lineHeights.size(); i++) {
                    View view = new View(context);
                    view.setBackgroundResource(R.color.bgc_2dc9ff);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(2));
                    if (selectedwords.getChildCount() == 0) {
                        layoutParams.topMargin = marginTop;
                    } else
                        layoutParams.topMargin = (lineHeights.get(i)) - AutoUtils.getPercentHeightSize(10) + (i + 1) * AutoUtils.getPercentHeightSize(2);
                    view.setLayoutParams(layoutParams);
                    ll1.addView(view);
                }
            }
        }, 100);

    }


    private void setListener() {
        // Leaving the transition screen sets `needTransition` to 2, so that `onViewCreated` no
        // longer shows the screen (it only does so for 1). It also reports the change and plays
        // the narration.
        transitionview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transiation.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                question.setNeedTransition(2);
                answerStatusListener.onChanged(0, question);
                speechNarration();
            }
        });
        // Tapping the wave view ends the recording early; the result still arrives through
        // `evaluatorListener.onResult`, so only a processing dialog is shown here.
        voiceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluator.stopEvaluating();
                LoadingDialog.showLoadingWithText(context, getString(R.string.loading_processing));
            }
        });
        start_record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording is refused until every word is placed, because the evaluated text is
                // the spelled sentence.
                if (selectedStrings.size() != rightStrings.size()) {
                    ToastUtils.show(context, "需要先拼写句子，然后才能录音哦。");
                    return;
                }
                if (!PermissionUtils.audio(context)) {
                    return;
                }
                mediaPlayer.stop();
                changed.setVisibility(View.GONE);
                rl_button.setVisibility(View.GONE);
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                wave_ll.setVisibility(View.VISIBLE);
                voiceview.setVisibility(View.VISIBLE);
                // Sets the timeouts for total speech (5000 ms) and for leading and trailing
                // silence (2000 ms each). Audio goes to a shared `temp.wav` and is copied to
                // `fileName` only when a final result arrives.
                evaluator.setParameter("speech_timeout", "5000");
                evaluator.setParameter("vad_bos", "2000");
                evaluator.setParameter("vad_eos", "2000");
                evaluator.setParameter("ise_audio_path", Constants.getExamPcmPath(context) + "/temp.wav");
                String ans = "";
                for (int i = 0; i < selectedStrings.size(); i++) {
                    ans += selectedStrings.get(i) + " ";
                }
                // Evaluates against the words in the order the student placed them, not the
                // correct order; correctness of the order is scored separately through the content
                // score.
                evaluator.startEvaluating(ans.trim(), null, evaluatorListener);
            }
        });
        record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback of the saved recording and cancels any running evaluation
                // first, so recording and playback do not overlap. The icon switches back when
                // playback ends.
                if (FileUtils.exists(fileName)) {
                    evaluator.cancel();
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                    } else {
                        mediaPlayer.prepare(fileName);
                        mediaPlayer.start();
                        mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                            @Override
                            public void onEnd() {
                                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                            }
                        });
                        MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                    }
                }
            }
        });
    }

    @Override
    public void speech(String string) {
        // Plays a cached file whose name is the MD5 of the text when it exists; otherwise it
        // synthesizes speech, using the other `IflytekUtils.speech` overload when the text equals
        // `narrationEn`.
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(string) + ".wav")) {
            mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(string) + ".wav");
            mediaPlayer.start();
            IflytekUtils.stop();
        } else {
            if (!string.equals(narrationEn)) {
                IflytekUtils.speech(context, string, null);
            } else {
                IflytekUtils.speech(context, string, true, null);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        isStoped = true;
        // Cancels evaluation, playback and synthesis, then restores the idle recording UI;
        // `isStoped` keeps any callback that still arrives from showing toasts.
        evaluator.cancel();
        mediaPlayer.stop();
        IflytekUtils.stop();
        voiceview.stopAnim();
        LoadingDialog.dismissLoading();
        rl_button.setVisibility(View.VISIBLE);
        wave_ll.setVisibility(View.GONE);
        voiceview.setVisibility(View.GONE);
    }

    EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int v, byte[] data) {
            // Maps the reported volume to the wave height with a base of 20, for example a volume
            // of 10 gives 50.
            voiceview.setVolume(20 + v * 3);
        }

        @Override
        public void onBeginOfSpeech() {
            voiceview.startAnim();
        }

        @Override
        public void onEndOfSpeech() {
            voiceview.setMoveSpeed(180.0F);
            voiceview.setVolume(0);
            voiceview.stopAnim();
            wave_ll.setVisibility(View.GONE);
            LoadingDialog.showLoadingWithText(context, getString(R.string.loading_processing));
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            LoadingDialog.dismissLoading();
            if (isLast) {
                voiceview.setMoveSpeed(180.0F);
                voiceview.setVolume(0);
                voiceview.stopAnim();
                rl_button.setVisibility(View.VISIBLE);
                voiceview.setVisibility(View.GONE);
                wave_ll.setVisibility(View.GONE);
                record_ll.setVisibility(View.VISIBLE);
                record_text.setText("重新录音");
                String json = evaluatorResult.getResultString();
                Result result = resultParser.parse(json);
                // A total score under 0.05 is treated as nothing heard. The recording is kept, but
                // the evaluation score is 0 and the question stays unfinished.
                if (result.total_score < 0.05) {
                    if (isStoped)
                        return;
                    ToastUtils.show(context, "没听清哦，大点儿声再试试？");
                    FileUtils.copyFile(new File(Constants.getExamPcmPath(context) + "/temp.wav"), new File(fileName));
                    question.setAudio(fileName);
                    question.setEs(0);
                    question.setFinished(false);
                    if (answerStatusListener != null) {
                        answerStatusListener.onChanged(0, question);
                    }
                    return;
                }
                // Any `except_info` other than "0" is shown as a toast; the two codes in the first
                // group share the "didn't hear" message. The recording is then stored with an
                // evaluation score of 0 and the question left unfinished.
                if (!result.except_info.equals("0")) {
                    question.setEs(0);
                    switch (result.except_info) {
                        case "28673":
                        case "28676":
                            ToastUtils.show(context, "没听清哦，大点儿声再试试？");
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
                    FileUtils.copyFile(new File(Constants.getExamPcmPath(context) + "/temp.wav"), new File(fileName));
                    question.setAudio(fileName);
                    question.setEs(0);
                    question.setFinished(false);
                    if (answerStatusListener != null) {
                        answerStatusListener.onChanged(0, question);
                    }
                    return;
                }
                String ans = "";
                for (int i = 0; i < selectedStrings.size(); i++) {
                    ans += selectedStrings.get(i) + " ";
                }
                // Records the evaluated answer, so a later change to the spelling can trigger the
                // "answer changed" warning in `selectionListener`.
                selectedAllString = ans.trim();
                FileUtils.copyFile(new File(Constants.getExamPcmPath(context) + "/temp.wav"), new File(fileName));
                question.setAudio(fileName);
                // Saves the raw result text under a name that matches the recording, and stores
                // its path on the question as the evaluation.
                FileUtils.stringSaveFile(json, Constants.getExamXmlPath(context), sp.getString("userId", "") + "_" + examId + "_SpellSentence_" + getIndexInType() + ".xml");
                question.setEvaluation(Constants.getExamXmlPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_SpellSentence_" + getIndexInType() + ".xml");
                KHScoreUtils.fix(context, result);
                // Scales the total score by 20 and truncates it. For example, 4.2 gives 84 and an
                // evaluation score of 2, 3.1 gives 62 and 1, and 3.99 gives 79 and only 1. Without
                // a content score of 2.0 (correct order), the result is always 0.
                int total = (int) (result.total_score * 20);
                if (total >= 80 && question.getCs() == 2.0) {
                    question.setEs(2);
                } else if (total >= 60 && question.getCs() == 2.0) {
                    question.setEs(1);
                } else {
                    question.setEs(0);
                }
                question.setFinished(true);
                if (answerStatusListener != null) {
                    answerStatusListener.onChanged(1, question);
                }
            }

        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

        }

        @Override
        public void onError(SpeechError error) {
            LoadingDialog.dismissLoading();
            voiceview.stopAnim();
            rl_button.setVisibility(View.VISIBLE);
            wave_ll.setVisibility(View.GONE);
            voiceview.setVisibility(View.GONE);
            if (isStoped) return;
            if ("28673".equals(error.getErrorCode()) || "28676".equals(error.getErrorCode()) || "10118".equals("" + error.getErrorCode()))
                ToastUtils.show(context, "没听清哦，大点儿声再试试？");
            else
                ToastUtils.show(context, "识别出错：" + error.getErrorDescription() + error.getErrorCode());
        }

    };
}
