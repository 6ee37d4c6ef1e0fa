/*
 * Shows the graded answers of a finished exercise set and submits them as homework. onCreate reads
 * the question list, exercise type and task id from the launching Intent, picks a row adapter by
 * type and turns the bottom button into a submit button. submit averages the answer scores through
 * getScore, serialises the answers through getContent and sends both through TaskModel. On success
 * it clears this task's saved entries, broadcasts refreshHomeworkDetail, then opens RewardActivity
 * or moves on to the next unfinished homework. Result code 1 means the homework was submitted, and
 * 2 means the user left without submitting.
 */
package com.zendabex.student.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.adapter.ExerciseDailyScoreAdapter;
import com.zendabex.student.task.adapter.ExerciseJudgeScoreAdapter;
import com.zendabex.student.task.adapter.ExerciseMatchScoreAdapter;
import com.zendabex.student.task.adapter.ExercisePictureScoreAdapter;
import com.zendabex.student.task.adapter.ExerciseRewriteScoreAdapter;
import com.zendabex.student.task.adapter.ExerciseSpellWordsScoreAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.task.model.TaskModel;
import com.zendabex.student.task.model.TaskModelImp;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业答题结果与提交：列出每题作答情况，提交后进入奖励页或下一个未完成的作业。
 * 返回 1：已提交（答题页随之关闭）
 */
