/*
 * Runs a matching exercise: one question per ViewPager page, the candidate answers in a ListView
 * below it, and the student taps the answer that matches. A tap locks further taps, colours the
 * item green or red, appends an Answer record to the question and speaks the tapped text, either
 * from a cached wav file or by live synthesis. When the speech ends, the hideLoading runnable
 * unlocks the list, resets the highlight and, after a right answer, moves to the next page or
 * leaves for a submit or score screen. In homework mode every tap is saved to history so a
 * reopened task resumes after the last answered question, and time on screen is added up per task.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.task.adapter.ExerciseMatchAdapter;
import com.zendabex.student.task.adapter.ExerciseMatchPageAdapter;
import com.zendabex.student.task.adapter.ExerciseMatchTransformer;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are shared between the tap handler, the speech callbacks and hideLoading, so a
 * change to one path usually needs a matching change in the others.
 */
public class ExerciseMatchActivity extends BaseShowMedalActivity {
    ExerciseMatchAdapter adapter;
    ImageView back;
    ImageView back_homework;
    ImageView clickImage;
    TextView clickText;
    String courseId;
    /**
     * Zero-based index of the question on screen; onPageSelected keeps it in step with the
     * ViewPager.
     */
    int current_index;
    ArrayList<QuestionBean> datas;
    int errorResId;
    boolean isHomework;
    /**
     * Set only by a right tap and cleared by hideLoading after it acts on it, so a wrong tap
     * leaves it false and the student stays on the same question.
     */
    boolean isRight;
    String taskId;
    boolean isTeacherPreview;
    ListView listview;
    ExerciseMatchPageAdapter pageAdapter;
    int rightResId;
    ViewGroup root;
    TextView title;
    ViewPager viewpager;
    TryCatchMediaPlayer mediaPlayer;
    TextView tv_index;
    Handler handler = new Handler();
    /**
     * Start of the current timing span in whole epoch seconds; onPause adds the span since this
     * value to the task total, and onResume restarts it.
     */
    private int inTime = (int) (System.currentTimeMillis() / 1000);

    /**
     * Becomes true on the first answer tap; from then on Back asks for confirmation even outside
     * homework mode.
     */
    boolean operated;

    /**
     * Posted 100 ms after speech finishes, or from onResume. It is the only place that sets
     * canClick back to true, so any path that never posts it leaves the list locked.
     */
    Runnable hideLoading = new Runnable() {
        public void run() {
            canClick = true;
            currentSpeech = "";
            LoadingDialog.dismissLoading();
            if (clickImage != null) {
                MyBitmapUtils.display(clickImage, R.mipmap.exercise_match_item_bg3);
                clickText.setTextColor(getResources().getColor(R.color.text_7a7988));
            }
            // Advancing happens only after a right answer; a wrong one just unlocks the list for
            // another try.
            if (isRight) {
                // With 5 questions, indexes 0 to 3 move to the next page; index 4 is the last one
                // and falls through to leaving the screen.
                if (current_index != datas.size() - 1) {
                    current_index++;
                    viewpager.setCurrentItem(current_index);
                } else if (isHomework) {
                    Intent exerciseMatchScoreIntent = new Intent(context, HomeworkSubmitActivity.class);
                    exerciseMatchScoreIntent.putExtra("type", getIntent().getStringExtra("type"));
                    exerciseMatchScoreIntent.putParcelableArrayListExtra("datas", datas);
                    exerciseMatchScoreIntent.putExtra("courseId", courseId);
                    exerciseMatchScoreIntent.putExtra("taskId", getIntent().getStringExtra("taskId"));
                    exerciseMatchScoreIntent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    exerciseMatchScoreIntent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    exerciseMatchScoreIntent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                    exerciseMatchScoreIntent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                    exerciseMatchScoreIntent.putExtra("isHomework", isHomework);
                    exerciseMatchScoreIntent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                    exerciseMatchScoreIntent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                    exerciseMatchScoreIntent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                    exerciseMatchScoreIntent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                    exerciseMatchScoreIntent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                    exerciseMatchScoreIntent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                    exerciseMatchScoreIntent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                    exerciseMatchScoreIntent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                    startActivityForResult(exerciseMatchScoreIntent, 1);
                } else {
                    Intent intent2 = new Intent(context, ExerciseMatchScoreActivity.class);
                    intent2.putParcelableArrayListExtra("datas", datas);
                    intent2.putExtra("courseId", courseId);
                    intent2.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent2.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent2.putExtra("isGui", getIntent().getBooleanExtra("", getIntent().getBooleanExtra("isGui", false)));
                    intent2.putExtra("isTeacherPreview", getIntent().getBooleanExtra("isTeacherPreview", false));
                    startActivity(intent2);
                    finish();
                }
                isRight = false;
            }
        }
    };
    /**
     * Gate against double taps: cleared in the item click handler and restored only by
     * hideLoading.
     */
    boolean canClick = true;
    /**
     * Text currently being spoken; speech uses it to ignore a repeat request for the same text,
     * and it is cleared when playback completes.
     */
    private String currentSpeech;

