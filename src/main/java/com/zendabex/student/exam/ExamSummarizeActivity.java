/*
 * Shows a summary of one exam before the student enters or submits it: per-section question counts
 * and progress, the total number of questions and the time left. Exam content comes from a
 * per-user JSON cache file when one exists, otherwise from the exam endpoint, and both paths end
 * in initAfterInitData. That method prunes unsupported sections, builds the list rows and sets the
 * action button. The parsed examBean is changed in place and later handed to ExamActivity or to
 * ExamUtils.submit. The intent extra isEnd carries the deadline state: once it is written back
 * into this activity's intent, a button click submits instead of entering the exam.
 */
package com.zendabex.student.exam;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.exam.adapter.ExamSummarizeAdapter;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.exam.bean.ExamBean;
import com.zendabex.student.exam.bean.ExamStatusBean;
import com.zendabex.student.homepage.bean.RemainTime;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.ExamUtils;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The context and sp fields used throughout are inherited from BaseActivity; sp supplies the
 * stored userId that is part of the cache file name.
 */
public class ExamSummarizeActivity extends BaseActivity {
    ImageView                    back;//返回按钮
    TextView                     course_name_en;//课程名字
    TextView                     exam_name;//考试名字
    TextView                     question_num;//问题数量
    ListView                     listview;//题型列表
    /**
     * Single action button whose label and click behaviour depend on saved progress and on whether
     * the deadline has passed.
     */
    TextView                     goto_exam;//去考试
    TextView                     time;//时间
    /**
     * Caption next to time; after the deadline it is recoloured and given a fixed message.
     */
    TextView                     text;

    /**
     * Key for both the cache file name and the request URLs, read from the launching intent.
     */
    String                       examId;//考试id
    String                       courseName;
    String                       courseNameEn;
    RemainTime                   remainTime;
    /**
     * Hours taken from remainTime, or 0 when no remainTime was passed; at 24 or more the end time
     * is shown plain, below that its first word gets its own colour.
     */
    int                          hour;
    /**
     * Deadline in seconds, since it is multiplied by 1000 before comparing with currentTimeMillis;
     * a missing extra yields 0, which counts as already past.
     */
    long                         timestamp;
    /**
     * Parsed exam shared by the load path, the summary builder and the click handler; it stays
     * null until a load succeeds, which the button checks.
     */
    ExamBean                     examBean;
    /**
     * One row per kept section with the string keys questionName, questionNum and answerIndex,
     * read by ExamSummarizeAdapter.
     */
    List<Map<String, String>>    datas;//列表数据
    ExamSummarizeAdapter         adapter;//列表适配器

