/*
 * Lets a student read a filled-in cloze passage aloud and scores that reading with a speech
 * evaluator. resume() rebuilds the passage from the question's answers. It keeps the chosen-answer
 * text in sentence so a later visit can tell whether the answers changed since the last accepted
 * recording. Tapping start_record_ll evaluates question_content's text and records to a shared
 * temp.wav. evaluatorListener then resets the controls and, only on a clean result, copies the
 * audio to the per-question fileName, saves the XML, scores the question and notifies
 * answerStatusListener. record_ll plays the saved file back, and stop() cancels playback and
 * evaluation and resets the controls.
 */
package com.zendabex.student.exam.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.ClozeTextView;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.MyExoPlayer;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.List;

public class ClozeReadFragment extends ExamFragment {
    TextView tv_narration;//指导
    TextView sentence;//句子
    ImageView record_play;//回放录音按钮图标
    ViewGroup rl_button,//录音按钮布局
            start_record_ll,//用于点击后开始评测
            record_ll,//回放录音布局
            wave_ll;//录音布局
    WaveLineView voiceview;//波浪
    TextView record_text;//回放录音按钮名称
    ClozeTextView question_content;// 完形填空内容
    List<Exam.Question> questions;//完形填空问题
    TextView changed;//答案更改提示
    /**
     * Stays empty until the first accepted evaluation; resume() compares it with sentence's text
     * to decide whether to show the changed notice.
     */
    String currentContent = "";//记录当前的答案状态，如果答案改变，录音便无效，必须重新录音（上一次的录音作废）
    SpeechEvaluator evaluator;//语音评测
    String fileName;//录音文件名

