/*
 * A true-or-false question screen: it shows the stem, offers two options, speaks the stem aloud
 * and grades the option the user taps. findView wires the views and prepares the two feedback
 * sounds, and initData then fills the option list. A tap marks the row, plays a sound, appends an
 * Answer to the question's answer list and, if the answer is wrong, schedules a reset. The flags
 * clickable and answeredCorrect and the views of the last tapped row are shared by the tap handler
 * and the reset task. releasePlayers nulls the players, and stop, stopPlayback and
 * speakStemDelayed check for that.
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
import com.zendabex.student.ui.VoiceImage3;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrueOrFalseFragment extends BaseQuestionFragment {
    private VoiceImage3 voiceImage;
    private TextView questionText;
    private ListView optionList;
    private SimpleTextAdapter optionAdapter;
    private TryCatchMediaPlayer speechPlayer;

    private int trueIconRes, falseIconRes;
    TryCatchMediaPlayer trueSoundPlayer, falseSoundPlayer;

    /**
     * Result of the latest tap. The reset task reads it to decide whether to restore the row, and
     * the answer-recording code reads it to choose the stored value.
     */
    private boolean answeredCorrect;
    /**
     * Views of the most recently tapped row, captured in the tap handler so that resetItemTask can
     * restore that same row later.
     */
    private ViewGroup itemContainer;
    private ImageView itemIcon;
    private TextView itemText;

    private Handler handler = new Handler();
    /**
     * Becomes false on each tap. The reset task sets it back to true only after a wrong answer, so
     * after a correct answer no further taps are handled.
     */
    private boolean clickable = true;

    /**
     * Runs 1000 ms after a wrong tap and puts the row back to its default background, hidden icon
     * and grey text. It also re-enables tapping.
     */
    private Runnable resetItemTask = new Runnable() {
        @Override
        public void run() {
            if (!answeredCorrect){
                clickable = true;
                if (itemIcon != null) {
                    itemContainer.setBackgroundResource(R.drawable.shape_match_item_bg_default);
                    itemIcon.setVisibility(View.INVISIBLE);
                    itemText.setTextColor(getResources().getColor(R.color.text_7a7988));
                }
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trueorfalse, container, false);
        AutoUtils.auto(rootView);
        return rootView;
    }

    @Override
    public void findView(View view) {
        typeNameText = (TextView) view.findViewById(R.id.type_name);
        tagText = (TextView) view.findViewById(R.id.tag);
        starLayout = (ViewGroup) view.findViewById(R.id.star_rl);
        star1 = (ImageView) view.findViewById(R.id.star1);
        star2 = (ImageView) view.findViewById(R.id.star2);
        star3 = (ImageView) view.findViewById(R.id.star3);

        voiceImage = (VoiceImage3) view.findViewById(R.id.voice);
        questionText =(TextView) view.findViewById(R.id.question);
        optionList = (ListView) view.findViewById(R.id.listview);

        trueIconRes = R.mipmap.icon_true_white;
        falseIconRes = R.mipmap.icon_false_white;
        // Must run after the views above are found, because it attaches listeners to voiceImage
        // and optionList.
        setListener();

        speechPlayer = new TryCatchMediaPlayer();
        trueSoundPlayer = new TryCatchMediaPlayer();
        falseSoundPlayer = new TryCatchMediaPlayer();

        // The feedback sounds are prepared once here, so start() in the tap handler can play them
        // without preparing again. An IOException is only printed, which leaves that player
        // unprepared.
        try {
            // Builds an android.resource URI from the package name and the raw resource id.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.true_sound);
            trueSoundPlayer.setDataSource(context, uri);
            trueSoundPlayer.prepare();
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.false_sound);
            falseSoundPlayer.setDataSource(context, uri);
            falseSoundPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        voiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speech(question.getStem());
            }
        });

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!clickable){
                    return;
                }
                clickable = false;
                // The try count rises on every handled tap, including the correct one, so
                // onAnsweredRight receives the total number of attempts.
                setTryCount(getTryCount() + 1);

                // These lookups run on the tapped row's view, so the styling below touches only
                // that row.
                itemContainer = (ViewGroup) view.findViewById(R.id.itemview);
                itemIcon = (ImageView) view.findViewById(R.id.image);
                itemText = (TextView) view.findViewById(R.id.text);

                // Position 0 is the first option (True or Yes) and position 1 the second. With
                // right answer 1, tapping position 0 gives 1 - 0 = 1, which is correct. With right
                // answer 0, only position 1 matches. Any other right-answer value never matches
                // either position.
                if (question.getRightAnswer() == 1 - position){
                    answeredCorrect = true;

                    if (itemIcon != null) {
                        itemContainer.setBackgroundResource(R.drawable.shape_match_item_bg_true);
                        itemIcon.setVisibility(View.VISIBLE);
                        MyBitmapUtils.display(itemIcon, trueIconRes);
                        itemText.setTextColor(getResources().getColor(R.color.text_ffffff));
                    }

                    trueSoundPlayer.start();
                    // The score is a flat 100, whatever the try count.
                    setScore(100);

                    setAnswered(true);
                    onAnsweredRight(getTryCount());
                }
                else {
                    answeredCorrect = false;

                    if (itemIcon != null) {
                        itemContainer.setBackgroundResource(R.drawable.shape_match_item_bg_false);
                        itemIcon.setVisibility(View.VISIBLE);
                        MyBitmapUtils.display(itemIcon, falseIconRes);
                        itemText.setTextColor(getResources().getColor(R.color.text_ffffff));
                    }

                    falseSoundPlayer.start();
                    // clickable stays false until this reset runs, so taps within that second are
                    // ignored.
                    handler.postDelayed(resetItemTask, 1000);
                }

                // The list is created on first use. Each tap appends one Answer, so wrong attempts
                // are kept ahead of the final right one.
                if (question.getAnswerList() == null){
                    question.setAnswerList(new ArrayList<Answer>());
                }
                List<Answer> list = question.getAnswerList();
                Answer answer = new Answer();
                // Record which option was picked: "true" for the first option, "false" for the second
                if (question.getRightAnswer() == 1 && answeredCorrect){
                    answer.setAnswer("true");
                }
                else if (question.getRightAnswer() == 1 && !answeredCorrect){
                    answer.setAnswer("false");
                }
                else if (question.getRightAnswer() != 1 && answeredCorrect){
                    answer.setAnswer("false");
                }
                else if (question.getRightAnswer() != 1 && !answeredCorrect){
                    answer.setAnswer("true");
                }
                if (answeredCorrect){
                    answer.setScore(100);
                }
                else {
                    answer.setScore(0);
                }
                answer.setTrue(answeredCorrect);
                list.add(answer);

                // The result view is given the stem as its answer text after every tap, whether
                // right or wrong.
                resultView.setRightAnswerText(question.getStem());
            }
        });
    }

    @Override
    public void initData() {
        if (question == null)
            return;
        bindResult(resultView);

        questionText.setText(question.getStem());

        List<String> optionData = new ArrayList<>();
        // A stem ending in an ASCII or full-width period is treated as a statement and gets
        // True/False. Any other stem gets Yes/No. The order of the two entries sets the positions
        // that the tap handler compares against.
        if (question.getStem().toLowerCase().endsWith(".") ||
                question.getStem().toLowerCase().endsWith("。")) {
            optionData.add("True");
            optionData.add("False");
        }
        else {
            optionData.add("Yes");
            optionData.add("No");
        }
        optionAdapter = new SimpleTextAdapter(context, optionData, R.layout.item_match);
        optionList.setAdapter(optionAdapter);
    }

    @Override
    public void releasePlayers() {
        // Each player is released and set to null. The later null checks in stop, stopPlayback and
        // speakStemDelayed depend on this.
        if (speechPlayer != null) {
            speechPlayer.release();
            speechPlayer = null;
        }
        if (falseSoundPlayer != null) {
            falseSoundPlayer.release();
            falseSoundPlayer = null;
        }
        if (trueSoundPlayer != null) {
            trueSoundPlayer.release();
            trueSoundPlayer = null;
        }
    }

    @Override
    public void stopPlayback() {
        // Stops the online synthesis, the speaker animation and all three players. Exceptions from
        // isPlaying or stop are caught and printed, so a player in a bad state does not stop the
        // others from being checked.
        IflytekUtils.stop();
        if (voiceImage != null) {
            voiceImage.stop();
        }
        try {
            if (speechPlayer != null && speechPlayer.isPlaying()) {
                speechPlayer.stop();
            }
            if (falseSoundPlayer != null && falseSoundPlayer.isPlaying()) {
                falseSoundPlayer.stop();
            }
            if (trueSoundPlayer != null && trueSoundPlayer.isPlaying()) {
                trueSoundPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speaks a word, preferring a cached wav file whose name is the MD5 of the word inside the
     * speech directory and falling back to online synthesis. Any earlier speech is stopped first,
     * and the animation is restarted so it runs until playback completes.
     */
    private void speech(String word){
        IflytekUtils.stop();
        if (speechPlayer.isPlaying()) {
            speechPlayer.stop();
        }
        voiceImage.stop();
        voiceImage.start();

        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(word) + ".wav")) {
            // A player that has already played a file must be reset before setDataSource can
            // accept a new file.
            speechPlayer.reset();
            try {
                LogUtils.e("播放本地单词");
                speechPlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(word) + ".wav");
                speechPlayer.prepare();
                // When the local file finishes, the speaker animation stops.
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
        }
        else {
            LogUtils.e("播放在线单词");
            IflytekUtils.speech(context, word, new SynthesizerListener() {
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
                public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

                }

                // Called on completion with or without an error. The error is not inspected, and
                // the animation is stopped in both cases.
                @Override
                public void onCompleted(SpeechError error) {
                    voiceImage.stop();
                }

                @Override
                public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

                }
            });
        }
    }

    @Override
    public void stop() {
        // Unlike stopPlayback, this stops only the stem speech and animation and leaves the
        // feedback sounds playing.
        IflytekUtils.stop();
        if (voiceImage != null) {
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
    public void speakStemDelayed() {
        if (question == null)
            return;
        // Speaks the stem after 500 ms. The null check on speechPlayer skips speech if the players
        // were released in the meantime, while question is checked only when the delay is
        // scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speechPlayer != null) {
                    speech(question.getStem());
                }
            }
        }, 500);
    }
}
