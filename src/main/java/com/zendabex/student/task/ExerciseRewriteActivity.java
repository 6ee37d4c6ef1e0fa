/*
 * Runs a sentence-reordering exercise: each question's sentence is split into word and punctuation
 * tokens, and a shuffled copy fills a pool. Tapping a token moves it between the pool and an
 * answer area, and these moves update currentIndex-scoped lists that all handlers share. Once
 * every token is placed, the order is graded, an Answer is recorded, a cue sound plays and stars
 * appear. The next button then advances, or on the last question opens the homework submit screen,
 * the score screen, or exits in teacher preview. Homework progress is saved after each graded
 * attempt and resumed from there, and time on the page is added to shared preferences on each
 * pause.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.ui.ReWriteViewGroup;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 改写句子
 */
public class ExerciseRewriteActivity extends BaseShowMedalActivity {
    /**
     * next is both the advance button and the final submit button; index shows progress such as "3
     * / 5".
     */
    TextView next, index;
    View bg;
    ViewGroup star_rl;
    ImageView star1, star2, star3;
    /**
     * Position in datas of the question on screen; rightStrings, selectionStrings and stars are
     * all derived from it.
     */
    int currentIndex;
    /**
     * Tokens in the sentence's own order; an attempt is right only when selectedStrings matches
     * this list element by element.
     */
    List<String> rightStrings;
    /**
     * selectionStrings holds the shuffled tokens still in the pool, and selectedStrings holds the
     * tokens tapped so far, in tap order; the tap handlers move one string between them per tap.
     */
    List<String> selectionStrings, selectedStrings;
    /**
     * selectedWords is the answer area the student builds; selectionWords is the pool of remaining
     * tokens.
     */
    ReWriteViewGroup selectedWords, selectionWords;
    ImageView read, back, back_homework;
    /**
     * mediaPlayer plays the cached recording of a sentence; the other two play the right and wrong
     * cues and are prepared once in onCreate.
     */
    TryCatchMediaPlayer mediaPlayer, errorMediaPlayer, rightMediaPlayer;
    /**
     * Speaker icon frames cycled by changeVolume; frame 0 is also the icon restored when playback
     * stops.
     */
    int[] volumes = new int[]{R.mipmap.volume4, R.mipmap.volume1,
            R.mipmap.volume2, R.mipmap.volume3};
    /**
     * stopChangeVolume is set when sentence playback ends and tells changeVolume to stop looping
     * and reset the icon.
     */
    boolean stopChangeVolume, isHomework, isTeacherPreview;
    private LinearLayout ll1;
    String courseId, taskId;
    ArrayList<QuestionBean> datas;  //题目数据
    /**
     * operated turns true on the first pool tap and makes back ask for confirmation; canClick
     * turns false after a right answer so answer tokens can no longer be sent back, and next
     * restores it.
     */
    boolean operated, canClick = true;
    /**
     * textHeight is the measured height of a token chip; marginTop is the offset of the first
     * underline below the answer area's top.
     */
    int textHeight, marginTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_rewrite);

        // Extras are read before findView, which already depends on isHomework and
        // isTeacherPreview.
        courseId = getIntent().getStringExtra("courseId");
        taskId = getIntent().getStringExtra("taskId");
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);

        mediaPlayer = new TryCatchMediaPlayer();
        errorMediaPlayer = new TryCatchMediaPlayer();
        rightMediaPlayer = new TryCatchMediaPlayer();
        try {
            // Both cue sounds come from raw resources and are prepared synchronously here; an
            // IOException is only printed, leaving that player unprepared.
            Uri rightUri = Uri.parse("android.resource://"
                    + getPackageName() + "/" + R.raw.right);
            rightMediaPlayer.setDataSource(context, rightUri);
            rightMediaPlayer.prepare();

            Uri errorUri = Uri.parse("android.resource://"
                    + getPackageName() + "/" + R.raw.error);
            errorMediaPlayer.setDataSource(context, errorUri);
            errorMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // findView must run first because initData and init use the views it looks up.
        findView();
        initData();
        setListener();
    }

    private void initData() {
        // Homework with saved history resumes from the stored answers; otherwise the question list
        // comes from the launching intent.
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)) {
            datas = HomeworkHistoryUtils.getHistory(context, taskId);
        } else {
            datas = getIntent().getParcelableArrayListExtra("datas");
        }

        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)) {
            // Scans backward for the last answered question. Example: five questions with 0 to 2
            // answered gives firstNullIndex 2 and currentIndex 3; none answered leaves -1, so
            // currentIndex becomes 0.
            int firstNullIndex = -1;
            for (int i = datas.size() - 1; i >= 0; i--) {
                if (datas.get(i).isAnswered()) {
                    firstNullIndex = i;
                    LogUtils.e("进来了" + firstNullIndex);
                    break;
                }
            }
            // If the last question is the one found answered, the homework is treated as finished
            // and the submit screen opens without showing any question.
            if (firstNullIndex == datas.size() - 1) {
                if (datas.get(firstNullIndex).isAnswered()) {
                    Intent intent = new Intent(context, HomeworkSubmitActivity.class);
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putParcelableArrayListExtra("datas", datas);
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                    intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                    intent.putExtra("isHomework", isHomework);
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                    intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                    intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                    intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                    intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                    intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                    // Created even on this early return so the field is not null while waiting for
                    // the submit screen's result.
                    selectedStrings = new ArrayList<>();
                    // Request code 1 is answered in onActivityResult, which finishes this screen
                    // for result codes 1 and 2.
                    startActivityForResult(intent, 1);
                    return;
                } else {
                    currentIndex = firstNullIndex;
                }
            } else {
                currentIndex = firstNullIndex + 1;
            }
        }

        // init runs before selectionStrings is assigned below; this works because the pool is
        // filled only in init's layout callback, which fires after this method returns.
        selectedStrings = new ArrayList<>();
        init();
        if (datas.size() != 0) {
            // Two separate split calls give two independent lists, so shuffling the pool leaves
            // the reference order intact.
            rightStrings = split(datas.get(currentIndex).getSentence());
            selectionStrings = shuffle(split(datas.get(currentIndex).getSentence()));
        }
        for (int i = 0; i < datas.size(); i++) {
            LogUtils.e("句子:" + datas.get(i).getSentence());
        }
        setIndex();
    }

    private void init() {
        // Clears the underlines, the answer area and the answer list so each question starts
        // empty.
        ll1.removeAllViews();
        selectedWords.removeAllViews();
        selectedStrings.clear();
        // An invisible placeholder chip is added only to measure a chip's real height on this
        // screen.
        final TextView textView = getTextView("...");
        textView.setVisibility(View.INVISIBLE);
        selectedWords.addView(textView);
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the callback run once per init call.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Stored so getTextView can make single-character chips square from now on.
                textHeight = textView.getHeight();
                selectedWords.removeView(textView);
                View view = new View(context);
                view.setBackgroundResource(R.color.bgc_ffffff);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(2));
                // The first underline sits one full chip row down: chip height plus its top and
                // bottom margins. Example: height 60 px with 30 px margins gives 120 px.
                linearLayoutParams.topMargin = textView.getHeight() + ((ReWriteViewGroup.LayoutParams) textView.getLayoutParams()).bottomMargin + ((ReWriteViewGroup.LayoutParams) textView.getLayoutParams()).topMargin;
                marginTop = linearLayoutParams.topMargin;
                view.setLayoutParams(linearLayoutParams);
                ll1.addView(view);
                // The pool is built here, after textHeight is known, so punctuation chips in it
                // are already square.
                addText(selectionStrings, selectionWords, selectionListener);
            }
        });

        // The sentence is read aloud each time a question is shown.
        speech(datas.get(currentIndex).getSentence());
    }

    /**
     * Splits on single spaces, then breaks each word into runs of pattern characters and single
     * other characters. Example: "Mr. Smith's car, isn't it?" gives "Mr.", "Smith's", "car", ",",
     * "isn't", "it", "?"; digits become one token each, so "10" gives "1" and "0".
     */
    private List<String> split(String sentence) {
        List<String> list = new ArrayList<>();
        String[] strings = sentence.split(" ");
        for (int i = 0; i < strings.length; i++) {
            String word = strings[i];
            // Words of length 0 or 1, including the empty strings made by two spaces in a row, are
            // added as they are.
            if (word.length() > 1) {
                String word_temp = "";
                for (int j = 0; j < word.length(); j++) {
                    // Each character is tested alone against the one-character pattern.
                    if (pattern.matcher("" + word.charAt(j)).matches()) {
                        word_temp += word.charAt(j);
                    } else {
                        boolean notE = true;
                        if (!TextUtils.isEmpty(word_temp)) {
                            // For "No", "Mr", "Ms" and "Mrs" a following period is joined to the
                            // word instead of becoming its own token.
                            if (("No".equals(word_temp) || "Mr".equals(word_temp) || "Ms".equals(word_temp) ||
                                    "Mrs".equals(word_temp)) && ".".equals("" + word.charAt(j))) {
                                word_temp += word.charAt(j);
                                notE = false;
                            }
                            list.add(word_temp);
                        }
                        if (notE) {
                            list.add("" + word.charAt(j));
                        }

                        word_temp = "";
                    }
                    // At the last character, any letter run still pending is flushed so a word
                    // ending in letters is not lost.
                    if (j == word.length() - 1) {
                        if (!TextUtils.isEmpty(word_temp)) {
                            list.add(word_temp);
                            word_temp = "";
                        }
                    }
                }
            } else {
                list.add(word);
            }
        }
        return list;
    }

    /**
     * Shuffles in place and returns the same list object.
     */
    private List<String> shuffle(List<String> list) {
        Collections.shuffle(list);
        return list;
    }

    /**
     * Rebuilds a group's chips from a list, giving each chip the listener; only for the answer
     * area it also redraws the underlines afterwards.
     */
    private void addText(final List<String> list, final ReWriteViewGroup group, View.OnClickListener listener) {
        group.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            TextView textView = getTextView(list.get(i));
            if (listener != null) {
                textView.setOnClickListener(listener);
            }
            group.addView(textView);
        }

        if (group != selectedWords) {
            return;
        }
        // The 100 ms delay lets the answer area lay out its new chips before its line values are
        // read.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // One underline is drawn per value from getmLineHeight, each placed at that value
                // minus one height unit.
                List<Integer> integerList = group.getmLineHeight();
                ll1.removeAllViews();
                for (int i = 0; i < integerList.size(); i++) {
                    View view = new View(context);
                    view.setBackgroundResource(R.color.bgc_ffffff);
                    LinearLayout.LayoutParams linearLayoutParams_line = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(2));
                    // With no chips in the answer area, each underline falls back to marginTop
                    // from init.
                    if (selectedWords.getChildCount() == 0) {
                        linearLayoutParams_line.topMargin = marginTop;
                    } else {
                        linearLayoutParams_line.topMargin = integerList.get(i) - AutoUtils.getPercentHeightSize(1);
                    }
                    view.setLayoutParams(linearLayoutParams_line);
                    ll1.addView(view);
                }
            }
        }, 100);
    }

    /**
     * Builds one token chip; the placeholder in init is built here too, so marginTop already
     * includes these margins.
     */
    private TextView getTextView(String msg) {
        TextView textView = new TextView(context);
        ReWriteViewGroup.LayoutParams layoutParams;
        // Single-character chips get a square textHeight box once it is measured; before that, and
        // for longer tokens, they wrap their content.
        if (msg.length() == 1 && textHeight != 0) {
            layoutParams = new ReWriteViewGroup.LayoutParams(textHeight, textHeight);
        } else {
            layoutParams = new ReWriteViewGroup.LayoutParams(ReWriteViewGroup.LayoutParams.WRAP_CONTENT, ReWriteViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.rightMargin = AutoUtils.getPercentWidthSize(29);
        layoutParams.leftMargin = AutoUtils.getPercentWidthSize(29);
        layoutParams.topMargin = AutoUtils.getPercentWidthSize(30);
        layoutParams.bottomMargin = AutoUtils.getPercentWidthSize(30);
        int padding = AutoUtils.getPercentWidthSize(10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(layoutParams);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.message_item_bgx);
        textView.setTextColor(getResources().getColor(R.color.text_7a7988));
        // Size is in pixels scaled by AutoUtils, matching the other AutoUtils sizes.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        return textView;
    }

    /**
     * Stops any speech or recording already playing, then plays a cached WAV named by the MD5 of
     * the sentence if it exists, or else has IflytekUtils synthesize it; both paths animate the
     * speaker icon until completion.
     */
    private void speech(final String msg) {
        LogUtils.e("句子:" + msg);
        IflytekUtils.stop();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(msg) + ".wav")) {
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(msg) + ".wav");
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopChangeVolume = true;
                    }
                });
                mediaPlayer.start();
                // Cleared only after start and before posting the animation, so changeVolume does
                // not reset at once.
                stopChangeVolume = false;
                handler.post(changeVolume);
                IflytekUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // No cached file exists, so the sentence is synthesized and the listener drives the
            // speaker animation instead of the player.
            IflytekUtils.speech(context, msg, new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {
                    stopChangeVolume = false;
                    handler.post(changeVolume);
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
                    // Ends the speaker animation whether synthesis finished normally or with an
                    // error.
                    stopChangeVolume = true;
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
     * Created on the activity's thread, so the speaker animation and the underline redraw both run
     * on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Loops the speaker icon through volumes every 300 ms until stopChangeVolume is set; index
     * cycles 0, 1, 2, 3, 0 and is reset to 0 on stop.
     */
    Runnable changeVolume = new Runnable() {
        int index = 0;

        @Override
        public void run() {
            // Removing pending copies of itself keeps repeated posts from speech from running two
            // loops at once.
            handler.removeCallbacks(this);
            if (stopChangeVolume) {
                index = 0;
                MyBitmapUtils.display(read, R.mipmap.volume4);
                return;
            }
            MyBitmapUtils.display(read, volumes[index]);
            index++;
            if (index == volumes.length) {  //喇叭变化
                index = 0;
            }
            handler.postDelayed(this, 300);
        }
    };

    /**
     * Moves a tapped pool token to the end of the answer, rebuilds both areas, and grades once
     * every token has been placed.
     */
    View.OnClickListener selectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            operated = true;
            selectedStrings.add(((TextView) v).getText().toString());
            // remove(Object) drops the first equal string; duplicate tokens have the same text, so
            // which copy goes does not matter.
            selectionStrings.remove(((TextView) v).getText().toString());
            addText(selectedStrings, selectedWords, selectedListener);
            addText(selectionStrings, selectionWords, selectionListener);

            // Grading happens only when the answer holds as many tokens as the sentence; it
            // compares position by position and stops at the first mismatch.
            if (rightStrings.size() == selectedStrings.size()) {
                String sentences = "";
                boolean isRight = true;
                for (int i = 0; i < rightStrings.size(); i++) {
                    sentences += selectedStrings.get(i) + " ";
                    LogUtils.e(rightStrings.get(i) + "   " + selectedStrings.get(i));
                    if (!rightStrings.get(i).equals(selectedStrings.get(i))) {
                        isRight = false;
                        break;
                    }
                }
                // Every full attempt counts, right or wrong; showStar uses this count.
                datas.get(currentIndex).setAnswerCount(datas.get(currentIndex).getAnswerCount() + 1);

                if (datas.get(currentIndex).getAnswerList() == null) {
                    datas.get(currentIndex).setAnswerList(new ArrayList<Answer>());
                }
                List<Answer> answers = datas.get(currentIndex).getAnswerList();
                // A right answer locks the answer area, marks the question answered and switches
                // next to its enabled image.
                if (isRight) {
                    datas.get(currentIndex).setAnswerRight(true);
                    datas.get(currentIndex).setAnswered(true);
                    datas.get(currentIndex).setRightAnswerText(datas.get(currentIndex).getSentence());
                    showStar();
                    canClick = false;
                    next.setBackgroundResource(R.mipmap.dubbing_submit);
                    rightMediaPlayer.start();
                } else {
                    // After a wrong attempt the tokens stay in the answer area, and the student
                    // taps them back out to try again.
                    datas.get(currentIndex).setAnswerRight(false);
                    errorMediaPlayer.start();
                }
                Answer answer = new Answer();
                // Each attempt stores the reference sentence with a score of 100 or 0 and the
                // right flag.
                answer.setAnswer(datas.get(currentIndex).getSentence());
                if (isRight) {
                    answer.setScore(100);
                } else {
                    answer.setScore(0);
                }
                answer.setTrue(isRight);
                answers.add(answer);
                // Homework is saved after each graded attempt so a later launch can resume from
                // the last answered question.
                if (isHomework) {
                    HomeworkHistoryUtils.addHistory(context, taskId, datas);
                }
            }
        }
    };

    /**
     * Sends a tapped answer token back to the end of the pool; ignored once the question has been
     * answered right.
     */
    View.OnClickListener selectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canClick) {
                return;
            }
            selectionStrings.add(((TextView) v).getText().toString());
            selectedStrings.remove(((TextView) v).getText().toString());
            addText(selectedStrings, selectedWords, selectedListener);
            addText(selectionStrings, selectionWords, selectionListener);
        }
    };


    /**
     * Shows 1-based progress, and on the last question relabels next as submit (homework) or
     * finish practice.
     */
    private void setIndex() {
        index.setText((currentIndex + 1) + " / " + datas.size());
        if (currentIndex == datas.size() - 1) {
            if (isHomework) {
                next.setText("提交");
            } else {
                next.setText("完成练习");
            }
        }

    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        back_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopChangeVolume = true;
                // Moving on needs a right answer, except in teacher preview.
                if (!datas.get(currentIndex).isAnswerRight() && !isTeacherPreview) {
                    ToastUtils.show(context, getString(R.string.task_finish_current));
                    return;
                }
                canClick = true;
                // On the last question, homework marks the list as submitted, saves it and opens
                // the submit screen; preview just leaves; plain practice opens the score screen
                // and closes this one.
                if (currentIndex == datas.size() - 1) {
                    IflytekUtils.stop();
                    if (isHomework) {
                        Intent intent = new Intent(context, HomeworkSubmitActivity.class);
                        datas.get(datas.size() - 1).setSubmit(true);
                        HomeworkHistoryUtils.addHistory(context, taskId, datas);
                        intent.putExtra("type", getIntent().getStringExtra("type"));
                        intent.putParcelableArrayListExtra("datas", datas);
                        intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                        intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                        intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                        intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                        intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                        intent.putExtra("isHomework", isHomework);
                        intent.putExtra("type", getIntent().getStringExtra("type"));
                        intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                        intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                        intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                        intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                        intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                        intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                        intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                        startActivityForResult(intent, 1);
                        return;
                    }
                    if (isTeacherPreview) {
                        onBackPressed();
                        return;
                    }
                    Intent intent = new Intent(context, ExerciseRewriteScoreActivity.class);
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putParcelableArrayListExtra("datas", datas);
                    intent.putExtra("isGui", getIntent().getBooleanExtra("", getIntent().getBooleanExtra("isGui", false)));
                    intent.putExtra("isTeacherPreview", getIntent().getBooleanExtra("isTeacherPreview", false));
                    startActivity(intent);
                    finish();
                } else {
                    if (isTeacherPreview) {
                        next.setBackgroundResource(R.mipmap.dubbing_submit);
                    } else {
                        next.setBackgroundResource(R.mipmap.dubbing_cant_submit);
                    }
                    currentIndex++;
                    rightStrings = split(datas.get(currentIndex).getSentence());
                    selectionStrings = shuffle(split(datas.get(currentIndex).getSentence()));
                    addText(selectionStrings, selectionWords, selectionListener);
                    init();

                    setIndex();
                    if (currentIndex == datas.size() - 1) {
                        if (isHomework) {
                            next.setText("提交");
                        } else {
                            next.setText("完成练习");
                        }
                    }
                    // Stars from the previous question are hidden and blanked so they are not
                    // carried over.
                    hideStar();
                }
            }
        });
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speech(datas.get(currentIndex).getSentence());
            }
        });
    }

    private void findView() {
        back = (ImageView) findViewById(R.id.back);
        back_homework = (ImageView) findViewById(R.id.back_homework);
        selectedWords = (ReWriteViewGroup) findViewById(R.id.selectedwords);
        selectionWords = (ReWriteViewGroup) findViewById(R.id.selectionwords);
        read = (ImageView) findViewById(R.id.read);
        next = (TextView) findViewById(R.id.next);
        index = (TextView) findViewById(R.id.index);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        star_rl = (ViewGroup) findViewById(R.id.star_rl);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        bg = findViewById(R.id.bg);

        selectedWords.setCenter(false);

        // Homework and practice use different back buttons, and both lead to onBackPressed.
        if (isHomework) {
            back_homework.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        } else {
            back_homework.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }

        // In preview next starts enabled-looking, since no answer is required there.
        if (isTeacherPreview) {
            next.setBackgroundResource(R.mipmap.dubbing_submit);
        } else {
            next.setBackgroundResource(R.mipmap.dubbing_cant_submit);
        }

        bg.setBackgroundResource(R.mipmap.rewrite_top);

        // Tall bezel-less screens get a different layout from whenBezelLess.
        if (BaseActivity.isBezelLess(this)) {
            whenBezelLess();
        }
    }

    /**
     * Stars depend on attempts: one attempt gives three, two gives two, more gives one.
     */
    private void showStar() {
        star_rl.setVisibility(View.VISIBLE);
        MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star);
        if (datas.get(currentIndex).getAnswerCount() <= 2) {
            MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star);
        }
        if (datas.get(currentIndex).getAnswerCount() == 1) {
            MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star);
        }
    }

    private void hideStar() {
        star_rl.setVisibility(View.GONE);
        MyBitmapUtils.display(star1, R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star2, R.mipmap.exercise_picture_star_blank);
        MyBitmapUtils.display(star3, R.mipmap.exercise_picture_star_blank);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the submit screen is passed up and this screen closes; result 2 closes it
        // only; other results keep it open.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        } else if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    /**
     * Matches one letter, hyphen, straight apostrophe or curly apostrophe; split applies it one
     * character at a time.
     */
    String regex = "^[a-zA-Z\\-'’]+$";
    Pattern pattern = Pattern.compile(regex);

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation once the student has tapped a token or is doing homework,
        // but never in teacher preview.
        if ((operated || isHomework) && !isTeacherPreview) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            // In both dialogs the cancel button finishes the activity and the confirm button only
            // dismisses; the homework dialog puts the confirm label on the cancel button.
            if (isHomework) {
                customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
                customAlertDialog.setCancelText("确定");
                customAlertDialog.setConfirmText("取消");
            } else {
                customAlertDialog.setTitleText(getResources().getString(R.string.practice_onback));
                customAlertDialog.setCancelText("返回");
                customAlertDialog.setConfirmText("继续做题");
            }
            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customAlertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        if (isHomework) {
            // Adds the seconds since inTime to the total stored under taskId. Example: inTime
            // 1000, now 1045 and stored 30 gives 75.
            int temp = sp.getInt(taskId, 0);
            sp.edit().putInt(taskId, (int) (temp + System.currentTimeMillis() / 1000 - inTime)).apply();
            // Moving inTime forward means a second pause without a resume does not count the same
            // seconds twice.
            inTime = (int) (System.currentTimeMillis() / 1000);
        }
        super.onPause();
        CollectorUtils.onPause(this);
        // Stops the speaker animation, restores its resting icon and silences all speech and cue
        // audio.
        handler.removeCallbacks(changeVolume);
        MyBitmapUtils.display(read, R.mipmap.volume4);
        IflytekUtils.stop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (errorMediaPlayer != null && errorMediaPlayer.isPlaying()) {
            errorMediaPlayer.stop();
        }
        if (rightMediaPlayer != null && rightMediaPlayer.isPlaying()) {
            rightMediaPlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
        // Restarting the clock on resume keeps time spent paused out of the total.
        inTime = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Set at construction too, so a pause before the first resume still has a start time.
     */
    private int inTime = (int) (System.currentTimeMillis() / 1000);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each player is released and set to null so the null checks here and in onPause skip it
        // afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (errorMediaPlayer != null) {
            errorMediaPlayer.release();
            errorMediaPlayer = null;
        }
        if (rightMediaPlayer != null) {
            rightMediaPlayer.release();
            rightMediaPlayer = null;
        }
    }

    /**
     * Repositions the next button, stars, top background and rl1 with fixed AutoUtils sizes for
     * tall screens, and swaps the background image.
     */
    private void whenBezelLess() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(809), AutoUtils.getPercentHeightSize(145));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = AutoUtils.getPercentHeightSize(1440);
        next.setLayoutParams(params);
        next.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = AutoUtils.getPercentHeightSize(1222);
        star_rl.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(1554));
        bg.setLayoutParams(params);
        bg.setBackgroundResource(R.mipmap.rewrite_top_bezelless);

        LinearLayout.LayoutParams linearLayoutParams;
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = AutoUtils.getPercentHeightSize(30);
        ((ViewGroup) findViewById(R.id.rl1)).setLayoutParams(linearLayoutParams);
    }
}
