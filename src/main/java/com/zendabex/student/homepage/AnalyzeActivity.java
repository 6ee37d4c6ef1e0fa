/*
 * Fetches one learning-analysis summary from /v1/analyze and shows it. Five counters are rendered
 * as done/total pairs. The per-course list goes to CourseProgressAdapter, and an empty-state view
 * is shown instead when there are no courses. getData runs on create and again on retry; success
 * hides the network-error view, and failure shows it and reports the error.
 */
package com.zendabex.student.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.adapter.CourseProgressAdapter;
import com.zendabex.student.homepage.bean.AnalyzeBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

/**
 * 学情分析：单词、句子、练习、作业、测评的完成情况，以及每门已开通课程的掌握进度
 */
public class AnalyzeActivity extends BaseActivity {

    ImageView back;
    TextView word_count;
    TextView sentence_count;
    TextView practice_count;
    TextView homework_count;
    TextView exam_count;
    ListView listview;
    View no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyze);
        back = findViewById(R.id.back);
        word_count = findViewById(R.id.word_count);
        sentence_count = findViewById(R.id.sentence_count);
        practice_count = findViewById(R.id.practice_count);
        homework_count = findViewById(R.id.homework_count);
        exam_count = findViewById(R.id.exam_count);
        listview = findViewById(R.id.listview);
        no_data = findViewById(R.id.no_data);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
    }

    private void getData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/analyze", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("学情分析返回:" + response);
                hideNetworkError();
                AnalyzeBean bean = GsonUtils.fromJson(response, AnalyzeBean.class);
                // If the response does not parse or has no result, the counters and list stay as
                // they were; the error view has already been hidden above.
                if (bean == null || bean.getResult() == null) {
                    return;
                }
                AnalyzeBean.Result result = bean.getResult();
                // Each counter shows learned or done over total, e.g. 12 of 40 words learned shows
                // 12/40.
                word_count.setText(result.getLearnWordCnt() + "/" + result.getWordCnt());
                sentence_count.setText(result.getLearnSentenceCnt() + "/" + result.getSentenceCnt());
                practice_count.setText(result.getPraDoneCnt() + "/" + result.getPraCnt());
                homework_count.setText(result.getHwDoneCnt() + "/" + result.getHwCnt());
                exam_count.setText(result.getTestDoneCnt() + "/" + result.getTestCnt());
                // A null course list and an empty one both switch to no_data. Both views'
                // visibility is always set together, so a later load can switch the display either
                // way.
                if (result.getCourses() == null || result.getCourses().size() == 0) {
                    listview.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                } else {
                    no_data.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    // A new adapter is built on every successful load and replaces any earlier
                    // one.
                    listview.setAdapter(new CourseProgressAdapter(context, result.getCourses(), R.layout.item_course_progress));
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                showNetworkError();
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    @Override
    protected void retry() {
        getData();
    }
}
