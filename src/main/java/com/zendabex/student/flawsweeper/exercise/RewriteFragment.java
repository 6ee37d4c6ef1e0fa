/*
 * Runs a sentence-rebuilding exercise. The question's sentence is split into words and punctuation
 * tokens and shuffled into a candidate area, and the learner taps them into a selected area to
 * rebuild the sentence. Each tap moves a string between candidateWords and selectedWords, and both
 * areas are then rebuilt from those lists. Once the selected count equals the correct count, the
 * order is checked, an Answer is appended and a right or wrong sound plays. Divider lines under
 * each row of selected words are redrawn after layout. The sentence can be read aloud from a
 * cached WAV or through iFlytek synthesis, using the views and players that findView sets up.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.ui.ReWriteViewGroup;
import com.zendabex.student.ui.VoiceImage3;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class RewriteFragment extends BaseQuestionFragment {
    private VoiceImage3 voiceImage;
    private LinearLayout dividerLayout;
    private ReWriteViewGroup selectedWordsView;
    /**
     * Prepared once in findView from raw resources, so start() in the candidate listener plays
     * without a load delay; null after release.
     */
    TryCatchMediaPlayer wrongAnswerPlayer;
    TryCatchMediaPlayer rightAnswerPlayer;
    /**
     * Height of the measured placeholder tile, used as the side of square one-character tiles;
     * stays zero until the first layout pass, and while zero those tiles wrap their content.
     */
    int singleCharWidth;
    /**
     * Top margin of the first divider, reused when no selected words are left to measure rows
     * from.
     */
    int dividerTop;
    private ReWriteViewGroup candidateWordsView;
    private TextView answerText;
    List<String> selectedWords;
    List<String> candidateWords;
    /**
     * The sentence's tokens in their original order; the checker compares selectedWords against it
     * index by index.
     */
    List<String> correctWords;
    TryCatchMediaPlayer sentencePlayer;
    /**
     * Set false once a correct answer is recorded; while false, taps on selected words are
     * ignored.
     */
    boolean clickEnabled=true;
    Handler handler=new Handler();
    private View.OnClickListener selectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!clickEnabled){
                return;
            }
            // The word returns to the end of the candidate list, not to its former place.
            candidateWords.add(((TextView)v).getText().toString());
            // remove(Object) drops the first equal string; with a repeated word such as "the", the
            // surviving entries still read the same, so the rebuilt area shows the same words.
            selectedWords.remove(((TextView) v).getText().toString());
            addText(selectedWords, selectedWordsView, selectedClickListener);
            addText(candidateWords, candidateWordsView, candidateClickListener);
        }
    };
    /**
     * Moves a tapped candidate to the end of the selected list and, once the selection is as long
     * as the answer, grades it.
     */
    private View.OnClickListener candidateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedWords.add(((TextView) v).getText().toString());
            candidateWords.remove(((TextView) v).getText().toString());
            addText(selectedWords, selectedWordsView, selectedClickListener);
            addText(candidateWords, candidateWordsView, candidateClickListener);
            // Grading happens only on the tap that fills the last slot; for example, with five
            // correct tokens the fifth tap triggers the check.
            if (correctWords.size() != selectedWords.size()) {
                return;
            }
            String answer = "";
            boolean right = true;
            // Compares position by position and stops at the first mismatch, so the whole order
            // must match exactly.
            for (int i = 0; i < correctWords.size(); i++) {
                answer = answer + selectedWords.get(i) + " ";
                LogUtils.e(correctWords.get(i)+"   "+selectedWords.get(i));
                if (!correctWords.get(i).equals(selectedWords.get(i))) {
                    right = false;
                    break;
                }
            }
            // Counts complete attempts, both right and wrong ones.
            setAttemptCount(attemptCount() + 1);
            if (question.getAnswerList()==null){
                question.setAnswerList(new ArrayList<>());
            }
            List<Answer> answerList=question.getAnswerList();
            if (right) {
                page.setRightAnswerText(question.getSentence());
                recordAttempt(attemptCount());
                clickEnabled=false;
                rightAnswerPlayer.start();
                onFinished(true);
            } else {
                // The count already includes this attempt, so the correct sentence appears from
                // the third wrong attempt onward.
                if (attemptCount()>=3){
                    answerText.setVisibility(View.VISIBLE);
                }
                wrongAnswerPlayer.start();
            }
            // The stored answer text is always the question's sentence; only the score (100 or 0)
            // and the true flag differ between right and wrong attempts.
            Answer answer1 = new Answer();
            answer1.setAnswer(question.getSentence());
            if (right){ answer1.setScore(100);}else {    answer1.setScore(0);}
            answer1.setTrue(right);
            answerList.add(answer1);
        }
    };

    /**
     * Builds one word tile; one-character tokens such as punctuation become squares as tall as the
     * other tiles, and all margins, padding and text size scale through AutoUtils percentage
     * sizes.
     */
    private TextView createWordView(String word) {
        TextView tv = new TextView(context);
        ViewGroup.MarginLayoutParams lp;
                if (word.length() == 1&&singleCharWidth!=0) {
                    lp = new ReWriteViewGroup.LayoutParams(singleCharWidth, singleCharWidth);
                } else {
                    lp = new ReWriteViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
        lp.rightMargin = AutoUtils.getPercentWidthSize(18);
        lp.leftMargin = AutoUtils.getPercentWidthSize(18);
        lp.topMargin = AutoUtils.getPercentWidthSize(18);
        lp.bottomMargin = AutoUtils.getPercentWidthSize(18);
        tv.setPadding(AutoUtils.getPercentWidthSize(30), AutoUtils.getPercentWidthSize(26), AutoUtils.getPercentWidthSize(30), AutoUtils.getPercentWidthSize(26));
        tv.setLayoutParams(lp);
        tv.setText(word);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.shape_word_bg_default);
        tv.setTextColor(getResources().getColor(R.color.text_ffffff));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        return tv;
    }

    /**
     * Resets the selected area and dividers, then waits for the first layout so that tile sizes
     * are known before the candidates are drawn.
     */
    private void initWords() {
        selectedWords = new ArrayList<>();
        dividerLayout.removeAllViews();
        selectedWordsView.removeAllViews();
        selectedWords.clear();
        // An invisible placeholder word is measured to size single-character words and the first divider
        TextView tv = createWordView("...");
        tv.setVisibility(View.INVISIBLE);
        selectedWordsView.addView(tv);
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the measurement and the first divider happen only once per
                // initWords call.
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                singleCharWidth=tv.getHeight();
                selectedWordsView.removeView(tv);
                View divide=new View(context);
                divide.setBackgroundResource(R.color.bgc_24b8fe);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(2));
                // The divider sits below one tile plus its top and bottom margins; for example, a
                // height of 80 with 18 on each side gives a top margin of 116 (in scaled units).
                layoutParams.topMargin = tv.getHeight() + ((ReWriteViewGroup.LayoutParams) tv.getLayoutParams()).bottomMargin+ ((ReWriteViewGroup.LayoutParams) tv.getLayoutParams()).topMargin;
                dividerTop=layoutParams.topMargin;
                divide.setLayoutParams(layoutParams);
                dividerLayout.addView(divide);
                // Candidates are drawn only here, after singleCharWidth is set, so one-character
                // tokens get square tiles.
                addText(candidateWords, candidateWordsView, candidateClickListener);
            }
        });

        // The sentence is split twice so that shuffling the candidate list in place leaves
        // correctWords in order; both are assigned before the layout callback runs.
        correctWords = splitSentence(question.getSentence());
        candidateWords = shuffle(splitSentence(question.getSentence()));
    }
    /**
     * Applied to one character at a time: letters, hyphens and straight or curly apostrophes count
     * as part of a word; anything else splits it.
     */
    String wordRegex = "^[a-zA-Z\\-'’]+$";
    Pattern wordPattern = Pattern.compile(wordRegex);

    // Splits a sentence into words and single punctuation marks, keeping "No.", "Mr.", "Ms." and "Mrs." whole
    private List<String> splitSentence(String sentence) {
        List<String> words = new ArrayList<>();
        // Splits only on single spaces; two spaces in a row yield an empty string, which the
        // length check below keeps as a token.
        String[] s = sentence.split(" ");
        for (int i = 0; i < s.length; i++) {
            // One-character pieces are kept whole, whether letter or punctuation.
            if (s[i].length() <= 1) {
                words.add(s[i]);
            } else {
                String s1 = "";
                for (int j = 0; j < s[i].length(); j++) {
                    if (wordPattern.matcher("" + s[i].charAt(j)).matches()) {
                        s1 = s1 + s[i].charAt(j);
                    } else {
                        // On a non-word character, the pending word is flushed first; if it is an
                        // abbreviation and the character is a period, the period is joined to it
                        // instead of becoming its own token.
                        boolean add = true;
                        if (!TextUtils.isEmpty(s1)) {
                            if ("No".equals(s1) || "Mr".equals(s1) || "Ms".equals(s1) || "Mrs".equals(s1)) {
                                if (".".equals("" + s[i].charAt(j))) {
                                    add = false;
                                    s1 = s1 + s[i].charAt(j);
                                }
                            }
                            // Trace "Mr.Smith,": "Mr" meets "." and becomes "Mr.", then "Smith" is
                            // flushed when "," arrives, and "," is added alone, giving "Mr.",
                            // "Smith", ",".
                            words.add(s1);
                        }
                        if (add) {
                            words.add("" + s[i].charAt(j));
                        }
                        s1 = "";
                    }
                    // Flushes a word that runs to the end of the piece with no trailing
                    // punctuation, such as the "rd" in "3rd" after "3" has been split off.
                    if (j == s[i].length() - 1) {
                        if (!TextUtils.isEmpty(s1)) {
                            words.add(s1);
                            s1 = "";
                        }
                    }
                }
            }
        }
        return words;
    }

    /**
     * Rebuilds the whole area from the list on each call, so view order always follows list order;
     * only the selected area also gets its dividers redrawn.
     */
    private void addText(List<String> l, ReWriteViewGroup rev, View.OnClickListener onClickListener) {
        rev.removeAllViews();
        for (int i = 0; i < l.size(); i++) {
            TextView tv = createWordView(l.get(i));
            if (onClickListener != null) {
                tv.setOnClickListener(onClickListener);
            }
            rev.addView(tv);
        }
        if (rev!=selectedWordsView){
            return;
        }
        // Redraw one divider line under each row once the selected words have been laid out
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each entry yields one divider whose top margin is that entry less one
                // percent-height unit; the 100 ms delay gives the group time to lay out its new
                // children first.
                List<Integer> list=rev.getmLineHeight();
                dividerLayout.removeAllViews();
                for (int i = 0; i <list.size(); i++) {
                    View divide=new View(context);
                    divide.setBackgroundResource(R.color.bgc_24b8fe);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(2));
                    // With no tiles selected, the margin measured in initWords is used instead.
                    if (selectedWordsView.getChildCount()==0){
                        layoutParams.topMargin = dividerTop;
                    }else {
                        layoutParams.topMargin = list.get(i)-AutoUtils.getPercentHeightSize(1);
                    }
                    divide.setLayoutParams(layoutParams);
                    dividerLayout.addView(divide);
                }
            }
        },100);
    }

    private void setListener() {
        voiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speech(question.getSentence());
            }
        });
    }

    /**
     * Shuffles the given list in place and returns that same list.
     */
    private List<String> shuffle(List<String> list) {
        Collections.shuffle(list);
        return list;
    }

    /**
     * Stops any synthesis or local playback and restarts the speaker animation. It plays a cached
     * file named by the MD5 of the text in the speech folder if one exists, otherwise it
     * synthesizes the text; each path stops the animation when playback completes.
     */
    private void speech(String content) {
        IflytekUtils.stop();
        if (sentencePlayer.isPlaying()) {
            sentencePlayer.stop();
        }
        voiceImage.stop();
        voiceImage.start();
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(content) + ".wav")) {
            // MediaPlayer accepts setDataSource only in its idle state, so a player used before
            // must be reset first.
            sentencePlayer.reset();
            try {
                LogUtils.e("播放本地单词");
                sentencePlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(content) + ".wav");
                sentencePlayer.prepare();
                sentencePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceImage.stop();
                    }
                });
                sentencePlayer.start();
                // A second stop ensures no synthesis overlaps the local file.
                IflytekUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.e("播放在线单词");
            IflytekUtils.speech(context, content, new SynthesizerListener() {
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
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    voiceImage.stop();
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

    /**
     * Stops every sound, including the right and wrong feedback. isPlaying and stop can throw
     * IllegalStateException on a player in an invalid state, which the catch absorbs; null checks
     * cover calls after release.
     */
    @Override
    public void stopPlayback() {
        IflytekUtils.stop();
        if (voiceImage != null) {
            voiceImage.stop();
        }
        try {
            if (sentencePlayer != null && sentencePlayer.isPlaying()) {
                sentencePlayer.stop();
            }
            if (wrongAnswerPlayer != null && wrongAnswerPlayer.isPlaying()) {
                wrongAnswerPlayer.stop();
            }
            if (rightAnswerPlayer != null && rightAnswerPlayer.isPlaying()) {
                rightAnswerPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void findView(View view) {
        typeName = view.findViewById(R.id.type_name);
        tag = view.findViewById(R.id.tag);
        voiceImage = view.findViewById(R.id.voice);
        star1 = view.findViewById(R.id.star1);
        star2 = view.findViewById(R.id.star2);
        star3 = view.findViewById(R.id.star3);
        starLayout = view.findViewById(R.id.star_rl);
        dividerLayout = view.findViewById(R.id.ll1);
        selectedWordsView = view.findViewById(R.id.selectedwords);
        candidateWordsView = view.findViewById(R.id.selectionwords);
        answerText = view.findViewById(R.id.answer_text);
        // Selected words are laid out without centering.
        selectedWordsView.setCenter(false);
        setListener();
        sentencePlayer = new TryCatchMediaPlayer();
        wrongAnswerPlayer = new TryCatchMediaPlayer();
        rightAnswerPlayer = new TryCatchMediaPlayer();
        try {
            // The raw sound resources are addressed through android.resource URIs built from the
            // package name and resource id.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.right_answer);
            rightAnswerPlayer.setDataSource(context, uri);
            rightAnswerPlayer.prepare();
            Uri uri1 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.wrong_answer);
            wrongAnswerPlayer.setDataSource(context, uri1);
            wrongAnswerPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a question; otherwise it fills the correct-answer label, kept hidden
     * until the third wrong attempt, and starts word setup.
     */
    @Override
    public void initData() {
        if (question != null) {
            setupViews(page);
            answerText.setText(MessageFormat.format("正确答案：{0}", question.getSentence()));
            initWords();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // AutoUtils.auto scales the inflated layout's sizes to the screen.
        rootView = inflater.inflate(R.layout.fragment_rewrite, container, false);
        AutoUtils.auto(rootView);
        return rootView;
    }

    /**
     * Reads the sentence after 500 ms; the null check skips speaking if release ran during the
     * delay.
     */
    @Override
    public void autoSpeak() {
        if (question != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sentencePlayer != null) {
                        speech(question.getSentence());
                    }
                }
            }, 500);
        }
    }

    /**
     * Unlike stopPlayback, it leaves the right and wrong feedback sounds playing.
     */
    @Override
    public void stop() {
        IflytekUtils.stop();
        if (voiceImage != null) {
            voiceImage.stop();
        }
        if (sentencePlayer != null && sentencePlayer.isPlaying()) {
            sentencePlayer.stop();
        }
    }

    /**
     * Releases all three players and nulls them so that stop, stopPlayback and autoSpeak can skip
     * them afterward.
     */
    @Override
    public void release() {
        if (sentencePlayer != null) {
            sentencePlayer.release();
            sentencePlayer = null;
        }
        if (wrongAnswerPlayer != null) {
            wrongAnswerPlayer.release();
            wrongAnswerPlayer = null;
        }
        if (rightAnswerPlayer != null) {
            rightAnswerPlayer.release();
            rightAnswerPlayer = null;
        }
    }
}
