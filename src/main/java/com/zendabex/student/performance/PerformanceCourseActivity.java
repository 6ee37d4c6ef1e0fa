/*
 * Shows one course's cover, name, participant count and hot-performance ranking. The course list
 * arrives in pages, so getData requests page after page, each from the previous onSuccess. It
 * stops at the first course whose number equals the courseId extra, or at a short page. Network
 * failures are reported; empty or unparsable replies stop the search silently.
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
import com.zendabex.student.homepage.bean.PerformanceCourseAndHot;
import com.zendabex.student.homepage.bean.PerformanceCourseResult;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;

import org.json.JSONObject;

/**
 * 表演课程：课程封面与热门表演排行
 */
public class PerformanceCourseActivity extends BaseActivity {

    /**
     * The search stops at the first page with fewer than 10 items.
     */
    private static final int pageSize = 10;

    ImageView back;
    ImageView cover;
    TextView name;
    TextView total;
    RecyclerView recyclerView;
    String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_course);
        // With no courseId extra nothing can match, so every page is requested until a short one
        // arrives and nothing is shown.
        courseId = getIntent().getStringExtra("courseId");
        back = findViewById(R.id.back);
        cover = findViewById(R.id.cover);
        name = findViewById(R.id.name);
        total = findViewById(R.id.total);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData(0);
    }

    /**
     * 课程列表分页返回，逐页查找本课程
     */
    private void getData(final int skip) {
        // Body is {"skip": n}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("skip", skip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/school/act/course/list", jsonObject.toString(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("表演课程返回:" + response);
                PerformanceCourseResult result = null;
                try {
                    // A missing "result" key or a bad payload leaves result null, and the search
                    // ends without any message.
                    result = GsonUtils.fromJson(new JSONObject(response).getString("result"), PerformanceCourseResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null || result.getList() == null) {
                    return;
                }
                for (PerformanceCourseAndHot item : result.getList()) {
                    // The match uses the course's number, not a separate id field.
                    if (item.getCourse() != null && courseId != null && courseId.equals(item.getCourse().getNumber())) {
                        show(item);
                        return;
                    }
                }
                // skip 0 returns 10 items without a match, so skip 10 is requested. If that
                // returns 4 without a match, the search stops and the views keep their layout
                // defaults.
                if (result.getList().size() >= pageSize) {
                    getData(skip + pageSize);
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                // Only the failing page is reported; the search does not go on after a failure.
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    private void show(PerformanceCourseAndHot item) {
        MyBitmapUtils.display(cover, item.getCourse().getCover());
        name.setText(item.getCourse().getName());
        // The count is joined with the text 人参与 through string concatenation.
        total.setText(item.getCourse().getTotal() + "人参与");
        recyclerView.setAdapter(new PerformanceTop3Adapter(context, item.getHot()));
    }
}
