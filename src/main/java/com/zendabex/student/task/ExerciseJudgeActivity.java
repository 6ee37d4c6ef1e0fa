/*
 * A true/false quiz screen that shows one question stem at a time, reads it aloud, grades each
 * tap, and advances only after a correct answer. onCreate prepares the players and views, and
 * initData chooses the question list and starting index, restoring saved progress for homework.
 * onClick grades a choice, shows feedback and posts hideLoading one second later. hideLoading
 * records an Answer, saves homework history, then either stays on the question (wrong), moves to
 * the next one, or opens the submit or score screen after the last one. The shared state datas,
 * current_index and isRight links these steps, and onPause adds time spent on homework to a
 * per-task total.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 判断题
 */
public class ExerciseJudgeActivity extends BaseShowMedalActivity implements View.OnClickListener {
    ImageView back, back_homework;
    TextView tv_index, question, tv_true, tv_false, title;
    ViewGroup root;
    String courseId, taskId;
    boolean isHomework, isTeacherPreview;
    /**
     * Index into datas of the question on screen; set once by initData and afterwards only
     * incremented by hideLoading.
     */
    int current_index;
    /**
     * Questions from the intent or from saved homework history; attempts are written into these
     * objects and the same list is passed to the next screen.
     */
    ArrayList<QuestionBean> datas;
    Handler handler = new Handler();
    /**
     * mediaPlayer plays a cached recording of each stem; rightMediaPlayer and errorMediaPlayer
     * hold the feedback sounds prepared once in onCreate.
     */
    TryCatchMediaPlayer mediaPlayer, rightMediaPlayer, errorMediaPlayer;
    /**
     * isRight is set by onClick when the chosen option matches the key and is read by hideLoading;
     * operated turns true on the first tap and makes onBackPressed ask before leaving.
     */
    boolean isRight, operated;

    /**
     * Runs one second after a tap, once the feedback has been shown, and applies the result of
     * that attempt.
     */
    Runnable hideLoading = new Runnable() {

        @Override
        public void run() {
            // Drops any other queued run of this runnable so one tap is recorded once.
            handler.removeCallbacks(this);
            // Restores both buttons to neutral and clickable, so after a wrong answer the same
            // question can be tried again.
            initTrueAndFalse();
            // Created lazily so repeated attempts on one question accumulate in a single list.
            if (datas.get(current_index).getAnswerList() == null) {
                datas.get(current_index).setAnswerList(new ArrayList<Answer>());
            }
            List<Answer> answerList = datas.get(current_index).getAnswerList();
            Answer answer = new Answer();

            // The stored text is the option the student picked, derived from the key and the
            // result: key 1 with a correct tap gives "true", key 1 with a wrong tap gives "false",
            // and any other key reverses both.
            if (datas.get(current_index).getRightAnswer() == 1 && isRight) {
                //正确答案是"是"
                answer.setAnswer("true");
            } else if (datas.get(current_index).getRightAnswer() == 1 && !isRight) {
                answer.setAnswer("false");
            } else if (datas.get(current_index).getRightAnswer() != 1 && isRight) {
                //正确答案是"否"
                answer.setAnswer("false");
            } else if (datas.get(current_index).getRightAnswer() != 1 && !isRight) {
                answer.setAnswer("true");
            }
            if (isRight) {
                answer.setScore(100);
            } else {
                answer.setScore(0);
            }
            answer.setTrue(isRight);
            // Every attempt adds an entry, so a question missed twice and then answered correctly
            // holds three answers scored 0, 0 and 100.
            answerList.add(answer);

            // The answered flag reflects only the latest attempt; initData scans it to find where
            // to resume.
            datas.get(current_index).setAnswered(isRight);
            // The whole list is saved after each attempt so homework progress survives leaving the
            // screen.
            if (isHomework)
                HomeworkHistoryUtils.addHistory(context, taskId, datas);
            // A wrong answer leaves current_index unchanged and the buttons enabled for another
            // try.
            if (!isRight) {
                return;
            }

            datas.get(current_index).setRightAnswerText(datas.get(current_index).getStem());
            isRight = false;
            // Only a correct answer on the final question reaches the hand-off to the next screen.
            if (current_index == datas.size() - 1) {
                if (isHomework) {
                    // The submit flag on the last question is saved so that reopening this task
                    // goes straight to the submit screen through initData.
                    datas.get(datas.size() - 1).setSubmit(true);
                    HomeworkHistoryUtils.addHistory(context, taskId, datas);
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
                    intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                    intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                    intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                    intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                    intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                    intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                    intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                    // Request code 1 lets onActivityResult close this screen with the submit
                    // screen's result.
                    startActivityForResult(intent, 1);
                } else {
                    // Practice mode shows the score screen and finishes, so going back does not
                    // return to the quiz.
                    Intent intent = new Intent(context, ExerciseJudgeScoreActivity.class);
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putParcelableArrayListExtra("datas", datas);
                    intent.putExtra("isGui", getIntent().getBooleanExtra("", getIntent().getBooleanExtra("isGui", false)));
                    intent.putExtra("isTeacherPreview", getIntent().getBooleanExtra("isTeacherPreview", false));
                    startActivity(intent);
                    finish();
                }
            } else {
                // Moves to the next question and refreshes the counter; for example, with 10
                // questions, index 2 shows "3 / 10".
                current_index++;
                question.setText(datas.get(current_index).getStem());
                tv_index.setText((current_index + 1) + " / " + datas.size());
                speech(datas.get(current_index).getStem());
                // A stem ending in "." or "。" gets True/False labels, and any other stem gets
                // Yes/No.
                if (datas.get(current_index).getStem().toLowerCase().endsWith(".") || datas.get(current_index).getStem().toLowerCase().endsWith("。")) {
                    tv_true.setText("True");
                    tv_false.setText("False");
                } else {
                    tv_true.setText("Yes");
                    tv_false.setText("No");
                }
            }
        }
    };