    /**
     * When true, onError and onResult still reset the controls but skip their toasts.
     */
    boolean isStoped;//记录是否主动暂停

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, then AutoUtils.auto scales the whole view tree.
        View view = View.inflate(context, R.layout.fragment_cloze_read, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // The shared player is released here, so nothing may start playback after this fragment is
        // destroyed.
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * 监听权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so PermissionUtils can react to the outcome of the request made when
        // PermissionUtils.audio returned false in the start-record click.
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, -1, 1, "");
        // One recording per user, exam and cloze index, e.g. userId "u1", examId 7 and index 2
        // give ".../u1_7_Cloze_2.wav"; the evaluation XML uses the same name with ".xml".
        fileName = Constants.getExamPcmPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_Cloze_" + getIndexInType() + ".wav";//作答输出的语音文件路径
        findView(view);
        // The size is given in pixels, scaled from 52 by AutoUtils relative to screen width.
        sentence.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));//设置句子纯文本的字体大小
        // Runs after findView so the views that resume() fills are already bound.
        resume();
    }

    @Override
    public void resume() {
        super.resume();
        //如果问题作答过（无论评测正确与否，有录音说明做过该题），录音按钮名称改为“重新录音”
        if (question != null && question.isFinished() && FileUtils.exists(fileName)) {
            record_text.setText("重新录音");
            if (answerStatusListener != null) {
                answerStatusListener.onChanged(1, question);
            }
            record_ll.setVisibility(View.VISIBLE);//显示出播放录音布局
        }

        if (question != null) {
            // Serialising the answers and parsing them back yields a typed list with one
            // Exam.Question per blank.
            questions = GsonUtils.fromJsonArray(GsonUtils.gson.toJson(question.getAnswers()), Exam.Question.class);

            question_content.setText(question.getParagraph());//设置题目内容
            //选择过的选项在显示时替换成所选的答案
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).isFinished()) {
                    // getChose() is 1-based, so a choice of 2 reads the option at index 1.
                    question_content.replace(i, questions.get(i).getAnswers().get(questions.get(i).getChose() - 1).toString(), false, true);
                }
            }
            // Captured between the two passes, so sentence holds the student's chosen words rather
            // than the right answers.
            sentence.setText(question_content.getText().toString());

            setIndexInType(questions.size());
            setSumByType(questions.size());

            //选择过的选项在显示时要替换成正确答案
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).isFinished()) {
                    // After this pass question_content shows the right answer in each finished
                    // blank, and that text is what startEvaluating reads aloud against.
                    question_content.replace(i, questions.get(i).getAnswers().get(questions.get(i).getRightAnswerIndex() - 1).toString(), false, true);
                }
            }

            // The notice appears only when an accepted recording has set currentContent, the
            // chosen text has since changed, and the question has saved audio.
            if (!TextUtils.isEmpty(currentContent) && !currentContent.equals(sentence.getText().toString())) {
                if (!TextUtils.isEmpty(question.getAudio())) {
                    changed.setText("答案有改动，建议重新录音。");
                    changed.setVisibility(View.VISIBLE);
                } else {
                    changed.setVisibility(View.GONE);
                }
            } else {
                changed.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        mediaPlayer.stop();
        evaluator.cancel();
        voiceview.stopAnim();//停止录音动画
        // Dismissed here because a stop can arrive while a result is still being processed.
        LoadingDialog.dismissLoading();
        rl_button.setVisibility(View.VISIBLE);//显示录音按钮布局
        wave_ll.setVisibility(View.GONE);//录音布局隐藏
        voiceview.setVisibility(View.GONE);//隐藏录音波浪动画
        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
    }

    /**
     * 初始化界面
     */
    private void findView(View view) {
        tv_narration = view.findViewById(R.id.narration);
        sentence = view.findViewById(R.id.sentence);
        record_play = view.findViewById(R.id.record_play);
        rl_button = view.findViewById(R.id.rl_button);
        start_record_ll = view.findViewById(R.id.start_record_ll);
        record_ll = view.findViewById(R.id.record_ll);
        wave_ll = view.findViewById(R.id.wave_ll);
        voiceview = view.findViewById(R.id.voiceview);
        record_text = view.findViewById(R.id.record_text);
        question_content = view.findViewById(R.id.question_content);
        changed = view.findViewById(R.id.changed);
        if (!TextUtils.isEmpty(narration)) {
            tv_narration.setText(narration);
            tv_narration.setVisibility(View.VISIBLE);
        } else {
            tv_narration.setVisibility(View.INVISIBLE);
        }
        setListener();
    }

    private void setListener() {
        wave_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends recording; the outcome arrives through onResult or onError, which dismiss
                // this loading dialog.
                evaluator.stopEvaluating();
                LoadingDialog.showLoadingWithText(context, getString(R.string.loading_processing));
            }
        });
        start_record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without audio permission the click changes nothing, leaving the buttons as they
                // were.
                if (!PermissionUtils.audio(context)) {
                    return;
                }
                // Other audio is stopped first so it is not captured in the recording.
                IflytekUtils.stop();
                mediaPlayer.stop();
                rl_button.setVisibility(View.GONE);//隐藏录音按钮布局
                MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                wave_ll.setVisibility(View.VISIBLE);//显示录音布局
                voiceview.setVisibility(View.VISIBLE);//显示录音波浪动画

                // The timeout is in milliseconds, and both silence limits below are 5000 ms.
                evaluator.setParameter("speech_timeout", "70000");//设置录音超时时间
                evaluator.setParameter("vad_bos", "5000");
                evaluator.setParameter("vad_eos", "5000");
                // Every attempt writes this shared temp file; the per-question file is replaced
                // only after a successful result, so a failed attempt keeps the previous
                // recording.
                evaluator.setParameter("ise_audio_path", Constants.getExamPcmPath(context) + "/temp.wav");//评测时保存录音文件的路径
                evaluator.startEvaluating(question_content.getText().toString(), null, evaluatorListener);//设置评测对象为题目内容
                changed.setVisibility(View.GONE);//开始新的录音时，“答案有改动，建议重新录音。”要先隐藏掉
            }
        });
        voiceview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluator.stopEvaluating();
                LoadingDialog.showLoadingWithText(context, getString(R.string.loading_processing));
            }
        });
        record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileUtils.exists(fileName)) {
                    // Any running evaluation is cancelled before playback so the two do not
                    // overlap.
                    evaluator.cancel();
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        MyBitmapUtils.display(record_play, R.mipmap.exam_play_record);
                    } else {
                        mediaPlayer.prepare(fileName);
                        mediaPlayer.start();
                        // Registered again on each start; when playback ends it restores the play
                        // icon.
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

    /**
     * 在评测过程中为评测结果监听其他场景，例如：音量、出现错误等
     */
    EvaluatorListener evaluatorListener = new EvaluatorListener() {
        //开始说话
        @Override
        public void onBeginOfSpeech() {
            voiceview.startAnim();//开启录音动画

        }

        //停止说话
        @Override
        public void onEndOfSpeech() {
            // Speed and volume are reset before stopping so the wave settles flat while the result
            // is processed.
            voiceview.setMoveSpeed(180);
            voiceview.setVolume(0);
            voiceview.stopAnim();//停止录音动画
            LoadingDialog.showLoadingWithText(context, getString(R.string.loading_processing));
        }

        //评测出错
        @Override
        public void onError(SpeechError e) {
            // The controls are reset before the isStoped check, so a stopped fragment still
            // returns to its idle layout.
            LoadingDialog.dismissLoading();
            voiceview.stopAnim();
            rl_button.setVisibility(View.VISIBLE);
            wave_ll.setVisibility(View.GONE);
            voiceview.setVisibility(View.GONE);
            if (isStoped) {
                return;
            }
            // The error code is compared as text. These three codes get the "speak louder" toast,
            // and any other code shows its description followed by the code.
            if (!"28673".equals("" + e.getErrorCode()) && !"28676".equals("" + e.getErrorCode())
                    && !"10118".equals("" + e.getErrorCode())) {
                ToastUtils.show(context, "识别出错：" + e.getErrorDescription() + e.getErrorCode());
            } else {
                ToastUtils.show(context, "没听清哦，大点儿声再试试？");
            }
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {

            LoadingDialog.dismissLoading();
            //评测结束时的结果返回
            if (isLast) {
                voiceview.setMoveSpeed(180);
                voiceview.setVolume(0);
                voiceview.stopAnim();
                rl_button.setVisibility(View.VISIBLE);//显示录音按钮布局
                voiceview.setVisibility(View.GONE);//隐藏录音波浪动画
                wave_ll.setVisibility(View.GONE);//录音布局隐藏

                String xmlResult = result.getResultString();//讯飞评测结果，XML
                Result result1 = resultParser.parse(xmlResult);//转换成JavaBean
                float totalScore = result1.total_score;
                // A score outside 0.05–5 is treated as not heard. The method returns before
                // except_info is checked and before anything is saved, e.g. a total of 0.0.
                if (totalScore < 0.05 || totalScore > 5) {
                    if (!isStoped) {
                        ToastUtils.show(context, "没听清哦，大点儿声再试试？");
                    }
                    return;
                }
                // An except_info of "0" is the only value that leads to saving and scoring.
                if (!result1.except_info.equals("0")) {//如果评测错误
                    if (isStoped) {
                        return;
                    }
                    switch (result1.except_info) {
                        case "28673":
                        case "28676":
                            ToastUtils.show(context, "没听清哦，大点儿声再试试？");
                            break;
                        case "28680":
                            ToastUtils.show(context, context.getString(R.string.record_noise_oversize));
                            break;
                        // 28690 shows the same message as the default branch.
                        case "28690":
                            ToastUtils.show(context, context.getString(R.string.record_error));
                            break;
                        default:
                            ToastUtils.show(context, context.getString(R.string.record_error));
                    }
                } else {//如果评测正确
                    //记录当前答案内容，如果改动了答案，录音就无效了
                    currentContent = sentence.getText().toString();

                    record_text.setText("重新录音");
                    // Only a clean result promotes temp.wav to this question's file, overwriting
                    // any earlier accepted recording.
                    FileUtils.copyFile(new File(Constants.getExamPcmPath(context) + "/temp.wav"), new File(fileName));//复制录音
                    FileUtils.stringSaveFile(xmlResult, Constants.getExamXmlPath(context), sp.getString("userId", "") + "_" + examId + "_Cloze_" + getIndexInType() + ".xml");//保存评测结果xml

                    question.setFinished(true);
                    question.setEvaluation(Constants.getExamXmlPath(context) + "/" + sp.getString("userId", "") + "_" + examId + "_Cloze_" + getIndexInType() + ".xml");
                    question.setAudio(fileName);
                    // Applied before the score is derived, so any change it makes to result1
                    // affects the grade below.
                    KHScoreUtils.fix(context, result1);
                    // The 0–5 total becomes 0–100 with truncation. For example, 4.1 gives 82 and a
                    // grade of 5, 3.2 gives 64 and a grade of 3, and 3.99 gives 79 and a grade of
                    // 3.
                    int _total = (int) (result1.total_score * 20);
                    if (_total >= 80) {
                        question.setEs(5);
                    } else if (_total >= 60) {
                        question.setEs(3);
                    } else {
                        question.setEs(0);
                    }
                    record_ll.setVisibility(View.VISIBLE);
                    if (answerStatusListener != null) {
                        answerStatusListener.onChanged(1, question);
                    }
                }
            }
        }

        /**
         * 音量改变
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Maps the reported volume into the wave's amplitude, e.g. a volume of 10 gives 50,
            // and silence still gives 20.
            voiceview.setVolume(volume * 3 + 20);
        }

        /**
         * 其他事件
         */
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };
}
