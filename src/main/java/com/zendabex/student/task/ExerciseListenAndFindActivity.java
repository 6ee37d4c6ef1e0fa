/*
 * Runs a listening exercise. Each QuestionBean's sentence is played, and the learner taps the
 * matching picture in a grid. Every tap is recorded as an Answer on the current question. A wrong
 * tap marks the cell and plays an error sound. A right tap marks the cell, plays a success sound,
 * and after one second shows the next question, or calls gotoNext after the last one. In homework
 * mode, datas is saved through HomeworkHistoryUtils after each tap so a later launch resumes
 * there, and time on screen is added to a per-task counter on every pause. The end of a homework
 * leads to HomeworkSubmitActivity, whose result code decides whether this screen also closes. In
 * practice mode, the end leads to the score screen instead. current_index is the cursor that
 * showQuestion, onAnswer, replay and gotoNext all read.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.task.adapter.ExerciseListenAndFindAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.TryCatchMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 听音找图：播放句子，从图片中选出对应的一张。选对进入下一题，全部完成后进入结果页（作业为提交页）
 */
public class ExerciseListenAndFindActivity extends BaseShowMedalActivity implements View.OnClickListener {

    ImageView back, back_homework, replay;
    TextView tv_index;
    GridView gridview;
    String taskId;
    /**
     * operated turns true on the first tap. In practice mode it decides whether leaving needs a
     * confirmation dialog.
     */
    boolean isHomework, isTeacherPreview, operated;
    /**
     * A zero-based position into datas.
     */
    int current_index;
    ArrayList<QuestionBean> datas;
    /**
     * Created on the main thread, so the delayed advance after a right answer runs there too.
     */
    Handler handler = new Handler();
    /**
     * mediaPlayer plays the question sentences. The other two players are prepared once in
     * onCreate and replayed for every tap.
     */
    TryCatchMediaPlayer mediaPlayer, rightMediaPlayer, errorMediaPlayer;
    /**
     * Whole seconds since the epoch at the start of the current visible period. onResume and
     * onPause reset it.
     */
    private int inTime = (int) (System.currentTimeMillis() / 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_listen_and_find);
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        taskId = getIntent().getStringExtra("taskId");
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        mediaPlayer = new TryCatchMediaPlayer();
        rightMediaPlayer = new TryCatchMediaPlayer();
        errorMediaPlayer = new TryCatchMediaPlayer();
        // The feedback sounds are raw resources addressed through an android.resource URI. If
        // preparing them fails, the error is only logged and the exercise still starts.
        try {
            rightMediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.word_select1));
            rightMediaPlayer.prepare();
            errorMediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.word_select2));
            errorMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        back = findViewById(R.id.back);
        back_homework = findViewById(R.id.back_homework);
        replay = findViewById(R.id.replay);
        tv_index = findViewById(R.id.index);
        gridview = findViewById(R.id.gridview);
        // Homework and practice show different back buttons, but both lead to onBackPressed.
        back.setVisibility(isHomework ? View.GONE : View.VISIBLE);
        back_homework.setVisibility(isHomework ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
        back_homework.setOnClickListener(this);
        replay.setOnClickListener(this);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAnswer(view, position);
            }
        });
        // This runs after the views and players exist, because initData may call showQuestion or
        // gotoNext straight away.
        initData();
    }

    private void initData() {
        // Resumes a saved homework. For example, with 5 questions of which 0 to 2 are answered,
        // index is 2 and current_index is 3. With none answered, index is -1 and current_index is
        // 0. If the last question is answered but not submitted, min(5, 4) reshows it.
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)) {
            datas = HomeworkHistoryUtils.getHistory(context, taskId);
            int index = -1;
            for (int i = datas.size() - 1; i >= 0; i--) {
                if (datas.get(i).isAnswered()) {
                    index = i;
                    break;
                }
            }
            // A saved homework that was already submitted skips the questions and goes straight to
            // the submit screen.
            if (index == datas.size() - 1 && datas.get(index).isSubmit()) {
                gotoNext();
                return;
            }
            current_index = Math.min(index + 1, datas.size() - 1);
        } else {
            // A fresh start takes the questions from the "datas" extra, with current_index left at
            // 0.
            datas = getIntent().getParcelableArrayListExtra("datas");
        }
        showQuestion();
    }

    private void showQuestion() {
        QuestionBean question = datas.get(current_index);
        tv_index.setText((current_index + 1) + " / " + datas.size());
        // A new adapter for each question resets every cell's image. Re-enabling the grid undoes
        // the lock set after a right answer.
        gridview.setAdapter(new ExerciseListenAndFindAdapter(context, question.getAnswers(), R.layout.item_listen_and_find, isHomework));
        gridview.setEnabled(true);
        speech(question.getSentence());
    }

    private void onAnswer(View view, int position) {
        operated = true;
        final QuestionBean question = datas.get(current_index);
        // answerCount counts every tap, wrong ones included. rightAnswerIndex is 1-based while
        // position is 0-based, so a tap on position 2 matches index 3.
        question.setAnswerCount(question.getAnswerCount() + 1);
        if (question.getAnswerList() == null) {
            question.setAnswerList(new ArrayList<Answer>());
        }
        boolean right = question.getRightAnswerIndex() == position + 1;
        Answer answer = new Answer();
        answer.setAnswer(question.getAnswers().get(position));
        answer.setScore(right ? 100 : 0);
        answer.setTrue(right);
        question.getAnswerList().add(answer);
        ImageView bg = view.findViewById(R.id.bg);
        // After a wrong tap the grid stays enabled so the learner can try again. The saved
        // homework already includes the wrong attempt.
        if (!right) {
            bg.setImageResource(R.mipmap.listen_and_find_error);
            errorMediaPlayer.start();
            if (isHomework) {
                HomeworkHistoryUtils.addHistory(context, taskId, datas);
            }
            return;
        }
        bg.setImageResource(R.mipmap.listen_and_find_right);
        rightMediaPlayer.start();
        question.setAnswered(true);
        // A question counts as answered right only when the first tap was right. After one wrong
        // tap the count reaches 2, so this becomes false.
        question.setAnswerRight(question.getAnswerCount() == 1);
        question.setRightAnswerText(question.getSentence());
        if (isHomework) {
            HomeworkHistoryUtils.addHistory(context, taskId, datas);
        }
        // The grid is locked during the one-second wait, so extra taps can neither add answers to
        // this question nor advance twice.
        gridview.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current_index == datas.size() - 1) {
                    gotoNext();
                } else {
                    current_index++;
                    showQuestion();
                }
            }
        }, 1000);
    }

    private void gotoNext() {
        if (isHomework) {
            // Marking the last question submitted and saving lets initData jump straight here on a
            // later launch.
            datas.get(datas.size() - 1).setSubmit(true);
            HomeworkHistoryUtils.addHistory(context, taskId, datas);
            // The launching intent's extras are forwarded. Request code 1 is checked in
            // onActivityResult, and this screen stays open under the submit screen.
            Intent intent = new Intent(context, HomeworkSubmitActivity.class);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putParcelableArrayListExtra("datas", datas);
            intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
            intent.putExtra("taskId", taskId);
            intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
            intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
            intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
            intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
            intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
            intent.putExtra("isHomework", true);
            intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
            intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
            intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
            intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
            intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
            intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(context, ExerciseListenAndFindScoreActivity.class);
            intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
            intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
            intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
            intent.putParcelableArrayListExtra("datas", datas);
            intent.putExtra("isGui", getIntent().getBooleanExtra("isGui", false));
            intent.putExtra("isTeacherPreview", isTeacherPreview);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Both the speech engine and the sentence player are stopped first so two readings never
     * overlap.
     */
    private void speech(String speech) {
        IflytekUtils.stop();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cached audio is looked up by the MD5 of the sentence text as a .wav file in the
        // speech directory. When there is no cached file, the text goes to IflytekUtils.speech.
        String path = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(speech) + ".wav";
        if (FileUtils.exists(path)) {
            // The player may already have held a previous sentence, so it is reset before a new
            // data source is set.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            IflytekUtils.speech(context, speech, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back_homework:
                onBackPressed();
                break;
            case R.id.replay:
                speech(datas.get(current_index).getSentence());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the submit screen is passed up and this screen finishes. Result 2 finishes
        // without a result. Any other result keeps the exercise open.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        } else if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||. A teacher preview always leaves at once. Otherwise the
        // activity leaves without asking only in practice mode before any tap, so homework always
        // asks.
        if (!operated && !isHomework || isTeacherPreview) {
            super.onBackPressed();
            return;
        }
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
        if (isHomework) {
            customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
            // In homework mode the cancel button is labelled 确定 and leaves, while the confirm
            // button is labelled 取消 and stays.
            customAlertDialog.setCancelText("确定");
            customAlertDialog.setConfirmText("取消");
        } else {
            customAlertDialog.setTitleText(getResources().getString(R.string.practice_onback));
            customAlertDialog.setCancelText("返回");
            customAlertDialog.setConfirmText("继续做题");
        }
        // In both modes the cancel button finishes the activity and the confirm button only closes
        // the dialog.
        customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customAlertDialog.dismiss();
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
    protected void onResume() {
        super.onResume();
        inTime = (int) (System.currentTimeMillis() / 1000);
    }

    @Override
    protected void onPause() {
        if (isHomework) {
            int homeworkTime = sp.getInt(taskId, 0);
            // Adds the visible seconds to the total stored under taskId. For example, with 120
            // stored, a resume at second 1000 and a pause at 1045, the total becomes 165. inTime
            // is then reset so the same span is not counted twice.
            sp.edit().putInt(taskId, (int) (homeworkTime + (System.currentTimeMillis() / 1000 - inTime))).apply();
            inTime = (int) (System.currentTimeMillis() / 1000);
        }
        IflytekUtils.stop();
        // Only the sentence player is stopped on pause. The feedback players are left to finish.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // All three players are released because each holds its own native resources.
        mediaPlayer.release();
        rightMediaPlayer.release();
        errorMediaPlayer.release();
        super.onDestroy();
    }
}
