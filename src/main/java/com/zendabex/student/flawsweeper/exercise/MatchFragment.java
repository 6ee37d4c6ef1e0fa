/*
 * Runs a matching question: the learner taps one text option in a list, which may sit beside an
 * image. The tapped row is coloured right or wrong and read aloud, and resultRunnable's decision
 * waits until that reading ends. A correct tap leads to the result. A wrong tap restores the row
 * for another try until two distinct wrong options are picked, and then every option is revealed
 * and the result shown. canAnswer and setControlsEnabled block taps from the tap until
 * resetRunnable runs, and lastSpoken stops the same text being read twice in a row.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.flawsweeper.adapter.SimpleTextAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 匹配题的fragment
 */
public class MatchFragment extends BaseQuestionFragment {

    private RoundedImageView imageView;
    /**
     * Icon resources for right and wrong rows, assigned in findView.
     */
    private int rightIconRes;
    private int wrongIconRes;
    private ListView listView;
    private boolean correctSelected;
    private Handler handler = new Handler();
    private boolean canAnswer = true;
    /**
     * Distinct texts of wrong options picked; a repeated wrong pick does not grow it.
     */
    Set<String> wrongAnswers = new HashSet<>();
    private SimpleTextAdapter adapter;
    /**
     * itemView, resultImage and itemText belong to the last tapped row and are kept so
     * resetRunnable can restore its default look.
     */
    private ViewGroup itemView;
    private ImageView resultImage;
    private TextView itemText;
    private TryCatchMediaPlayer speechPlayer;


