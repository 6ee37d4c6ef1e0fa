/*
 * Runs a multiple-choice question screen: each QuestionBean is shown with its ask read aloud, and
 * the student taps answers in the ListView until the right one is hit or three distinct wrong ones
 * have been picked. onCreate loads the questions either from the intent or, for homework with
 * saved progress, from HomeworkHistoryUtils, then picks the resume position and calls setQuestion.
 * The item click listener records each tap as an Answer on the current bean, plays a right or
 * wrong sound and, after one-second delays posted on handler, calls setQuestion again to advance.
 * When currentIndex reaches the list size, setQuestion hands the whole list to
 * HomeworkSubmitActivity for homework or to ExerciseDailyScoreActivity for practice. Speech
 * playback, feedback players and homework time tracking follow the activity lifecycle.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.task.adapter.ExerciseDailyAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.ui.VoiceImage2;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExerciseDailyActivity extends BaseShowMedalActivity {

    ImageView back, back_homework, questioner, answer_avatar, answer_image;
    TextView question, index, clickText;
    ListView listview;
    /**
     * Questions in display order; entries are updated in place with taps, answer counts and
     * right-answer text, and the same list is saved to history and passed on to the result
     * screens.
     */
    ArrayList<QuestionBean> datas;
    ExerciseDailyAdapter adapter;
    VoiceImage2 voice;
    /**
     * mediaPlayer plays cached speech files in speech; rightMediaPlayer and errorMediaPlayer each
     * hold one prepared feedback sound that is started on every tap, so feedback and question
     * speech use separate players.
     */
    TryCatchMediaPlayer mediaPlayer, rightMediaPlayer, errorMediaPlayer;
    /**
     * Number of questions already put on screen; once setQuestion has run, the displayed question
     * is datas.get(currentIndex - 1), which is why every listener subtracts one. It equals
     * datas.size() only when the set is finished.
     */
    int currentIndex = 0;
    View bg;
    /**
     * Whether the latest tap on the current question was correct; reset to false by setQuestion
     * for each new question.
     */
    boolean isRight;
    /**
     * operated becomes true on the first answer tap and, together with isHomework and
     * isTeacherPreview, decides in onBackPressed whether leaving needs confirmation.
     */
    boolean isHomework, operated, isTeacherPreview;
    /**
     * Cleared during each one-second feedback delay so taps are ignored until the row is restored
     * or the next question is shown.
     */
    boolean canTouch = true;
    Handler handler = new Handler();
    String taskId;
    /**
     * Distinct texts of wrong answers picked on the current question; being a set, tapping the
     * same wrong answer twice counts once toward the limit of three. Cleared in setQuestion.
     */
    Set<String> selected = new HashSet<>();

    /**
     * Request code 1 is the submit screen started from onCreate or setQuestion. Result 1 is passed
     * back to this activity's caller before finishing, result 2 just finishes, and any other
     * result leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        } else if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    /**
     * Because && binds tighter than ||, the screen closes directly for a teacher preview, or for
     * practice with no tap yet; any homework, or practice after a tap, gets a confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        if (!operated && !isHomework || isTeacherPreview) {
            super.onBackPressed();
        } else {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            if (isHomework) {
                customAlertDialog.setTitleText(super.getResources().getString(R.string.homework_onback));
                customAlertDialog.setCancelText("确定");
                customAlertDialog.setConfirmText("取消");
            } else {
                customAlertDialog.setTitleText(super.getResources().getString(R.string.practice_onback));
                customAlertDialog.setCancelText("返回");
                customAlertDialog.setConfirmText("继续做题");
            }
            // The cancel-side button is the one that leaves the screen; the confirm-side button
            // only dismisses the dialog and keeps the student on the question.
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_daily);

        taskId = getIntent().getStringExtra("taskId");
        isHomework = getIntent().getBooleanExtra("isHomework", false);

        //作业且有历史记录,直接获取保存过的
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)) {
            // Saved history replaces the intent's list, so earlier taps, answer counts and the
            // submit flag are kept.
            datas = HomeworkHistoryUtils.getHistory(context, taskId);
        } else {
            datas = getIntent().getParcelableArrayListExtra("datas");
        }

        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);

        mediaPlayer = new TryCatchMediaPlayer();
        errorMediaPlayer = new TryCatchMediaPlayer();
        rightMediaPlayer = new TryCatchMediaPlayer();

        // Both feedback sounds are prepared once here so each tap only needs start(); an
        // IOException is only printed and the activity carries on.
        try {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131689480");
            rightMediaPlayer.setDataSource(context, uri);
            rightMediaPlayer.prepare();
            Uri errorUri = Uri.parse("android.resource://" + getPackageName() + "/2131689475");
            errorMediaPlayer.setDataSource(context, errorUri);
            errorMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // findView must run before setListener and setQuestion, since both use the views it looks
        // up, and it reads isHomework, which is already set above.
        findView();
        setListener();

        // Scans backwards for the last answered question. With five questions and the first three
        // answered, i is 2 and currentIndex becomes 3, so setQuestion shows question 4 of 5. With
        // none answered, i ends at -1 and currentIndex 0 starts from the first question.
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)) {
            int i = datas.size() - 1;
            for (; i >= 0; i--) {
                if (datas.get(i).isAnswered()) {
                    LogUtils.e("进来了" + i);
                    break;
                }
            }
            // If the last question of a multi-question set was answered, a submitted set goes
            // straight to the submit screen, otherwise currentIndex is set to the last index so
            // that question is shown again. With a single answered question the else branch sets
            // currentIndex to 1, equal to the size, and setQuestion opens the submit screen.
            if (i == datas.size() - 1 && datas.size() != 1) {
                if (datas.get(i).isSubmit()) {
                    Intent intent = new Intent(context, HomeworkSubmitActivity.class);
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putParcelableArrayListExtra("datas", datas);
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                    intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                    intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                    intent.putExtra("isHomework", isHomework);
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                    intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                    intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                    intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                    intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                    intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                    startActivityForResult(intent, 1);
                    // Returns so setQuestion is not called; what happens next is decided in
                    // onActivityResult.
                    return;
                }
                currentIndex = i;
            } else {
                currentIndex = i + 1;
            }
        }

        LogUtils.e("currentIndex:" + currentIndex);
        setQuestion();
    }

    /**
     * Looks up the views and applies the daily theme colours and backgrounds; homework shows
     * back_homework instead of back. On bezel-less screens whenBezelLess then overrides the layout
     * of the avatar, the ll container and the list.
     */
    private void findView() {
        back = (ImageView) findViewById(R.id.back);
        back_homework = (ImageView) findViewById(R.id.back_homework);
        questioner = (ImageView) findViewById(R.id.questioner);
        question = (TextView) findViewById(R.id.question);
        answer_avatar = (ImageView) findViewById(R.id.answer_avatar);
        answer_image = (ImageView) findViewById(R.id.answer_image);
        voice = (VoiceImage2) findViewById(R.id.voice);
        index = (TextView) findViewById(R.id.index);
        listview = (ListView) findViewById(R.id.listview);
        bg = findViewById(R.id.bg);

        if (isHomework) {
            back_homework.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        } else {
            back_homework.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
        bg.setBackgroundResource(R.mipmap.daily_bg);
        TextView label = (TextView) findViewById(R.id.text);
        label.setTextColor(context.getResources().getColor(R.color.text_94e5ff));
        findViewById(R.id.line_left).setBackgroundColor(context.getResources().getColor(R.color.bgc_94e5ff));
        findViewById(R.id.line_right).setBackgroundColor(context.getResources().getColor(R.color.bgc_94e5ff));
        question.setTextColor(context.getResources().getColor(R.color.text_24b8fe));
        question.setBackgroundResource(R.mipmap.daily_question);
        MyBitmapUtils.display(answer_image, R.mipmap.answer_image);

        if (BaseActivity.isBezelLess(this)) {
            whenBezelLess();
        }
    }

    /**
     * Wires both back buttons to onBackPressed, the voice icon to replay the current ask, and the
     * answer list to the scoring logic.
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        back_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex - 1 is the question on screen, since setQuestion increments
                // currentIndex after showing it.
                speech(datas.get(currentIndex - 1).getAsk());
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped while a one-second feedback delay is pending.
                if (!canTouch)
                    return;
                operated = true;
                // The answer list is created on the first tap so each tap below can be appended to
                // it.
                if (datas.get(currentIndex - 1).getAnswerList() == null) {
                    datas.get(currentIndex - 1).setAnswerList(new ArrayList<Answer>());
                }
                List<Answer> list = datas.get(currentIndex - 1).getAnswerList();
                // answerCount counts every tap, right or wrong; the reveal after three wrong picks
                // adds one more.
                datas.get(currentIndex - 1).setAnswerCount(datas.get(currentIndex - 1).getAnswerCount() + 1);

                // Kept in a field so the delayed restore runnable can reach the tapped row's
                // label.
                clickText = (TextView) view.findViewById(R.id.text);
                // getRightAnswerIndex is one-based while position is zero-based, hence position +
                // 1; with a right answer index of 2, only the second row (position 1) matches.
                if (datas.get(currentIndex - 1).getRightAnswerIndex() == position + 1) {
                    datas.get(currentIndex - 1).setRightAnswerText(datas.get(currentIndex - 1).getAnswers().get(position));
                    datas.get(currentIndex - 1).setAnswered(true);
                    isRight = true;
                    rightMediaPlayer.start();
                    if (clickText != null) {
                        clickText.setTextColor(getResources().getColor(R.color.text_ffffff));
                        clickText.setBackgroundResource(R.mipmap.daily_answer_bg_right);
                    }
                    // Touch stays off until setQuestion re-enables it for the next question a
                    // second later.
                    canTouch = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setQuestion();
                        }
                    }, 1000);
                } else {
                    errorMediaPlayer.start();
                    if (clickText != null) {
                        clickText.setTextColor(getResources().getColor(R.color.text_ffffff));
                        clickText.setBackgroundResource(R.mipmap.daily_answer_bg_error);
                    }
                    selected.add(datas.get(currentIndex - 1).getAnswers().get(position));

                    canTouch = false;
                    // Under three distinct wrong picks, the row returns to its normal look after
                    // one second and taps are allowed again; at three, touch stays off and the
                    // reveal below takes over.
                    if (selected.size() < 3) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (clickText != null) {
                                    clickText.setTextColor(getResources().getColor(R.color.text_24b8fe));
                                    clickText.setBackgroundResource(R.mipmap.daily_answer_bg);
                                }
                                canTouch = true;
                            }
                        }, 1000);
                    }
                }
                // Every tap, right or wrong, is appended to the current question's answer list
                // with a score of 100 or 0 taken from isRight.
                Answer answer = new Answer();
                answer.setAnswer(datas.get(currentIndex - 1).getAnswers().get(position));
                if (isRight)
                    answer.setScore(100);
                else
                    answer.setScore(0);
                answer.setTrue(isRight);
                list.add(answer);
                // Homework progress is saved after every tap, and this saved list is what onCreate
                // reads back to resume.
                if (isHomework) {
                    HomeworkHistoryUtils.addHistory(context, taskId, datas);
                }
                // Third distinct wrong pick: after one second every visible row is coloured as
                // right or wrong, and a second after that the next question follows.
                if (!isRight && selected.size() == 3) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < datas.get(currentIndex - 1).getAnswers().size(); i++) {
                                // getChildAt takes a position relative to the first visible row,
                                // so adapter position i maps to child i -
                                // getFirstVisiblePosition(); rows scrolled off screen give null
                                // and are skipped, but the right answer text is still recorded for
                                // them.
                                View row = listview.getChildAt(i - listview.getFirstVisiblePosition());
                                if (row == null) {
                                    if (i == datas.get(currentIndex - 1).getRightAnswerIndex() - 1) {
                                        datas.get(currentIndex - 1).setRightAnswerText(datas.get(currentIndex - 1).getAnswers().get(i));
                                    }
                                    continue;
                                }
                                TextView label = (TextView) row.findViewById(R.id.text);
                                label.setTextColor(getResources().getColor(R.color.text_ffffff));
                                if (i == datas.get(currentIndex - 1).getRightAnswerIndex() - 1) {
                                    datas.get(currentIndex - 1).setRightAnswerText(datas.get(currentIndex - 1).getAnswers().get(i));
                                    label.setBackgroundResource(R.mipmap.daily_answer_bg_right);
                                } else {
                                    label.setBackgroundResource(R.mipmap.daily_answer_bg_error);
                                }
                            }
                            // Extra count for the reveal itself, so three wrong taps end with an
                            // answerCount of 4.
                            datas.get(currentIndex - 1).setAnswerCount(datas.get(currentIndex - 1).getAnswerCount() + 1);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setQuestion();
                                }
                            }, 1000);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Either shows datas.get(currentIndex) and increments currentIndex, or, once every question
     * has been shown, leaves for the result screen. With 5 questions, the call after question 5
     * finds currentIndex equal to 5 and takes the first branch.
     */
    private void setQuestion() {
        if (datas.size() == currentIndex) {
            if (isHomework) {//提交作业界面
                Intent submit = new Intent(context, HomeworkSubmitActivity.class);
                // The last question is flagged as submitted and saved, so a later onCreate with
                // this history goes straight to the submit screen.
                datas.get(datas.size() - 1).setSubmit(true);
                HomeworkHistoryUtils.addHistory(context, taskId, datas);
                submit.putExtra("type", getIntent().getStringExtra("type"));
                submit.putParcelableArrayListExtra("datas", datas);
                submit.putExtra("courseId", getIntent().getStringExtra("courseId"));
                submit.putExtra("taskId", taskId);
                submit.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                submit.putExtra("video_name", getIntent().getStringExtra("video_name"));
                submit.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                submit.putExtra("isHomework", isHomework);
                submit.putExtra("type", getIntent().getStringExtra("type"));
                submit.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                submit.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                submit.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                submit.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                submit.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                submit.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                submit.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                submit.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                // Started with request code 1; onActivityResult decides whether this screen closes
                // afterwards.
                startActivityForResult(submit, 1);
            } else {//自主练习
                Intent score = new Intent(context, ExerciseDailyScoreActivity.class);
                score.putExtra("courseId", getIntent().getStringExtra("courseId"));
                score.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                score.putExtra("video_name", getIntent().getStringExtra("video_name"));
                score.putParcelableArrayListExtra("datas", datas);
                score.putExtra("isGui", getIntent().getBooleanExtra("", getIntent().getBooleanExtra("isGui", false)));
                score.putExtra("isTeacherPreview", getIntent().getBooleanExtra("isTeacherPreview", false));
                // Practice ends here: the score screen replaces this activity rather than
                // returning a result.
                startActivity(score);
                finish();
            }
        } else {
            speech(datas.get(currentIndex).getAsk());
            // An empty questioner or respondent value falls back to the default photo.
            if (TextUtils.isEmpty(datas.get(currentIndex).getQuestioner()))
                MyBitmapUtils.display(questioner, R.mipmap.photo_normal);
            else
                MyBitmapUtils.display(questioner, datas.get(currentIndex).getQuestioner());
            if (TextUtils.isEmpty(datas.get(currentIndex).getRespondent()))
                MyBitmapUtils.display(answer_avatar, R.mipmap.photo_normal);
            else
                MyBitmapUtils.display(answer_avatar, datas.get(currentIndex).getRespondent());

            selected.clear();

            question.setText(datas.get(currentIndex).getAsk());
            adapter = new ExerciseDailyAdapter(context, datas.get(currentIndex).getAnswers(), R.layout.item_daily_answer, isHomework);
            listview.setAdapter(adapter);
            // Pre-increment: showing index 0 of 4 sets currentIndex to 1 and the label to 1 / 4.
            index.setText(++currentIndex + " / " + datas.size());
            // Resets per-question state so the next question starts untapped and touchable.
            isRight = false;
            canTouch = true;
        }
    }

    /**
     * The parameter named context is the text to speak, while this.context is the Android context.
     * Running synthesis, the voice animation and cached playback are stopped first so only one
     * voice plays. If a cached .wav named by the MD5 of the text exists under the speech path it
     * is played with mediaPlayer, otherwise IflytekUtils.speech synthesizes it; either way the
     * animation stops on completion.
     */
    private void speech(String context) {
        IflytekUtils.stop();
        voice.stop();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        voice.stop();
        voice.start();
        // A cache hit returns early, so synthesis is not started for that text.
        if (FileUtils.exists(Constants.getSpeechPath(this.context) + "/" + MD5Utils.getMD5(context) + ".wav")) {
            // reset lets the player take a new data source after an earlier one has been played.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(Constants.getSpeechPath(this.context) + "/" + MD5Utils.getMD5(context) + ".wav");
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voice.stop();
                    }
                });
                mediaPlayer.start();
                IflytekUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        IflytekUtils.speech(this.context, context, new SynthesizerListener() {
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

            // Only completion is handled, to stop the animation; the other callbacks are left
            // empty.
            @Override
            public void onCompleted(SpeechError speechError) {
                voice.stop();
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }
        });
    }

    /**
     * Repositions the questioner avatar, the ll container and the answer list with AutoUtils
     * percentage sizes for bezel-less screens, and sets the gap between answer rows.
     */
    private void whenBezelLess() {
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(109), AutoUtils.getPercentWidthSize(109));
        params.topMargin = AutoUtils.getPercentHeightSize(319);
        params.leftMargin = AutoUtils.getPercentWidthSize(60);
        questioner.setLayoutParams(params);

        ViewGroup ll = (ViewGroup) findViewById(R.id.ll);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = AutoUtils.getPercentHeightSize(845);
        params.leftMargin = AutoUtils.getPercentWidthSize(96);
        params.rightMargin = AutoUtils.getPercentWidthSize(96);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ll.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = AutoUtils.getPercentHeightSize(1028);
        params.leftMargin = AutoUtils.getPercentWidthSize(60);
        listview.setLayoutParams(params);
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(125));
    }

    /**
     * Releases all three players and nulls them, so the null checks in onPause skip them
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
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
     * Start, in seconds, of the current visible stretch; set when the activity is created and
     * again in each onResume.
     */
    private int inTime = (int) (System.currentTimeMillis() / 1000);
    @Override
    protected void onPause() {
        if (isHomework) {
            int time = sp.getInt(taskId, 0);
            sp.edit().putInt(taskId, (int) (time + (System.currentTimeMillis() / 1000 - inTime))).apply();
            inTime = (int) (System.currentTimeMillis() / 1000);
        }
        IflytekUtils.stop();
        if (voice != null) {
            voice.stop();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (errorMediaPlayer != null && errorMediaPlayer.isPlaying()) {
            errorMediaPlayer.stop();
        }
        if (rightMediaPlayer != null && rightMediaPlayer.isPlaying()) {
            rightMediaPlayer.stop();
        }
        CollectorUtils.onPause(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        // Restarts the timer so time spent paused is not counted.
        inTime = (int) (System.currentTimeMillis() / 1000);
        CollectorUtils.onResume(this);
        super.onResume();
    }
}
