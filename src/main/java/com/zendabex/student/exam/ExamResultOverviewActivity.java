/*
 * Shows the result summary of one graded exam. onCreate reads the exam id, findView binds the
 * views and picks the layout for the entry path, initData fetches the grade JSON, and setListener
 * wires the buttons. The response is cut down to seven question types, the score and comment are
 * shown, and each type with a failing question becomes one row in datas for the list adapter.
 * examResultBean and datas are shared by the response handler, the delayed adapter rebuild and the
 * row click handler, which opens the detail screen at the first failing question of the tapped
 * type.
 */
package com.zendabex.student.exam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.GuideExamDialog;
import com.zendabex.student.exam.adapter.ExamResultOverviewAdapter;
import com.zendabex.student.exam.bean.Exam;
import com.zendabex.student.exam.bean.ExamResultBean;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.BaseShowMedalActivity;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class ExamResultOverviewActivity extends BaseShowMedalActivity {
    /**
     * Stays null until the grade request succeeds, so the view-all button does nothing before
     * then.
     */
    ExamResultBean examResultBean;
    ExamResultOverviewAdapter adapter;
    /**
     * Each row map holds the string keys "typeName" (the exam's typeCn) and "errorCount" (a
     * decimal count), one map per question type that has a failing question.
     */
    List<Map<String,String>> datas;
    ImageView back;
    ImageView question;
    TextView score;
    TextView course_name_en;
    TextView comment;
    TextView goto_homepage;
    ListView listview;
    ViewGroup full_score;
    TextView goto_look;
    ImageView shadow;
    String examId;

    private void findView() {
        back = findViewById(R.id.back);
        question = findViewById(R.id.question);
        score = findViewById(R.id.score);
        course_name_en = findViewById(R.id.course_name_en);
        comment = findViewById(R.id.comment);
        goto_homepage = findViewById(R.id.goto_homepage);
        listview = findViewById(R.id.listview);
        full_score = findViewById(R.id.full_score);
        goto_look = findViewById(R.id.goto_look);
        shadow = findViewById(R.id.shadow);
        // The course name from the intent is wrapped in book-title brackets.
        course_name_en.setText("《"+getIntent().getStringExtra("courseNameEn")+"》");
        // Entering from the summary page or straight from the exam hides the back button and,
        // after a delay, rebuilds the list adapter with a bottom offset; any other entry hides the
        // homepage button and shadow instead.
        if (getIntent().getBooleanExtra("fromSummarize",false) || getIntent().getBooleanExtra("isFromExam",false)){
            back.setVisibility(View.GONE);
            // View positions read here are only meaningful once layout has run, hence the 500 ms
            // delay instead of reading them at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // listview.getBottom() cancels out, so bottom is screen height minus the
                    // homepage button's top plus 30 scaled units; e.g. height 1920, button top
                    // 1700 and 30 scaled to 60 gives 280. The screen height source depends on
                    // whether the navigation bar is showing.
                    int bottom;
                    if(checkNavigationBarShow(context, getWindow())){
                        bottom = listview.getBottom() - goto_homepage.getTop() + AutoUtils.getPercentHeightSize(30) + DensityUtil.getScreenHeight() - listview.getBottom();
                    }else {
                        bottom = (listview.getBottom() - goto_homepage.getTop() + AutoUtils.getPercentHeightSize(30) + MyApplication.getHeight(context) - listview.getBottom());
                    }

                    // Replaces the adapter set in onSuccess, using datas as it stands when the
                    // delay ends, with the offset passed through.
                    adapter = new ExamResultOverviewAdapter(context,datas,R.layout.item_exam_overview, onItemClickListener,bottom);
                    listview.setAdapter(adapter);
                }
            }, 500);
        }else {
            goto_homepage.setVisibility(View.INVISIBLE);
            shadow.setVisibility(View.GONE);
        }
        // Divider height is scaled with the same percent-height helper as the layout.
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(20));
    }

    private void initData() {
        LogUtils.e("请求地址"+Constants.BaseUrl+"/v2/exam/grade/"+examId);
        // examId must already be read from the intent, since it forms the last path segment of the
        // grade URL.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/exam/grade/" + examId, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context,result,getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(final String s) {
                LogUtils.e("获取考试结果返回:"+s);
                examResultBean = GsonUtils.fromJson(s, ExamResultBean.class);
                String comment_text;
                // The iterator removes every exam whose typeCn is not one of the seven listed
                // names from the bean's own list, so the counting below, the row click handler and
                // the detail screen all see only the kept types.
                Iterator<Exam> iterator = examResultBean.getResult().getContent().iterator();
                while (iterator.hasNext()){
                    String typeCn = iterator.next().getTypeCn();
                    switch (typeCn){
                        case "完形填空并朗读":
                        case "连词成句并朗读":
                        case "朗读句子":
                        case "语法选择":
                        case "听音选图":
                        case "听音选词":
                        case "听音选择答句":
                            break;
                        default:
                            iterator.remove();
                            break;
                    }
                }
                // Whole-number scores are printed without a decimal part; e.g. 95.0 shows as "95"
                // while 92.5 shows as "92.5".
                if ((int) examResultBean.getResult().getScore() == examResultBean.getResult().getScore()){
                    score.setText((int) examResultBean.getResult().getScore()+"");
                }else {
                    score.setText(examResultBean.getResult().getScore()+"");
                }
                comment_text = examResultBean.getResult().getComment();
                // A null or empty comment leaves the comment view untouched.
                if (!TextUtils.isEmpty(examResultBean.getResult().getComment())){
                    //先判断是否是评论,全是数字的情况考虑
                    if (Pattern.compile("[0-9]*").matcher(comment_text).matches()){
                        if (FileUtils.exists(Constants.getJsonCacheDirPath(context)+"/comment_conf.json")){
                            String conf = FileUtils.fileToString(Constants.getJsonCacheDirPath(context) + "/comment_conf.json");
                            try {
                                // getJSONObject throws JSONException when the key is absent, which
                                // falls through to showing the raw digits.
                                final JSONObject commentObj = new JSONObject(conf).getJSONObject(comment_text);
                                // The "@" is a placeholder character that the image span below
                                // will cover, so the picture appears right after the comment text.
                                final String commentText = commentObj.optString("comment") + "@";
                                String commentUrl = commentObj.optString("url");
                                // The comment view is only filled once the bitmap has loaded, so
                                // until then it stays as it was.
                                Glide.with(context).asBitmap().load(commentUrl).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        ImageSpan imageSpan = new ImageSpan(context, bitmap);
                                        SpannableString spannableString = new SpannableString(commentText);
                                        // The span covers exactly the last character, the appended
                                        // "@".
                                        spannableString.setSpan(imageSpan, commentText.length() - 1, commentText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        comment.setText(spannableString);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                comment.setText(comment_text);
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                                comment.setText(comment_text);
                            }
                        }else {
                            comment.setText(comment_text);
                        }
                    }else {
                        comment.setText(comment_text);
                    }
                }
                datas = new ArrayList<>();
                // all_error totals errors over every kept type and decides below whether the
                // full-score panel or the list is shown.
                int all_error = 0;//总错误,
                for (int i = 0; i < examResultBean.getResult().getContent().size(); i++) {
                    Exam exam = examResultBean.getResult().getContent().get(i);
                    Map<String,String> map = new HashMap<>();
                    // error_count is per question type and becomes that row's errorCount.
                    int error_count = 0;
                    for (Exam.Question question : exam.getContent()) {
                        switch (exam.getTypeCn()){
                            case "完形填空并朗读":
                                LogUtils.e("getCs:"+question.getCs() + "getEs:"+question.getEs());
                                // The answers are turned into Question objects by a JSON round
                                // trip so each one's cs can be read.
                                List<Exam.Question> answers = GsonUtils.fromJsonArray(GsonUtils.gson.toJson(question.getAnswers()), Exam.Question.class);
                                // A question counts as full marks only with cs 15 and es 5; the
                                // type name is recorded as soon as that fails, so a row can appear
                                // even if neither check below adds an error.
                                if (question.getCs()!=15||question.getEs()!=5){
                                    map.put("typeName",exam.getTypeCn());
                                    boolean right_error = false;
                                    // The break stops at the first answer with cs 0, so the
                                    // answers add at most one error per question.
                                    for (Exam.Question answer : answers){
                                        if (answer.getCs() == 0){
                                            error_count++;
                                            all_error++;
                                            right_error = true;
                                            break;
                                        }
                                    }
                                    if (question.getEs() != 5){
                                        error_count++;
                                        all_error++;
                                        right_error = true;
                                    }
                                    if (right_error){//单词或表情有错时，本题型错误数记为1
                                        error_count = 1;
                                    }

                                }
                            break;
                            case "连词成句并朗读":
                                // Full marks here need both cs 2 and es 2.
                                if (question.getCs()!=2||question.getEs()!=2){
                                    error_count++;
                                    all_error++;
                                    map.put("typeName",exam.getTypeCn());
                                }
                                break;
                            case "听音选图":
                            case "听音选词":
                                // A listening question is wrong when the chosen index differs from
                                // rightAnswerIndex.
                                if (question.getChose() != question.getRightAnswerIndex()){
                                    error_count++;
                                    all_error++;
                                    map.put("typeName",exam.getTypeCn());
                                }
                                break;
                            case "听音选择答句":
                                if (question.getChose() != question.getRightAnswerIndex()){
                                    error_count++;
                                    all_error++;
                                    map.put("typeName",exam.getTypeCn());
                                }else if (question.getCs() == 2&&question.getEs()!=1){
                                    error_count++;
                                    all_error++;
                                    map.put("typeName",exam.getTypeCn());
                                }
                                break;
                            case "语法选择":
                                // Full marks here need cs 2 and es 1.
                                if (question.getCs()!=2||question.getEs()!=1){
                                    error_count++;
                                    all_error++;
                                    map.put("typeName",exam.getTypeCn());
                                }
                                break;
                            case "朗读句子":
                                // Only es is checked for this type; 2 means full marks.
                                if (question.getEs()!=2){
                                    error_count++;
                                    all_error++;
                                    map.put("typeName",exam.getTypeCn());
                                }
                                break;
                        }
                    }

                    // A map without typeName means no question of this type failed, so no row is
                    // added.
                    if (!map.isEmpty()){
                        map.put("errorCount",""+error_count);
                        datas.add(map);
                    }
                }

                // Offset 0 is used here; the delayed runnable in findView may replace this adapter
                // with one carrying a computed offset.
                adapter = new ExamResultOverviewAdapter(context,datas,R.layout.item_exam_overview, onItemClickListener,0);
                listview.setAdapter(adapter);
                // No errors at all shows the full-score panel in place of the list.
                if (all_error==0){
                    full_score.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }else {
                    full_score.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result_overview);
        // Read before initData, which builds the request URL from it.
        examId = getIntent().getStringExtra("examId");
        findView();
        initData();
        setListener();
    }
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The question icon opens the exam guide dialog.
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GuideExamDialog(context).show();
            }
        });
        goto_homepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the homepage with index 0 and finishes this screen.
                Intent intent = new Intent(context, NewHomepageActivity.class);
                intent.putExtra("index",0);
                startActivity(intent);
                finish();
            }
        });
        goto_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (examResultBean == null){
                    return;
                }
                Intent intent = new Intent(context, ExamResultActivity.class);
                intent.putExtra("exams",examResultBean.getResult());
                startActivity(intent);
            }
        });
    }

    /**
     * Works out a flat question index over the filtered exam list so the detail screen opens at
     * the first failing question of the tapped row's type.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ExamResultActivity.class);
            intent.putExtra("exams",examResultBean.getResult());
            // firstIndex first sums the question counts of all exams before the matching type;
            // e.g. if the first exam has 5 questions and the row is for the second, it starts at
            // 5.
            int firstIndex = 0;
            int type = 0;
            for (int i = 0; i < examResultBean.getResult().getContent().size(); i++) {
                Exam exam = examResultBean.getResult().getContent().get(i);
                if (!exam.getTypeCn().equals(datas.get(position).get("typeName"))){
                    firstIndex+=exam.getContent().size();
                    continue;
                }
                type = i;
                break;
            }
            LogUtils.e("firstIndexfirstIndex:"+firstIndex);
            Exam exam = examResultBean.getResult().getContent().get(type);
            boolean hasFind = false;
            // Each passing question moves firstIndex on by one until the first failing one sets
            // hasFind and ends the loop; e.g. starting at 5 with two passing questions before a
            // failing one gives 7.
            for (int i = 0; !hasFind && i < exam.getContent().size(); i++) {
                Exam.Question question = exam.getContent().get(i);
                switch (exam.getTypeCn()){
                    case "听音选图":
                    case "听音选词":
                        // The listening types are judged here by cs being 2, not by the chosen
                        // index used when counting errors.
                        if (question.getCs() != 2){
                            hasFind = true;
                        }else {
                            firstIndex++;
                            continue;
                        }
                        break;
                    case "听音选择答句":
                        if (question.getCs() != 2||question.getEs()!=1){
                            hasFind = true;
                        }else {
                            firstIndex++;
                            continue;
                        }
                        break;
                    case "连词成句并朗读":
                        if (question.getCs()!=2||question.getEs()!=2){
                            hasFind = true;
                        }else {
                            firstIndex++;
                            continue;
                        }
                        break;
                    case "语法选择":
                        if (question.getCs()!=2||question.getEs()!=1){
                            hasFind = true;
                        }else {
                            firstIndex++;
                            continue;
                        }
                        break;
                    case "完形填空并朗读":
                        if (question.getCs()!=15||question.getEs()!=5){
                            hasFind = true;
                        }else {
                            firstIndex++;
                            continue;
                        }
                        break;
                    case "朗读句子":
                        if (question.getEs()!=2){
                            hasFind = true;
                        }else {
                            firstIndex++;
                            continue;
                        }
                        break;
                }
            }
            // The detail screen receives the whole filtered result plus this flat index.
            intent.putExtra("firstIndex", firstIndex);
            startActivity(intent);
        }
    };

    @Override
    public void onBackPressed() {
        // The back key is ignored only when coming from the summary and not from the exam; every
        // other entry path keeps normal back behaviour.
        if (getIntent().getBooleanExtra("fromSummarize", false)&&!getIntent().getBooleanExtra("isFromExam",false)){
            //从总结页进入时不响应返回键
        }else {
            super.onBackPressed();
        }
    }
}
