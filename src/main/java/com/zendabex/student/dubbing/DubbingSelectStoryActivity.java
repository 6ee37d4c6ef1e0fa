/*
 * Shows a list of dubbing courses fetched over HTTP and opens the chapter screen for the tapped
 * course, passing its id, paid status and Chinese title. The list loads on creation and again
 * whenever the "refreshOnActivation" local broadcast leads to refresh; each load replaces the
 * adapter with one built from the new response. The tap handler and the post-load step both read
 * the shared dubbingCourse field, so taps depend on data that has already arrived. clickIndex lets
 * a finished load go straight on to a chosen course.
 */
package com.zendabex.student.dubbing;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dubbing.adapter.SelectStoryAdapter;
import com.zendabex.student.dubbing.bean.DubbingCourse;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

public class DubbingSelectStoryActivity extends BaseActivity {

    ListView listview;
    SelectStoryAdapter adapter;
    ImageView back;
    TextView mydubbing;
    /**
     * Holds the latest parsed response; list positions index directly into its result list because
     * the adapter is built from that same list.
     */
    DubbingCourse dubbingCourse;
    BaseActivity.ActivityRefreshReceiver refreshReceiver;

    // 收到刷新广播时重新加载课程列表
    @Override
    protected void refresh() {
        super.refresh();
        initdata();
    }

    private void initView() {
        back = findViewById(R.id.back);
        listview = findViewById(R.id.listview);
        mydubbing = findViewById(R.id.mydubbing);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DubbingSelectChapterActivity.class);
                // position comes from the adapter built on dubbingCourse.getResult(), so it is a
                // valid index into that list as long as no newer load has swapped it.
                intent.putExtra("courseId", dubbingCourse.getResult().get(position).getCourseId());
                intent.putExtra("paidStatus", dubbingCourse.getResult().get(position).getPaidStatus());
                intent.putExtra("courseName", dubbingCourse.getResult().get(position).getTitleCn());
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mydubbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                // Falls back to an empty string when no userId is stored; avatar and nickname are
                // forwarded from the intent that launched this screen and arrive as null if it did
                // not carry them.
                intent.putExtra("userId", configFileUtils.getString("userId", ""));
                intent.putExtra("avatar", getIntent().getStringExtra("avatar"));
                intent.putExtra("nickname", getIntent().getStringExtra("nickname"));
                startActivity(intent);
            }
        });
    }

    private void initdata() {
        String url = Constants.BaseUrl + "/v2/dubbing/courses";
        MyHttpUtils.requestGet(context, url, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取课程列表返回:" + result);
                dubbingCourse = GsonUtils.fromJson(result, DubbingCourse.class);
                // Each success builds a fresh adapter rather than updating the old one, so a
                // refresh fully replaces the visible list.
                adapter = new SelectStoryAdapter(context, dubbingCourse.getResult(), R.layout.item_select_story);
                listview.setAdapter(adapter);
                // With clickIndex at 2, for example, the third course is opened automatically once
                // the list loads; at -1 the user just sees the list.
                if (clickIndex != -1) {
                    Intent intent = new Intent(context, DubbingSelectChapterActivity.class);
                    intent.putExtra("courseId", dubbingCourse.getResult().get(clickIndex).getCourseId());
                    intent.putExtra("paidStatus", dubbingCourse.getResult().get(clickIndex).getPaidStatus());
                    intent.putExtra("courseName", dubbingCourse.getResult().get(clickIndex).getTitleCn());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * -1 means no course is waiting to be opened after a load.
     */
    int clickIndex = -1;

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start so that coming back to this screen does not open a course by
        // itself.
        clickIndex = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_select_story);
        refreshReceiver = new ActivityRefreshReceiver();
        // Registered before the first load and released in onDestroy, so refresh broadcasts are
        // only handled while the activity exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver,
                new IntentFilter("refreshOnActivation"));
        initView();
        initdata();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
