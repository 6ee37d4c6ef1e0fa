/*
 * Runs a listen-and-identify question: the sentence is spoken, either from a cached WAV file or
 * through Iflytek synthesis, and the learner taps the matching option in a grid. Each tap adds an
 * Answer to the question's answer list and increments the shared answer count. It also shows a
 * tick or cross and plays one of two pre-prepared feedback sounds. A wrong tap locks the grid for
 * one second, and three distinct wrong options trigger a reveal that also records the correct
 * option as an answer. findView must run before initData, playQuestionAudio or any tap, because it
 * binds the views and creates the players those methods use.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.task.adapter.ExerciseListenAndFindAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.ui.VoiceImage3;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 听音识词fragment
 */
public class ListenAndFindFragment extends BaseQuestionFragment {

    private GridView gridView;
    private VoiceImage3 voiceImage;
    private TextView questionText;
    /**
     * Holds the outcome of the latest tap; it is read after the branch to score the Answer and to
     * decide whether the reveal runs.
     */
    private boolean isCorrect;
    private ImageView resultIcon;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the one-second
     * unlock and reveal steps.
     */
    private Handler handler = new Handler();
    /**
     * Gate for taps: every tap clears it, and only the timer after a wrong tap that leaves fewer
     * than three wrong options sets it again.
     */
    private boolean canAnswer = true;
    /**
     * Stores the texts of wrong options picked, so tapping the same wrong option twice does not
     * grow it; the reveal needs three different wrong options.
     */
    private Set<String> wrongAnswers = new HashSet<>();
    private ExerciseListenAndFindAdapter adapter;
    /**
     * speechPlayer plays cached sentence audio, while errorPlayer and rightPlayer hold the
     * feedback sounds prepared once in findView.
     */
    TryCatchMediaPlayer speechPlayer;
    TryCatchMediaPlayer errorPlayer;
    TryCatchMediaPlayer rightPlayer;