    /**
     * Must run after onCreate has read isHomework, since that flag decides which of the two back
     * icons is visible.
     */
    private void findView() {
        back = (ImageView) findViewById(R.id.back);
        back_homework = (ImageView) findViewById(R.id.back_homework);
        tv_index = (TextView) findViewById(R.id.index);
        question = (TextView) findViewById(R.id.question);
        tv_true = (TextView) findViewById(R.id.tv_true);
        tv_false = (TextView) findViewById(R.id.tv_false);
        title = (TextView) findViewById(R.id.title);
        root = (ViewGroup) findViewById(R.id.root);
        if (isHomework) {
            back_homework.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        } else {
            back_homework.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
        title.setTextColor(getResources().getColor(R.color.text_24b8fe));
        tv_index.setTextColor(getResources().getColor(R.color.text_24b8fe));
        MyBitmapUtils.display(back, R.mipmap.left_arrow_blue);
        findViewById(R.id.rl).setBackgroundResource(R.mipmap.exercise_judge_bg1);
        tv_true.setBackgroundResource(R.mipmap.exercise_judge_bg1);
        tv_false.setBackgroundResource(R.mipmap.exercise_judge_bg1);
    }

    /**
     * Homework that has saved history resumes from that history, and everything else starts at
     * question 0 with the list from the intent.
     */
    private void initData() {
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)) {
            datas = HomeworkHistoryUtils.getHistory(context, taskId);
        } else
            datas = getIntent().getParcelableArrayListExtra("datas");
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)) {
            int index = -1;
            // Scans backward for the last question whose latest attempt was correct; index stays
            // -1 if none was. For five questions flagged [true, true, false, false, false], index
            // is 1 and the quiz resumes at question 2.
            for (int i = datas.size() - 1; i >= 0; i--) {
                if (datas.get(i).isAnswered()) {
                    index = i;
                    break;
                }
            }
            // When the last question is the one found, a saved submit flag sends the student
            // straight to the submit screen, and otherwise they stay on that last question.
            if (index == datas.size() - 1) {
                if (datas.get(index).isSubmit()) {
                    Intent intent = new Intent(context, HomeworkSubmitActivity.class);
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putParcelableArrayListExtra("datas", datas);
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                    intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                    intent.putExtra("isHomework", isHomework);
                    intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                    intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                    intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                    intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                    intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                    intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                    intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                    startActivityForResult(intent, 1);
                    // Returns without filling the views; this screen waits under the submit screen
                    // for its result.
                    return;
                } else current_index = index;
            } else
                current_index = index + 1;
        }
        // Shows the chosen question, labels the buttons by the stem's ending and reads the stem
        // aloud.
        tv_index.setText((current_index + 1) + " / " + datas.size());
        question.setText(datas.get(current_index).getStem());
        if (datas.get(current_index).getStem().toLowerCase().endsWith(".") || datas.get(current_index).getStem().toLowerCase().endsWith("。")) {
            tv_true.setText("True");
            tv_false.setText("False");
        } else {
            tv_true.setText("Yes");
            tv_false.setText("No");
        }
        speech(datas.get(current_index).getStem());
    }

    /**
     * Puts both buttons back to the neutral background and grey text and makes them clickable
     * again; onClick calls it before showing feedback, and hideLoading calls it afterwards.
     */
    private void initTrueAndFalse() {
        tv_true.setBackgroundResource(R.mipmap.exercise_judge_bg1);
        tv_false.setBackgroundResource(R.mipmap.exercise_judge_bg1);
        tv_false.setTextColor(getResources().getColor(R.color.text_7a7988));
        tv_true.setTextColor(getResources().getColor(R.color.text_7a7988));
        tv_true.setClickable(true);
        tv_false.setClickable(true);
    }

    private void setListener() {
        ViewSetUtils.setOnClick(this, back, back_homework, tv_true, tv_false);
    }

    /**
     * Stops any speech synthesis and any stem recording, then plays a cached WAV named by the MD5
     * of the text if one exists, and otherwise synthesizes the text with IflytekUtils.
     */
    private void speech(String speech) {
        IflytekUtils.stop();
        // Errors from checking or stopping the player are logged so a new stem can still be
        // played.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (FileUtils.exists(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(speech) + ".wav")) {
            // Resetting returns the player to its idle state, so a new data source can be set for
            // each stem.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(speech) + ".wav");
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Synthesis is stopped again once the file has started, so only the recording is
                // heard.
                IflytekUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            IflytekUtils.speech(context, speech, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the submit screen is passed on to this screen's caller before finishing,
        // result 2 just finishes, and any other result keeps the quiz open.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        } else if (requestCode == 1 && resultCode == 2)
            finish();
    }

    @Override
    public void onBackPressed() {
        // Because && binds tighter than ||, teacher preview always leaves at once, practice leaves
        // at once only before the first tap, and homework otherwise always asks first.
        if (!operated && !isHomework || isTeacherPreview)
            super.onBackPressed();
        else {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            if (isHomework) {
                customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
                // In homework the cancel slot carries the leave label and the confirm slot carries
                // the stay label; the listeners below make the cancel slot finish the screen and
                // the confirm slot only close the dialog.
                customAlertDialog.setCancelText("确定");
                customAlertDialog.setConfirmText("取消");
            } else {
                customAlertDialog.setTitleText(getResources().getString(R.string.practice_onback));
                customAlertDialog.setCancelText("返回");
                customAlertDialog.setConfirmText("继续做题");
            }
            customAlertDialog.setCancelListener((DialogInterface.OnClickListener) (dialog, which) -> {
                customAlertDialog.dismiss();
                finish();
            });
            customAlertDialog.setConfirmListener((DialogInterface.OnClickListener) (dialog, which) -> {
                dialog.dismiss();
            });
            customAlertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            // Both back icons route through onBackPressed so they show the same confirmation.
            case R.id.back_homework:
                onBackPressed();
                break;
            // "False" is correct when the key is anything other than 1.
            case R.id.tv_false:
                operated = true;
                initTrueAndFalse();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                IflytekUtils.stop();
                // answerCount counts every tap on this question, including wrong ones.
                datas.get(current_index).setAnswerCount(datas.get(current_index).getAnswerCount() + 1);
                // Both buttons stay disabled during the one-second feedback; hideLoading enables
                // them again.
                tv_true.setClickable(false);
                tv_false.setClickable(false);
                if (datas.get(current_index).getRightAnswer() == 1) {
                    tv_false.setBackgroundResource(R.mipmap.exercise_judge_false);
                    errorMediaPlayer.start();
                } else {
                    tv_false.setBackgroundResource(R.mipmap.exercise_judge_true);
                    rightMediaPlayer.start();
                    isRight = true;
                }
                tv_true.setTextColor(getResources().getColor(R.color.text_7a7988));
                tv_false.setTextColor(getResources().getColor(R.color.text_ffffff));
                // hideLoading applies the attempt after the delay, once the feedback sound and
                // colour have been shown.
                handler.postDelayed(hideLoading, 1000);
                break;
            case R.id.tv_true:
                operated = true;
                initTrueAndFalse();
                datas.get(current_index).setAnswerCount(datas.get(current_index).getAnswerCount() + 1);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                IflytekUtils.stop();
                tv_true.setClickable(false);
                tv_false.setClickable(false);
                // "True" is correct only when the key equals 1.
                if (datas.get(current_index).getRightAnswer() == 1) {
                    tv_true.setBackgroundResource(R.mipmap.exercise_judge_true);
                    rightMediaPlayer.start();
                    isRight = true;
                } else {
                    tv_true.setBackgroundResource(R.mipmap.exercise_judge_false);
                    errorMediaPlayer.start();
                }
                tv_false.setTextColor(getResources().getColor(R.color.text_7a7988));
                tv_true.setTextColor(getResources().getColor(R.color.text_ffffff));
                handler.postDelayed(hideLoading, 1000);
                break;
        }
    }

    /**
     * The intent extras are read before findView and initData, which both depend on isHomework.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_judge);
        courseId = getIntent().getStringExtra("courseId");
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        taskId = getIntent().getStringExtra("taskId");
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        mediaPlayer = new TryCatchMediaPlayer();
        rightMediaPlayer = new TryCatchMediaPlayer();
        errorMediaPlayer = new TryCatchMediaPlayer();
        try {
            // The feedback sounds are loaded from raw resources and prepared once; an IOException
            // is logged, and the screen still opens.
            Uri rightUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.word_select1);
            rightMediaPlayer.setDataSource(context, rightUri);
            rightMediaPlayer.prepare();

            Uri errorUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.word_select2);
            errorMediaPlayer.setDataSource(context, errorUri);
            errorMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Listeners are attached before initData, which may open the submit screen right away for
        // a submitted homework.
        findView();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable first stops it from recording an attempt or starting
        // another screen after this one is destroyed.
        handler.removeCallbacks(hideLoading);
        if (mediaPlayer != null) {
            // Setting each released player to null lets the null checks in onPause skip it.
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
        super.onDestroy();
    }

    /**
     * Start of the current visible period, in whole seconds since the epoch; onResume and onPause
     * reset it.
     */
    private int inTime = (int) (System.currentTimeMillis() / 1000);

    @Override
    protected void onPause() {
        if (isHomework) {
            // Adds the seconds since inTime to the total stored under taskId; for example, a
            // stored 120 with inTime 1000 and a pause at 1045 stores 165.
            int homwowkTime = sp.getInt(taskId, 0);
            sp.edit().putInt(taskId, (int) (homwowkTime + (System.currentTimeMillis() / 1000 - inTime))).apply();
            // Resetting inTime here prevents the same interval from being counted again by a later
            // pause.
            inTime = (int) (System.currentTimeMillis() / 1000);
        }
        // Stops all speech and sounds so nothing plays while the screen is hidden.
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
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the timer, so time spent on other screens is not added to the homework total.
        inTime = (int) (System.currentTimeMillis() / 1000);
        CollectorUtils.onResume(this);
    }
}
