/*
 * Shows the stored mobile number in masked form and opens the password-change screen. onCreate
 * binds the views and click handlers once. onResume reads the mobile from sp again every time the
 * screen comes to the front, so a number changed on another screen appears without recreating this
 * one. Tapping modify_password starts RegisterActivity in the "setting_forget" mode and passes the
 * stored mobile only when one exists.
 */
package com.zendabex.student.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.login.RegisterActivity;

/**
 * 账号与安全: the bound mobile number, and changing the password by a captcha sent to it.
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView mobileView;
    View modifyPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        back = findViewById(R.id.back);
        mobileView = findViewById(R.id.mobile);
        modifyPassword = findViewById(R.id.modify_password);
        back.setOnClickListener(this);
        modifyPassword.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String mobile = sp.getString("mobile", "");
        // Only an 11-character value is masked, keeping the first three and last four characters,
        // e.g. 12345678901 becomes 123****8901.
        if (mobile.length() == 11) {
            mobileView.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
        } else {
            // Any other length is shown unchanged, and an empty value shows the unbound label.
            mobileView.setText(TextUtils.isEmpty(mobile) ? "未绑定" : mobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.modify_password:
                Intent intent = new Intent(context, RegisterActivity.class);
                intent.putExtra("title", "setting_forget");
                String mobile = sp.getString("mobile", "");
                if (!TextUtils.isEmpty(mobile)) {
                    intent.putExtra("mobile", mobile);
                }
                startActivity(intent);
                break;
        }
    }
}
