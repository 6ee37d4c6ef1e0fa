/*
 * Shows the results of a picture-word practice and lets the student submit it, redo it or leave.
 * The question list arrives as the "datas" intent extra and is shown through an adapter. On
 * submit, the per-question scores are averaged and the answers are built into a JSON object keyed
 * by question index. The per-question recordings and xml files are merged into single temp files,
 * and everything is sent through TaskModel.commitPractice. Each merge that fails falls back to
 * sending that type's unmerged per-question file list. A server reply opens RewardActivity or
 * shows a toast, and redo resets the list and reopens ExercisePictureActivity.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DragEvent;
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
import com.zendabex.student.task.adapter.ExercisePictureScoreAdapter;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.task.model.TaskModel;
import com.zendabex.student.task.model.TaskModelImp;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MergeUtil;
import com.zendabex.student.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择图片分数
 */

public class ExercisePictureScoreActivity extends BaseActivity {
    ImageView back;
    TextView complete, redo;
    ListView listview;
    /**
     * Questions received from the launching screen; the adapter, the submit chain and redo all
     * read this list, and redo also writes to it.
     */
    ArrayList<QuestionBean> datas;
    ExercisePictureScoreAdapter adapter;
    TaskModel taskModel;
    /**
     * Rounded-down average score, recomputed on every submit tap; the asynchronous commit
     * callbacks read it later as the submitted score and the reward extra.
     */
    int score;

    /**
     * Binds the views; it must run before initData and setListener, which use listview, back,
     * complete and redo.
     */
    private void findView() {
        complete = findViewById(R.id.complete);
        redo = findViewById(R.id.redo);
        listview = findViewById(R.id.listview);
        back = findViewById(R.id.back);
        // Returning false tells the framework this view takes no part in drag-and-drop, so later
        // events of that drag are not delivered to it.
        back.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        complete.setText("完成");
    }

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

    /**
     * Asks for confirmation instead of leaving at once; the toolbar back view also routes here.
     * Only the confirm button logs the "back" event and finishes, while cancel just closes the
     * dialog and keeps the unsent results on screen.
     */
    @Override
    public void onBackPressed() {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
        customAlertDialog.setTitleText(getResources().getString(R.string.practice_score_onback));
        customAlertDialog.setCancelText("取消");
        customAlertDialog.setConfirmText("确定");
        customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same event shape as submit and redo, which differ only in the "action" value.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("action", "back");
                map.put("type", "learn_word");
                CollectorUtils.OnEvent(context, "practice_result", map);
                customAlertDialog.dismiss();
                // Leaving here discards the results without committing anything.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_picture_score);
        taskModel = new TaskModelImp();
        findView();
        initData();
        setListener();
    }

    private void initData() {
        // The list passed in is used directly; the adapter and the click handlers all work on this
        // same reference.
        datas = getIntent().getParcelableArrayListExtra("datas");
        // isBezelLess(this) is passed through to the adapter for its item layout.
        adapter = new ExercisePictureScoreAdapter(context, datas, R.layout.item_exercise_picture_score, isBezelLess(this));
        listview.setAdapter(adapter);
    }

