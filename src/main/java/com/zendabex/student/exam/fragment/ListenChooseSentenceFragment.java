/*
 * Runs one listen-and-answer exam item: the prompt is played from a cached audio file or
 * synthesized, the student speaks one of the listed sentences, and the speech recognizer's words
 * decide which option was chosen. `onViewCreated` builds the option list and restores any earlier
 * answer. The recording button starts the recognizer, and the final recognizer callback compares
 * the words with the correct sentence and then with each other option. Only a correct match starts
 * `startEv`, which feeds the saved recording to the evaluator against the correct sentence and
 * stores the scores and result XML path on `question`. `stop` and `resume` toggle `isStoped`, so
 * callbacks that arrive after a stop leave the question alone.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.exam.adapter.ListenChooseWordAdapter;
import com.zendabex.student.exam.bean.MyRecognizerResult;
import com.zendabex.student.exam.bean.XmlSentence;
import com.zendabex.student.exam.bean.XmlWordContent;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.ui.TransitionView;
import com.zendabex.student.ui.VoiceImage3;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.FucUtil;
import com.zendabex.student.utils.GsonUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ListenChooseSentenceFragment extends ExamFragment {

    TextView tv_narration;
    VoiceImage3 voice;
    ListView listview;
    ViewGroup rl_button;
    ViewGroup start_record_ll;
    TextView record_text;
    ViewGroup record_ll;
    ViewGroup wave_ll;
    WaveLineView voiceview;
    ImageView record_play;
    ViewGroup content;
    ViewGroup transiation;
    TransitionView transitionview;
    TextView transition_text;
    ListenChooseWordAdapter adapter;
    SpeechEvaluator evaluator;
    SpeechRecognizer recognizer;
    String fileName;
    MyRecognizerResult myRecognizerResult;
    String rightSentence;
    List<String> rightWords;
    boolean isStoped;
    TextView selected;
    /**
     * Main-thread handler for the delayed highlight retries and the 100 ms pause before the
     * question is spoken after the narration.
     */
    Handler handler = new Handler();
    /**
     * Counts recognizer results that matched no option. The third miss closes the question with no
     * choice.
     */
    int errorCount = 0;
    /**
     * Highlights the saved choice when a finished question is reopened. `getChose()` is 1-based,
     * so choice 2 maps to child index 1. Until the list has laid out that child, `getChildAt`
     * returns null and the task reposts itself every 200 ms.
     */
    private Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            final View childView = listview.getChildAt(question.getChose() - 1);
            if (childView != null) {
                selected = (TextView) childView.findViewById(R.id.text);
                selected.setTextColor(getResources().getColor(R.color.text_ffffff));
                selected.setBackgroundResource(R.mipmap.item_listen_choose_word_selected);
            } else {
                handler.postDelayed(this, 200);
            }
        }
    };

    private void findView(View view) {
        transition_text = (TextView) view.findViewById(R.id.transition_text);
        tv_narration = (TextView) view.findViewById(R.id.narration);
        voice = (VoiceImage3) view.findViewById(R.id.voice);
        content = (ViewGroup) view.findViewById(R.id.content);
        transiation = (ViewGroup) view.findViewById(R.id.transiation);
        transitionview = (TransitionView) view.findViewById(R.id.transitionview);
        listview = (ListView) view.findViewById(R.id.listview);
        rl_button = (ViewGroup) view.findViewById(R.id.rl_button);
        start_record_ll = (ViewGroup) view.findViewById(R.id.start_record_ll);
        record_text = (TextView) view.findViewById(R.id.record_text);
        record_ll = (ViewGroup) view.findViewById(R.id.record_ll);
        wave_ll = (ViewGroup) view.findViewById(R.id.wave_ll);
        record_play = (ImageView) view.findViewById(R.id.record_play);
        voiceview = (WaveLineView) view.findViewById(R.id.voiceview);
        // With no previous section type the banner only announces the current type; otherwise it
        // names the finished section on one line and the new one on the next.
        if (TextUtils.isEmpty(preType)) {
            transition_text.setText("开始做" + typeCn);
        } else {
            transition_text.setText("已完成" + preType + "\n" + "开始做" + typeCn);
        }
    }

    private void setListener() {
        transitionview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the transition screen sets `needTransition` to 2, and `onViewCreated`
                // shows the transition only when the value is 1. A re-created fragment therefore
                // goes straight to the content, and the narration starts right after.
                transiation.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                question.setNeedTransition(2);
                answerStatusListener.onChanged(0, question);

                speechNarration();
            }
        });
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaying the question first cancels any running evaluation and hides the
                // waveform, so the prompt audio never overlaps a recording.
                evaluator.cancel();
                voiceview.stopAnim();
                voice.stop();
                rl_button.setVisibility(View.VISIBLE);
                wave_ll.setVisibility(View.GONE);
                voiceview.setVisibility(View.GONE);
                speech(question.getQuestion());
            }
        });
        voiceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the waveform ends capture early. The recognizer still delivers its
                // results to `recognizerListener.onResult`.
                recognizer.stopListening();
            }
        });
        start_record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without audio permission nothing starts. The grant is handled in
                // `onRequestPermissionsResult`, and the student must tap again.
                if (!PermissionUtils.audio(context)) {
                    return;
                }
                mediaPlayer.stop();
                rl_button.setVisibility(View.GONE);
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                wave_ll.setVisibility(View.VISIBLE);
                voiceview.setVisibility(View.VISIBLE);
                // The recognizer writes the raw take to a temp wav. It is copied to `fileName`
                // only when the final result arrives, so an aborted take keeps the previous
                // recording.
                recognizer.setParameter("asr_audio_path", Constants.getPcmPath(context) + "/recognizer_temp.wav");
                // Cleared so `onResult` starts a fresh accumulation instead of appending to the
                // previous attempt's words.
                myRecognizerResult = null;
                voice.stop();
                recognizer.startListening(recognizerListener);
            }
        });
        record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback of the student's own take needs the saved recording, which exists only
                // after at least one complete recognition or from an earlier session.
                if (!FileUtils.exists(fileName)) {
                    return;
                }
                stop();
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
                            voice.stop();
                        }
                    });
                    MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                    voice.start();

                }

            }
        });
    }

    /**
     * Matches a word that is exactly one non-alphanumeric character, such as "," or "?", so stray
     * punctuation tokens can be dropped from the recognizer output.
     */
    Pattern pattern = Pattern.compile("^[^a-zA-Z0-9]$");
    RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Scales the engine volume onto the waveform height. For example, a volume of 10 draws
            // as 10 * 3 + 20 = 50, and silence still draws at 20.
            voiceview.setVolume(i * 3 + 20);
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
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            LogUtils.e("识别返回:" + recognizerResult.getResultString());
            if (myRecognizerResult == null) {
                myRecognizerResult = GsonUtils.fromJson(recognizerResult.getResultString(), MyRecognizerResult.class);
            } else {
                MyRecognizerResult temp = GsonUtils.fromJson(recognizerResult.getResultString(), MyRecognizerResult.class);
                myRecognizerResult.getWs().addAll(temp.getWs());
            }

            if (isLast) {
                // The final result makes the temp take the saved answer recording, referenced by
                // `question.setAudio`.
                FileUtils.copyFile(new File(Constants.getPcmPath(context) + "/recognizer_temp.wav"), new File(fileName));
                record_text.setText("重新录音");
                record_ll.setVisibility(View.VISIBLE);
                question.setAudio(fileName);

                voiceview.setMoveSpeed(180.0F);
                voiceview.setVolume(0);
                voiceview.stopAnim();
                rl_button.setVisibility(View.VISIBLE);
                wave_ll.setVisibility(View.GONE);
                voiceview.setVisibility(View.GONE);
                // Un-highlights the previous choice before the new result picks one.
                if (selected != null) {
                    selected.setTextColor(getResources().getColor(R.color.text_7a7988));
                    selected.setBackgroundResource(R.mipmap.item_listen_choose_sentence_normal);
                }

                // drop punctuation-only and empty words, then empty segments
                for (Iterator<MyRecognizerResult.WS> it = myRecognizerResult.getWs().iterator(); it.hasNext(); ) {
                    MyRecognizerResult.WS ws = it.next();
                    List<MyRecognizerResult.CW> cws = ws.getCw();
                    for (Iterator<MyRecognizerResult.CW> it2 = cws.iterator(); it2.hasNext(); ) {
                        MyRecognizerResult.CW cw = it2.next();
                        if (pattern.matcher(cw.getW()).matches() || TextUtils.isEmpty(cw.getW())) {
                            it2.remove();
                        }
                    }
                    if (ws.getCw().size() == 0) {
                        it.remove();
                    }
                }

                for (Iterator<MyRecognizerResult.WS> it = myRecognizerResult.getWs().iterator(); it.hasNext(); ) {
                    MyRecognizerResult.WS ws = it.next();
                    List<MyRecognizerResult.CW> cws = ws.getCw();
                    for (MyRecognizerResult.CW cw : cws) {
                    }
                }

                LogUtils.e("rightWords size" + rightWords.size());
                // Correct means the same number of segments as words in the correct sentence, and
                // every candidate in segment i equals word i after lowercasing and stripping
                // everything except a-z and 0-9. For example, "Yes, it is." gives yes/it/is, and
                // the spoken segments Yes/it/is pass.
                boolean right = myRecognizerResult.getWs().size() == rightWords.size();
                for (int i = 0; i < myRecognizerResult.getWs().size(); i++) {
                    List<MyRecognizerResult.CW> cws = myRecognizerResult.getWs().get(i).getCw();
                    for (int k = 0; k < cws.size(); k++) {
                        MyRecognizerResult.CW cw = cws.get(k);
                        LogUtils.e("跟正确答案比较:" + rightWords.get(i).toLowerCase().replaceAll("[^a-z0-9]", "") + "   " + cw.getW().toLowerCase().replaceAll("[^a-z0-9]", ""));
                        if (!rightWords.get(i).toLowerCase().replaceAll("[^a-z0-9]", "").equals(cw.getW().toLowerCase().replaceAll("[^a-z0-9]", ""))) {
                            right = false;
                            break;
                        }
                    }
                    if (!right) {
                        break;
                    }
                }
                if (right) {
                    LogUtils.e("选择了正确答案!");
                    // The correct answer index is 1-based, hence the -1 for the list child.
                    // Choice, `cs` = 2 and finished are recorded only when that row is on screen,
                    // but evaluation starts either way.
                    View view = listview.getChildAt(question.getRightAnswerIndex() - 1);
                    if (view != null) {
                        selected = (TextView) view.findViewById(R.id.text);
                        selected.setTextColor(getResources().getColor(R.color.text_ffffff));
                        selected.setBackgroundResource(R.mipmap.item_listen_choose_word_selected);
                        question.setChose(question.getRightAnswerIndex());
                        question.setCs(2f);
                        question.setFinished(true);
                        answerStatusListener.onChanged(1, question);
                    }
                    startEv();
                } else {
                    // A wrong or unrecognised answer clears the evaluation score, the
                    // correct-choice score and the evaluation path before the other options are
                    // searched.
                    question.setEs(0);
                    question.setCs(0f);
                    question.setEvaluation("");
                    int rightpos = -1;
                    // Searches the wrong options for the spoken sentence using the same
                    // count-and-normalise comparison. The correct sentence is skipped because it
                    // already failed. The first match's 0-based index goes to `rightpos`.
                    for (int i = 0; i < question.getAnswers().size(); i++) {
                        String s = question.getAnswers().get(i).toString();
                        if (s.equals(rightSentence)) {
                            continue;
                        }
                        List<String> answerSentence = Arrays.asList(s.split(" "));
                        LogUtils.e("answerWords.size:" + answerSentence.size() + "        getWs.size:" + myRecognizerResult.getWs().size());
                        if (answerSentence.size() == myRecognizerResult.getWs().size()) {
                            boolean isright = true;
                            for (int k = 0; k < myRecognizerResult.getWs().size(); k++) {
                                MyRecognizerResult.WS ws = myRecognizerResult.getWs().get(k);
                                for (int j = 0; j < ws.getCw().size(); j++) {
                                    if (!answerSentence.get(k).toLowerCase().replaceAll("[^a-z0-9]", "").equals(ws.getCw().get(j).getW().toLowerCase().replaceAll("[^a-z0-9]", ""))) {
                                        isright = false;
                                        break;
                                    }
                                }
                                if (!isright) {
                                    break;
                                }
                            }
                            if (isright) {
                                rightpos = i;
                                break;
                            }
                        }
                    }
                    if (rightpos != -1) {
                        View view = listview.getChildAt(rightpos);
                        if (view != null) {
                            selected = (TextView) view.findViewById(R.id.text);
                            selected.setTextColor(getResources().getColor(R.color.text_ffffff));
                            selected.setBackgroundResource(R.mipmap.item_listen_choose_word_selected);
                            question.setFinished(true);
                            if (answerStatusListener != null) {
                                // The list position is 0-based, and the stored choice is 1-based.
                                question.setChose(rightpos + 1);
                                question.setCs(0f);
                                question.setEs(0);
                                question.setEvaluation("");
                                answerStatusListener.onChanged(1, question);
                            }
                        }
                    } else {
                        // Nothing matched any option. The first two misses keep the question open
                        // with a retry hint and status 0; the third records no choice but marks
                        // the question finished with status 1.
                        errorCount++;
                        question.setEs(0);
                        question.setCs(0f);
                        question.setEvaluation("");
                        question.setFinished(false);
                        if (errorCount >= 3) {
                            question.setChose(0);
                            question.setFinished(true);
                            answerStatusListener.onChanged(1, question);
                        } else {
                            ToastUtils.show(context, "这个答案不在选项中哦，发音再清晰一些，重新试试看吧。");
                            question.setChose(0);
                            question.setFinished(false);
                            answerStatusListener.onChanged(0, question);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // The recording controls are reset even when stopped. The toast and error upload are
            // skipped after `stop()`, since `stop()` itself cancels the recognizer.
            voiceview.stopAnim();
            rl_button.setVisibility(View.VISIBLE);
            wave_ll.setVisibility(View.GONE);
            voiceview.setVisibility(View.GONE);
            if (isStoped) {
                return;
            }
            IflytekUtils.uploadError(context, "听音选择答句","", speechError);
            // These error codes get the ask-to-speak-louder hint; any other error shows its
            // description and code.
            if ("28673".equals("" + speechError.getErrorCode()) ||    //没听清
                    "28676".equals("" + speechError.getErrorCode()) ||
                    "10118".equals("" + speechError.getErrorCode())) {
                ToastUtils.show(context, "没听清哦，大点儿声再试试？");
            } else {
                ToastUtils.show(context, "识别出错：" + speechError.getErrorDescription() + speechError.getErrorCode());
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            voiceview.setVolume(i * 3 + 20);
        }

        @Override
        public void onBeginOfSpeech() {
            voiceview.startAnim();
        }

        @Override
        public void onEndOfSpeech() {
            voiceview.stopAnim();
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            // The loading dialog from `startEv` is dismissed on any callback, but only the last
            // one carries the complete result XML.
            LoadingDialog.dismissLoading();
            if (!isLast) {
                return;
            }

            voiceview.setMoveSpeed(180.0F);
            voiceview.setVolume(0);
            voiceview.stopAnim();
            rl_button.setVisibility(View.VISIBLE);
            wave_ll.setVisibility(View.GONE);
            voiceview.setVisibility(View.GONE);

            String result = evaluatorResult.getResultString();
            Result resultBean = resultParser.parse(result);

            float v = resultBean.total_score;
            // `total_score` is on a 0–5 scale. Results below 0.05 or above 5 are ignored and leave
            // the question as the recognizer set it.
            if (v < 0.05 || v > 5) {
                return;
            }

            if (!resultBean.except_info.equals("0")) {
                if (isStoped) {
                    return;
                }
                question.setEvaluation("");
                question.setEs(0);
                switch (resultBean.except_info) {
                    case "28690":
                        break;
                    case "28676":
                        break;
                    case "28673":
                        break;
                    case "28680":
                        break;
                }
                return;
            }

            LogUtils.e("语音评测成功了");
            KHScoreUtils.KHScoreBean khScoreBean = KHScoreUtils.fix(context, resultBean);

            // Scores are stored on a 0–100 scale (total × 20). `es` becomes 1 only when the
            // sentence reaches 60 (3.0 × 20) and the choice was the correct one (`cs` = 2). For
            // example, 3.2 gives 64, so `es` is 1.
            if ((int) (resultBean.total_score * 20) >= 60 && question.getCs() == 2f) {
                question.setEs(1);
            } else {
                question.setEs(0);
            }
            try {
                // Builds one `XmlSentence` with a list of words per parsed sentence. The tokens
                // "sil", "silv" and "fil" are left out of the word lists. Any exception here only
                // skips saving the breakdown; the XML file and finish flag below are still
                // written.
                ArrayList<XmlSentence> sentences = new ArrayList<>();
                XmlSentence xmlSentence = new XmlSentence();
                xmlSentence.setScore((int) (resultBean.total_score * 20));
                xmlSentence.setiFlyScore(khScoreBean.getiFlyScore());
                xmlSentence.setOptType(khScoreBean.getOptType());
                xmlSentence.setContent(resultBean.content);
                ArrayList<ArrayList<XmlWordContent>> wordContentListList = new ArrayList<>();
                for (int i = 0; i < resultBean.sentences.size(); i++) {
                    ArrayList<XmlWordContent> contents = new ArrayList<>();
                    Sentence sentence = resultBean.sentences.get(i);
                    for (int j = 0; j < sentence.words.size(); j++) {
                        XmlWordContent content = new XmlWordContent();
                        String con = sentence.words.get(j).content.toLowerCase();
                        if (!con.equals("sil") && !con.equals("silv") && !con.equals("fil")) {
                            content.setContent(con);
                            content.setScore((int) (sentence.words.get(j).total_score * 20));
                            contents.add(content);
                        }
                    }
                    wordContentListList.add(contents);
                }
                xmlSentence.setSentences(wordContentListList);
                sentences.add(xmlSentence);
                question.setSentences(sentences);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The raw result XML is saved per user, exam and item index, and its full path is
            // stored as the evaluation reference.
            FileUtils.stringSaveFile(result, Constants.getExamXmlPath(context), sp.getString("userId", "") + "_" + examId + "_GrammaticalChoice_" + getIndexInType() + ".xml");
            question.setFinished(true);
            question.setEvaluation(Constants.getExamXmlPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_GrammaticalChoice_" + getIndexInType() + ".xml");
            // Status 1 is reported only when a choice was recorded. If the correct row was off
            // screen in `onResult`, `getChose()` may still be 0.
            if (answerStatusListener != null && question.getChose() > 0) {
                answerStatusListener.onChanged(1, question);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }

        @Override
        public void onError(SpeechError speechError) {
            // An evaluation failure resets the controls and, unless stopped, clears the evaluation
            // path and score while keeping the chosen answer.
            LoadingDialog.dismissLoading();
            voiceview.stopAnim();
            rl_button.setVisibility(View.VISIBLE);
            wave_ll.setVisibility(View.GONE);
            voiceview.setVisibility(View.GONE);
            if (isStoped) {
                return;
            }
            question.setEvaluation("");
            question.setEs(0);
        }
    };

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        findView(rootView);
        if (!TextUtils.isEmpty(narration)) {
            tv_narration.setVisibility(View.VISIBLE);
            tv_narration.setText(narration);
        } else {
            tv_narration.setVisibility(View.INVISIBLE);
        }

        // Each answer object is shown through its `toString()`. The same strings are later split
        // on spaces for matching, so displayed text and matched text agree.
        ArrayList<String> sentences = new ArrayList<>();
        for (int i = 0; i < question.getAnswers().size(); i++){
            sentences.add(question.getAnswers().get(i).toString());
        }
        adapter = new ListenChooseWordAdapter(context, sentences, R.layout.item_listen_choose_sentence);
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(40));
        listview.setAdapter(adapter);

        // A finished question shows its content directly and re-highlights a saved choice after
        // 100 ms, giving the list time to create its rows.
        if (question.isFinished()) {
            if (question.getChose() > 0) {
                handler.postDelayed(delayedRunnable, 100);
            }
            answerStatusListener.onChanged(1, question);
            transiation.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        } else if (question.getNeedTransition() == 1) {
            transiation.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            transitionview.setArc(arc);
        } else {
            transiation.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }

        // The evaluator and recognizer must exist before `setListener`, whose handlers call them.
        // `setListener` therefore runs last.
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");
        recognizer = IflytekUtils.getSpeechRecognizer(context);
        // Recording path unique per user, exam and item index, so `record_ll` can offer playback
        // of a take from an earlier session.
        fileName = Constants.getExamPcmPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_ListenChooseSentence_" + getIndexInType() + ".wav";
        // `getRightAnswerIndex()` is 1-based here as well. The correct sentence is split on single
        // spaces, so punctuation stays attached to words until the comparison strips it.
        rightSentence = question.getAnswers().get(question.getRightAnswerIndex() - 1).toString();
        if (FileUtils.exists(fileName)) {
            record_ll.setVisibility(View.VISIBLE);
            record_text.setText("重新录音");
        } else {
            record_ll.setVisibility(View.GONE);
        }
        rightWords = Arrays.asList(rightSentence.split(" "));
        for (int i = 0; i < rightWords.size(); i++) {
            LogUtils.e("rightWord:" + rightWords.get(i));
        }
        setListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    String speechText = "";
    @Override
    public void speech(String text) {
        speechText = text;
        LogUtils.e("text:" + text);
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav")) {
            mediaPlayer.prepare(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
            mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                @Override
                public void onEnd() {
                    voice.stop();
                    // When the narration ends, the question text follows after 100 ms. The
                    // synthesizer path does the same in `onCompleted`.
                    if (speechText.equals(narrationEn)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                speechQuestion();
                            }
                        }, 100);
                    }
                }
            });
            if (!text.equals(narrationEn)) {
                voice.start();
            }
            mediaPlayer.start();
            // Halts any synthesizer speech so it cannot play over the cached file.
            IflytekUtils.stop();
        } else {
            if (!text.equals(narrationEn)) {
                IflytekUtils.speech(context, text, synthesizerListener);
            } else {
                // The English narration uses the synthesizer overload with the extra `true` flag;
                // other text uses the default call.
                IflytekUtils.speech(context, text, true, synthesizerListener);
            }
        }
    }

    SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // `speechText` holds the text of the latest `speech` call, so the listener can tell
            // the narration from the question.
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
            voice.stop();
            if (speechText.equals(narrationEn)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speechQuestion();
                    }
                }, 100);
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    @Override
    public void resume() {
        super.resume();
        // Re-enables error handling in the recognizer and evaluator callbacks after a `stop()`.
        isStoped = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(context, R.layout.fragment_listen_choose_sentence, null);
        AutoUtils.auto(root);
        return root;
    }

    @Override
    public void stop() {
        super.stop();
        // Set before cancelling, so error callbacks triggered by the cancel return early instead
        // of showing toasts or clearing the question's evaluation.
        isStoped = true;
        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
        mediaPlayer.stop();
        recognizer.cancel();
        evaluator.cancel();
        voiceview.stopAnim();
        voice.stop();
        rl_button.setVisibility(View.VISIBLE);
        wave_ll.setVisibility(View.GONE);
        voiceview.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mediaPlayer.stop();
        // The player is released here, so no playback or recording control may run after detach.
        mediaPlayer.release();
    }

    /**
     * Pronunciation scoring of the saved recording against the correct sentence. Only the
     * correct-answer path in `onResult` calls it, after the recording has been copied to
     * `fileName`.
     */
    private void startEv() {
        LoadingDialog.showLoadingWithText(context, getString(R.string.loading_recognizing));
        evaluator.setParameter("speech_timeout", "5000");
        evaluator.setParameter("vad_bos", "2000");
        evaluator.setParameter("vad_eos", "2000");
        // With audio source -1 the evaluator does not record from the microphone. The saved file
        // is written in below and then closed with `stopEvaluating`.
        evaluator.setParameter("audio_source", "-1");

        int ret = evaluator.startEvaluating(rightSentence, null, evaluatorListener);
        // A nonzero return means evaluation did not start. The code is shown to the student, and
        // no audio is written.
        if (ret != 0) {
            ToastUtils.show(context, "识别失败，错误码:" + ret);
        } else {
            byte[] audioData = FucUtil.readAudioFile(context, fileName);
            if (null != audioData) {
                try {
                    Thread trd = new Thread();
                    // A 100 ms pause on the calling thread before the whole file is written in one
                    // block.
                    trd.sleep(100);
                } catch (InterruptedException e) {
                    LoadingDialog.dismissLoading();
                }
                evaluator.writeAudio(audioData, 0, audioData.length);
                evaluator.stopEvaluating();
            }
        }
    }
}
