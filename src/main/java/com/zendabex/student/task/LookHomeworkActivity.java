/*
 * Shows a submitted read-along or recitation homework with the score of each sentence. The header
 * fields come straight from Intent extras. getData, called once from onCreate, fetches the
 * homework by id. The response's result.content is itself a JSON string; it is parsed into
 * HomeworkBean.Contents, and its sentences feed LookHomeworkAdapter.
 */
package com.zendabex.student.task;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.bean.HomeworkBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.adapter.LookHomeworkAdapter;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

import org.json.JSONObject;

/**
 * 查看已提交的跟读 / 背诵作业：每句的得分
 */
public class LookHomeworkActivity extends BaseActivity {

    ImageView back;
    TextView course_name;
    TextView page;
    TextView score;
    TextView commit_at;
    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_homework);
        back = findViewById(R.id.back);
        course_name = findViewById(R.id.course_name);
        page = findViewById(R.id.page);
        score = findViewById(R.id.score);
        commit_at = findViewById(R.id.commit_at);
        listview = findViewById(R.id.listview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        course_name.setText(getIntent().getStringExtra("course_name"));
        int startPage = getIntent().getIntExtra("startPage", 0);
        int endPage = getIntent().getIntExtra("endPage", 0);
        // A single page shows as "P5" and a range as "P5-P7"; missing extras default to 0, which
        // gives "P0".
        page.setText(startPage == endPage ? "P" + startPage : "P" + startPage + "-P" + endPage);
        // The score arrives as a string extra and is shown as is.
        score.setText(getIntent().getStringExtra("score"));
        commit_at.setText(getIntent().getStringExtra("commit_at"));
        getData();
    }

    private void getData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/homeworks/" + getIntent().getStringExtra("homeworkId"), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("作业详情返回:" + response);
                try {
                    // content is read with optString and parsed a second time because it is a JSON
                    // string inside result. A missing result throws, the exception is caught, and
                    // the list stays empty.
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    HomeworkBean.Contents contents = GsonUtils.fromJson(result.optString("content"), HomeworkBean.Contents.class);
                    // The adapter is set only when sentences exist; otherwise the list stays blank
                    // and no message is shown.
                    if (contents != null && contents.getSentences() != null) {
                        listview.setAdapter(new LookHomeworkAdapter(context, contents.getSentences(), R.layout.item_look_homework, true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                // Request failures go to MyHttpUtils.onError with the generic network failure
                // text.
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }
}
