/*
 * Shows the sweep report: total, cleared and uncleared mistakes, with a button into the error
 * book. The uncleared count appears at once from the errorReport intent extra or the saved
 * preference. Each onResume then refetches the report and overwrites all three numbers, so
 * returning from the error book updates them.
 */
package com.zendabex.student.flawsweeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;

import org.json.JSONObject;

/**
 * 扫雷报告：错题总数、已扫清和待扫清的数量，进入错题本
 */
public class FlawSweeperReportActivity extends BaseActivity {

    ImageView back;
    TextView total_count;
    TextView done_count;
    TextView undone_count;
    TextView go_sweep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flawsweeper_report);
        back = findViewById(R.id.back);
        total_count = findViewById(R.id.total_count);
        done_count = findViewById(R.id.done_count);
        undone_count = findViewById(R.id.undone_count);
        go_sweep = findViewById(R.id.go_sweep);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        go_sweep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FlawSweeperActivity.class));
            }
        });
        // Shown until the request answers: the intent extra wins, else the errorReport value kept
        // in sp, else 0.
        undone_count.setText(String.valueOf(getIntent().getIntExtra("errorReport", sp.getInt("errorReport", 0))));
    }

    @Override
    protected void onResume() {
        // Fetching here rather than in onCreate refreshes the counts each time the screen comes
        // back to the front, for example after sweeping in FlawSweeperActivity.
        super.onResume();
        getData();
    }

    private void getData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/errorBook/report", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("扫雷报告返回:" + response);
                hideNetworkError();
                try {
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    // optInt turns a missing field into 0. The total is derived rather than read,
                    // e.g. done 3 and undone 5 show 8.
                    int done = result.optInt("done");
                    int undone = result.optInt("undone");
                    total_count.setText(String.valueOf(done + undone));
                    done_count.setText(String.valueOf(done));
                    undone_count.setText(String.valueOf(undone));
                } catch (Exception e) {
                    e.printStackTrace();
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
