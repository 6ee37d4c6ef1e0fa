/*
 * Lets the user submit an activation code and handles the outcome. isFirstLogin is read once from
 * the Intent and decides both the layout (skip shown and back hidden on first login) and where
 * success leads. On first login the user goes to the home page with the task cleared; otherwise
 * the activity returns result code 2 to its caller. A successful POST also sends the local
 * broadcasts refreshOnActivation and refreshMine so that listening screens can reload.
 */
package com.zendabex.student.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 激活课程：输入激活码，由服务器校验。激活成功返回 2。
 * 首次登录时（isFirstLogin）可跳过，进入首页
 */
public class ActivationActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    EditText code;
    TextView activate;
    TextView skip;
    /**
     * Set once in onCreate, and false when the extra is absent.
     */
    boolean isFirstLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
        back = findViewById(R.id.back);
        code = findViewById(R.id.code);
        activate = findViewById(R.id.activate);
        skip = findViewById(R.id.skip);
        skip.setVisibility(isFirstLogin ? View.VISIBLE : View.GONE);
        back.setVisibility(isFirstLogin ? View.GONE : View.VISIBLE);
        back.setOnClickListener(this);
        activate.setOnClickListener(this);
        skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.skip:
                gotoHomepage();
                break;
            case R.id.activate:
                String text = code.getText().toString().trim();
                // The trimmed code must not be empty, so blank or all-whitespace input stops here
                // with a prompt and no request is sent.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(context, "请输入激活码");
                    return;
                }
                activate(text);
                break;
        }
    }

    /**
     * Posts {"code": text} as JSON. The loading dialog is shown just before the request and
     * dismissed in both callbacks.
     */
    private void activate(String text) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", text);
            LoadingDialog.showLoading(context);
            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/activation", jsonObject.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.e("激活返回:" + response);
                    LoadingDialog.dismissLoading();
                    ToastUtils.showSuccess(context, "激活成功");
                    // Both broadcasts are sent before the branch below, so they go out on either
                    // success path.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshOnActivation"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshMine"));
                    if (isFirstLogin) {
                        gotoHomepage();
                        return;
                    }
                    // CoursesActivity reloads its list when it receives this result code 2 for
                    // request code 2.
                    setResult(2);
                    finish();
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    LoadingDialog.dismissLoading();
                    MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the home page as the root of a new task (NEW_TASK | CLEAR_TASK), so Back cannot
     * return to this screen or to earlier ones, then finishes this activity.
     */
    private void gotoHomepage() {
        Intent intent = new Intent(context, NewHomepageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
