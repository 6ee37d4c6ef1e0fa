/*
 * Lists one user's performance videos, fetched by POSTing a user id to the video list endpoint and
 * shown through PerformanceTop3Adapter. Two protected hooks, getPageTitle and getVideoUserId,
 * decide the title and whose videos load. By default they give a fixed title and the logged-in id
 * from sp, and subclasses override them. A failed request shows the network error view, and retry
 * repeats getData.
 */
package com.zendabex.student.performance;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.adapter.PerformanceTop3Adapter;
import com.zendabex.student.homepage.bean.PerformanceTop3;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 我的表演：当前用户上传的表演视频
 */
public class PerformanceVideoListActivity extends BaseActivity {

    ImageView back;
    TextView title;
    RecyclerView recyclerView;
    View no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_video_list);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerview);
        no_data = findViewById(R.id.no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The hooks are called here, after the intent is available, so overrides may read intent
        // extras.
        title.setText(getPageTitle());
        getData();
    }

    protected String getPageTitle() {
        return "我的表演";
    }

    protected String getVideoUserId() {
        // Gives an empty string when no "userId" is stored.
        return sp.getString("userId", "");
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", getVideoUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/school/act/video/list", jsonObject.toString(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("表演视频列表返回:" + response);
                // Runs on every success, so a screen left in the error state by an earlier failed
                // try recovers.
                hideNetworkError();
                List<PerformanceTop3> videos = null;
                try {
                    JSONArray array = new JSONObject(response).optJSONArray("result");
                    // A missing "result" array is parsed as "[]" and gives an empty list instead
                    // of an exception; malformed JSON is caught and leaves videos null.
                    videos = GsonUtils.fromJsonArray(array == null ? "[]" : array.toString(), PerformanceTop3.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both null and an empty list count as empty, so the placeholder shows in either
                // case.
                boolean empty = videos == null || videos.size() == 0;
                no_data.setVisibility(empty ? View.VISIBLE : View.GONE);
                // A new adapter is set on every response, so a retry replaces the previous list
                // instead of adding to it.
                recyclerView.setAdapter(new PerformanceTop3Adapter(context, videos));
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
        // Sends the same request again with the same user id.
        getData();
    }
}
