/*
 * Runs one exam question in which the student picks a word from a list to fill the blank in a
 * sentence and then reads the completed sentence aloud for scoring by the iFlytek speech
 * evaluator. onViewCreated binds the views, builds the answer list and restores any earlier
 * choice, recording and transition state. Tapping a list item sets the choice and its choice score
 * (cs), and the record button fills the blanks with the chosen text and starts evaluation.
 * evaluatorListener then parses the result and updates the question's es, audio, evaluation path
 * and finished flag, reporting each change through answerStatusListener. The isStoped flag, set by
 * stop and cleared by resume, makes late evaluator callbacks return before they show toasts or
 * change the question.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.exam.adapter.ListenChooseWordAdapter;
import com.zendabex.student.exam.bean.MyRecognizerResult;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.TransitionView;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GrammaticalChoiceFragment extends ExamFragment {

    ViewGroup transiation;
    TransitionView transitionview;
    TextView transition_text;
    TextView tv_narration;
    TextView record_text;
    TextView changed;
    ViewGroup rl_button;
    ViewGroup wave_ll;
    WaveLineView voiceview;
    TextView sentence;
    ViewGroup start_record_ll;
    ViewGroup record_ll;
    ListView listview;
    ViewGroup content;
    ListenChooseWordAdapter adapter;
    ImageView record_play;
    /**
     * Text view of the highlighted list item, or null until an item is chosen; startEv refuses to
     * record while it is null.
     */
    TextView selected;

    Handler handler = new Handler();
    View view;
    /**
     * One-based choice that was in effect when the recording was last scored (or restored from the
     * question); item clicks compare against it to decide whether to warn that the answer changed.
     */
    int chose = 0;
    private String rightWord;
    String fileName;
    MyRecognizerResult myRecognizerResult;
    /**
     * True after stop and false after resume; evaluator callbacks check it so that results
     * arriving after the fragment is stopped do not touch the question or show toasts.
     */
    private boolean isStoped;
    SpeechEvaluator evaluator;
    /**
     * Words of the question sentence with the first blank token replaced by the correct answer,
     * built by initRightWords.
     */
    List<String> rightWords;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.fragment_grammatical_choice, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the shared player when the fragment is destroyed, so playback of the recording
        // or narration cannot outlive it.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the permission result to PermissionUtils before the default handling runs.
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        transition_text = (TextView) view. findViewById(R.id.transition_text);
        tv_narration = (TextView) view. findViewById(R.id.narration);
        sentence = (TextView) view. findViewById(R.id.sentence);
        record_text = (TextView) view. findViewById(R.id.record_text);
        rl_button = (ViewGroup) view. findViewById(R.id.rl_button);
        start_record_ll = (ViewGroup) view. findViewById(R.id.start_record_ll);
        record_ll = (ViewGroup) view. findViewById(R.id.record_ll);
        wave_ll = (ViewGroup) view. findViewById(R.id.wave_ll);
        content = (ViewGroup) view. findViewById(R.id.content);
        transiation = (ViewGroup) view. findViewById(R.id.transiation);
        transitionview = (TransitionView) view. findViewById(R.id.transitionview);
        record_play = (ImageView) view. findViewById(R.id.record_play);
        voiceview = (WaveLineView) view. findViewById(R.id.voiceview);
        changed = (TextView) view. findViewById(R.id.changed);
        listview = (ListView) view. findViewById(R.id.listview);
        // The numeric arguments are passed through to IflytekUtils unchanged and set up the
        // evaluator that every recording in this fragment uses.
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");
        // Gives each question its own recording path from user id, exam id and index within the
        // type; for user "u1", exam "e9" and index 3 the file is "u1_e9_GrammaticalChoice_3.wav"
        // under the exam PCM directory.
        fileName = Constants.getExamPcmPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_GrammaticalChoice_" + getIndexInType() + ".wav";
        changed.setText("答案有改动，建议重新录音。");
        // With no earlier type only the new type is announced; otherwise the finished type comes
        // first, on its own line.
        if (TextUtils.isEmpty(preType)) {
            transition_text.setText("开始做" + typeCn);
        } else {
            transition_text.setText("已完成" + preType + "\n开始做" + typeCn);
        }
        initRightWords();
        if (!TextUtils.isEmpty(narration)) {
            tv_narration.setVisibility(View.VISIBLE);
            tv_narration.setText(narration);
        } else {
            tv_narration.setVisibility(View.INVISIBLE);
        }
        sentence.setText(question.getQuestion());
        // The list shows each answer's toString value, in the same order as getAnswers, so list
        // position p corresponds to answer index p + 1.
        List<String> lists = new ArrayList<>();
        for(int i=0;i<question.getAnswers().size();i++){
            lists.add(question.getAnswers().get(i).toString());
        }
        adapter = new ListenChooseWordAdapter(context, lists, R.layout.item_listen_choose_word);
        listview.setAdapter(adapter);
        setListener();
        // An existing recording file means the student already recorded, so the replay button is
        // shown and the record button reads as re-record.
        if (FileUtils.exists(fileName)) {
            record_ll.setVisibility(View.VISIBLE);
            record_text.setText("重新录音");
        } else {
            record_ll.setVisibility(View.GONE);
        }


        // A finished question skips the transition screen, reports status 1 at once and leaves the
        // record button visible.
        if(question.isFinished()){

            if (answerStatusListener != null) {
                answerStatusListener.onChanged(1, question);
            }
            transiation.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            start_record_ll.setVisibility(View.VISIBLE);
        }else{
            // needTransition 1 shows the transition arc screen first; tapping it sets the value to
            // 2 so the screen is not shown again.
            if (question.getNeedTransition() == 1) {
                transiation.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                transitionview.setArc(arc);
            } else {
                transiation.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }
            // For an unfinished question the record button stays hidden until a choice is made.
            start_record_ll.setVisibility(View.INVISIBLE);
        }
        // A stored choice greater than zero is a one-based index; the highlight is posted after
        // 100 ms because the list has not created its child views yet.
        if (question.getChose() > 0) {
            start_record_ll.setVisibility(View.VISIBLE);
            handler.postDelayed(delayedRunnable, 100);
        }

        chose = question.getChose();
    }

    // Highlights the previously chosen item once the list has laid out its children
    private Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any copy of this runnable still queued, so only one retry chain is ever
            // pending.
            handler.removeCallbacks(this);
            // getChildAt returns null until the list has laid out that row; in that case the
            // runnable retries every 200 ms until the row exists.
            View childAt = listview.getChildAt(question.getChose() - 1);
            if( childAt != null){
                selected = (TextView) childAt.findViewById(R.id.text);
                selected.setTextColor(getResources().getColor(R.color.text_ffffff));
                selected.setBackgroundResource(R.mipmap.item_listen_choose_word_selected);
            } else {
                handler.postDelayed(this, 200);
            }
        }
    };

    private void initRightWords() {
        // Splits on single spaces and replaces only the first token containing an underscore; for
        // "I ___ happy" with answers [am, is] and right index 1 the result is [I, am, happy].
        String[] strings = question.getQuestion().split(" ");
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].trim();
            if (strings[i].contains("_")) {
                rightWord = question.getAnswers().get(question.getRightAnswerIndex() - 1).toString();



                strings[i] = rightWord;
                break;
            }
        }
        rightWords = Arrays.asList(strings);
    }



    private void setListener() {
        // Leaving the transition screen shows the question, marks the transition as seen, reports
        // status 0 and then plays the narration.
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
        // Tapping the wave view ends recording early; the evaluator then delivers its result to
        // evaluatorListener, so a loading dialog is shown until onResult or onError dismisses it.
        voiceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluator.stopEvaluating();
                LoadingDialog.showLoadingWithText(context, getString(R.string.loading_recognizing));
            }
        });
        // Requires audio permission, then stops any playback and synthesized speech, swaps the
        // buttons for the wave view and clears the previous recognizer result before starting
        // evaluation.
        start_record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtils.audio(context)) {
                    return;
                }
                mediaPlayer.stop();
                IflytekUtils.stop();
                rl_button.setVisibility(View.GONE);
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                wave_ll.setVisibility(View.VISIBLE);
                voiceview.setVisibility(View.VISIBLE);
                myRecognizerResult = null;
                changed.setVisibility(View.GONE);
                startEv();
            }
        });
        record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback of the saved recording, swapping the play and stop icons; the
                // end listener restores the play icon when playback finishes on its own.
                if (FileUtils.exists(fileName)) {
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
        // Choosing an item cancels any evaluation in progress and restores the idle controls
        // before moving the highlight from the previous item to this one.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                evaluator.cancel();
                voiceview.stopAnim();
                LoadingDialog.dismissLoading();
                rl_button.setVisibility(View.VISIBLE);
                wave_ll.setVisibility(View.GONE);
                voiceview.setVisibility(View.GONE);
                if (selected != null) {
                    selected.setTextColor(getResources().getColor(R.color.text_7a7988));
                    selected.setBackgroundResource(R.mipmap.item_listen_choose_word_normal);
                }
                selected = (TextView) view.findViewById(R.id.text);
                selected.setVisibility(View.VISIBLE);
                selected.setTextColor(getResources().getColor(R.color.text_ffffff));
                selected.setBackgroundResource(R.mipmap.item_listen_choose_word_selected);
                // The "answer changed" notice appears only when a recording exists and the new
                // one-based choice differs from the one it was scored with.
                if (chose != position + 1 && FileUtils.exists(fileName)) {
                    changed.setVisibility(View.VISIBLE);
                } else {
                    changed.setVisibility(View.GONE);
                }
                if (answerStatusListener != null) {
                    // The choice is stored one-based, so clicking position 2 stores 3; if 3 is the
                    // right answer index cs becomes 2.0, otherwise cs is 0.0 and es is reset to 0.
                    question.setChose(position + 1);
                    if (question.getChose() == question.getRightAnswerIndex()) {
                        question.setCs(2.0);
                    } else {
                        question.setCs(0.0);
                        question.setEs(0);
                    }
                    // Status 1 is reported for a question already marked finished and 0 otherwise,
                    // so a new choice on a scored question keeps it counted as answered.
                    if (question.isFinished()) {
                        answerStatusListener.onChanged(1, question);
                    } else {
                        answerStatusListener.onChanged(0, question);
                    }
                }
                start_record_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Scales the evaluator volume for the wave view with an offset of 20, so volume 10
            // draws as 50 and silence still draws at 20.
            voiceview.setVolume(i * 3 + 20);
        }

        @Override
        public void onBeginOfSpeech() {
            voiceview.startAnim();
        }

        @Override
        public void onEndOfSpeech() {
            // Speech has ended but the score has not arrived, so a loading dialog covers the wait.
            LoadingDialog.showLoadingWithText(context, getString(R.string.loading_recognizing));
            voiceview.stopAnim();
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            LoadingDialog.dismissLoading();
            // Only the final result is processed; earlier partial results just dismiss the loading
            // dialog.
            if (isLast) {
                changed.setVisibility(View.GONE);
                record_text.setText("重新录音");
                record_ll.setVisibility(View.VISIBLE);
                voiceview.setMoveSpeed(180.0F);
                voiceview.setVolume(0);
                voiceview.stopAnim();
                record_ll.setVisibility(View.VISIBLE);
                rl_button.setVisibility(View.VISIBLE);
                wave_ll.setVisibility(View.GONE);
                voiceview.setVisibility(View.GONE);
                String resultString = evaluatorResult.getResultString();
                Result result = resultParser.parse(resultString);
                LogUtils.e("isStoped:" + isStoped);
                // A total score below 0.05 or above 5.0 is treated as not heard: the recording is
                // still saved and attached, but es is 0, the question is unfinished and status 0
                // is reported.
                if (result.total_score < 0.05 || result.total_score > 5.0F) {
                    if (isStoped) {
                        return;
                    }
                    ToastUtils.show(context, "没听清哦，大点儿声再试试？");
                    // The evaluator writes to temp.wav, which each recording overwrites, so the
                    // audio is copied to this question's own file before it is attached.
                    FileUtils.copyFile(new File(Constants.getExamPcmPath(context) + "/temp.wav"), new File(fileName));
                    question.setEs(0);
                    question.setAudio(fileName);
                    question.setFinished(false);
                    if (answerStatusListener != null) {
                        answerStatusListener.onChanged(0, question);
                    }
                    return;
                }
                // A nonzero except_info gets a message matched to its code and the same
                // save-but-unfinished handling as an unheard recording.
                if (!result.except_info.equals("0")) {
                    if (isStoped) {
                        return;
                    }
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
                    question.setEs(0);
                    question.setAudio(fileName);
                    question.setFinished(false);
                    if (answerStatusListener != null) {
                        answerStatusListener.onChanged(0, question);
                    }
                    return;
                }
                // Records which choice this recording was scored with, so a later click on another
                // item triggers the change notice.
                chose = question.getChose();
                FileUtils.copyFile(new File(Constants.getExamPcmPath(context) + "/temp.wav"), new File(fileName));
                question.setAudio(fileName);
                // The parsed result passes through KHScoreUtils.fix before its total score is
                // read.
                KHScoreUtils.fix(context, result);
                // The five-point total is scaled to 100; 3.2 gives 64, which sets es 1 when the
                // choice is correct (cs 2.0), while 3.0 gives 60, which does not exceed 60 and
                // leaves es 0.
                int score = (int) (result.total_score * 20.0F);
                if (score > 60 && question.getCs() == 2.0) {
                    question.setEs(1);
                } else {
                    question.setEs(0);
                }
                // Saves the raw result XML under the same name stem as the recording, with an .xml
                // extension, and stores that path as the question's evaluation.
                FileUtils.stringSaveFile(resultString, Constants.getHomeworkXmlPath(context),
                        sp.getString("userId", "") + "_" + examId + "_GrammaticalChoice_" + getIndexInType() + ".xml");
                question.setEvaluation(Constants.getHomeworkXmlPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_GrammaticalChoice_" + getIndexInType() + ".xml");
                question.setFinished(true);
                if (answerStatusListener != null) {
                    answerStatusListener.onChanged(1, question);
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            voiceview.stopAnim();
            LoadingDialog.dismissLoading();
            rl_button.setVisibility(View.VISIBLE);
            wave_ll.setVisibility(View.GONE);
            voiceview.setVisibility(View.GONE);
            if (isStoped) {
                return;
            }
            question.setEvaluation("");
            question.setEs(0);
            question.setFinished(true);
            if (answerStatusListener != null) {
                answerStatusListener.onChanged(1, question);
            }
            // The error code is compared as text; the listed codes give the speak-louder hint, and
            // any other code shows its description and number.
            if ("28673".equals(speechError.getErrorCode() + "")
                    || "28676".equals(speechError.getErrorCode() + "")
                    || "10118".equals(speechError.getErrorCode() + "")) {
                ToastUtils.show(context, "没听清哦，大点儿声再试试？");
            } else {
                ToastUtils.show(context, "识别出错：" + speechError.getErrorDescription() + speechError.getErrorCode());
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Builds the sentence to evaluate from the question text and the highlighted answer, then
     * starts the evaluator with the shared listener.
     */
    private void startEv() {
        if (selected == null) {
            ToastUtils.show(context, "请先选择答案");
            return;
        }
        // Sets the evaluator's timeout and voice-activity detection parameters, and has it write
        // audio to temp.wav, which onResult later copies.
        evaluator.setParameter("speech_timeout", "5000");
        evaluator.setParameter("vad_bos", "2000");
        evaluator.setParameter("vad_eos", "2000");
        evaluator.setParameter("ise_audio_path",
                Constants.getExamPcmPath(context) + "/temp.wav");
        String text = question.getQuestion();
        // The selected text is lowercased and split on ";" so one item can fill several blanks in
        // order.
        String[] split = selected.getText().toString().toLowerCase().split(";");
        for (int i = 0; i < split.length; i++) {
            String answer = split[i];
            // Each pass replaces the first run of underscores with the next part; for "She ___ to
            // ___ school" and "Goes;the" the text becomes "She goes to the school", and the loop
            // stops early once no underscore remains.
            int start = text.indexOf("_");
            if (start == -1) {
                break;
            }
            int end = start + 1;
            // Scans forward to the first character that is not an underscore, so the whole run is
            // replaced in one step.
            for (int j = end; j < text.length(); j++) {
                if (!"_".equals(text.charAt(j) + "")) {
                    end = j;
                    break;
                }
            }
            String replace = text.substring(start, end);
            text = text.substring(0, start) + answer + text.substring(start + replace.length());
        }
        LogUtils.e("评测文本text:" + text);
        evaluator.startEvaluating(text, null, evaluatorListener);
    }


    @Override
    public void resume() {
        super.resume();
        // Clears the stopped flag so evaluator callbacks can update the question again.
        isStoped = false;
    }

    @Override
    public void speech(String text) {
        super.speech(text);
        // Plays a cached wav named by the MD5 of the text when one exists; otherwise the text is
        // synthesized, with an extra flag passed for the English narration.
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
            mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
            mediaPlayer.start();
            IflytekUtils.stop();
        } else {
            if (!text.equals(narrationEn)) {
                IflytekUtils.speech(context, text, null);
            } else {
                IflytekUtils.speech(context, text, true, null);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Set before the evaluator is cancelled so any callback that still arrives returns early
        // instead of changing the question.
        isStoped = true;
        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
        mediaPlayer.stop();
        evaluator.cancel();
        voiceview.stopAnim();
        rl_button.setVisibility(View.VISIBLE);
        wave_ll.setVisibility(View.GONE);
        voiceview.setVisibility(View.GONE);
    }

}
