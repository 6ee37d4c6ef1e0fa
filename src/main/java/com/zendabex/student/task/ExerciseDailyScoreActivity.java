/*
 * Result screen for a dialogue practice: lists the answered questions passed in "datas" and offers
 * back, redo and complete. Redo resets each question's answer count and restarts
 * ExerciseDailyActivity. Complete builds per-question answer JSON and a score, submits them
 * through TaskModel, then opens RewardActivity or finishes. In teacher preview, back and complete
 * just close the screen, with no confirmation and no submission. Analytics events are sent through
 * CollectorUtils as "practice_result".
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.adapter.ExerciseDailyScoreAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.task.model.TaskModel;
import com.zendabex.student.task.model.TaskModelImp;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseDailyScoreActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_judge_score);
        // datas and isTeacherPreview must be set before findView, which builds the adapter from
        // the list and relabels the complete button from the flag.
        datas = getIntent().getParcelableArrayListExtra("datas");
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        model = new TaskModelImp();
        findView();
        setListener();
    }

    private void findView() {
        back = findViewById(R.id.back);
        redo = findViewById(R.id.redo);
        complete = findViewById(R.id.complete);
        listview = findViewById(R.id.listview);
        adapter = new ExerciseDailyScoreAdapter(context, datas, R.layout.item_exercise_judge_score);
        listview.setAdapter(adapter);
        if (isTeacherPreview) {
            complete.setText("完成练习");
        }
    }

    private void setListener() {
        ViewSetUtils.setOnClick(this, back, redo, complete);
    }

    @Override
    public void onBackPressed() {
        // Preview leaves at once. Otherwise a confirmation dialog stands in the way, and the
        // "back" event is logged only when the user confirms.
        if (isTeacherPreview) {
            super.onBackPressed();
        } else {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            customAlertDialog.setTitleText(getResources().getString(R.string.practice_score_onback));
            customAlertDialog.setCancelText("取消");
            customAlertDialog.setConfirmText("确定");
            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("action", "back");
                    map.put("type", "dialogue");
                    CollectorUtils.OnEvent(context, "practice_result", map);
                    customAlertDialog.dismiss();
                    finish();
                }
            });
            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customAlertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by the redo and complete branches, each of which adds its own action.
        Map<String, Object> map = new HashMap<>();
        map.put("type", "dialogue");
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.redo:
                map.put("action", "redo");
                CollectorUtils.OnEvent(context, "practice_result", map);
                Intent intent = new Intent(context, ExerciseDailyActivity.class);
                intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                // Counts go back to 0 on the same objects that are passed on, so the new attempt
                // counts from scratch.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setAnswerCount(0);
                }
                intent.putParcelableArrayListExtra("datas", datas);
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                intent.putExtra("isTeacherPreview", getIntent().getBooleanExtra("isTeacherPreview", false));
                startActivity(intent);
                // Finishing removes this result screen, so back from the new practice does not
                // return here.
                finish();
                break;
            case R.id.complete:
                // Preview never submits; in preview, onBackPressed closes the screen directly.
                if (isTeacherPreview) {
                    onBackPressed();
                    break;
                }
                map.put("action", "submit");
                CollectorUtils.OnEvent(context, "practice_result", map);
                LoadingDialog.showLoading(context);
                JSONObject json = new JSONObject();
                // Sum of every question's answer count; it becomes the denominator of the score.
                int chapterMaxCount = 0;
                try {
                    for (int i = 0; i < datas.size(); i++) {
                        JSONArray jsonArray = new JSONArray();
                        List<Answer> answerList = datas.get(i).getAnswerList();
                        for (int j = 0; j < answerList.size(); j++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("score", answerList.get(j).getScore());
                            jsonObject.put("answer", answerList.get(j).getAnswer());
                            jsonObject.put("isTrue", answerList.get(j).isTrue());
                            String topicId = datas.get(i).getTopicId();
                            // topicId is copied into every answer object, and only when the
                            // question has a non-empty one.
                            if (!TextUtils.isEmpty(topicId)) {
                                jsonObject.put("topicId", topicId);
                            }
                            jsonArray.put(jsonObject);
                        }
                        chapterMaxCount += datas.get(i).getAnswerCount();
                        // Keyed by the question's index as text, for example "2" holds question
                        // 2's answer array.
                        json.put("" + datas.get(i).getIndex(), jsonArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Questions divided by total answer counts, times 100, truncated. For example, 3
                // questions needing 1, 2 and 1 answers give 3/4*100 = 75, and all on the first
                // answer give 100.
                final int score = (int) (datas.size() * 1f / chapterMaxCount * 100);
                // Submitted as type "Dialogue" with the computed score, the course id and the
                // intent's "isGui" flag.
                model.commitPractice(context, "Dialogue", score, getIntent().getStringExtra("courseId"), null, getIntent().getBooleanExtra("isGui", false), false, json, null, null, new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                        // After a failure, the screen stays open, so complete can be pressed
                        // again.
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.e("提交对话练习返回:" + response);
                        LoadingDialog.dismissLoading();
                        TaskResultBean resultBean = GsonUtils.fromJson(response, TaskResultBean.class);
                        // The reward screen opens only when an award exists and both the coin and
                        // experience increases are nonzero; otherwise a success toast shows and
                        // the screen closes.
                        if (resultBean.getResult().getAward() == null || resultBean.getResult().getAward().getIncrease_coin() == 0 || resultBean.getResult().getAward().getIncrease_exp() == 0) {
                            ToastUtils.showSuccess(getString(R.string.submit_success));
                            finish();
                        } else {
                            Intent intent = new Intent(context, RewardActivity.class);
                            intent.putExtra("get_coin", resultBean.getResult().getAward().getIncrease_coin());
                            intent.putExtra("get_exp", resultBean.getResult().getAward().getIncrease_exp());
                            // The reward screen shows the same locally computed score that was
                            // submitted.
                            intent.putExtra("score", score);
                            intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                            intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                            intent.putExtra("extra_coin", resultBean.getResult().getAward().getExtra_coin());
                            intent.putExtra("extra_exp", resultBean.getResult().getAward().getExtra_exp());
                            startActivity(intent);
                            finish();
                        }

                    }
                });

                break;
        }
    }

    TextView complete;
    ListView listview;
    ExerciseDailyScoreAdapter adapter;
    /**
     * Questions from the intent; redo changes their counts and complete reads their answers.
     */
    ArrayList<QuestionBean> datas;
    TextView redo;
    ImageView back;
    /**
     * Read from the intent; makes back and complete close the screen without a dialog or a
     * submission.
     */
    boolean isTeacherPreview;
    TaskModel model;

    /**
     * CollectorUtils is told about this page in onResume and onPause as a pair.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }


}
