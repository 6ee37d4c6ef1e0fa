/*
 * Runs a timed recitation: it builds the passage text and a time limit from the selected content
 * pages, records the student through the iFlytek speech evaluator, and on a usable score stores
 * the audio and result XML and opens the result screen. onCreate fills contents, text, fileName
 * and time, then findView wires the title and the start/stop button, and initData creates the
 * evaluator that the button later uses. The EvaluatorListener drives the wave view, loading dialog
 * and timer from evaluator callbacks, and resets isReciting after failures. Before each new
 * attempt, the previous attempt's files are copied to history_ names unless the saved best score
 * is higher. onPause and onResume add the seconds spent in the foreground to a per-task counter.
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
import com.zendabex.student.task.bean.ReciteHomeworkBean;
import com.zendabex.student.ui.ReciteTimer;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.video.bean.LRC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HomeworkReciteActivity extends BaseActivity {
    ReciteTimer recitetimer;
    ImageView start_recite;
    WaveLineView voiceview;
    TextView title;
    ImageView back;

    TextView recite_status;


    ArrayList<ContentSelectBean> contents;
    /**
     * Starts at -1 so that, after onCreate adds every content time and then 1, it holds the plain
     * sum of those times before the final tripling.
     */
    int time = -1;

    /**
     * Base name shared by the attempt's wav and xml and by their history_ copies; onCreate builds
     * it from the user id, messageId and page numbers.
     */
    String fileName;
    ArrayList<LRC> lrcs;
    /**
     * Whole passage the evaluator scores, joined from every LRC line's content with no separator.
     */
    String text = "";

    String courseId;

    /**
     * True from a start press until a manual stop or a reset after an error or a low score; it
     * decides whether the button starts or stops recording.
     */
    boolean isReciting;

    SpeechEvaluator evaluator;

    boolean clickStop = false;

    XmlResultParser resultParser = new XmlResultParser();

    /**
     * Final result XML from the last onResult call with isEnd set; it is saved to disk and passed
     * to the result screen.
     */
    String resultXML;

    /**
     * Seconds since the epoch when the screen last came to the foreground; onPause measures
     * elapsed time against it.
     */
    private int inTime = (int) (System.currentTimeMillis() / 1000);//进入页面的时间

    /**
     * Set only when initData finds a history_ xml; it carries that saved score, which saveHistory
     * treats as the bar an attempt must reach to replace the backup.
     */
    ReciteHomeworkBean reciteHomeworkBean;

    String taskId;

    /**
     * Needs contents to be set first, because the title is built from its first and last entries.
     */
    private void findView() {
        recitetimer = findViewById(R.id.recitetimer);
        start_recite = findViewById(R.id.start_recite);
        voiceview = findViewById(R.id.voiceview);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        recite_status = findViewById(R.id.recite_status);

        String duration = "";
        // Pages 3 to 5 give the suffix "P3-P5", and a single page 3 gives "P3"; the range follows
        // the order of contents, not the lowest and highest page.
        if (contents.size() > 1) {
            duration = "P" + contents.get(0).getPage() + "-P" + contents.get(contents.size() - 1).getPage();
        } else {
            duration = "P" + contents.get(0).getPage();
        }
        title.setText(getIntent().getStringExtra("video_name_cn")+ duration);
        voiceview.setBackGroundColor(getResources().getColor(R.color.bgc_f2fbff));
        voiceview.setVolume(0);
        voiceview.setMoveSpeed(180);
        voiceview.startAnim();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        start_recite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A limit of zero or less means no usable content times were found, so nothing is
                // recorded.
                if (time <= 0) {
                    ToastUtils.show(context, getString(R.string.cant_get_recite_time));
                    return;
                }

                if (!isReciting) {
                    // Leaves isReciting false when audio permission is missing, so the next press
                    // checks again.
                    if (!PermissionUtils.audio(context)) return;
                    isReciting = true;
                    recitetimer.beginTimer(time);

                    // Before a new recording can overwrite fileName.xml and .wav, the last
                    // attempt's score is scaled by 20 (a total_score of 4.5 gives 90) and passed
                    // to saveHistory, which may back those files up.
                    File file = new File(Constants.getHomeworkXmlPath(context) + "/" + fileName + ".xml");
                    if (file.exists()) {
                        LogUtils.e("之前有记录");
                        Result result = resultParser.parse(FileUtils.readFile(file));
                        KHScoreUtils.fix(getApplicationContext(), result);
                        saveHistory(fileName + ".xml", fileName + ".wav", text, (int) (20 * result.total_score));
                    } else {
                        LogUtils.e("之前没有记录");
                    }

                    LogUtils.e("开始录音");
                    // Scores the spoken audio against text and reports through listener; initData
                    // has pointed the recording at temp.wav.
                    evaluator.startEvaluating(text, null, listener);
                    recite_status.setText("");
                    // Countdown callback: the last ten seconds are shown, at zero the evaluator is
                    // stopped so the final result comes back through onResult, and other values
                    // show the reciting label. Its time parameter shadows the field.
                    recitetimer.setOnTimeChangeListener(new ReciteTimer.OnTimeChangeListener() {
                        @Override
                        public void onTimeChange(int time) {
                            if (time > 0 && time <= 10) {
                                recite_status.setText(time + " s");
                            } else if (time == 0) {
                                evaluator.stopEvaluating();
                                recite_status.setText("点击背诵");
                                clickStop = true;
                            } else {
                                recite_status.setText("背诵中");
                            }
                        }
                    });
                } else {
                    // Manual stop: stopping the evaluator leads to the final onResult, and the
                    // loading dialog stays until onResult or onError dismisses it.
                    isReciting = false;
                    evaluator.stopEvaluating();
                    clickStop = true;
                    recitetimer.stop();
                    LoadingDialog.showLoadingWithText(context, "正在打分...");
                }
            }
        });
    }

    /**
     * Callbacks for the evaluation started on the button press; a final result either resets the
     * screen for another try or saves the attempt and moves on.
     */
    EvaluatorListener listener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // Scales volume for the wave: 10 becomes 60, and the base of 30 keeps the line moving
            // during quiet speech.
            voiceview.setVolume(30 + volume * 3);
        }

        @Override
        public void onBeginOfSpeech() {
            voiceview.startAnim();
        }

        // The evaluator found the end of speech on its own, so the timer is stopped and the
        // scoring dialog shown, just as on a manual stop.
        @Override
        public void onEndOfSpeech() {
            voiceview.setVolume(0);
            voiceview.stopAnim();
            recitetimer.stop();
            LoadingDialog.showLoadingWithText(context, "正在打分...");
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isEnd) {
            // Only the final callback is handled; partial results are ignored.
            if (isEnd) {
                LoadingDialog.dismissLoading();
                resultXML = evaluatorResult.getResultString();
                voiceview.setVolume(30);
                Result result = resultParser.parse(evaluatorResult.getResultString());
                // Any except_info other than "0" means no usable score; the code picks a toast
                // message, falls back to record_error for unknown codes, and returns the screen to
                // idle so the student can retry.
                if (!result.except_info.equals("0")) {
                    switch (result.except_info) {
                        case "28690":
                            ToastUtils.show(context, getString(R.string.record_error));
                            break;
                        case "28676":
                            ToastUtils.show(context, getString(R.string.record_content_error));
                            break;
                        case "28673":
                            ToastUtils.show(context, getString(R.string.record_no_voice));
                            break;
                        case "28680":
                            ToastUtils.show(context, getString(R.string.record_noise_oversize));
                            break;
                        default:
                            ToastUtils.show(context, getString(R.string.record_error));
                            break;
                    }
                    voiceview.setVolume(0);
                    recitetimer.init();
                    recite_status.setText("点击背诵");
                    isReciting = false;
                } else {

                        // A total_score below 0.05 is treated as the wrong content, and the method
                        // returns before any file is written, so the previous attempt's files stay
                        // as they were.
                        if (result.total_score < 0.05) {
                            ToastUtils.show(context, getString(R.string.record_content_error));
                            recitetimer.init();
                            recite_status.setText("点击背诵");
                            isReciting = false;
                            return;
                        }

                        // Copies temp.wav to the attempt's own name so the next recording into
                        // temp.wav does not replace it; together with the xml saved below, these
                        // are the files the next start press reads back.
                        FileUtils.copyFile(new File(Constants.getHomeworkPcmPath(context) + "/temp" + ".wav"), new File(Constants.getHomeworkPcmPath(context) + "/" + fileName + ".wav"));
                        PracticeHistoryUtils.addHistory(context,getIntent().getStringExtra("messageId"),fileName);
                        LogUtils.e("history:"+PracticeHistoryUtils.queryHistory(context,getIntent().getStringExtra("messageId")));
                        FileUtils.stringSaveFile(resultXML, Constants.getHomeworkXmlPath(context), fileName + ".xml");
                        // The result screen gets the new file paths plus the extras this screen
                        // received, so it can carry the task flow on; finish then removes this
                        // screen from the back stack.
                        Intent intent = new Intent(context, HomeworkReciteResultActivity.class);
                        intent.putExtra("resultXml", resultXML);
                        intent.putExtra("filePath", Constants.getHomeworkPcmPath(context) + "/" + fileName + ".wav");
                        intent.putExtra("xmlFilePath", Constants.getHomeworkXmlPath(context) + "/" + fileName + ".xml");
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("isHomework", true);
                        intent.putExtra("content", text);
                        // messageId is forwarded only when it is non-empty.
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
                        intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                        intent.putExtra("isHomework", getIntent().getBooleanExtra("isHomework", false));
                        intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                        intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                        intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                        intent.putExtra("finishedHomeworkCount",getIntent().getIntExtra("finishedHomeworkCount",0));
                        intent.putExtra("homeworkCount",getIntent().getIntExtra("homeworkCount",0));
                        intent.putExtra("taskBlockId",getIntent().getStringExtra("taskBlockId"));
                        startActivity(intent);
                        finish();
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }

        @Override
        public void onError(SpeechError speechError) {
            // Resets the screen the same way as a rejected result, then reports the error together
            // with the evaluator's category parameter.
            LoadingDialog.dismissLoading();
            ToastUtils.show(context, "评分出错：" + speechError.getErrorDescription() + speechError.getErrorCode());
            voiceview.setVolume(0);
            recitetimer.init();
            recite_status.setText("点击背诵");
            isReciting = false;
            
            IflytekUtils.uploadError(context,"背诵作业"+getIntent().getStringExtra("video_name_cn"),evaluator.getParameter("category"),speechError);
        }
    };

    private void initData() {
        // Uses time and fileName, so it must run after onCreate has computed both.
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, time, 1, fileName);
        // Every recording is written to this one temp.wav, and onResult copies it to the attempt's
        // own name.
        evaluator.setParameter("ise_audio_path", Constants.getHomeworkPcmPath(context) + "/" +
                "temp" + ".wav");

        // The history_ xml is the backup that saveHistory made earlier; its score becomes the bar
        // for later backups.
        File file = new File(Constants.getHomeworkXmlPath(context) + "/" + "history_" + fileName + ".xml");
        if (file.exists()) {
            Result result = resultParser.parse(FileUtils.readFile(file));
            reciteHomeworkBean = new ReciteHomeworkBean();
            reciteHomeworkBean.setContent(text);
            reciteHomeworkBean.setScore((int) (20 * result.total_score));
        }

    }

    /**
     * Skips the backup when the saved best is higher: a new score of 80 against a saved 90 returns
     * at once, while 90 against 90 overwrites the backup. Only files that exist are copied.
     */
    private void saveHistory(String xmlName, String pcmName, String text, int score) {
        File pcm = new File(Constants.getHomeworkPcmPath(context) + "/" + pcmName);
        File xml = new File(Constants.getHomeworkXmlPath(context) + "/" + xmlName);

        if (reciteHomeworkBean != null && reciteHomeworkBean.getScore() > score) {
            return;
        }

        if (pcm.exists()) {
            File wavTemp = new File(Constants.getHomeworkPcmPath(context) + "/" + "history_" + pcmName);
            if (wavTemp.exists()) {
                // Any old backup is deleted and recreated before the copy; a failing createNewFile
                // is only logged, and the copy is still attempted.
                wavTemp.delete();
            }
            try {
                wavTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.copyFile(pcm, wavTemp);
        }

        if (xml.exists()) {
            File xmlTemp = new File(Constants.getHomeworkXmlPath(context) + "/" + "history_" + xmlName);
            if (xmlTemp.exists()) {
                xmlTemp.delete();
            }
            try {
                xmlTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.copyFile(xml, xmlTemp);
        }
    }

    @Override
    public void onBackPressed() {
        // The button given the text "确定" carries the cancel listener, which leaves the screen; the
        // one given "取消" only closes the dialog.
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
        customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
        customAlertDialog.setCancelText("确定");
        customAlertDialog.setConfirmText("取消");
        customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customAlertDialog.dismiss();
                if (isReciting) {
                    isReciting = false;
                    recitetimer.stop();
                }
                // Cancels the running evaluation and sends the "homworkContentSelecte" broadcast
                // before finishing.
                evaluator.cancel();
                sendBroadcast(new Intent("homworkContentSelecte"));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_recite);

        contents = getIntent().getParcelableArrayListExtra("contents");
        courseId = getIntent().getStringExtra("courseId");
        taskId = getIntent().getStringExtra("messageId");

        // With user id u1, messageId m9 and two content beans whose first paged lines are pages 3
        // and 5, this ends as "u1_m9_task_recitation_3_5".
        fileName = configFileUtils.getString("userId", "") + "_" + getIntent().getStringExtra("messageId") + "_task_recitation";
        lrcs = new ArrayList<>();
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                ContentSelectBean contentSelectBean = contents.get(i);
                lrcs.addAll(contentSelectBean.getContents());
                for (int j = 0; j < contentSelectBean.getContents().size(); j++) {
                    LRC lrc = contentSelectBean.getContents().get(j);
                    text += lrc.getContent();
                    LogUtils.e("content:" + lrc.getContent());
                }
                for (int j = 0; j < contentSelectBean.getContents().size(); j++) {
                    LRC lrc = contentSelectBean.getContents().get(j);
                    // Only the first line with a page other than -1 in each bean adds to the name.
                    if (lrc.getPage() != -1) {
                        fileName = fileName + "_" + lrc.getPage();
                        break;
                    }
                }
                LogUtils.e("背诵时间:" + contentSelectBean.getTime());
                time += contentSelectBean.getTime();
            }
            time += 1;
        }
        // Two beans of 10 and 20 seconds give -1 + 30 + 1 = 30, tripled to a 90-second limit.
        time *= 3;

        findView();
        initData();
        LogUtils.e("time:" + time);
    }

    @Override
    protected void onPause() {
        // Adds the seconds since inTime to the total stored under this task's id, then resets
        // inTime so the same span is not counted twice.
        int i = sp.getInt(taskId,0);
        i += (int)(System.currentTimeMillis()/1000)-inTime;
        sp.edit().putInt(taskId,i).apply();
        inTime = (int)(System.currentTimeMillis()/1000);
        super.onPause();
        voiceview.stopAnim();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the clock here so time spent in the background is not counted.
        inTime = (int)(System.currentTimeMillis()/1000);

        CollectorUtils.onResume(this);
        voiceview.startAnim();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the permission result to PermissionUtils before the framework's own handling.
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
