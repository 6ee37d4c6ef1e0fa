/*
 * Lists courses in a two-column grid, showing either the user's own courses (isMine) or all
 * courses. isMine is read once from the Intent and picks both the title and the endpoint.
 * loadCourses runs on create, on retry, and when a returning activity reports request code 2 with
 * result code 2, which is the result ActivationActivity sets on success. Each load either builds a
 * fresh VideoListAdapter or switches to the empty view.
 */
package com.zendabex.student.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.video.adapter.SpacingItemDecoration;
import com.zendabex.student.video.adapter.VideoListAdapter;
import com.zendabex.student.video.bean.VideoListBean;

/**
 * 课程列表：isMine 为 true 时是我的课程（已开通），否则是全部课程
 */
public class CoursesActivity extends BaseActivity {

    ImageView back;
    TextView title;
    RecyclerView recyclerView;
    View no_data;
    boolean isMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);
        isMine = getIntent().getBooleanExtra("isMine", false);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerview);
        no_data = findViewById(R.id.no_data);
        title.setText(isMine ? "我的课程" : "全部课程");
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // The decoration is added once here; adding it inside loadCourses would stack extra
        // spacing on every reload.
        recyclerView.addItemDecoration(new SpacingItemDecoration(35));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadCourses();
    }

    private void loadCourses() {
        // isMine true requests /v1/courses/mine, and false requests /v1/courses.
        String url = Constants.BaseUrl + (isMine ? "/v1/courses/mine" : "/v1/courses");
        MyHttpUtils.requestGet(context, url, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("课程列表返回:" + response);
                hideNetworkError();
                VideoListBean bean = GsonUtils.fromJson(response, VideoListBean.class);
                // A response that does not parse, has no result, or has an empty result shows the
                // empty view.
                if (bean == null || bean.getResult() == null || bean.getResult().size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    return;
                }
                no_data.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(new VideoListAdapter(context, bean.getResult(), -1));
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
        loadCourses();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result pair triggers a reload; any other result is ignored.
        if (requestCode == 2 && resultCode == 2) {
            loadCourses();
        }
    }
}
