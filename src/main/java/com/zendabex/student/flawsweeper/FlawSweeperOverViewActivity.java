/*
 * Shows the outcome of one error-book record after correction: the course name and a list of
 * per-topic results. The record id comes from the errorBookId intent extra. getData fetches the
 * record, and on failure it shows the base class's network-error view. The retry override simply
 * repeats that fetch.
 */
package com.zendabex.student.flawsweeper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.flawsweeper.adapter.ResultAdapter;
import com.zendabex.student.flawsweeper.bean.TopicBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 错题记录概览：课程信息与每道题的订正结果
 */
public class FlawSweeperOverViewActivity extends BaseActivity {

    ImageView back;
    TextView course_name;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flawsweeper_overview);
        back = findViewById(R.id.back);
        course_name = findViewById(R.id.course_name);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
    }

    private void getData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/errorBook/" + getIntent().getStringExtra("errorBookId"), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("错题概览返回:" + response);
                hideNetworkError();
                try {
                    // Expects {result: {courseName, topics: [...]}}. A response without a result
                    // object throws and is only logged, which leaves the screen empty.
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    course_name.setText(result.optString("courseName"));
                    JSONArray topics = result.optJSONArray("topics");
                    // A missing topics array is read as "[]", so the adapter gets an empty list
                    // and simply shows no rows.
                    ArrayList<TopicBean> list = GsonUtils.fromJsonArray(topics == null ? "[]" : topics.toString(), TopicBean.class);
                    recyclerView.setAdapter(new ResultAdapter(context, list));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                // Shows the error view first, then lets the shared helper report the failure with
                // the generic network message.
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