public class HomeworkSubmitActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView redo;
    TextView complete;
    ListView listview;

    /**
     * Questions passed in under the extra "datas"; getScore and getContent loop over this list, so
     * it has to be non-null before submit runs.
     */
    ArrayList<QuestionBean> datas;
    /**
     * Exercise type string: it picks the row adapter and is sent along with the submission.
     */
    String type;
    String taskId;
    TaskModel model;
    /**
     * Created with the activity on the main thread; used only to delay the move to the next
     * homework by 500 ms.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_judge_score);
        datas = getIntent().getParcelableArrayListExtra("datas");
        type = getIntent().getStringExtra("type");
        taskId = getIntent().getStringExtra("taskId");
        model = new TaskModelImp();
        back = findViewById(R.id.back);
        redo = findViewById(R.id.redo);
        complete = findViewById(R.id.complete);
        listview = findViewById(R.id.listview);
        // The shared score layout has a redo button that this screen hides; its complete button
        // becomes the submit button.
        redo.setVisibility(View.GONE);
        complete.setText("提交作业");
        listview.setAdapter(createAdapter());
        back.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    /**
     * Matches the type without regard to case, because it lowercases first, so "Match" gives
     * ExerciseMatchScoreAdapter. A null type becomes "" and falls to the default
     * ExerciseJudgeScoreAdapter. Only worddict uses its own item layout and the bezel-less flag.
     * dialogue and listenandfind share ExerciseDailyScoreAdapter.
     */
    private BaseAdapter createAdapter() {
        String t = type == null ? "" : type.toLowerCase();
        switch (t) {
            case "worddict":
                return new ExercisePictureScoreAdapter(context, datas, R.layout.item_exercise_picture_score, isBezelLess(this));
            case "match":
                return new ExerciseMatchScoreAdapter(context, datas, R.layout.item_exercise_judge_score);
            case "rewrite":
                return new ExerciseRewriteScoreAdapter(context, datas, R.layout.item_exercise_judge_score);
            case "spellwords":
                return new ExerciseSpellWordsScoreAdapter(context, datas, R.layout.item_exercise_judge_score);
            case "dialogue":
            case "listenandfind":
                return new ExerciseDailyScoreAdapter(context, datas, R.layout.item_exercise_judge_score);
            default:
                return new ExerciseJudgeScoreAdapter(context, datas, R.layout.item_exercise_judge_score);
        }
    }

    /**
     * 每题所有作答得分的平均
     */
    private int getScore() {
        // Each answer counts once, and a question with no answers counts once with its own score.
        // Example: question A has answers 80 and 60, and question B has no answers and a score of
        // 100. That gives total 240, count 3 and result 80. Integer division truncates, and an
        // empty list returns 0 instead of dividing by zero.
        int total = 0;
        int count = 0;
        for (QuestionBean bean : datas) {
            List<Answer> answers = bean.getAnswerList();
            if (answers == null || answers.size() == 0) {
                total += bean.getScore();
                count++;
                continue;
            }
            for (Answer answer : answers) {
                total += answer.getScore();
                count++;
            }
        }
        return count == 0 ? 0 : total / count;
    }

    private JSONObject getContent() {
        // The keys are each question's index as text. Each value is an array of that question's
        // answers, holding score, answer text, isTrue and, when present, the question's topicId. A
        // question with a null answer list still gets an empty array. Two questions with the same
        // index leave only the later one, because put replaces the key.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < datas.size(); i++) {
                JSONArray jsonArray = new JSONArray();
                List<Answer> answerList = datas.get(i).getAnswerList();
                if (answerList != null) {
                    for (Answer answer : answerList) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("score", answer.getScore());
                        jsonObject.put("answer", answer.getAnswer());
                        jsonObject.put("isTrue", answer.isTrue());
                        String topicId = datas.get(i).getTopicId();
                        if (!TextUtils.isEmpty(topicId)) {
                            jsonObject.put("topicId", topicId);
                        }
                        jsonArray.put(jsonObject);
                    }
                }
                json.put("" + datas.get(i).getIndex(), jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Result 2 tells the caller nothing was submitted; onBackPressed sets the same
                // code, so both ways out look the same.
                setResult(2);
                finish();
                break;
            case R.id.complete:
                submit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(2);
        super.onBackPressed();
    }

    private void submit() {
        // The average is taken once here and passed to commitOtherHomework together with the
        // serialised answers and the int stored in sp under taskId.
        final int score = getScore();
        LoadingDialog.showLoading(context);
        model.commitOtherHomework(context, type, score, taskId, getContent(), null, null, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("提交作业返回:" + response);
                LoadingDialog.dismissLoading();
                // Drops the sp value under taskId, the same key whose int is passed as the
                // request's last argument, and the task's entry in the homework_history config
                // file. After a successful submission neither value remains.
                sp.edit().remove(taskId).commit();
                ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/homework_history").edit().remove(taskId).commit();
                sendBroadcast(new Intent("refreshHomeworkDetail"));
                // The parsed response must carry a result object; its award decides which of the
                // two paths below runs.
                TaskResultBean bean = GsonUtils.fromJson(response, TaskResultBean.class);
                // With no award, or when either the coin gain or the experience gain is 0, the
                // user only sees a success toast. 500 ms later they are sent to the next
                // unfinished homework of the same task block and course. Whether that lookup
                // succeeds or fails, this screen finishes with result 1.
                if (bean.getResult().getAward() == null
                        || bean.getResult().getAward().getIncrease_coin() == 0
                        || bean.getResult().getAward().getIncrease_exp() == 0) {
                    ToastUtils.showSuccess(getString(R.string.submit_success));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeworkUtils.gotoNextUnfinishedHomeworkByTaskBlockId(context, taskId,
                                    getIntent().getStringExtra("taskBlockId"),
                                    getIntent().getStringExtra("courseId"), new OnRequestListener() {
                                        @Override
                                        public void onFail(ErrorResult result) {
                                            setResult(1);
                                            finish();
                                        }

                                        @Override
                                        public void onSuccess(Object o) {
                                            setResult(1);
                                            finish();
                                        }
                                    });
                        }
                    }, 500);
                    // Returning here skips the reward screen.
                    return;
                }
                // Otherwise RewardActivity gets the gains, the extra gains and the score from the
                // response, plus the video names and the history and continue flags copied from
                // this screen's Intent.
                Intent intent = new Intent(context, RewardActivity.class);
                intent.putExtra("get_exp", bean.getResult().getAward().getIncrease_exp());
                intent.putExtra("get_coin", bean.getResult().getAward().getIncrease_coin());
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                intent.putExtra("isHomework", true);
                // A result total of 0 marks this as the last homework.
                intent.putExtra("isLastHomework", bean.getResult().getTotal() == 0);
                intent.putExtra("extra_coin", bean.getResult().getAward().getExtra_coin());
                intent.putExtra("extra_exp", bean.getResult().getAward().getExtra_exp());
                intent.putExtra("score", bean.getResult().getScore());
                startActivity(intent);
                // Result 1 is set after starting the reward screen, so the caller also closes its
                // answer page.
                setResult(1);
                finish();
            }

            @Override
            public void onFail(ErrorResult result) {
                // On failure only the dialog closes; the screen stays open, so the user can tap
                // submit again.
                LoadingDialog.dismissLoading();
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        }, sp.getInt(taskId, 0));
    }
}
