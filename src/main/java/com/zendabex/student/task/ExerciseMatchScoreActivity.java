/*
 * Shows a finished matching exercise's questions in a list and lets the student leave, redo or
 * submit it. onCreate reads the question list and preview flag from the launching intent, and
 * every later step relies on them. Redo hands the same list, with attempt counts cleared, back to
 * ExerciseMatchActivity. Complete turns each question's answers into JSON and computes a score. It
 * then submits through TaskModel and, on success, either closes or opens RewardActivity. In
 * teacher preview mode nothing is submitted, and back and complete both simply leave the screen.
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
import com.zendabex.student.task.adapter.ExerciseMatchScoreAdapter;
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

/**
 * 看图找句练习结果页
 */

public class ExerciseMatchScoreActivity extends BaseActivity implements View.OnClickListener {
    TextView redo,complete;
    ImageView back;
    ListView listview;
    /**
     * Questions from the intent extra "datas"; the adapter displays this list, redo resets and
     * forwards it, and complete reads it to build the submission.
     */
    ArrayList<QuestionBean> datas;
    ExerciseMatchScoreAdapter adapter;
    /**
     * Read once in onCreate; when true, the back confirmation, analytics and submission are all
     * skipped.
     */
    boolean isTeacherPreview;
    TaskModel taskModel;
    @Override
    public void onBackPressed() {
        // Preview mode leaves at once; otherwise the student must confirm before the results are
        // abandoned.
        if (isTeacherPreview){
            super.onBackPressed();
        }else {
            final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            customAlertDialog.setTitleText(getResources().getString(R.string.practice_score_onback));
            customAlertDialog.setCancelText("取消");
            customAlertDialog.setConfirmText("确定");
            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The "back" analytics event is logged only when the student confirms, not
                    // when the dialog is merely shown.
                    Map<String, Object> map = new HashMap<>();
                    map.put("action","back");
                    map.put("type","learn_sentence");
                    CollectorUtils.OnEvent(context,"practice_result",map);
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
        // Each analytics event from this screen carries type "learn_sentence"; the matching case
        // adds the action.
        Map<String,Object> map = new HashMap<>();
        map.put("type","learn_sentence");
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.redo:
                map.put("action","redo");
                CollectorUtils.OnEvent(context,"practice_result",map);
                //重做练习
                Intent intent = new Intent(context,ExerciseMatchActivity.class);
                intent.putExtra("courseId",getIntent().getStringExtra("courseId"));//课程id
                // Attempt counts are set back to zero so the new run starts fresh; the score
                // formula below divides by their sum.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setAnswerCount(0);
                }
                intent.putParcelableArrayListExtra("datas",datas);//数据
                intent.putExtra("video_name_cn",getIntent().getStringExtra("video_name_cn"));//课程名
                intent.putExtra("video_name",getIntent().getStringExtra("video_name"));//视频名称
                intent.putExtra("isTeacherPreview",getIntent().getBooleanExtra("isTeacherPreview",false));
                startActivity(intent);
                // This screen is finished so the redo screen replaces it instead of stacking on
                // top.
                finish();
                break;
            case R.id.complete://完成
                // In preview onBackPressed goes straight to super.onBackPressed, so completing
                // just closes the screen without submitting.
                if (isTeacherPreview){
                    onBackPressed();
                    return;
                }
                map.put("action","submit");
                CollectorUtils.OnEvent(context,"practice_result",map);
                LoadingDialog.showLoading(context);
                //提交
                JSONObject json = new JSONObject();
                int answerCount = 0;
                // If any put throws, building stops and the request is still sent with the JSON
                // and answerCount collected up to that point.
                try {
                    for (int i = 0; i < datas.size(); i++) {
                        JSONArray array1 = new JSONArray();
                        List<Answer> answers = datas.get(i).getAnswerList();
                        for (int j = 0; j < answers.size(); j++) {
                            JSONObject json2 = new JSONObject();
                            json2.put("score",answers.get(j).getScore());
                            json2.put("answer",answers.get(j).getAnswer());
                            json2.put("isTrue",answers.get(j).isTrue());
                            String topicId = datas.get(i).getTopicId();
                            if (!TextUtils.isEmpty(topicId)) {
                                json2.put("topicId",topicId);
                            }
                            array1.put(json2);
                        }
                        answerCount += datas.get(i).getAnswerCount();
                        json.put(datas.get(i).getIndex()+"",array1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Score is questions divided by total attempts, times 100, truncated: 5 questions
                // answered in 8 attempts gives 5/8*100 = 62.5, so 62. A zero answerCount makes the
                // float division infinite, or NaN if the list is also empty, and the int cast
                // turns those into Integer.MAX_VALUE or 0.
                final int score = (int)((1.0f * datas.size() / answerCount) * 100);
                // The loading dialog shown above is dismissed in both callbacks, so each path must
                // keep that call.
                taskModel.commitPractice(context, "Match", score, getIntent().getStringExtra("courseId"), null, getIntent().getBooleanExtra("isGui", false), false, json, null, null,new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        LoadingDialog.dismissLoading();
                        MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String data) {
                        LoadingDialog.dismissLoading();
                        LogUtils.e("提交看图找句练习返回:"+data);
                        TaskResultBean taskResultBean = GsonUtils.fromJson(data, TaskResultBean.class);
                        // A reward screen opens only when an award exists and both its coin and
                        // experience increases are non-zero; otherwise a success toast is shown
                        // and the screen closes.
                        if (taskResultBean.getResult().getAward()==null||taskResultBean.getResult().getAward().getIncrease_coin()==0||taskResultBean.getResult().getAward().getIncrease_exp()==0){
                            ToastUtils.showSuccess(getString(R.string.submit_success));
                            finish();
                            return;
                        }
                        // The truncated score and the award's base and extra coin and experience
                        // are forwarded so RewardActivity can display them.
                        Intent intent = new Intent(context, RewardActivity.class);
                        intent.putExtra("get_coin", taskResultBean.getResult().getAward().getIncrease_coin());
                        intent.putExtra("get_exp", taskResultBean.getResult().getAward().getIncrease_exp());
                        intent.putExtra("score", score);
                        intent.putExtra("video_name",getIntent().getStringExtra("video_name"));
                        intent.putExtra("video_name_cn",getIntent().getStringExtra("video_name_cn"));
                        intent.putExtra("extra_coin",taskResultBean.getResult().getAward().getExtra_coin());
                        intent.putExtra("extra_exp",taskResultBean.getResult().getAward().getExtra_exp());
                        startActivity(intent);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_match_score);
        // Intent data is read before findView because the adapter needs datas and the complete
        // label depends on isTeacherPreview.
        taskModel = new TaskModelImp();
        datas = getIntent().getParcelableArrayListExtra("datas");
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview",false);
        findView();
        setListener();
    }

    private void findView (){
        back = (ImageView) findViewById(R.id.back);
        redo = (TextView) findViewById(R.id.redo);
        complete = (TextView) findViewById(R.id.complete);
        listview = (ListView) findViewById(R.id.listview);
        // Each row uses item_exercise_judge_score as its layout and is bound by
        // ExerciseMatchScoreAdapter from the same datas list.
        adapter = new ExerciseMatchScoreAdapter(context,datas,R.layout.item_exercise_judge_score);
        listview.setAdapter(adapter);
        // Only the preview mode changes the complete button's label.
        if (isTeacherPreview){
            complete.setText("完成练习");
        }
    }
    private void setListener (){
        // back gets this activity as its click listener directly and is also passed with redo and
        // complete to ViewSetUtils.setOnClick.
        back.setOnClickListener(this);
        ViewSetUtils.setOnClick(this,back,redo,complete);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the CollectorUtils.onResume call below so the analytics library sees this
        // screen's pause and resume in pairs.
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }
}