    /**
     * Set to true only in the cache branch of initData.
     */
    boolean                      isFormCache;//是否从缓存中读取的数据
    /**
     * Section types already seen in the current pass of initAfterInitData, so only the first
     * content item of each type gets its needTransition raised.
     */
    Set<String>                  types;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return reloads the summary, so progress reflects the current cache file or server
        // data; when request code 1, the exam screen, comes back with result 1, this screen closes
        // as well.
        super.onActivityResult(requestCode, resultCode, data);
        initData();
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_summarize);
        examId = getIntent().getStringExtra("examId");//获取到考试id
        courseName = getIntent().getStringExtra("courseName");
        courseNameEn = getIntent().getStringExtra("courseNameEn");//获取到英文课程名称
        remainTime = (RemainTime) getIntent().getSerializableExtra("remainTime");
        hour = remainTime != null ? remainTime.getHour() : 0;
        timestamp = getIntent().getLongExtra("timestamp", 0);
        // initView must run before initData because initAfterInitData writes into goto_exam,
        // listview, question_num, time and text, which are only looked up there.
        initView();
        initData();
        setListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        course_name_en = (TextView) findViewById(R.id.course_name_en);
        exam_name = (TextView) findViewById(R.id.exam_name);
        question_num = (TextView) findViewById(R.id.question_num);
        listview = (ListView) findViewById(R.id.listview);
        goto_exam = (TextView) findViewById(R.id.goto_exam);
        time = (TextView) findViewById(R.id.time);
        text = (TextView) findViewById(R.id.text);
        course_name_en.setText("《" + courseNameEn + "》");
        // Default styling for a running exam; initAfterInitData overrides colours, background and
        // text once the deadline has passed.
        time.setTextColor(getResources().getColor(R.color.text_0fb3fe));
        text.setTextColor(getResources().getColor(R.color.text_990fb3fe));
        time.setBackgroundResource(R.drawable.exam_summaruze_time_bg2);
        goto_exam.setTextSize(AutoUtils.getPercentWidthSize(52));
        // With a day or more left, the end time is shown without a span.
        if (hour >= 24) {
            if (remainTime != null)
                time.setText(HomeworkUtils.getEndTime(remainTime));
        } else {
            if (remainTime != null) {
                // 剩余时间的第一段用红色突出显示
                time.setTextColor(getResources().getColor(R.color.text_0fb3fe));
                String str = HomeworkUtils.getEndTime(remainTime);
                SpannableString spanStr = new SpannableString(str);
                // index is the length of the text before the first space: for "ab cd" it is 2, so
                // characters 0 and 1 get the span; with no space the whole string is coloured.
                int index = str.split(" ")[0].length();
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_fe4824));
                spanStr.setSpan(span, 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                time.setText(spanStr);
            }

        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The cache file name is userId followed directly by examId with no separator, so userId
        // u1 and examId 42 give u142.json under the exam cache directory.
        if (FileUtils.exists(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + examId + ".json")) {//先从缓存里面加载数据
            String json = FileUtils.readFile(new File(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + examId + ".json"));
            isFormCache = true;
            // The cache branch runs synchronously, so the summary is built before onCreate
            // returns.
            examBean = GsonUtils.fromJson(json, ExamBean.class);
            LogUtils.e("从缓存来的:" + json);
            initAfterInitData();
        } else {//没有缓存，则从网络中获取
            // The network branch completes later through the listener; on failure examBean keeps
            // its previous value, which is null on a first load, and the button then shows an
            // error toast.
            MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/exam?exam="+examId, "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("获取考试内容返回:" + result);
                    examBean = GsonUtils.fromJson(result, ExamBean.class);
                    // Rows are built only after a successful parse, so the list stays empty while
                    // the request is pending.
                    initAfterInitData();
                }
            });
        }

    }

    /**
     * 初始化数据后续操作
     */
    private void initAfterInitData() {
        // Rows and the types set are recreated on every call, so a reload after returning from the
        // exam replaces the old rows rather than appending to them.
        datas = new ArrayList<>();
        types = new HashSet<>();
        // Sections whose type is not one of the seven listed are removed through the iterator,
        // which avoids a ConcurrentModificationException; the pruned list is what ExamActivity and
        // submit later receive.
        Iterator<Exam> iterator = examBean.getResult().iterator();
        while(iterator.hasNext()) {
            String typeCn = iterator.next().getTypeCn();
            switch (typeCn) {
                case "语法选择":case "听音选词":case "听音选图":case "朗读句子":case "听音选择答句":case "连词成句并朗读":case "完形填空并朗读":
                    break;
                default:
                    iterator.remove();
            }
        }
        // Header total; each kept section adds its full content count.
        int questionNum = 0;
        for (int i = 0; i < examBean.getResult().size(); i++) {
            // num counts the finished items in the current section and becomes that row's
            // answerIndex.
            int num = 0;
            switch (examBean.getResult().get(i).getTypeCn()) {
                // Every case follows the same pattern: questionNum is the section's item count,
                // num counts items whose isFinished is true, and only item 0 has needTransition
                // raised from 0 to 1, because the type is added to types at j == 0. For example,
                // three items with only the second finished give questionNum 3 and answerIndex 1.
                case "朗读句子":
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("questionName", "朗读句子");
                    map1.put("questionNum", examBean.getResult().get(i).getContent().size() + "");
                    for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                        if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                            num++;
                        }
                        if (!types.contains(examBean.getResult().get(i).getTypeCn())) {
                            types.add(examBean.getResult().get(i).getTypeCn());
                            if (examBean.getResult().get(i).getContent().get(j).getNeedTransition() == 0) {
                                examBean.getResult().get(i).getContent().get(j).setNeedTransition(1);
                            }
                        }
                    }
                    map1.put("answerIndex", num + "");
                    // The button takes the continue label when any item is finished or the first
                    // item's needTransition is 2; reading get(0) requires the section to have at
                    // least one content item.
                    if (num != 0 || examBean.getResult().get(i).getContent().get(0).getNeedTransition() == 2) {
                        goto_exam.setText("继续考试");
                    }
                    datas.add(map1);
                    // Added after the row is stored, so the header total is the sum of the item
                    // counts of every kept section.
                    questionNum += examBean.getResult().get(i).getContent().size();
                    break;
                case "听音选图":
                    Map<String, String> map2 = new HashMap<>();
                    map2.put("questionName", "听音选图");
                    map2.put("questionNum", examBean.getResult().get(i).getContent().size() + "");
                    for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                        if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                            num++;
                        }
                        if (!types.contains(examBean.getResult().get(i).getTypeCn())) {
                            types.add(examBean.getResult().get(i).getTypeCn());
                            if (examBean.getResult().get(i).getContent().get(j).getNeedTransition() == 0) {
                                examBean.getResult().get(i).getContent().get(j).setNeedTransition(1);
                            }
                        }
                    }
                    map2.put("answerIndex", num + "");
                    if (num != 0 || examBean.getResult().get(i).getContent().get(0).getNeedTransition() == 2) {
                        goto_exam.setText("继续考试");
                    }
                    datas.add(map2);
                    questionNum += examBean.getResult().get(i).getContent().size();
                    break;
                case "听音选词":
                    Map<String, String> map3 = new HashMap<>();
                    map3.put("questionName", "听音选词");
                    map3.put("questionNum", examBean.getResult().get(i).getContent().size() + "");
                    for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                        if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                            num++;
                        }
                        if (!types.contains(examBean.getResult().get(i).getTypeCn())) {
                            types.add(examBean.getResult().get(i).getTypeCn());
                            if (examBean.getResult().get(i).getContent().get(j).getNeedTransition() == 0) {
                                examBean.getResult().get(i).getContent().get(j).setNeedTransition(1);
                            }
                        }
                    }
                    map3.put("answerIndex", num + "");
                    if (num != 0 || examBean.getResult().get(i).getContent().get(0).getNeedTransition() == 2) {
                        goto_exam.setText("继续考试");
                    }
                    datas.add(map3);
                    questionNum += examBean.getResult().get(i).getContent().size();
                    break;
                case "语法选择":
                    Map<String, String> map4 = new HashMap<>();
                    map4.put("questionName", "语法选择");
                    map4.put("questionNum", examBean.getResult().get(i).getContent().size() + "");
                    for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                        if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                            num++;
                        }
                        if (!types.contains(examBean.getResult().get(i).getTypeCn())) {
                            types.add(examBean.getResult().get(i).getTypeCn());
                            if (examBean.getResult().get(i).getContent().get(j).getNeedTransition() == 0) {
                                examBean.getResult().get(i).getContent().get(j).setNeedTransition(1);
                            }
                        }
                    }
                    map4.put("answerIndex", num + "");
                    if (num != 0 || examBean.getResult().get(i).getContent().get(0).getNeedTransition() == 2) {
                        goto_exam.setText("继续考试");
                    }
                    datas.add(map4);
                    questionNum += examBean.getResult().get(i).getContent().size();
                    break;
                case "听音选择答句":
                    Map<String, String> map5 = new HashMap<>();
                    map5.put("questionName", "听音选择答句");
                    map5.put("questionNum", examBean.getResult().get(i).getContent().size() + "");
                    for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                        if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                            num++;
                        }
                        if (!types.contains(examBean.getResult().get(i).getTypeCn())) {
                            types.add(examBean.getResult().get(i).getTypeCn());
                            if (examBean.getResult().get(i).getContent().get(j).getNeedTransition() == 0) {
                                examBean.getResult().get(i).getContent().get(j).setNeedTransition(1);
                            }
                        }
                    }
                    map5.put("answerIndex", num + "");
                    if (num != 0 || examBean.getResult().get(i).getContent().get(0).getNeedTransition() == 2) {
                        goto_exam.setText("继续考试");
                    }
                    datas.add(map5);
                    questionNum += examBean.getResult().get(i).getContent().size();
                    break;
                // This section's row always reports one question, while the header total still
                // adds its full content count: a section with 4 items shows 1 in its row but adds
                // 4 to questionNum.
                case "完形填空并朗读":
                    Map<String, String> map6 = new HashMap<>();
                    map6.put("questionName", "完形填空并朗读");
                    map6.put("questionNum", "1");
                    List<Object> answers = examBean.getResult().get(i).getContent().get(0).getAnswers();
                    List<Exam.Question> sClass = GsonUtils.fromJsonArray(GsonUtils.gson.toJson(answers), Exam.Question.class);
                    for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                        if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                            num++;
                        }
                        if (!types.contains(examBean.getResult().get(i).getTypeCn())) {
                            types.add(examBean.getResult().get(i).getTypeCn());
                            if (examBean.getResult().get(i).getContent().get(j).getNeedTransition() == 0) {
                                examBean.getResult().get(i).getContent().get(j).setNeedTransition(1);
                            }
                        }
                    }
                    map6.put("answerIndex", num + "");
                    if (num != 0 || examBean.getResult().get(i).getContent().get(0).getNeedTransition() == 2) {
                        goto_exam.setText("继续考试");
                    }
                    datas.add(map6);
                    questionNum += examBean.getResult().get(i).getContent().size();
                    break;
                case "连词成句并朗读":
                    Map<String, String> map7 = new HashMap<>();
                    map7.put("questionName", "连词成句并朗读");
                    map7.put("questionNum", examBean.getResult().get(i).getContent().size() + "");
                    for (int j = 0; j < examBean.getResult().get(i).getContent().size(); j++) {
                        if (examBean.getResult().get(i).getContent().get(j).isFinished()) {
                            num++;
                        }
                        if (!types.contains(examBean.getResult().get(i).getTypeCn())) {
                            types.add(examBean.getResult().get(i).getTypeCn());
                            if (examBean.getResult().get(i).getContent().get(j).getNeedTransition() == 0) {
                                examBean.getResult().get(i).getContent().get(j).setNeedTransition(1);
                            }
                        }
                    }
                    map7.put("answerIndex", num + "");
                    if (num != 0 || examBean.getResult().get(i).getContent().get(0).getNeedTransition() == 2) {
                        goto_exam.setText("继续考试");
                    }
                    datas.add(map7);
                    questionNum += examBean.getResult().get(i).getContent().size();
                    break;
            }

        }
        // A new adapter is created from the new row list on each call instead of refreshing the
        // existing one.
        adapter = new ExamSummarizeAdapter(context, datas, R.layout.item_exam_summarize);
        listview.setAdapter(adapter);
        //总共题目
        question_num.setText("共" + questionNum + "题");

        // The exam counts as ended when the deadline, converted to milliseconds, is before now, or
        // when the caller or an earlier pass set isEnd; for example, timestamp 1000 becomes
        // 1,000,000 ms, long past. Writing isEnd back into this intent makes the click handler
        // submit and keeps the ended state on later reloads.
        if (timestamp * 1000 < System.currentTimeMillis() || getIntent().getBooleanExtra("isEnd", false)) {
            // This overrides any continue label set while the rows were built.
            goto_exam.setText("提交考试");
            getIntent().putExtra("isEnd", true);
            time.setTextColor(getResources().getColor(R.color.text_fe4824));
            text.setTextColor(getResources().getColor(R.color.text_99fe4824));
            time.setBackgroundResource(R.drawable.exam_summaruze_time_bg1);
            time.setText("已截止");
            text.setText("你未完成考试");
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goto_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Covers a load that has not finished or has failed; without this check, submit or
                // ExamActivity would receive a null exam.
                if (examBean == null) {
                    ToastUtils.show(context, "获取考试内容出错，请重新进入");
                    return;
                }
                // isEnd is read at click time, so it reflects the deadline check made in the
                // latest initAfterInitData.
                if (getIntent().getBooleanExtra("isEnd", false)) {//提交考试
                    ExamUtils.submit(context, examId, examBean, new OnRequestListener<String>() {
                        @Override
                        public void onFail(ErrorResult errorResult) {
                            MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                        }

                        @Override
                        public void onSuccess(String result) {
                            ToastUtils.show(context, "提交成功");
                            // Local broadcasts under these two actions let other screens refresh
                            // after a submit.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ExamRefresh"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshHomepage"));
                            // The cached file for this user and exam is deleted only after a
                            // successful submit, so the next open of this exam fetches from the
                            // network.
                            FileUtils.removeFile(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + examId + ".json");
                            // The status decides which screen comes next; if the request fails,
                            // the caller still gets result 1 and this screen closes.
                            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/exam/status?eid=" + examId, "", new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult errorResult) {
                                    MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                                    setResult(1);
                                    finish();
                                }

                                @Override
                                public void onSuccess(String result) {
                                    LogUtils.e("获取考试状态返回:" + result);
                                    ExamStatusBean examStatusBean = GsonUtils.fromJson(result, ExamStatusBean.class);
                                    // An ended exam opens the result overview; otherwise the
                                    // status screen gets the subtitle, the finished flag and the
                                    // end time and list flag forwarded from this screen's intent.
                                    if (examStatusBean.getResult().isEnd()) {
                                        Intent intent = null;
                                        intent = new Intent(context, ExamResultOverviewActivity.class);
                                        intent.putExtra("examId", examId);
                                        intent.putExtra("fromSummarize", true);
                                        intent.putExtra("courseNameEn", getIntent().getStringExtra("courseNameEn"));
                                        startActivity(intent);
                                    } else {
                                        Intent intent = null;
                                        intent = new Intent(context, ExamStatusActivity.class);
                                        intent.putExtra("subtitle", examStatusBean.getResult().getSubtitle());
                                        intent.putExtra("endTime", getIntent().getStringExtra("endTime"));
                                        intent.putExtra("isFinished", examStatusBean.getResult().isFinished());
                                        intent.putExtra("isFromExam", true);
                                        intent.putExtra("isFromList", getIntent().getBooleanExtra("isFromList", false));
                                        startActivity(intent);
                                    }
                                    // Result 1 is the same code that this screen's
                                    // onActivityResult treats as a request to close, so a caller
                                    // checking it the same way closes too.
                                    setResult(1);
                                    finish();
                                }
                            });
                        }
                    });
                } else {//进入考试
                    // Passes the pruned examBean as the data extra together with the ids and flags
                    // from this screen's intent.
                    Intent intent = new Intent(context, ExamActivity.class);
                    intent.putExtra("examId", examId);
                    intent.putExtra("data", examBean);
                    intent.putExtra("endTime", getIntent().getStringExtra("endTime"));
                    intent.putExtra("courseNameEn", courseNameEn);
                    intent.putExtra("isFromList", getIntent().getBooleanExtra("isFromList", false));
                    // Request code 1 pairs with the check in onActivityResult, which reloads this
                    // summary and closes it on result 1.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

}
