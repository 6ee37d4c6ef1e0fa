/*
 * Runs one exam question in which the student reads a displayed sentence aloud and is scored by
 * the iFlytek speech evaluator. onViewCreated builds the per-question audio path, binds the views
 * and picks the transition, content or replay panel; setListener then wires the clicks. Tapping
 * the start area records into temp.wav, and evaluatorListener drives the wave animation and
 * handles the final result. A usable result is copied to the per-question file, saved as XML,
 * graded and reported through answerStatusListener. The isStoped flag, set by stop and cleared by
 * resume, keeps the callbacks from showing toasts once the question has been left.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.TransitionView;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;

//跟读句子
public class ReadSentenceFragment extends ExamFragment {


    /**
     * 评测对象，参数，回调
     */
    SpeechEvaluator evaluator;
    /**
     * Callbacks for evaluator.startEvaluating; they switch the UI between the recording wave and
     * the record button and persist the outcome only when the last result chunk arrives.
     */
    EvaluatorListener evaluatorListener = new EvaluatorListener() {
        //当获取到音量大小时
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // Adds a floor of 20 so the wave is still visible when the reported volume is 0;
            // volume 10 gives 50.
            voiceview.setVolume(20 + volume * 3);
        }

        //当开始录音时
        @Override
        public void onBeginOfSpeech() {
            voiceview.startAnim();
        }

        //当结束录音时
        @Override
        public void onEndOfSpeech() {
            // The expression evaluates to 180f; the same reset runs again in onResult.
            voiceview.setMoveSpeed(70 * 180f / 70);
            voiceview.setVolume(0);
            voiceview.stopAnim();
            LoadingDialog.showLoadingWithText(context, getString(R.string.loading_processing));
        }

        //当返回结果时
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Dismisses the dialog shown in onEndOfSpeech or by the stop taps, even for non-final
            // chunks.
            LoadingDialog.dismissLoading();
            if (isLast) {
                voiceview.setMoveSpeed(70 * 180f / 70);
                voiceview.setVolume(0);
                voiceview.stopAnim();
                rl_button.setVisibility(View.VISIBLE);//显示按钮
                voiceview.setVisibility(View.GONE);
                wave_ll.setVisibility(View.GONE);

                String xml = result.getResultString();

                // Parses the evaluator's XML into a Result whose total_score and except_info
                // decide everything below.
                Result results = resultParser.parse(xml);
                // Accepted scores lie in 0.05..5 inclusive; a result outside that range is
                // rejected before the exception code is checked, and nothing is saved.
                if (results.total_score < 0.05 || results.total_score > 5) {
                    //如果评分过底或过高，认定人声过小
                    if (isStoped) return;
                    ToastUtils.show(context, "没听清哦，大点儿声再试试？");
                    return;
                }
                // Only "0" counts as success; any other code shows a toast, leaves the question
                // unchanged and returns before any file is written.
                if (!results.except_info.equals("0")) {
                    //出现错误信息，如超时，太长、噪音太大等等
                    if (isStoped) return;
                    switch (results.except_info) {
                        case "28673":
                        case "28676":
                            ToastUtils.show(context, "没听清哦，大点儿声再试试？");
                            break;
                        case "28690":
                            ToastUtils.show(context, context.getString(R.string.record_error));
                            break;
                        case "28680":
                            ToastUtils.show(context, context.getString(R.string.record_noise_oversize));
                            break;
                        default:
                            ToastUtils.show(context, context.getString(R.string.record_error));
                            break;
                    }
                    return;
                }
                //功能：美化
                KHScoreUtils.fix(context, results);
                //功能：文字显示改成重新录音
                record_text.setText("重新录音");
                //功能：用temp.wav文件复制为当次录音命名的文件名
                FileUtils.copyFile(new File(Constants.getExamPcmPath(context) + "/temp.wav"), new File(fileName));
                //功能：保存当次评测结果


                FileUtils.stringSaveFile(xml, Constants.getExamXmlPath(context), sp.getString("userId", "") + "_" + examId + "_ReadSentence_" + getIndexInType() + ".xml");
                // The evaluation path repeats the directory and name used by stringSaveFile just
                // above, so the two must be changed together.
                question.setFinished(true);
                question.setEvaluation(Constants.getExamXmlPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_ReadSentence_" + getIndexInType() + ".xml");
                question.setAudio(fileName);
                // Maps the 0..5 score onto 0..100 with truncation: 4.2 gives 84 (es 2), 3.1 gives
                // 62 (es 1), and 3.99 gives 79.8, truncated to 79, so es 1 rather than 2.
                int score = (int) (results.total_score * 20);

                if (score >= 80) {
                    question.setEs(2);
                } else if (score >= 60) {
                    question.setEs(1);
                } else {
                    question.setEs(0);
                }
                // Shows the replay control, which works because fileName now exists.
                record_ll.setVisibility(View.VISIBLE);
                // Code 1 reports the question as answered; the transition click reports code 0.
                if (answerStatusListener != null) {
                    answerStatusListener.onChanged(1, question);
                }
            }

        }

        //当错误时
        @Override
        public void onError(SpeechError speechError) {
            // Restores the idle state just as a final result does, but saves nothing and leaves
            // the question's previous answer intact.
            LoadingDialog.dismissLoading();
            voiceview.stopAnim();
            rl_button.setVisibility(View.VISIBLE);
            wave_ll.setVisibility(View.GONE);
            voiceview.setVisibility(View.GONE);
            // Cancelling the evaluator in stop can end in onError; this check keeps that from
            // showing a toast.
            if (isStoped) return;
            if ("28673".equals(speechError.getErrorCode()) || "28676".equals(speechError.getErrorCode()) || "28676".equals(speechError.getErrorCode())) {
                ToastUtils.show(context, "没听清哦，大点儿声再试试？");
            } else {
                ToastUtils.show(context, "识别出错：" + speechError.getErrorDescription() + speechError.getErrorCode());
            }
        }

        //当预留事件回调时
        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };
    /**
     * 录音结果文件路径
     */
    String fileName;
    /**
     * 控件
     */
    // 过渡界面
    TransitionView transitionview;
    // 过度界面的文字说明
    TextView transition_text;
    // 旁白的文字说明
    TextView tv_narration;
    // 句子
    TextView sentence;
    // 播放录音的图标
    ImageView record_play;
    // 录音字样
    ViewGroup record_ll;
    // 录音字样文字
    TextView record_text;
    // 正在录音布局
    ViewGroup wave_ll;
    // 录音波 view
    WaveLineView voiceview;
    // 录音和重新录音按钮
    ViewGroup rl_button;
    // 开始录音的 布局
    ViewGroup start_record_ll;
    // 过度布局
    ViewGroup transiation;
    // 句子内容布局
    ViewGroup content;

    /**
     * 父控件
     */
    View view;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent; AutoUtils.auto then rescales the layout's sizes for the
        // screen.
        view = View.inflate(context, R.layout.fragment_read_sentence, null);
        AutoUtils.auto(view);

        //返回
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the player this fragment uses for replay, so it must not be used after
        // destruction.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes indexInType rather than requestCode to the permission helper.
        PermissionUtils.onRequestPermissionsResult(context, indexInType, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * 实例化语音评测对象
         * */
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");

        // Built from userId, examId and the index within the type, so each question keeps its own
        // recording and one re-recording overwrites the last; the XML name uses the same pattern.
        fileName = Constants.getExamPcmPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_ReadSentence_" + getIndexInType() + ".wav";

        //控件实例化
        transition_text = view.findViewById(R.id.transition_text);
        tv_narration = view.findViewById(R.id.narration);
        sentence = view.findViewById(R.id.sentence);
        record_play = view.findViewById(R.id.record_play);
        rl_button = view.findViewById(R.id.rl_button);
        transiation = view.findViewById(R.id.transiation);
        content = view.findViewById(R.id.content);
        transitionview = view.findViewById(R.id.transitionview);
        start_record_ll = view.findViewById(R.id.start_record_ll);
        record_ll = view.findViewById(R.id.record_ll);
        wave_ll = view.findViewById(R.id.wave_ll);
        voiceview = view.findViewById(R.id.voiceview);
        record_text = view.findViewById(R.id.record_text);
        //填充数据
        sentence.setText(question.getQuestion());

        //旁白
        if (!TextUtils.isEmpty(narration)) {
            // Shown only when narration has text; INVISIBLE in the other branch keeps its space in
            // the layout.
            tv_narration.setText(String.valueOf(narration));
            tv_narration.setVisibility(View.VISIBLE);
        } else {
            tv_narration.setVisibility(View.INVISIBLE);

        }
        //显示过渡文字后展示
        if (TextUtils.isEmpty(preType)) {//第一大块  第一题前面的过度语
            // An empty preType marks the first question block, so there is no finished section to
            // mention.
            transition_text.setText("开始做" + typeCn);
        } else {
            transition_text.setText("已完成" + preType + "\n开始做" + typeCn);

        }
        //判断之前是否录音完成了；
        if (question.isFinished()) {
            // A finished question is restored to its replay state only if its recording is still
            // on disk; it is reported as answered again without a new evaluation.
            if (FileUtils.exists(fileName)) {
                //播放界面初始化
                record_text.setText("重新录音");
                answerStatusListener.onChanged(1, question);
                transiation.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                record_ll.setVisibility(View.VISIBLE);
            }
        } else {
            //判断是否显示过度文字
            if (question.getNeedTransition() == 1) {
                transiation.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                transitionview.setArc(arc);
            } else {
                transiation.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }
        }

        setListener();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // Leaving the transition reveals the sentence, records that the transition was seen, and
        // starts the narration.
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
        // Ends recording early; the result still arrives through evaluatorListener, which
        // dismisses this dialog.
        wave_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //录音停止
                //内容：显示等待转圈界面
                evaluator.stopEvaluating();
                LoadingDialog.showLoadingWithText(context, getString(R.string.loading_processing));
            }
        });
        // Starts a new attempt; it is also the re-record action after a successful result.
        start_record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without recording when the audio permission is missing.
                if (!PermissionUtils.audio(context)) return;
                //先停止一切音频；
                IflytekUtils.stop();
                // Stops narration and any replay first, so neither plays while the microphone
                // records.
                mediaPlayer.stop();
                //开始显示录音
                rl_button.setVisibility(View.GONE);
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                // The wave panel replaces the record button; onResult, onError and stop restore
                // it.
                wave_ll.setVisibility(View.VISIBLE);//显示语音控制动画
                voiceview.setVisibility(View.VISIBLE);
                /**
                 * 录音超时时长，单位 ms
                 * */
                evaluator.setParameter("speech_timeout", "10000");
                /**
                 * 开始录音前的静音时长，单位 ms
                 * */
                evaluator.setParameter("vad_bos", "2000");
                /**
                 * 说话后的静音时长，单位 ms
                 * */
                evaluator.setParameter("vad_eos", "2000");
                /**
                 * 设置录音时的音频保存路径
                 * */
                evaluator.setParameter("ise_audio_path", Constants.getExamPcmPath(context) + "/temp.wav");
                // The question text is the reference the speech is scored against; audio goes to
                // temp.wav and is copied to fileName only after a valid result, so a rejected
                // attempt keeps the previous recording.
                evaluator.startEvaluating(question.getQuestion(), null, evaluatorListener);
            }
        });
        // Same early stop as the wave panel, so a tap on the wave view itself also ends recording.
        voiceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //录音停止
                //内容：显示等待转圈界面
                evaluator.stopEvaluating();
                LoadingDialog.showLoadingWithText(context, getString(R.string.loading_processing));
            }
        });
        record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a valid attempt has created the recording.
                if (!FileUtils.exists(fileName)) return;
                // Cancels any evaluation still running before the recording is played back.
                evaluator.cancel();

                //点击播放，播放完后，修改图标
                if (mediaPlayer.isPlaying()) {
                    // Toggle behaviour: a second tap pauses playback and restores the play icon.
                    mediaPlayer.pause();
                    MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                } else {
                    /**
                     * 播放录音
                     * */
                    mediaPlayer.prepare(fileName);

                    // Prepares fileName on each play tap, so playback restarts from the beginning.
                    mediaPlayer.start();
                    // Resets the icon when playback ends on its own, matching the pause branch.
                    mediaPlayer.setOnPlayerEndListener(new MyExoPlayer.OnPlayerEndListener() {
                        @Override
                        public void onEnd() {
                            MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                        }
                    });
                    MyBitmapUtils.display(record_play, R.mipmap.exam_stop_record);
                }
            }
        });
    }

    @Override
    public void resume() {
        super.resume();
        // Clears the flag so evaluator feedback toasts show again on this question.
        isStoped = false;
    }

    @Override
    public void speechNarration() {
        super.speechNarration();
        //朗读旁白
        IflytekUtils.speech(context, narrationEn, true, null);
    }

    /**
     * Read by evaluatorListener; while true, rejection and error toasts are skipped.
     */
    boolean isStoped;

    @Override
    public void stop() {
        super.stop();
        IflytekUtils.stop();
        // Set before the evaluator is cancelled below, so callbacks triggered by that cancel
        // already see it.
        isStoped = true;
        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
        mediaPlayer.stop();
        /**
         * 取消评测
         * */
        evaluator.cancel();
        /**
         * 恢复录音按钮的状态，停掉波形动图
         * */
        voiceview.stopAnim();
        // Puts the UI back in the idle recording state, since cancelling an evaluation may not
        // deliver a result that would do so.
        rl_button.setVisibility(View.VISIBLE);
        wave_ll.setVisibility(View.GONE);
        voiceview.setVisibility(View.GONE);
    }
}
