/*
 * Reuses the phone-and-captcha screen it inherits, except that a title extra of setPassword skips
 * that screen and hands every extra straight on to SetPasswordActivity.
 */
package com.zendabex.student.login;

import android.content.Intent;
import android.os.Bundle;

/**
 * 手机号 + 验证码：注册（title=register）、忘记密码（forget）、无密码时设置密码（reset），
 * 验证通过后进入设置密码；title=setPassword 时（已登录但未设置密码）直接进入设置密码
 */
public class ForgetPasswordActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run, so the inherited screen is built before finish closes
        // it.
        if ("setPassword".equals(getIntent().getStringExtra("title"))) {
            Intent intent = new Intent(this, SetPasswordActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }
}
