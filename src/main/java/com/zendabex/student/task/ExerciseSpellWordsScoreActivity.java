/*
 * Presents the scored results of a word spelling practice and offers back, redo and submit.
 * onCreate pulls the question list from the intent, and findView attaches the same list to the
 * adapter. As a result, the redo reset and the submit serialization act on exactly what the list
 * displays. Redo wipes each question's progress and restarts the spelling practice with the list
 * plus the course and video extras. Submit packs all answers into JSON, posts them through the
 * task model, and then either shows the reward screen or a toast before finishing.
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
import com.zendabex.student.task.adapter.ExerciseSpellWordsScoreAdapter;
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

public class ExerciseSpellWordsScoreActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView redo, complete;
    ListView listview;
    /**
     * Filled from the "datas" intent extra in onCreate, ahead of findView, because the adapter is
     * constructed over it.
     */
    ArrayList<QuestionBean> datas;
    TaskModel taskModel;
    ExerciseSpellWordsScoreAdapter adapter;

    private void findView() {
        back = findViewById(R.id.back);
        redo = findViewById(R.id.redo);
        complete = findViewById(R.id.complete);
        listview = findViewById(R.id.listview);
        // The adapter shares this list, so resets made on datas show up in the list; it uses the
        // judge score item layout.
        adapter = new ExerciseSpellWordsScoreAdapter(context, datas, R.layout.item_exercise_judge_score);
        listview.setAdapter(adapter);

    }

    private void setListener() {
        back.setOnClickListener(this);
        // All three views route their clicks into the onClick switch.
        ViewSetUtils.setOnClick(this, back, redo, complete);
    }

    @Override
    public void onBackPressed() {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
        customAlertDialog.setTitleText(getResources().getString(R.string.practice_score_onback));
        customAlertDialog.setCancelText("取消");
        customAlertDialog.setConfirmText("确定");
        customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, a practice_result event with action back and type word_spelling is
                // logged before dismissing and finishing; cancel just closes the dialog.
                Map<String, Object> evenMap = new HashMap<String, Object>();
                evenMap.put("action", "back");
                evenMap.put("type", "word_spelling");
                CollectorUtils.OnEvent(context, "practice_result", evenMap);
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

    @Override
    public void onClick(View v) {
        // Both logged events share this type key and differ only in the action each branch adds;
        // the back branch defers its logging to the dialog.
        Map<String, Object> evenMap = new HashMap<String, Object>();
        evenMap.put("type", "word_spelling");
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.redo:
                evenMap.put("action", "redo");
                CollectorUtils.OnEvent(context, "practice_result", evenMap);
                Intent intent = new Intent(context, ExerciseSpellWordsActivity.class);
                intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                // Zeroes the answer count and clears the answered and correct flags on each
                // question, so the spelling practice restarts with nothing marked; answer lists
                // stay unchanged.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setAnswerCount(0);
                    datas.get(i).setAnswered(false);
                    datas.get(i).setAnswerRight(false);
                }
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                intent.putParcelableArrayListExtra("datas", datas);
                startActivity(intent);
                // Finishing after the launch removes this result screen instead of leaving it
                // behind the restarted practice.
                finish();
                break;
            case R.id.complete:
                evenMap.put("action", "submit");
                CollectorUtils.OnEvent(context, "practice_result", evenMap);
                // Stays visible until onFail or onSuccess dismisses it.
                LoadingDialog.showLoading(context);
                //答案记录
                JSONObject answersObj = new JSONObject();
                int correctCount = 0;

                try {
                    for (int i = 0; i < datas.size(); i++) {
                        JSONArray answers = new JSONArray();
                        List<Answer> answerList = datas.get(i).getAnswerList();
                        for (int j = 0; j < answerList.size(); j++) {
                            JSONObject answerObj = new JSONObject();
                            answerObj.put("score", answerList.get(j).getScore());
                            answerObj.put("answer", answerList.get(j).getAnswer());
                            answerObj.put("isTrue", answerList.get(j).isTrue());
                            String topicId = datas.get(i).getTopicId();
                            // An empty or missing topicId is left out of the answer object rather
                            // than written as an empty value.
                            if (!TextUtils.isEmpty(topicId)) {
                                answerObj.put("topicId", topicId);
                            }

                            answers.put(answerObj);

                        }
                        // Accumulates every question's answer count; the sum is used in the score
                        // computed below.
                        correctCount += datas.get(i).getAnswerCount();
                        answersObj.put("" + datas.get(i).getIndex(), answers);
                    }

                } catch (Exception e) {
                    // If a JSON put throws, the remaining questions are skipped, and the request
                    // still goes out with what was built.
                    e.printStackTrace();
                }
                // Declared final because the anonymous success callback forwards it to the reward
                // screen.
                final int scorec = (int) (datas.size() * 1.0f / correctCount * 100);
                // Posts practice type "spellWords" with the score, course id, isGui extra (default
                // false) and the answers JSON; the remaining arguments are null or false.
                taskModel.commitPractice(context, "spellWords", scorec, getIntent().getStringExtra("courseId"), null, getIntent().getBooleanExtra("isGui", false), false, answersObj, null, null, new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult errorResult) {
                        LoadingDialog.dismissLoading();
                        // A failed request leaves this screen open, so complete can be pressed
                        // again.
                        MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String data) {
                        LoadingDialog.dismissLoading();
                        LogUtils.e("提交拼写单词练习返回:" + data);
                        TaskResultBean taskResultBean = GsonUtils.fromJson(data, TaskResultBean.class);
                        // Opens the reward screen only when an award is present with both coin and
                        // experience increases non-zero; otherwise a success toast appears. The
                        // activity finishes either way.
                        if (taskResultBean.getResult().getAward() != null && taskResultBean.getResult().getAward().getIncrease_coin() != 0 && taskResultBean.getResult().getAward().getIncrease_exp() != 0) {

                            Intent intent = new Intent(context, RewardActivity.class);
                            intent.putExtra("get_coin", taskResultBean.getResult().getAward().getIncrease_coin());
                            intent.putExtra("get_exp", taskResultBean.getResult().getAward().getIncrease_exp());
                            intent.putExtra("score", scorec);
                            intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                            intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                            intent.putExtra("extra_coin", taskResultBean.getResult().getAward().getExtra_coin());
                            intent.putExtra("extra_exp", taskResultBean.getResult().getAward().getExtra_exp());
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showSuccess(getString(R.string.submit_success));
                            finish();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setContentView must run before findView looks up views, and datas must be set before
        // findView creates the adapter.
        setContentView(R.layout.activity_exercise_spell_words_score);
        datas = getIntent().getParcelableArrayListExtra("datas");
        taskModel = new TaskModelImp();
        findView();
        setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // CollectorUtils is told about pause and resume alongside the activity lifecycle.
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        CollectorUtils.onResume(this);
    }
}
