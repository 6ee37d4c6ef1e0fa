/*
 * Runs a timed recitation that is scored by a speech evaluator. onCreate joins the chosen content
 * blocks into one reference text, a recording file name and a time limit. findView sets up the
 * title, the timer and the start/stop button, and initData builds the evaluator from that time
 * limit and file name, so it must run after both are computed. The evaluator listener drives the
 * wave view and the timer. On the final result it either resets the screen for another attempt or
 * saves the audio and result XML and hands them, along with the forwarded extras, to
 * ReciteResultActivity.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.ui.ReciteTimer;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.video.bean.LRC;

import java.io.File;
import java.util.ArrayList;

public class ReciteActivity extends BaseActivity {

    ReciteTimer recitetimer;
    ImageView start_recite, back;
    boolean isReciting, clickStop;
    SpeechEvaluator evaluator;
    WaveLineView voiceview;
    TextView title, recite_status;
    /**
     * Starts at -1 so that the later +1 cancels it out when contents exist. With no contents and
     * no teacher preview it ends negative, which blocks recording.
     */
    int time = -1;
    ArrayList<ContentSelectBean> contents;
    /**
     * text accumulates the reference text to be evaluated, built line by line from every selected
     * block.
     */
    String courseId, text = "";
    /**
     * Base name for the saved .wav and .xml files. It gets a prefix based on homework mode and a
     * page suffix for each block.
     */
    String fileName;
    ArrayList<LRC> lrcs;
    /**
     * Becomes true on the first tap of the record button. After that, back asks for confirmation
     * instead of leaving immediately.
     */
    boolean operated = false;
    String resultXML, sentencesString = "";
    boolean isTeacherPreview;
    String courseName;

    /**
     * The evaluator calls these methods as it records and scores. Each failure path resets the
     * timer, the status text and isReciting so the button can start a new attempt.
     */
    EvaluatorListener listener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Maps the reported volume onto the wave height with a floor of 30. For example,
            // volume 10 gives 30 + 30 = 60.
            voiceview.setVolume(30 + 3 * volume);
        }

        @Override
        public void onBeginOfSpeech() {
            voiceview.startAnim();
        }

        @Override
        public void onEndOfSpeech() {
            voiceview.setVolume(0);
            voiceview.stopAnim();
            // When speech ends the countdown stops and a loading dialog appears. The dialog stays
            // up until onResult's last chunk or onError dismisses it.
            recitetimer.stop();
            LoadingDialog.showLoadingWithText(context, "正在打分...");
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final chunk carries the full result, so earlier chunks are ignored.
            if (isLast) {
                LoadingDialog.dismissLoading();
                resultXML = result.getResultString();
                voiceview.setVolume(30);
                Result r = (new XmlResultParser()).parse(result.getResultString());
                // An except_info of "0" takes the scoring path; any other value is handled by the
                // switch below.
                if (r.except_info.equals("0")) {
                    // A total score under 0.05 is treated as a content error. The attempt is reset
                    // without saving anything, so a near-silent or unrelated recording never
                    // reaches the result screen.
                    if (r.total_score < 0.05) {
                        ToastUtils.show(context, context.getString(R.string.record_content_error));
                        recitetimer.init();
                        recite_status.setText("点击背诵");
                        isReciting = false;
                        return;
                    }
                    // The evaluator writes to a shared temp.wav. Copying it to a name built from
                    // fileName keeps this attempt from being overwritten by the next recording.
                    FileUtils.copyFile(new File(Constants.getPcmPath(context) + "/temp.wav"), new File(Constants.getPcmPath(context, true) + "/" + fileName + ".wav"));
                    FileUtils.stringSaveFile(resultXML, Constants.getXmlPath(context, true), fileName + ".xml");
                    Intent intent = new Intent(context, ReciteResultActivity.class);
                    intent.putExtra("resultXml", resultXML);
                    intent.putExtra("filePath", Constants.getPcmPath(context, true) + "/" + fileName + ".wav");
                    intent.putExtra("xmlFilePath", Constants.getXmlPath(context, true) + "/" + fileName + ".xml");
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("isHomework", getIntent().getBooleanExtra("isHomework", false));
                    intent.putExtra("content", text);
                    // messageId is forwarded only when it is non-empty, so the result screen sees
                    // it as absent otherwise.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("messageId"))) {
                        intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
                    }
                    intent.putParcelableArrayListExtra("contents", contents);
                    intent.putStringArrayListExtra("xmls", getIntent().getStringArrayListExtra("xmls"));
                    intent.putStringArrayListExtra("records", getIntent().getStringArrayListExtra("records"));
                    intent.putStringArrayListExtra("sentences", getIntent().getStringArrayListExtra("sentences"));
                    intent.putStringArrayListExtra("scores", getIntent().getStringArrayListExtra("scores"));
                    intent.putExtra("canCommit", getIntent().getBooleanExtra("canCommit", false));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putIntegerArrayListExtra("pages", getIntent().getIntegerArrayListExtra("pages"));
                    intent.putExtra("isGui", getIntent().getBooleanExtra("", getIntent().getBooleanExtra("isGui", false)));
                    intent.putExtra("isTeacherPreview", isTeacherPreview);
                    intent.putExtra("sentencesString", sentencesString);
                    intent.putExtra("courseName", courseName);
                    intent.putExtra("page", getIntent().getIntExtra("page", 0));
                    intent.putExtra("time", time);
                    intent.putExtra("text", text);
                    startActivity(intent);
                    finish();
                } else {
                    // Each listed code shows its own string resource, and unlisted codes fall back
                    // to the generic recording error.
                    switch (r.except_info) {
                        case "28673":
                            ToastUtils.show(context, context.getString(R.string.record_no_voice));
                            break;
                        case "28676":
                            ToastUtils.show(context, context.getString(R.string.record_content_error));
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
                    // Resets the wave, timer, status and isReciting, the same way as the low-score
                    // path.
                    voiceview.setVolume(0);
                    recitetimer.init();
                    recite_status.setText("点击背诵");
                    isReciting = false;
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            LoadingDialog.dismissLoading();
            LogUtils.e(error.toString());
            ToastUtils.show(context, "评分出错：" + error.getErrorDescription() + error.getErrorCode());
            voiceview.setVolume(0);
            recitetimer.init();
            recite_status.setText("点击背诵");
            isReciting = false;
            // Reports the failure together with the evaluator's current "category" parameter.
            IflytekUtils.uploadError(context, "背诵练习", evaluator.getParameter("category"), error);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private void findView() {
        recitetimer = (ReciteTimer) findViewById(R.id.recitetimer);
        start_recite = (ImageView) findViewById(R.id.start_recite);
        voiceview = (WaveLineView) findViewById(R.id.voiceview);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        recite_status = (TextView) findViewById(R.id.recite_status);
        voiceview.setVolume(0);
        voiceview.setMoveSpeed(180);
        voiceview.setBackGroundColor(getResources().getColor(R.color.bgc_f2fbff));
        String rangeTitle = "";
        // The range title uses the first and last block's pages; for example, blocks on pages 3, 4
        // and 5 give "P3-P5", and a single block on page 3 gives "P3".
        if (contents != null) {
            if (contents.size() > 1) {
                rangeTitle = "P" + contents.get(0).getPage() + "-P" + contents.get(contents.size() - 1).getPage();
            } else {
                rangeTitle = "P" + contents.get(0).getPage();
            }
        }
        // Teacher preview ignores the blocks and titles the screen with the "page" extra instead.
        if (isTeacherPreview) {
            rangeTitle = "P" + getIntent().getIntExtra("page", 0);
        }
        title.setText(courseName + rangeTitle);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        start_recite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-positive time means no recitation time could be derived, so recording is
                // refused.
                if (time <= 0) {
                    ToastUtils.show(context, getString(R.string.cant_get_recite_time));
                    return;
                }
                operated = true;
                // The same button toggles between starting and stopping: when idle it starts,
                // otherwise it stops and waits for scoring.
                if (!isReciting) {
                    // Recording starts only if audio permission is already available; otherwise
                    // nothing changes.
                    if (PermissionUtils.audio(context)) {
                        isReciting = true;
                        recitetimer.beginTimer(time);
                        evaluator.startEvaluating(text, null, listener);
                        LogUtils.e("开始录音");
                        recite_status.setText("");
                        recitetimer.setOnTimeChangeListener(new ReciteTimer.OnTimeChangeListener() {
                            @Override
                            public void onTimeChange(int seconds) {
                                // The last ten seconds show a countdown. At zero the evaluator is
                                // stopped automatically, and every other value shows the recording
                                // status.
                                if (seconds > 0 && seconds <= 10) {
                                    recite_status.setText(seconds + " s");
                                } else if (seconds == 0) {
                                    evaluator.stopEvaluating();
                                    recite_status.setText("点击背诵");
                                    clickStop = true;
                                } else {
                                    recite_status.setText("录音中");
                                }
                            }
                        });
                    }
                } else {
                    // A manual stop clears isReciting and halts the timer. The loading dialog then
                    // waits for onResult or onError from the evaluator.
                    isReciting = false;
                    evaluator.stopEvaluating();
                    clickStop = true;
                    recitetimer.stop();
                    LoadingDialog.showLoadingWithText(context, "正在打分...");
                }
            }
        });
    }

    private void initData() {
        // Creates the evaluator from time and fileName, which is why onCreate computes both before
        // calling this.
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, time, 1, fileName);
        // Points the evaluator's audio output at the shared temp.wav that onResult copies from.
        evaluator.setParameter("ise_audio_path", Constants.getPcmPath(context) + "/temp.wav");
    }

    @Override
    public void onBackPressed() {
        // Before any attempt, back leaves at once. After one, a dialog either cancels the
        // evaluator and finishes, or dismisses itself and stays.
        if (!operated) {
            super.onBackPressed();
        } else {
            final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            customAlertDialog.setTitleText(getResources().getString(R.string.practice_onback));
            customAlertDialog.setCancelText("返回");
            customAlertDialog.setConfirmText("继续做题");
            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    customAlertDialog.dismiss();
                    evaluator.cancel();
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recite);
        contents = getIntent().getParcelableArrayListExtra("contents");
        courseId = getIntent().getStringExtra("courseId");
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        courseName = getIntent().getStringExtra("video_name_cn");
        // Homework recordings use the "task_recitation" prefix, and all others use "recitation".
        if (getIntent().getBooleanExtra("isHomework", false)) {
            fileName = "task_recitation";
        } else {
            fileName = "recitation";
        }
        lrcs = new ArrayList<>();
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                ContentSelectBean bean = contents.get(i);
                lrcs.addAll(bean.getContents());
                for (int j = 0; j < bean.getContents().size(); j++) {
                    LRC lrc = bean.getContents().get(j);
                    text += lrc.getContent();
                    LogUtils.e("content:" + lrc.getContent());
                }
                // Only the first line in each block with a page other than -1 adds a suffix. For
                // example, blocks whose first paged lines are on pages 3 and 4 give
                // "recitation_3_4".
                for (int j = 0; j < bean.getContents().size(); j++) {
                    LRC lrc = bean.getContents().get(j);
                    if (lrc.getPage() != -1) {
                        fileName += ("_" + lrc.getPage());
                        break;
                    }
                }
                LogUtils.e("背诵时间:" + bean.getTime());
                time += bean.getTime();
            }
            // Cancels the initial -1. For example, blocks of 10 and 20 give -1 + 10 + 20 + 1 = 30,
            // which the tripling below turns into 90.
            time += 1;
        }
        // Teacher preview replaces the derived time, sentences, text and course name with values
        // passed in the intent.
        if (isTeacherPreview) {
            time = getIntent().getIntExtra("time", 0);
            sentencesString = getIntent().getStringExtra("sentencesString");
            text = getIntent().getStringExtra("text");
            courseName = getIntent().getStringExtra("courseName");
        }
        // Triples the summed time to get the limit handed to both the timer and the evaluator.
        time *= 3;
        findView();
        initData();
        LogUtils.e("time:" + time);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
        // Stops the wave animation while the activity is paused; onResume starts it again.
        voiceview.stopAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
        voiceview.startAnim();
    }
}
