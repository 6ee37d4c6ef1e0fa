/*
 * Form for linking another account to this one by its mobile number, password and optional remark
 * name. The complete button validates the input and, if it passes, link posts it as JSON to
 * /v1/users/link; success closes the form, first opening AccountSwitchActivity when the intent
 * marks it as coming from a message.
 */
package com.zendabex.student.family_account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.account_switch.AccountSwitchActivity;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 添加家庭账号：输入要关联账号的手机号、密码和备注名
 */
public class FamilyAccountAddActivity extends BaseActivity {

    ImageView back;
    EditText mobile;
    EditText password;
    EditText remark_name;
    TextView complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_account_add);
        back = findViewById(R.id.back);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        remark_name = findViewById(R.id.remark_name);
        complete = findViewById(R.id.complete);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: the trimmed mobile must be exactly 11 characters, so
                // 10 or 12 characters stop here with a toast.
                if (mobile.getText().toString().trim().length() != 11) {
                    ToastUtils.show(context, "请输入正确的手机号");
                    return;
                }
                // The password is checked for emptiness without trimming, so a password of only
                // spaces passes and is sent as typed.
                if (TextUtils.isEmpty(password.getText().toString())) {
                    ToastUtils.show(context, "请输入密码");
                    return;
                }
                link();
            }
        });
    }

    private void link() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mobile.getText().toString().trim());
            jsonObject.put("password", password.getText().toString());
            // remarkName is sent only when it is not blank after trimming; otherwise the key is
            // left out of the body.
            if (!TextUtils.isEmpty(remark_name.getText().toString().trim())) {
                jsonObject.put("remarkName", remark_name.getText().toString().trim());
            }
            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/users/link", jsonObject.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.e("关联账号返回:" + response);
                    ToastUtils.showSuccess(context, "关联成功");
                    // isFromMessage defaults to false when the extra is missing, so a normal
                    // launch just closes after success.
                    if (getIntent().getBooleanExtra("isFromMessage", false)) {
                        startActivity(new Intent(context, AccountSwitchActivity.class));
                    }
                    finish();
                }

                @Override
                public void onFail(ErrorResult result) {
                    // On failure the form stays open with its input, and the error goes to
                    // MyHttpUtils.onError.
                    MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                }
            });
        } catch (Exception e) {
            // If building the JSON throws, the trace is printed and no request is sent.
            e.printStackTrace();
        }
    }
}