    /**
     * Called from findView after voiceImage and gridView are bound, since both listeners are
     * attached to them here.
     */
    private void setListener() {

        voiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the question sentence; speech() first silences whatever was already
                // playing.
                speech(question.getSentence());

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (!canAnswer) {
                    return;
                }
                // Creates the answer list on first use so the first tap has somewhere to append.
                if(question.getAnswerList() == null){
                    question.setAnswerList(new ArrayList<Answer>());
                }
                final List<Answer> answers = question.getAnswerList();
                // The count rises before the check, so wrong taps count too; updateProgress is
                // called only on the correct path or after the reveal.
                setAnswerCount(getAnswerCount() + 1);
                resultIcon = view.findViewById(R.id.right_or_erorr);
                // getRightAnswerIndex is 1-based: an index of 2 matches grid position 1.
                if (question.getRightAnswerIndex() == (position + 1)) {
                    resultView.setRightAnswerText(question.getSentence());
                    isCorrect = true;
                    rightPlayer.start();
                    MyBitmapUtils.display(resultIcon, R.mipmap.listen_and_find_right);
                    resultIcon.setVisibility(View.VISIBLE);
                    canAnswer = false;
                    updateProgress(getAnswerCount());
                    showResult(true);
                } else {
                    isCorrect = false;
                    errorPlayer.start();
                    MyBitmapUtils.display(resultIcon, R.mipmap.listen_and_find_error);
                    resultIcon.setVisibility(View.VISIBLE);
                    wrongAnswers.add(question.getAnswers().get(position));
                    canAnswer = false;
                    showResult(false);
                    // Example: the first wrong tap makes the size 1, so the grid unlocks after
                    // 1000 ms; the third distinct wrong tap makes it 3, no unlock is scheduled,
                    // and the reveal below takes over.
                    if (wrongAnswers.size() != 3) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultIcon.setVisibility(View.GONE);
                                canAnswer = true;
                            }
                        }, 1000);
                    }
                }
                // Every accepted tap is recorded, scored 100 when correct and 0 otherwise.
                Answer userAnswer = new Answer();
                userAnswer.setAnswer(question.getAnswers().get(position));
                if(isCorrect){
                    userAnswer.setScore(100);
                }else{
                    userAnswer.setScore(0);
                }
                userAnswer.setTrue(isCorrect);
                answers.add(userAnswer);
                if (!isCorrect && wrongAnswers.size() == 3) {
                    canAnswer = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < question.getAnswers().size(); i++) {
                                // Subtracting the first visible position turns adapter position i
                                // into a child index, because GridView only holds children for
                                // visible cells.
                                View view = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
                                ImageView rightOrWrong = view.findViewById(R.id.right_or_erorr);
                                rightOrWrong.setVisibility(View.VISIBLE);
                                if (i == question.getRightAnswerIndex() - 1) {
                                    resultView.setRightAnswerText(question.getSentence());
                                    MyBitmapUtils.display(rightOrWrong, R.mipmap.listen_and_find_right);
                                }else{
                                    MyBitmapUtils.display(rightOrWrong, R.mipmap.listen_and_find_error);
                                }
                            }
                            // After three wrong taps the list ends with three scored 0 and this
                            // correct entry scored 100, which is counted as one more answer.
                            Answer userAnswer = new Answer();
                            userAnswer.setAnswer(question.getAnswers().get(question.getRightAnswerIndex() - 1));
                            userAnswer.setScore(100);
                            userAnswer.setTrue(true);
                            answers.add(userAnswer);
                            setAnswerCount(getAnswerCount() + 1);
                            updateProgress(getAnswerCount());
                            showResult(true);
                        }
                    }, 1000);
                }
            }
        });

    }

    /**
     * Restarts the speaker animation and stops any synthesis or earlier playback so only one voice
     * sounds. Both playback paths stop the animation when done. It expects speechPlayer to exist,
     * that is, to be called between findView and release.
     */
    private void speech(final String str) {
        IflytekUtils.stop();
        voiceImage.stop();
        voiceImage.start();
        try {
            if (speechPlayer.isPlaying()) {
                speechPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache file name is the MD5 of the text plus ".wav" inside the speech directory, so
        // the same sentence always maps to the same file.
        boolean fileExists = FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(str) + ".wav");
        if (fileExists) {
            // reset returns the player to the idle state, where MediaPlayer accepts a new data
            // source even after an earlier playback.
            speechPlayer.reset();
            try {
                speechPlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(str) + ".wav");
                speechPlayer.prepare();
                speechPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceImage.stop();
                    }
                });
                speechPlayer.start();
                IflytekUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With no cached file the text is synthesised; only onCompleted acts, stopping the
            // animation whether or not an error is passed.
            IflytekUtils.speech(context, str, new SynthesizerListener() {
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
     * 停止播放
     */
    @Override
    public void stopPlayback() {
        // Stops synthesis and all three players; the null checks let it run before findView has
        // created them or after release has cleared them.
        IflytekUtils.stop();
        if(voiceImage != null){
            voiceImage.stop();
        }
        try {
            if (speechPlayer != null && speechPlayer.isPlaying()) {
                speechPlayer.stop();
            }
            if (errorPlayer != null && errorPlayer.isPlaying()) {
                errorPlayer.stop();
            }
            if (rightPlayer != null && rightPlayer.isPlaying()) {
                rightPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void findView(View view) {
        typeName = view.findViewById(R.id.type_name);
        tag = view.findViewById(R.id.tag);
        starLayout = view.findViewById(R.id.star_rl);
        star1 = view.findViewById(R.id.star1);
        star2 = view.findViewById(R.id.star2);
        star3 = view.findViewById(R.id.star3);
        voiceImage = (VoiceImage3) view.findViewById(R.id.voice);
        questionText = view.findViewById(R.id.question);
        gridView = (GridView) view.findViewById(R.id.gridview);
        setListener();

        speechPlayer = new TryCatchMediaPlayer();
        errorPlayer = new TryCatchMediaPlayer();
        rightPlayer = new TryCatchMediaPlayer();
        // Preparing the feedback sounds here lets the tap handler call start() without delay; the
        // android.resource URI addresses a raw resource by package name and resource ID.
        try {
            Uri alert = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.m_true);
            rightPlayer.setDataSource(context, alert);
            rightPlayer.prepare();
            alert = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.error);
            errorPlayer.setDataSource(context, alert);
            errorPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initData() {
        // Does nothing without a question; otherwise fills the header, question text and grid
        // options.
        if (question != null) {
            setupHeader(resultView);
            questionText.setText(question.getSentence());
            adapter = new ExerciseListenAndFindAdapter(context, question.getAnswers(), R.layout.item_listen_and_find,false);
            gridView.setAdapter(adapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates and scales the layout; view lookup happens in findView.
        rootView = inflater.inflate(R.layout.fragment_listenandfind, container, false);
        AutoUtils.auto(rootView);
        return rootView;
    }

    @Override
    public void playQuestionAudio() {
        if (question != null) {
            // Speaks the sentence 500 ms later, using a new Handler on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    speech(question.getSentence());
                }
            }, 500);
        }
    }


    @Override
    public void stop() {
        // Unlike stopPlayback, it stops only the sentence audio and animation and leaves the
        // feedback sounds playing.
        IflytekUtils.stop();
        if(voiceImage != null){
            voiceImage.stop();
        }
        try {
            if (speechPlayer != null && speechPlayer.isPlaying()) {
                speechPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        // Releases each player's native resources and nulls the field, so stop and stopPlayback
        // skip it afterwards.
        if (speechPlayer != null) {
            speechPlayer.release();
            speechPlayer = null;
        }
        if (errorPlayer!=null){
            errorPlayer.release();
            errorPlayer = null;
        }
        if (rightPlayer!=null){
            rightPlayer.release();
            rightPlayer = null;
        }
    }

}
