package com.zendabex.student.flawsweeper;

import android.os.Bundle;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已做错题概览
 */
public class FlawSweeperOverViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView reportView = new TextView(this);
        setContentView(reportView);
        MyHttpUtils.requestGet(this, true, Constants.BaseUrl + "/v1/errorBook/" + getIntent().getStringExtra("errorBookId"), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    reportView.setText(new JSONObject(responseBody).getJSONObject("result").toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
            }
        });
    }
}