    /**
     * Wires the three actions: back asks to confirm, complete submits, redo restarts the exercise.
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("action", "submit");
                map.put("type", "learn_word");
                CollectorUtils.OnEvent(context, "practice_result", map);
                // Reset before summing so that a second tap, for example after a failed commit,
                // does not add to the previous total.
                score = 0;
                for (int i = 0; i < datas.size(); i++) {
                    score += datas.get(i).getScore();
                }
                // Integer average rounded down by the cast: scores 80, 90 and 75 sum to 245, 245 /
                // 3 is 81.67, giving 81. With an empty list 0 / 0 is NaN, which the int cast turns
                // into 0.
                score = (int) (score * 1.0f / datas.size());
                // Shown before the asynchronous chain starts and dismissed only in the commit
                // callbacks.
                LoadingDialog.showLoading(context);
                try {
                    // Shape is {"<index>": [{score, answer, isTrue, topicId?}, ...]}; for example,
                    // a question with index 2 and two answers becomes "2" mapped to a two-element
                    // array. If two questions share an index, the later put replaces the earlier
                    // array.
                    final JSONObject jsonObject = new JSONObject();
                    for (int j = 0; j < datas.size(); j++) {
                        JSONArray jsonArray = new JSONArray();
                        List<Answer> answers = datas.get(j).getAnswerList();
                        for (int i = 0; i < answers.size(); i++) {
                            JSONObject object = new JSONObject();
                            object.put("score", answers.get(i).getScore());
                            object.put("answer", answers.get(i).getAnswer());
                            // Every answer is marked true regardless of its score.
                            object.put("isTrue", true);
                            // topicId is read from the question, not the answer, so each answer of
                            // one question carries the same id, and the key is left out when it is
                            // null or empty.
                            String topicId = datas.get(j).getTopicId();
                            if (!TextUtils.isEmpty(topicId)) {
                                object.put("topicId", topicId);
                            }
                            jsonArray.put(object);
                        }
                        jsonObject.put(datas.get(j).getIndex() + "", jsonArray);
                    }
                    final List<String> recordList = new ArrayList<>();
                    final List<String> xmlsList = new ArrayList<>();
                    // File names follow list position, not getIndex: three questions give
                    // picture_0.wav to picture_2.wav under the PCM path and picture_0.xml to
                    // picture_2.xml under the XML path.
                    for (int i = 0; i < datas.size(); i++) {
                        recordList.add(Constants.getPcmPath(context, true) + "/picture_" + i + ".wav");
                        xmlsList.add(Constants.getXmlPath(context, true) + "/picture_" + i + ".xml");
                    }
                    //合并录音和评语xml文件
                    MergeUtil.mergeWav(recordList, Constants.getPcmPath(context, true) + "/temp.wav", new OnRequestListener() {
                        @Override
                        public void onSuccess(Object result) {
                            // Holds only the merged recording; both commit calls in this branch
                            // send this one file instead of the per-question list.
                            final List<String> tempList = new ArrayList<>();
                            tempList.add(Constants.getPcmPath(context, true) + "/temp.wav");
                            MergeUtil.mergeXmlByFile(xmlsList, Constants.getXmlPath(context, true) + "/temp.xml", new OnRequestListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    List<String> xmlList = new ArrayList<>();
                                    xmlList.add(Constants.getXmlPath(context, true) + "/temp.xml");
                                    // Best case: both merges succeeded, so one xml file and one
                                    // wav file are uploaded along with the JSON answers and the
                                    // averaged score.
                                    taskModel.commitPractice(context, "WordDict", score, getIntent().getStringExtra("courseId"),
                                            null, getIntent().getBooleanExtra("isGui", false), true, jsonObject, xmlList, tempList, new OnRequestListener<String>() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    LogUtils.e("提交单词作业返回:" + result);
                                                    LoadingDialog.dismissLoading();
                                                    // The reply is parsed the same way in all four
                                                    // variants.
                                                    TaskResultBean task = GsonUtils.fromJson(result, TaskResultBean.class);
                                                    // A reward screen is opened only when an award
                                                    // exists and both its coin and exp increases are
                                                    // non-zero; if either is zero, the plain success
                                                    // toast is shown instead.
                                                    if (task.getResult().getAward() != null && task.getResult().getAward().getIncrease_coin() != 0 && task.getResult().getAward().getIncrease_exp() != 0) {
                                                        Intent intent = new Intent(context, RewardActivity.class);
                                                        intent.putExtra("get_coin", task.getResult().getAward().getIncrease_coin());
                                                        intent.putExtra("get_exp", task.getResult().getAward().getIncrease_exp());
                                                        intent.putExtra("score", score);
                                                        intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                                                        intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                                                        intent.putExtra("extra_coin", task.getResult().getAward().getExtra_coin());
                                                        intent.putExtra("extra_exp", task.getResult().getAward().getExtra_exp());
                                                        startActivity(intent);
                                                        // Finishing after starting RewardActivity removes
                                                        // this screen, so going back from the reward does
                                                        // not return to an already submitted result.
                                                        finish();
                                                    } else {
                                                        ToastUtils.showSuccess(getString(R.string.submit_success));
                                                        finish();
                                                    }
                                                }

                                                @Override
                                                public void onFail(ErrorResult error) {
                                                    // On commit failure the loading dialog closes but
                                                    // the screen stays, so tapping complete again
                                                    // recomputes the score and reruns both merges and
                                                    // the commit.
                                                    MyHttpUtils.onError(context, error, getString(R.string.network_fail));
                                                    LoadingDialog.dismissLoading();
                                                }
                                            });
                                }

                                @Override
                                public void onFail(ErrorResult error) {
                                    // The xml merge failed after the wav merge succeeded; the
                                    // error is reported, then the per-question xml files are sent
                                    // with the merged recording.
                                    MyHttpUtils.uploadMergeError(context, error.getDesc(), error.getMessage());
                                    taskModel.commitPractice(context, "WordDict", score, getIntent().getStringExtra("courseId"),
                                            null, getIntent().getBooleanExtra("isGui", false), true, jsonObject, xmlsList, tempList, new OnRequestListener<String>() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    LogUtils.e("提交单词作业返回:" + result);
                                                    LoadingDialog.dismissLoading();
                                                    // Same reply handling as the fully merged variant:
                                                    // reward screen when both increases are non-zero,
                                                    // otherwise a toast, and finish in both cases.
                                                    TaskResultBean task = GsonUtils.fromJson(result, TaskResultBean.class);
                                                    if (task.getResult().getAward() != null && task.getResult().getAward().getIncrease_coin() != 0 && task.getResult().getAward().getIncrease_exp() != 0) {
                                                        Intent intent = new Intent(context, RewardActivity.class);
                                                        intent.putExtra("get_coin", task.getResult().getAward().getIncrease_coin());
                                                        intent.putExtra("get_exp", task.getResult().getAward().getIncrease_exp());
                                                        intent.putExtra("score", score);
                                                        intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                                                        intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                                                        intent.putExtra("extra_coin", task.getResult().getAward().getExtra_coin());
                                                        intent.putExtra("extra_exp", task.getResult().getAward().getExtra_exp());
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        ToastUtils.showSuccess(getString(R.string.submit_success));
                                                        finish();
                                                    }
                                                }

                                                @Override
                                                public void onFail(ErrorResult error) {
                                                    // Dismissed after reporting, leaving the screen open
                                                    // for another attempt.
                                                    MyHttpUtils.onError(context, error, getString(R.string.network_fail));
                                                    LoadingDialog.dismissLoading();
                                                }
                                            });
                                }
                            });
                        }

                        @Override
                        public void onFail(ErrorResult error) {
                            // The wav merge failed; the error is reported and the xml merge is
                            // still attempted, so the commit can at least send one merged xml.
                            MyHttpUtils.uploadMergeError(context, error.getDesc(), error.getMessage());
                            MergeUtil.mergeXmlByFile(xmlsList, Constants.getXmlPath(context, true) + "/temp.xml", new OnRequestListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    List<String> xmlList = new ArrayList<>();
                                    xmlList.add(Constants.getXmlPath(context, true) + "/temp.xml");
                                    // Merged xml with the unmerged per-question recordings.
                                    taskModel.commitPractice(context, "WordDict", score, getIntent().getStringExtra("courseId"),
                                            null, getIntent().getBooleanExtra("isGui", false), true, jsonObject, xmlList, recordList, new OnRequestListener<String>() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    LogUtils.e("提交单词作业返回:" + result);
                                                    LoadingDialog.dismissLoading();
                                                    // Reply handling here matches the other variants.
                                                    TaskResultBean task = GsonUtils.fromJson(result, TaskResultBean.class);
                                                    if (task.getResult().getAward() != null && task.getResult().getAward().getIncrease_coin() != 0 && task.getResult().getAward().getIncrease_exp() != 0) {
                                                        Intent intent = new Intent(context, RewardActivity.class);
                                                        intent.putExtra("get_coin", task.getResult().getAward().getIncrease_coin());
                                                        intent.putExtra("get_exp", task.getResult().getAward().getIncrease_exp());
                                                        intent.putExtra("score", score);
                                                        intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                                                        intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                                                        intent.putExtra("extra_coin", task.getResult().getAward().getExtra_coin());
                                                        intent.putExtra("extra_exp", task.getResult().getAward().getExtra_exp());
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        ToastUtils.showSuccess(getString(R.string.submit_success));
                                                        finish();
                                                    }
                                                }

                                                @Override
                                                public void onFail(ErrorResult error) {
                                                    // Failure leaves the results on screen for a retry.
                                                    MyHttpUtils.onError(context, error, getString(R.string.network_fail));
                                                    LoadingDialog.dismissLoading();
                                                }
                                            });
                                }

                                @Override
                                public void onFail(ErrorResult error) {
                                    // Both merges failed, so both per-question lists are sent as
                                    // they are.
                                    taskModel.commitPractice(context, "WordDict", score, getIntent().getStringExtra("courseId"),
                                            null, getIntent().getBooleanExtra("isGui", false), true, jsonObject, xmlsList, recordList, new OnRequestListener<String>() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    LogUtils.e("提交单词作业返回:" + result);
                                                    LoadingDialog.dismissLoading();
                                                    // Reply handling matches the other variants.
                                                    TaskResultBean task = GsonUtils.fromJson(result, TaskResultBean.class);
                                                    if (task.getResult().getAward() != null && task.getResult().getAward().getIncrease_coin() != 0 && task.getResult().getAward().getIncrease_exp() != 0) {
                                                        Intent intent = new Intent(context, RewardActivity.class);
                                                        intent.putExtra("get_coin", task.getResult().getAward().getIncrease_coin());
                                                        intent.putExtra("get_exp", task.getResult().getAward().getIncrease_exp());
                                                        intent.putExtra("score", score);
                                                        intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                                                        intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                                                        intent.putExtra("extra_coin", task.getResult().getAward().getExtra_coin());
                                                        intent.putExtra("extra_exp", task.getResult().getAward().getExtra_exp());
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        ToastUtils.showSuccess(getString(R.string.submit_success));
                                                        finish();
                                                    }
                                                }

                                                @Override
                                                public void onFail(ErrorResult error) {
                                                    // Dialog closed after the error is shown; the
                                                    // student can tap complete again.
                                                    MyHttpUtils.onError(context, error, getString(R.string.network_fail));
                                                    LoadingDialog.dismissLoading();
                                                }
                                            });
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    // A JSONException can only come from building the answers object, before any
                    // merge or commit has started.
                    e.printStackTrace();
                }
            }
        });
        // Restarts the exercise with the same questions instead of submitting.
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("action", "redo");
                map.put("type", "learn_word");
                CollectorUtils.OnEvent(context, "practice_result", map);
                Intent intent = new Intent(context, ExercisePictureActivity.class);
                intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                // Each question is marked unanswered and its score cleared before the list is
                // handed on, so the new exercise starts blank. This also changes the objects the
                // adapter here was showing.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setAnswered(false);
                    datas.get(i).setScore(0);
                }

                // courseId and both video names are forwarded, but isGui is not.
                intent.putParcelableArrayListExtra("datas", datas);
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                startActivity(intent);
                // Finishing removes this result screen, so the new exercise replaces it rather
                // than stacking on top.
                finish();
            }
        });
    }
}