    /**
     * Binds the views and applies the fixed look. It reads isHomework, so onCreate must set that
     * flag before calling it.
     */
    private void findView() {
        this.back = (ImageView) findViewById(R.id.back);
        back_homework = (ImageView) findViewById(R.id.back_homework);
        this.root = (ViewGroup) findViewById(R.id.root);
        this.tv_index = (TextView) findViewById(R.id.index);
        this.title = (TextView) findViewById(R.id.title);
        this.viewpager = (ViewPager) findViewById(R.id.viewpager);
        this.listview = (ListView) findViewById(R.id.listview);
        this.viewpager.setOffscreenPageLimit(3);
        this.viewpager.setPageMargin(AutoUtils.getPercentWidthSize(51));
        this.viewpager.setPageTransformer(false, new ExerciseMatchTransformer());
        // Homework and practice each show their own back arrow, and both arrows lead to
        // onBackPressed.
        if (isHomework) {
            back_homework.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        } else {
            back_homework.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
        this.root.setBackgroundResource(R.drawable.exercise_judge_bg);
        this.title.setTextColor(getResources().getColor(R.color.text_24b8fe));
        this.tv_index.setTextColor(getResources().getColor(R.color.text_24b8fe));
        MyBitmapUtils.display(this.back, R.mipmap.left_arrow_blue);
        this.rightResId = R.mipmap.exercise_match_item_bg1;
        this.errorResId = R.mipmap.exercise_match_item_bg2;
    }

    /**
     * Loads the questions, builds both adapters for current_index (still 0 here) and, when saved
     * homework history exists, jumps to the first unanswered question.
     */
    private void initData() {
        // Saved history takes priority over the intent list, so answers already given to this task
        // survive leaving and reopening it.
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, getIntent().getStringExtra("taskId"))) {
            //有作业历史记录的话，从历史记录读取
            datas = HomeworkHistoryUtils.getHistory(context, getIntent().getStringExtra("taskId"));
        } else {
            this.datas = getIntent().getParcelableArrayListExtra("datas");
        }
        // This repeats the pager setup from findView with a margin of 55 instead of 51, and this
        // later value is the one that stays in effect.
        this.viewpager.setOffscreenPageLimit(3);
        this.viewpager.setPageMargin(AutoUtils.getPercentWidthSize(55));
        this.viewpager.setPageTransformer(false, new ExerciseMatchTransformer());
        this.pageAdapter = new ExerciseMatchPageAdapter(this.context, this.datas);
        this.viewpager.setAdapter(this.pageAdapter);
        // The answer list always belongs to the question at current_index; onPageSelected rebuilds
        // it on every page change.
        this.adapter = new ExerciseMatchAdapter(this.context, this.datas.get(this.current_index).getAnswers(), R.layout.item_exercise_match, isHomework);
        this.listview.setAdapter(this.adapter);
        this.tv_index.setText((this.current_index + 1) + " / " + this.datas.size());
        //处理重来的滑动操作
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, getIntent().getStringExtra("taskId"))) {
            // The resume jump runs 300 ms later instead of right away, after the pager has just
            // received its adapter.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scans from the end for the last answered question; if none is answered,
                    // currentPage stays -1 and the jump below goes to page 0.
                    int currentPage = -1;
                    for (int i = datas.size() - 1; i >= 0; i--) {
                        if (datas.get(i).isAnswered()) {
                            currentPage = i;
                            break;
                        }
                    }
                    // When the last question is already answered, nothing is left to do here and
                    // the submit screen opens directly. For example, with 5 questions and index 4
                    // answered, it skips straight to submit.
                    if (currentPage == datas.size() - 1) {
                        Intent exerciseMatchScoreIntent = new Intent(context, HomeworkSubmitActivity.class);
                        exerciseMatchScoreIntent.putExtra("type", getIntent().getStringExtra("type"));
                        exerciseMatchScoreIntent.putParcelableArrayListExtra("datas", datas);
                        exerciseMatchScoreIntent.putExtra("courseId", courseId);
                        exerciseMatchScoreIntent.putExtra("taskId", getIntent().getStringExtra("taskId"));
                        exerciseMatchScoreIntent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                        exerciseMatchScoreIntent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                        exerciseMatchScoreIntent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                        exerciseMatchScoreIntent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                        exerciseMatchScoreIntent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                        exerciseMatchScoreIntent.putExtra("isHomework", isHomework);
                        exerciseMatchScoreIntent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                        exerciseMatchScoreIntent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                        exerciseMatchScoreIntent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                        exerciseMatchScoreIntent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                        exerciseMatchScoreIntent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                        exerciseMatchScoreIntent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                        startActivityForResult(exerciseMatchScoreIntent, 1);
                        return;
                    } else {
                        // Jumps to the page after the last answered one. This fires
                        // onPageSelected, which was registered earlier in setListener, so the
                        // answer list is rebuilt for that page.
                        viewpager.setCurrentItem(currentPage + 1);
                    }
                }
            }, 300);
        }
    }

    private void setListener() {
        this.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.back_homework.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Handles one answer tap. It records the attempt, saves homework history and starts
        // speech; the speech callbacks then continue the flow through hideLoading.
        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Taps made while the previous answer is still being spoken are dropped.
                if (!canClick) {
                    return;
                }
                // Counts every tap on this question, wrong ones included.
                datas.get(current_index).setAnswerCount(datas.get(current_index).getAnswerCount() + 1);
                clickImage = (ImageView) view.findViewById(R.id.image);
                clickText = (TextView) view.findViewById(R.id.text);
                operated = true;
                canClick = false;
                // getRightAnswerIndex is one-based while position is zero-based. For example, a
                // right index of 2 matches a tap on the second row, position 1.
                if (datas.get(current_index).getRightAnswerIndex() == position + 1) {
                    ToastUtils.showSuccess(context, getString(R.string.answer_right));
                    // Keeps the text of the right answer on the question so later screens can show
                    // it.
                    datas.get(current_index).setRightAnswerText(datas.get(current_index).getAnswers().get(position));
                    isRight = true;
                    if (clickImage != null) {
                        MyBitmapUtils.display(clickImage, rightResId);
                        clickText.setTextColor(getResources().getColor(R.color.text_ffffff));
                    }
                    datas.get(current_index).setAnswered(true);
                } else {
                    clickImage = (ImageView) view.findViewById(R.id.image);
                    if (clickImage != null) {
                        MyBitmapUtils.display(clickImage, errorResId);
                        clickText.setTextColor(getResources().getColor(R.color.text_ffffff));
                    }
                    ToastUtils.show(context, getString(R.string.answer_wrong));
                }
                // The attempt list is created on the first tap of a question; each tap then
                // appends one Answer, scored 100 if right and 0 if wrong.
                if (datas.get(current_index).getAnswerList() == null) {
                    datas.get(current_index).setAnswerList(new ArrayList<Answer>());
                }
                List<Answer> answerLists = datas.get(current_index).getAnswerList();
                Answer answer = new Answer();
                answer.setAnswer(datas.get(current_index).getAnswers().get(position));
                if (isRight) {
                    answer.setScore(100);
                } else {
                    answer.setScore(0);
                }
                answer.setTrue(isRight);
                answerLists.add(answer);

                // The whole question list is saved after every tap in homework mode, so a task
                // left midway can resume as initData expects.
                if (isHomework) {
                    HomeworkHistoryUtils.addHistory(context, getIntent().getStringExtra("taskId"), datas);
                }

                // Speaking the tapped answer is what eventually unlocks the list, because its
                // completion callback posts hideLoading.
                speech(datas.get(current_index).getAnswers().get(position));
            }
        });
        // Consuming every touch stops the student from swiping; pages change only through
        // setCurrentItem in code.
        this.viewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //禁止手动滑动，只由代码切换页面
                return true;
            }
        });
        // Keeps current_index, the "n / total" counter and the answer list in step with the shown
        // page. For example, selecting position 2 of 10 shows "3 / 10".
        this.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                current_index = position;
                tv_index.setText((current_index + 1) + " / " + datas.size());
                // A new adapter is made for each page because each question has its own answer
                // list.
                adapter = new ExerciseMatchAdapter(context, datas.get(current_index).getAnswers(), R.layout.item_exercise_match, isHomework);
                listview.setAdapter(adapter);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Plays the given text aloud and records it in currentSpeech. A wav cached under the speech
     * path, named by the MD5 of the text, is played locally; otherwise the text is synthesised
     * live.
     */
    private void speech(String content) {
        // A repeat request for the text already being spoken returns here and starts no new
        // playback.
        if (content.equals(this.currentSpeech)) {
            return;
        }
        // Any synthesis or local playback still running is stopped first, so two voices never
        // overlap.
        IflytekUtils.stop();
        try {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache key is the MD5 of the exact text, so any change in spelling or spacing misses
        // the cache and falls back to synthesis.
        if (FileUtils.exists(Constants.getSpeechPath(this.context) + "/" + MD5Utils.getMD5(content) + ".wav")) {
            this.mediaPlayer.reset();
            try {
                this.mediaPlayer.setDataSource(Constants.getSpeechPath(this.context) + "/" + MD5Utils.getMD5(content) + ".wav");
                this.mediaPlayer.prepare();
                // The completion listener is set before start so the end of the clip always posts
                // hideLoading.
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        currentSpeech = "";
                        handler.postDelayed(hideLoading, 100);
                    }
                });
                this.mediaPlayer.start();
                IflytekUtils.stop();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else {
            // The live synthesis path unlocks through the same hideLoading runnable, either when
            // speaking completes (error or not) or when it is paused.
            IflytekUtils.speech(this.context, content, new SynthesizerListener() {
                public void onSpeakBegin() {
                }

                public void onSpeakPaused() {
                    handler.postDelayed(hideLoading, 100);
                }

                public void onSpeakResumed() {
                }

                public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
                }

                public void onSpeakProgress(int percent, int beginPos, int endPos) {
                }

                public void onCompleted(SpeechError error) {
                    currentSpeech = "";
                    handler.postDelayed(hideLoading, 100);
                }

                public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                }
            });
        }
        // Set after playback starts; the completion callbacks clear it again.
        this.currentSpeech = content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the submit screen. Result 1 is passed up to this screen's caller before
        // closing, while result 2 closes this screen without setting a result.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        }
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    /**
     * Asks for confirmation before leaving once the student has answered something, or always in
     * homework, except in teacher preview, where Back closes at once.
     */
    public void onBackPressed() {
        if ((this.operated || this.isHomework) && !this.isTeacherPreview) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(this.context);
            if (this.isHomework) {
                customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
                customAlertDialog.setCancelText("确定");
                customAlertDialog.setConfirmText("取消");
            } else {
                customAlertDialog.setTitleText(getResources().getString(R.string.practice_onback));
                customAlertDialog.setCancelText("返回");
                customAlertDialog.setConfirmText("继续做题");
            }
            // The cancel button is the one that leaves the screen; the confirm button only closes
            // the dialog and keeps the student on the exercise.
            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    customAlertDialog.dismiss();
                    finish();
                }
            });
            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customAlertDialog.show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The order matters here: intent flags and the media player come first, then findView reads
     * isHomework, setListener registers the page listener, and only then does initData, which may
     * change pages.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_exercise_match);
        this.courseId = getIntent().getStringExtra("courseId");
        this.mediaPlayer = new TryCatchMediaPlayer();
        this.isHomework = getIntent().getBooleanExtra("isHomework", false);
        this.taskId = getIntent().getStringExtra("taskId");
        this.isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        findView();
        setListener();
        initData();
    }


    @Override
    protected void onDestroy() {
        // The player is set to null after release; onPause checks for null before touching it.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * In homework mode, adds the seconds since inTime to the total stored under taskId. For
     * example, a stored 120 with inTime 1000 and a pause at 1045 saves 165 and restarts the span
     * at 1045.
     */
    protected void onPause() {
        if (this.isHomework) {
            int oldTime = sp.getInt(taskId, 0);
            sp.edit().putInt(taskId, (int) (oldTime + ((System.currentTimeMillis() / 1000) - inTime))).apply();
            this.inTime = (int) (System.currentTimeMillis() / 1000);
        }
        // Audio stops on pause; if this cuts speech short, the unlock may never be posted, which
        // onResume makes up for.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        IflytekUtils.stop();
        CollectorUtils.onPause(this);
        super.onPause();
    }

    /**
     * Restarting inTime here keeps the time spent away from the screen out of the homework total.
     */
    protected void onResume() {
        super.onResume();
        this.inTime = (int) (System.currentTimeMillis() / 1000);
        // If the list is still locked from a tap whose speech was interrupted, hideLoading is
        // posted so the student is not stuck. A right answer recorded before the pause then also
        // advances.
        if (!this.canClick) {
            this.handler.postDelayed(this.hideLoading, 100);
        }
        CollectorUtils.onResume(this);
    }
}