    /**
     * Text of the reading in progress; a finished reading clears it, so the same option can be
     * read again on a later tap.
     */
    private String lastSpoken;
    /**
     * Posted 100 ms after a reading completes, fails to load, pauses, or is stopped through
     * stop(); it re-enables the controls and then reveals, resets or shows the result.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsEnabled(true);
            if (!correctSelected) {
                // Example: the first wrong pick gives size 1, so the row is reset for another try;
                // a second different wrong pick gives size 2 and every option is revealed.
                if (wrongAnswers.size() == 2) {
                    for (int i = 0; i < question.getAnswers().size(); i++) {
                        // Child i is taken as option i, counting from the first row in the list.
                        View view = listView.getChildAt(i);
                        ((TextView) view.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.text_ffffff));
                        View viewGroup = view.findViewById(R.id.itemview);
                        ImageView rightOrWrong = view.findViewById(R.id.image);
                        rightOrWrong.setVisibility(View.VISIBLE);
                        if (i == question.getRightAnswerIndex() - 1) {
                            resultView.setRightAnswerText(question.getAnswers().get(i));
                            viewGroup.setBackgroundResource(R.drawable.shape_match_item_bg_true);
                            MyBitmapUtils.display(rightOrWrong, rightIconRes);
                        } else {
                            viewGroup.setBackgroundResource(R.drawable.shape_match_item_bg_false);
                            MyBitmapUtils.display(rightOrWrong, wrongIconRes);
                        }
                    }
                    // The reveal counts as one more answer and updates progress, but adds no
                    // Answer; the answer list keeps only the learner's taps.
                    setAnswerCount(getAnswerCount() + 1);
                    showResult(true);
                    updateProgress(getAnswerCount());
                } else {
                    canAnswer = true;
                    lastSpoken = "";
                    // resultImage is null until a tap has looked up a row, and also when the
                    // tapped row has no R.id.image view.
                    if (resultImage != null) {
                        itemView.setBackgroundResource(R.drawable.shape_match_item_bg_default);
                        resultImage.setVisibility(View.INVISIBLE);
                        itemText.setTextColor(getResources().getColor(R.color.text_7a7988));
                    }
                }
            } else {
                // A correct tap shows the result only after the reading of the chosen option has
                // finished.
                showResult(true);
            }
        }
    };

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (!canAnswer) {
                    return;
                }
                // Locks taps right away; only the reset branch of resetRunnable unlocks them
                // again.
                canAnswer = false;
                setAnswerCount(getAnswerCount() + 1);
                itemView = view.findViewById(R.id.itemview);
                resultImage = view.findViewById(R.id.image);
                itemText = view.findViewById(R.id.text);
                // getRightAnswerIndex is 1-based: an index of 3 matches list position 2.
                if (question.getRightAnswerIndex() == (position + 1)) {
                    resultView.setRightAnswerText(question.getAnswers().get(position));
                    correctSelected = true;
                    if (resultImage != null) {
                        itemView.setBackgroundResource(R.drawable.shape_match_item_bg_true);
                        resultImage.setVisibility(View.VISIBLE);
                        MyBitmapUtils.display(resultImage, rightIconRes);
                        itemText.setTextColor(getResources().getColor(R.color.text_ffffff));
                    }
                    // Progress moves on the correct tap; wrong taps only move it through the
                    // reveal.
                    updateProgress(getAnswerCount());
                } else {
                    if (resultImage != null) {
                        itemView.setBackgroundResource(R.drawable.shape_match_item_bg_false);
                        resultImage.setVisibility(View.VISIBLE);
                        MyBitmapUtils.display(resultImage, wrongIconRes);
                        itemText.setTextColor(getResources().getColor(R.color.text_ffffff));
                    }
                    wrongAnswers.add(question.getAnswers().get(position));
                }
                if (question.getAnswerList() == null) {
                    question.setAnswerList(new ArrayList<Answer>());
                }
                List<Answer> answerList = question.getAnswerList();
                Answer answer = new Answer();
                answer.setAnswer(question.getAnswers().get(position));
                // correctSelected is never cleared, but no tap is accepted after a correct one, so
                // it always reflects the current tap here.
                if (correctSelected) {
                    answer.setScore(100);
                } else {
                    answer.setScore(0);
                }
                answer.setTrue(correctSelected);
                answerList.add(answer);
                // Stays disabled until resetRunnable re-enables it at its start.
                setControlsEnabled(false);
                // Reading the chosen option is what eventually posts resetRunnable.
                speech(question.getAnswers().get(position));
            }
        });
    }

    private void speech(final String str) {
        if (str.equals(lastSpoken)) { // 若和上次读的相同，不做处理
            return;
        }
        IflytekUtils.stop();
        try {
            if (speechPlayer.isPlaying()) {
                speechPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cached audio is looked up as the MD5 of the text plus ".wav" in the speech directory,
        // the same scheme used for question sentences.
        boolean fileExists = FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(str) + ".wav");
        if (fileExists) {
            // reset moves the player back to idle so a new data source is accepted after a
            // previous reading.
            speechPlayer.reset();
            try {
                speechPlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(str) + ".wav");
                speechPlayer.prepare();
                speechPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        lastSpoken = "";
                        handler.postDelayed(resetRunnable, 100);
                    }
                });
                speechPlayer.start();
                IflytekUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
                // A file that fails to load still posts the reset, so the question does not stay
                // locked.
                handler.postDelayed(resetRunnable, 100);
            }

        } else {
            // Without a cached file the text is synthesised; both a pause and completion post the
            // reset.
            IflytekUtils.speech(context, str, new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {

                }

                @Override
                public void onSpeakPaused() {
                    handler.postDelayed(resetRunnable, 100);
                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    lastSpoken = "";
                    handler.postDelayed(resetRunnable, 100);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }
            });
        }
        // Set after playback has been started on either path; completion clears it again later.
        lastSpoken = str;
    }


    /**
     * 停止播放
     */
    @Override
    public void stopPlayback() {
        // Stops reading without posting resetRunnable, so the reset that waits for the reading is
        // not triggered here.
        IflytekUtils.stop();
        try {
            if (speechPlayer != null && speechPlayer.isPlaying()) {
                speechPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void findView(View view) {
        typeName = view.findViewById(R.id.type_name);
        tag = view.findViewById(R.id.tag);
        imageView = (RoundedImageView) view.findViewById(R.id.image);
        starLayout = view.findViewById(R.id.star_rl);
        star1 = view.findViewById(R.id.star1);
        star2 = view.findViewById(R.id.star2);
        star3 = view.findViewById(R.id.star3);
        listView = (ListView) view.findViewById(R.id.listview);
        // White tick and cross icons shown on the coloured row backgrounds.
        rightIconRes = R.mipmap.icon_true_white;
        wrongIconRes = R.mipmap.icon_false_white;
        setListener();
        speechPlayer = new TryCatchMediaPlayer();
    }

    @Override
    public void initData() {
        if (question != null) {
            setupHeader(resultView);
            // The question image is optional; the list is filled either way.
            if (question.getImgUrl()!=null){
                MyBitmapUtils.display(imageView, question.getImgUrl());
            }
            adapter = new SimpleTextAdapter(context, question.getAnswers(), R.layout.item_match);
            listView.setAdapter(adapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_match, container, false);
        AutoUtils.auto(rootView);
        return rootView;
    }

    @Override
    public void stop() {
        // resetRunnable is posted here because MediaPlayer.stop does not call the
        // OnCompletionListener; this only happens when the player was still playing.
        IflytekUtils.stop();
        try {
            if (speechPlayer != null && speechPlayer.isPlaying()) {
                speechPlayer.stop();
                handler.postDelayed(resetRunnable, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Frees the player and nulls it so the null checks in stop and stopPlayback skip it.
        if (speechPlayer != null) {
            speechPlayer.release();
            speechPlayer = null;
        }
    }
}
